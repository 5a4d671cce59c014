// Stand-in for MPAndroidChart's DataSet: a labelled series of entries with its colours and value
// text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	private final List<T> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;
	private int valueTextColor = Color.BLACK;
	private float valueTextSize = 17f;

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals != null ? yVals : new ArrayList<T>();
		this.label = label;
		colors.add(Color.rgb(140, 234, 255));
	}

	public List<T> getYVals() {
		return yVals;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : yVals) {
			min = Math.min(min, e.getVal());
		}
		return yVals.isEmpty() ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return yVals.isEmpty() ? 0f : max;
	}

	public float getYValueSum() {
		float sum = 0f;
		for (T e : yVals) {
			sum += e.getVal();
		}
		return sum;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	/** An empty list leaves the colours as they were. */
	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors = colors;
		}
	}

	/** The colour of the index-th entry; the colours repeat. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	/** Size in dp. */
	public void setValueTextSize(float size) {
		// Keeps the size as given, whereas MPAndroidChart converts it from dp to pixels here, so
		// there the getter returns pixels.
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}
}
