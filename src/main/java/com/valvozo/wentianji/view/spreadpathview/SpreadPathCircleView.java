/*
 * Draws a circle of fixed radius filled with one color and ringed by a border stroke. When a
 * bitmap is given, it covers the inside with that bitmap cropped to a circle. All settings come
 * from the constructor, and the drawing is centered at (mRadius, mRadius), so the view needs at
 * least a 2*mRadius square to show it whole.
 */
package com.valvozo.wentianji.view.spreadpathview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * <p> 
 * 功能说明：  传播路径用的 自定义圆形的View <br>
 */
public class SpreadPathCircleView extends View {
	
	private int mRadius;
	private int mBorderWidth;
	private int mColor;
	private Paint mBorderPaint;
	private Paint mInnerPaint;
	private int mBorderColor;
	private Paint mImagePaint;
	private Bitmap mImg;

	public SpreadPathCircleView(Context context, int radius, int borderWidth, int color, int borderColor, Bitmap img) {
		super(context);
		mRadius = radius;
		mBorderWidth = borderWidth;
		mColor = color;
		mBorderColor = borderColor;
		mImg = img;
		init();
	}
	
	private void init() {
		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setAntiAlias(true);
		mInnerPaint = new Paint();
		mInnerPaint.setStyle(Paint.Style.FILL);
		mInnerPaint.setColor(mColor);
		mImagePaint = new Paint();
		mImagePaint.setAntiAlias(true);
		mImagePaint.setFilterBitmap(true);
		mImagePaint.setDither(true);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawCircles(canvas);
		super.onDraw(canvas);
	}

	private void drawCircles(Canvas canvas) {
		// The inner circle shrinks by the border width. With radius 50 and border 4 it is 46, and
		// the 92 px image drawn at offset 4 spans 4 to 96 around the center at 50.
		int radius = mRadius - mBorderWidth;
		canvas.drawCircle(mRadius, mRadius, radius, mInnerPaint);
		canvas.drawCircle(mRadius, mRadius, radius, mBorderPaint);
		int diameter = radius*2;
		if (mImg != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The image is rescaled on every draw to the circle's bounding square and clipped to
			// the circle.
			Bitmap sbmp = getCircleBitmap(mImg, diameter);
			canvas.drawBitmap(sbmp, mBorderWidth, mBorderWidth, paint);
		}
	}
	
	private Bitmap getCircleBitmap(Bitmap bmp, int diameter) {
		Bitmap sbmp;
		// Scaling is skipped only when the bitmap is already a diameter-sized square, but a new
		// output bitmap is made on every call either way.
		if (bmp.getWidth() != diameter || bmp.getHeight() != diameter) {
			sbmp = Bitmap.createScaledBitmap(bmp, diameter,diameter, false);
		} else {
			sbmp = bmp;
		}
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getWidth(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getWidth());
		
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(sbmp.getWidth() / 2 + 0.7f, sbmp.getWidth() / 2 + 0.7f,sbmp.getWidth() / 2 + 0.1f, mImagePaint);
		// The opaque circle drawn first acts as a mask: with SRC_IN the bitmap keeps only the
		// pixels where that circle was painted, leaving the corners transparent.
		mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, mImagePaint);
		// mImagePaint is reused on every call, so its transfer mode is cleared here; otherwise the
		// next mask circle would be drawn with SRC_IN.
		mImagePaint.setXfermode(null);
		return output;
	}
	

}
