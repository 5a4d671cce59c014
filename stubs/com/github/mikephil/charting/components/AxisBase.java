// Stand-in for MPAndroidChart's AxisBase: what an axis draws (line, grid lines, labels) and how.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean drawLabels = true;
	private float axisLineWidth = 1f;
	private int axisLineColor = Color.GRAY;
	private boolean gridDashed;
	private boolean drawLimitLinesBehindData;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	/** Width in dp. */
	public void setAxisLineWidth(float width) {
		axisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void disableGridDashedLine() {
		gridDashed = false;
	}

	/** No limit lines can be added in this stand-in, so there are none to remove. */
	public void removeAllLimitLines() {
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		drawLimitLinesBehindData = enabled;
	}
}
