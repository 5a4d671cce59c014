// Stand-in for MPAndroidChart's PieChart: draws one slice per entry in the data set's colours,
// each labelled with its value (or its share of the total, in percent, when asked).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

	private boolean usePercentValues;
	private boolean drawHole = true;
	/**
	 * Only kept: no see-through ring is drawn round the hole, unlike MPAndroidChart's PieChart.
	 */
	private float transparentCircleRadius = 55f;
	/**
	 * Only kept: no centre text is drawn here, unlike MPAndroidChart's PieChart.
	 */
	private boolean drawCenterText = true;
	private float rotationAngle = 270f;
	/**
	 * Only kept: this stub handles no touch, so the pie cannot be spun with a finger as in
	 * MPAndroidChart.
	 */
	private boolean rotationEnabled = true;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	/** Radius of the see-through ring round the hole, in percent of the pie's radius. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	/** Where the first slice starts, in degrees clockwise from the right. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = set.getYValueSum();
		float radius = Math.min(getWidth(), getHeight()) / 2f - dp(8);
		if (entries.isEmpty() || total <= 0f || radius <= 0f) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).getVal() / total * 360f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle + set.getSliceSpace() / 2f,
					Math.max(sweep - set.getSliceSpace(), 0f), true, paint);
			angle += sweep;
		}
		if (drawHole) {
			paint.setColor(0xffffffff);
			canvas.drawCircle(cx, cy, radius * 0.5f, paint);
		}
		if (!set.isDrawValuesEnabled()) {
			return;
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(set.getValueTextSize()));
		paint.setColor(set.getValueTextColor());
		float labelRadius = drawHole ? radius * 0.75f : radius * 0.65f;
		angle = rotationAngle;
		for (Entry e : entries) {
			float sweep = e.getVal() / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
			canvas.drawText(data.getValueFormatter().getFormattedValue(value),
					cx + (float) (labelRadius * Math.cos(mid)),
					cy + (float) (labelRadius * Math.sin(mid)) + paint.getTextSize() / 3f, paint);
			angle += sweep;
		}
	}
}
