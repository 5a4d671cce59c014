// Stand-in for MPAndroidChart's ValueFormatter: turns a chart value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
