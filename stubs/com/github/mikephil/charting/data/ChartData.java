// Stand-in for MPAndroidChart's ChartData: the x labels and the data sets of a chart, with the
// value text style applied to every set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> xVals;
	private final List<T> dataSets;
	private ValueFormatter valueFormatter = new ValueFormatter() {
		private final DecimalFormat format = new DecimalFormat("###,###,###,##0.#");

		@Override
		public String getFormattedValue(float value) {
			return format.format(value);
		}
	};

	/**
	 * Checks no lengths, unlike MPAndroidChart, which throws IllegalArgumentException when a set
	 * has more entries than there are x labels.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals != null ? xVals : new ArrayList<String>();
		this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				min = Math.min(min, set.getYMin());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				max = Math.max(max, set.getYMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		if (formatter != null) {
			valueFormatter = formatter;
		}
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setValueTextSize(float size) {
		for (T set : dataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setValueTextColor(int color) {
		for (T set : dataSets) {
			set.setValueTextColor(color);
		}
	}
}
