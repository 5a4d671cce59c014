package com.valvozo.wentianji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; while it is off, touches are neither intercepted
 * nor handled, so the pages stay put and the children still get their own touches.
 */
public class DisscrollableViewPager extends ViewPager {

    private boolean canScroll = true;

    public DisscrollableViewPager(Context context) {
        super(context);
    }

    public DisscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
