/*
 * Items come from setMenuItemIconsAndTexts after inflation, and each item's listener reports its
 * index to the OnMenuItemClickListener, while the centre's listener is set in onFinishInflate.
 * onMeasure makes the view square and caps each child's size; onLayout places the items from
 * mStartAngle. The flash runnable moves mStartAngle and asks for a new layout on each frame, so
 * the turning is done by re-laying out, not by a view animation. stopFlash and detaching from the
 * window take the runnable off the queue.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * Round menu: one circle_menu_item (icon and text) per entry laid out on a circle, starting at
 * the top and going clockwise, with an optional centre child (id id_circle_menu_item_center,
 * given in the layout) in the middle. startFlash slowly turns the items around the centre and
 * makes the centre blink; stopFlash stops both.
 */
public class CircleMenuLayout extends ViewGroup {

    /**
     * Delay between two turning steps; at 0.5 degree a step the items go round once in 720 steps,
     * about 29 seconds.
     */
    private static final long FLASH_FRAME_MS = 40;

    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * onLayout spaces the items by this count, not by the child count, so the centre child takes
     * no slot on the circle.
     */
    private int mMenuItemCount;
    /** Angle (degrees, clockwise from the top) of the first item. */
    private float mStartAngle = 0;
    private boolean mFlashing;

    private final Runnable mFlashRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 0 and adding 0.5, the modulo keeps the angle in [0, 360);
            // requestLayout is needed because positions are set only in onLayout.
            mStartAngle = (mStartAngle + 0.5f) % 360;
            requestLayout();
            // Re-posts itself, so it runs until removeCallbacks in stopFlash or
            // onDetachedFromWindow.
            postDelayed(this, FLASH_FRAME_MS);
        }
    };

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so only a centre given in the layout XML gets this click
        // listener.
        View center = findViewById(R.id.id_circle_menu_item_center);
        if (center != null) {
            center.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemCenterClick(v);
                    }
                }
            });
        }
    }

    /** Adds one menu item per icon; icons and texts must have the same length and order. */
    public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mMenuItemCount = icons.length;
        for (int i = 0; i < mMenuItemCount; i++) {
            final int index = i;
            // Inflated with this as parent so it gets fitting layout params, but not attached;
            // addView below attaches it.
            View item = inflater.inflate(R.layout.circle_menu_item, this, false);
            ImageView iv = (ImageView) item.findViewById(R.id.id_circle_menu_item_image);
            TextView tv = (TextView) item.findViewById(R.id.id_circle_menu_item_text);
            iv.setImageResource(icons[i]);
            // texts may be null or shorter than icons; such items keep the text from the item
            // layout.
            if (texts != null && i < texts.length) {
                tv.setText(texts[i]);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, index);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void startFlash() {
        // Without this guard a second call would post a second chain of frames and double the
        // turning speed.
        if (mFlashing) {
            return;
        }
        mFlashing = true;
        View center = findViewById(R.id.id_circle_menu_item_center);
        if (center != null) {
            // Alpha goes from 1 to 0.4 in 800 ms and back again, endlessly, until clearAnimation
            // in stopFlash.
            AlphaAnimation blink = new AlphaAnimation(1f, 0.4f);
            blink.setDuration(800);
            blink.setRepeatCount(Animation.INFINITE);
            blink.setRepeatMode(Animation.REVERSE);
            center.startAnimation(blink);
        }
        postDelayed(mFlashRunnable, FLASH_FRAME_MS);
    }

    public void stopFlash() {
        mFlashing = false;
        // Drops the pending frame; mStartAngle keeps its value, so a later startFlash goes on from
        // where the items stopped.
        removeCallbacks(mFlashRunnable);
        View center = findViewById(R.id.id_circle_menu_item_center);
        if (center != null) {
            center.clearAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An unspecified dimension gives no usable size, so the other one is taken; otherwise the
        // smaller keeps the square inside both, e.g. 1080 by 1500 gives 1080.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = h;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = w;
        } else {
            size = Math.min(w, h);
        }
        setMeasuredDimension(size, size);

        // Items may be at most a quarter of the side and the centre a third, e.g. 270 and 360 for
        // a 1080 side; AT_MOST lets a child be smaller.
        int itemMax = size / 4;
        int centerMax = size / 3;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int max = child.getId() == R.id.id_circle_menu_item_center ? centerMax : itemMax;
            int spec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            child.measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredWidth();
        float c = size / 2f;
        // Item centres lie an eighth of the side inside the edge, so an item of the full quarter
        // size just touches it: for 1080, c is 540, radius 405, and 405 + 135 = 540.
        float radius = c - size / 8f;
        // With no items the step is 0 and there is no division by zero; only the centre is placed.
        float step = mMenuItemCount > 0 ? 360f / mMenuItemCount : 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            float x = c;
            float y = c;
            if (child.getId() != R.id.id_circle_menu_item_center) {
                // index counts only the items actually laid out here, while step comes from
                // mMenuItemCount.
                double angle = Math.toRadians(mStartAngle + step * index++);
                // sin for x and minus cos for y make 0 degrees the top and larger angles go
                // clockwise, as y grows downwards; four items at 0 sit top, right, bottom, left.
                x = (float) (c + radius * Math.sin(angle));
                y = (float) (c - radius * Math.cos(angle));
            }
            // Centres the child on (x, y).
            int left = Math.round(x - cw / 2f);
            int top = Math.round(y - ch / 2f);
            child.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending frame once the view leaves the window.
        removeCallbacks(mFlashRunnable);
        super.onDetachedFromWindow();
    }

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }
}
