package com.valvozo.wentianji.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.valvozo.wentianji.R;

/**
 * Marker of the index line chart: shows the value of the touched entry above it.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(String.valueOf((int) e.getVal()));
    }

    /** Centres the marker horizontally on the entry. */
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /** Puts the marker just above the entry. */
    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
