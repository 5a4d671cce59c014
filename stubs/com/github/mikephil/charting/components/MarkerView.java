// Stand-in for MPAndroidChart's MarkerView: a view, inflated from a layout, that a chart shows over
// a highlighted entry. Subclasses fill it in for the entry and say where it sits next to it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Fills the view in for the highlighted entry. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Horizontal offset (px) of the view from the entry's point. */
	public abstract int getXOffset();

	/** Vertical offset (px) of the view from the entry's point. */
	public abstract int getYOffset();
}
