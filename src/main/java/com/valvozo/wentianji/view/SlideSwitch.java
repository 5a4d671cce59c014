/*
 * The state lives only in isOpen: onDraw reads it on every frame and performClick flips it, so a
 * tap and setState reach the screen the same way. onTouchEvent takes the whole gesture and turns
 * its ACTION_UP into performClick, so a click made through accessibility toggles the switch too.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvozo.wentianji.R;

/**
 * On/off switch: a track in the theme colour (on) or grey (off) with a white knob at the right
 * (on) or left (off). A tap toggles it and tells the SlideListener; setState only redraws.
 * Attributes (styleable slideswitch): themeColor, isOpen, shape (rect or circle).
 */
public class SlideSwitch extends View {

    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private static final int COLOR_OFF = 0xffcccccc;

    private int themeColor;
    private boolean isOpen;
    private int shape;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        themeColor = a.getColor(R.styleable.slideswitch_themeColor, 0xff3e8ee8);
        isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
        // An unknown shape value is drawn with the small rect corners, as onDraw only tests for
        // SHAPE_CIRCLE.
        shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_CIRCLE);
        a.recycle();
        setClickable(true);
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public boolean getState() {
        return isOpen;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 28 dp, e.g. 150 by 84 px at density 3; resolveSize lets an exact or
        // smaller parent size win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A circle shape rounds the track into a pill; rect keeps corners of an eighth of the
        // height.
        float radius = shape == SHAPE_CIRCLE ? h / 2f : h / 8f;
        paint.setColor(isOpen ? themeColor : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob is a square inset by a tenth of the height: for h 84 the gap is 8.4 and the
        // knob 67.2, its left edge at 8.4 (off) or w - 75.6 (on).
        float gap = h / 10f;
        float knob = h - 2 * gap;
        float left = isOpen ? w - gap - knob : gap;
        paint.setColor(Color.WHITE);
        rect.set(left, gap, left + knob, gap + knob);
        float knobRadius = shape == SHAPE_CIRCLE ? knob / 2f : knob / 8f;
        canvas.drawRoundRect(rect, knobRadius, knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch leaves the touch to its parent.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true from ACTION_DOWN on is what makes the later ACTION_UP arrive here.
        return true;
    }

    /** A tap turns the switch over and reports the new state. */
    @Override
    public boolean performClick() {
        // The state flips first, so a listener calling getState already sees the new value.
        setState(!isOpen);
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        // super.performClick still calls any OnClickListener set on the view.
        return super.performClick();
    }

    public interface SlideListener {
        void open();

        void close();
    }
}
