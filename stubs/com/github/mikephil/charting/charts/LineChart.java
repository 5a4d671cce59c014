// Stand-in for MPAndroidChart's LineChart: draws each line series over its x labels, with the left
// axis's grid and labels, optional fill, circles and value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

	private static final int GRID_LINES = 5;

	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private boolean drawGridBackground = true;
	/**
	 * These flags are only kept: this stub handles no touch, so unlike MPAndroidChart's LineChart
	 * it never highlights an entry, pans or zooms when they are on.
	 */
	private boolean highlightEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private MarkerView markerView;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	/**
	 * The right axis is returned for setup but drawData never draws it, unlike MPAndroidChart,
	 * which draws a right y axis unless it is disabled.
	 */
	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	/** The view shown over a highlighted entry (none is highlighted in this stand-in). */
	public void setMarkerView(MarkerView v) {
		markerView = v;
	}

	@Override
	protected void drawData(Canvas canvas) {
		float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? dp(36) : dp(12);
		float right = getWidth() - dp(16);
		float top = dp(16);
		float bottom = getHeight() - dp(24);
		if (right <= left || bottom <= top) {
			return;
		}
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xfff0f0f0);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		float yMin = axisLeft.getAxisMinimum(data.getYMin());
		float yMax = axisLeft.getAxisMaximum(data.getYMax());
		if (yMax <= yMin) {
			yMax = yMin + 1f;
		}
		int xCount = Math.max(data.getXValCount(), 1);
		float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0f;

		// Left axis: grid lines and labels.
		paint.setTextSize(dp(10));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= GRID_LINES; i++) {
			float value = yMin + (yMax - yMin) * i / GRID_LINES;
			float y = bottom - (bottom - top) * i / GRID_LINES;
			if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1f);
				paint.setColor(0xffdddddd);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(axisLeft.getTextColor());
				canvas.drawText(String.valueOf(Math.round(value)), left - dp(4), y + dp(3), paint);
			}
		}
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
			paint.setColor(axisLeft.getAxisLineColor());
			canvas.drawLine(left, top, left, bottom, paint);
		}

		// X axis: its line and every (skip+1)-th label.
		float axisY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
			paint.setColor(xAxis.getAxisLineColor());
			canvas.drawLine(left, axisY, right, axisY, paint);
		}
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			// A negative count is raised to 0, so every label is drawn; MPAndroidChart instead
			// works out a skip that keeps the labels from overlapping.
			int skip = Math.max(xAxis.getLabelsToSkip(), 0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(xAxis.getTextColor());
			paint.setTextAlign(Paint.Align.CENTER);
			List<String> xVals = data.getXVals();
			float labelY = axisY == bottom ? bottom + dp(14) : top - dp(4);
			for (int i = 0; i < xVals.size(); i += skip + 1) {
				canvas.drawText(xVals.get(i), left + xStep * i, labelY, paint);
			}
		}

		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getYVals();
			if (entries.isEmpty()) {
				continue;
			}
			Path line = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = left + xStep * e.getXIndex();
				float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				fill.lineTo(left + xStep * entries.get(entries.size() - 1).getXIndex(), bottom);
				fill.lineTo(left + xStep * entries.get(0).getXIndex(), bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setColor(set.getColor(0));
			canvas.drawPath(line, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(dp(set.getValueTextSize()));
			for (Entry e : entries) {
				float x = left + xStep * e.getXIndex();
				float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
				if (set.isDrawCircleHoleEnabled()) {
					paint.setColor(0xffffffff);
					canvas.drawCircle(x, y, dp(set.getCircleSize()) / 2f, paint);
				}
				if (set.isDrawValuesEnabled()) {
					paint.setColor(set.getValueTextColor());
					canvas.drawText(data.getValueFormatter().getFormattedValue(e.getVal()), x,
							y - dp(set.getCircleSize()) - dp(3), paint);
				}
			}
		}
	}
}
