// Stand-in for MPAndroidChart's YAxis: the value range shown (set, or taken from the data).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private boolean customMin;
	private boolean customMax;
	private float axisMinValue;
	private float axisMaxValue;
	private boolean startAtZero = true;

	public void setAxisMinValue(float min) {
		customMin = true;
		axisMinValue = min;
	}

	public void setAxisMaxValue(float max) {
		customMax = true;
		axisMaxValue = max;
	}

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	/** The lowest value shown for data whose lowest value is dataMin. */
	public float getAxisMinimum(float dataMin) {
		if (customMin) {
			return axisMinValue;
		}
		return startAtZero ? Math.min(0f, dataMin) : dataMin;
	}

	/** The highest value shown for data whose highest value is dataMax. */
	public float getAxisMaximum(float dataMax) {
		return customMax ? axisMaxValue : dataMax;
	}
}
