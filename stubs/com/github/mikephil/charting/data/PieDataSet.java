// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, with the gap between them.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	private float sliceSpace;
	private float selectionShift = 18f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** How far a selected slice moves out (dp); no slice is selected in this stand-in. */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}
}
