// Stand-in for MPAndroidChart's Chart: a plain View that keeps the data it is given and draws it
// simply (subclasses draw their kind); without data it shows the no-data text. Touch gestures and
// animations are not done: their settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected T data;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private String description = "Description";
	private String noDataText = "No chart data available.";
	private String noDataTextDescription;
	private Highlight[] highlighted;
	private float dragDecelerationFrictionCoef = 0.9f;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public void setDescription(String desc) {
		description = desc != null ? desc : "";
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public Legend getLegend() {
		return legend;
	}

	/** null clears every highlight. */
	public void highlightValues(Highlight[] highs) {
		highlighted = highs;
		invalidate();
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		dragDecelerationFrictionCoef = coef;
	}

	/** The stand-in shows the data at once, without animating it in. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dp(12));
		if (data == null || data.getDataSetCount() == 0) {
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
				canvas.drawText(noDataTextDescription, getWidth() / 2f,
						getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
			}
			return;
		}
		drawData(canvas);
		if (description.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dp(9));
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - dp(4), getHeight() - dp(4), paint);
		}
	}

	/** Draws the data, which is there. */
	protected abstract void drawData(Canvas canvas);
}
