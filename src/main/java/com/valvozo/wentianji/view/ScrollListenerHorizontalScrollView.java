/*
 * HorizontalScrollView that reports whether it is idle, being dragged or flinging. Move events
 * report TOUCH_SCROLL and stop any polling. Lifting the finger starts a runnable on the supplied
 * Handler that compares scrollX every 50 ms. It reports FLING while the position changes and IDLE
 * once two readings match. The Handler must be set through setHandler before touches arrive; the
 * listener is optional.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 判断ScrollView静止与否单元
 * 能监听惯性滑动
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {
    //上一次记录的横向滚动位置
    private int currentX = -9999999;
    //当前view的滚动状态
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Poll interval in milliseconds between two scrollX readings.
     */
    private int scrollDelay = 50;//每隔50毫秒检查一次view的状态
    private ScrollViewListener scrollViewListener;
    //判断手指脱开后处于何种状态用的Handler
    private Handler mHandler;

    /**
     * Example: if the finger lifts at scrollX 300 with 120 stored from the last poll, the run
     * reports FLING, stores 300 and re-posts. If the next reading is still 300, it reports IDLE
     * and stops.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            int newX = getScrollX();  //横向滚动距离
            if (currentX == newX) {//两次滚动距离相同 判定停止滚动
                Log.d("", "停止滚动");
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                // Also drops any further queued copy of this runnable, such as one posted by a
                // second ACTION_UP, so polling stops completely.
                mHandler.removeCallbacks(this);
                return;
            } else {//两次位置不相同，判断为自滑动
                Log.d("", "Fling。。。。。");
                scrollType = ScrollType.FLING;
                // The listener hears FLING on every poll while the view moves, not just once per
                // state change.
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                // Reads scrollX again instead of reusing newX, so movement between the two reads
                // counts toward the next comparison.
                currentX = getScrollX();
                mHandler.postDelayed(this, scrollDelay);
            }
        }
    };

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 一定要设置Handler，否则handler.postDelayed()会报错
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // Polling starts right after the finger lifts, or a parent takes the gesture over. If
            // scrollX still equals the position from the previous poll, the first run reports IDLE
            // at once.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //手指脱离屏幕的时候开启计时器
                mHandler.post(scrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                // Stops a running poll so it cannot report FLING or IDLE while the finger is down;
                // polling restarts on the next lift.
                mHandler.removeCallbacks(scrollRunnable);
                break;
            default:
                break;
        }
        // Passing the event on keeps normal scrolling; this override only observes it.
        return super.onTouchEvent(ev);
    }

    /**
     * Must be called before any ACTION_UP, ACTION_CANCEL or ACTION_MOVE reaches this view, because
     * onTouchEvent uses mHandler directly.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    //view的滚动状态
    public enum ScrollType {IDLE, TOUCH_SCROLL, FLING}

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }
}
