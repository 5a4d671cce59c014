/*
 * A RelativeLayout that, besides laying out its children, draws gray straight segments joining a
 * list of points in order. drawLines swaps in new points and posts a redraw, so it can be called
 * off the UI thread. Both drawLines and the drawing loop synchronize on the view, so a draw never
 * sees a half-replaced list.
 */
package com.valvozo.wentianji.view.spreadpathview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpreadPathView extends RelativeLayout {
	public static final String TAG = "SpreadPathView";
	
	private Paint mPaintLine;
	private List<Point> mPoints;

	public SpreadPathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SpreadPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpreadPathView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// ViewGroups skip onDraw by default; without this call the lines would never be painted.
		setWillNotDraw(false);
		Resources resources = getResources();
		int colorTinyGray = resources.getColor(R.color.tiny_gray);
		mPaintLine = new Paint();
		mPaintLine.setColor(colorTinyGray);
		mPaintLine.setStrokeWidth(2f);
		mPaintLine.setAntiAlias(true);
		mPoints = new ArrayList<Point>();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.e(TAG, "onDraw");
		super.onDraw(canvas);
		// The lines are painted after the layout's own background but before its children are
		// dispatched, so child views cover them.
		doDrawLines(canvas);
	}

	public synchronized void drawLines(List<Point> points4Lines) {
		mPoints.clear();
		mPoints.addAll(points4Lines);
		Logger.e(TAG, "points number = " + mPoints.size());
		postInvalidate();
	}
	
	private synchronized void doDrawLines(Canvas canvas) {
		// With fewer than two points the loop does not run and nothing is drawn.
		for (int i = 0; i < mPoints.size() - 1; i++) {
			Point pStart = mPoints.get(i);
			Point pEnd = mPoints.get(i + 1);
			Logger.e(TAG, "x = " + pStart.x + ", y = " + pStart.y);
			Logger.e(TAG, "x = " + pEnd.x + ", y = " + pEnd.y);
			canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
		}
	}

}
