/*
 * Draws a numbered vertical chain of nodes for a list of SpreadPath entries: gray connecting
 * lines, a two-tone circle per node with its 1-based number, a faint radial highlight behind the
 * first three nodes, and two text lines per node giving its source and time. drawPath replaces the
 * list and asks for a new layout and a redraw. onMeasure grows the height with the list size.
 * onDraw rebuilds the node positions, then paints lines, circles and text in that order, so each
 * layer covers the one before. All positions come from fixed pixel constants and the screen width
 * read once at construction, not from the measured view width.
 */
package com.valvozo.wentianji.view.spreadpathview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpreadPathBackgroundView extends View {
	public static final String TAG = "SpreadPathBackgroundView";

	private Paint mPaintLine; // 画线的画笔
	private Paint mPaintLight; // 高亮的画笔
	private Paint mPaintCircleBig; // 大圆的画笔
	private Paint mPaintCircleSmall; // 小圆的画笔
	private Paint mPaintTextNum; // 用于画 “1” “2”这种数字的画笔
	private Paint mPaintTextTitle; // 用于标题的画笔
	private Paint mPaintTextInfo; // 用于信息的画笔

	private float mRadiusLightCircleFirst, mRadiusLightCircle; // 高亮圆的半径
	private float mRadiusBigCircleFirst, mRadiusBigCircle; // 大圆的半径
	private float mRadiusSmallCircleFirst, mRadiusSmallCircle; // 小圆的半径
	private float mTextSizeNum; // 数字的尺寸
	private float mTextSizeTitle; // 标题的尺寸
	private float mTextSizeInfo; // 信息文字的尺寸

	private int mColorTransWhite; // 透明白色
	private int mMarginLeft = 90; // 左边的留白
	private int mMarginRight; // 右边的留白
	private int mFirstPointY = 200; // 第一个点的y的位置
	private int mMarginVerticalFirst = 200; // 第一个点与第二个点的y的值的差
	private int mMarginVertical = 160; // 每个点之间Y的差值
	private int mMarginTopTitle = 80; // 标题距首点的高度的距离
	private int mMarginTopTextInfo = 100; // 文字距点的高度的距离
	private int mMarginInnerTextInfo = 16; // 文字的行间距

	private int mLeftX; // 画布上左边的X点位置
	private int mRightX; // 画布上右边的X点位置
	private int mScreenCenterX; // 手机屏幕中点的x值

	// 每个节点在画布上的位置
	private List<Point> mPoints;
	// 用于存放 数据的list
	private List<SpreadPathResult.SpreadPath> mSpreadPaths = new ArrayList<SpreadPathResult.SpreadPath>();

	public SpreadPathBackgroundView(Context context) {
		super(context);
		init();
	}

	public SpreadPathBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		initSize();
		initPaint();
	}
	
	/**
	 * 
	 * 方法名称： initSize 
	 * 方法描述：  初始化布局 上的尺寸
	 * 传参：　void
	 */
	private void initSize() {
		mRadiusLightCircleFirst = 110f;
		mRadiusBigCircleFirst = 60f;
		mRadiusSmallCircleFirst = 56f;
		mRadiusLightCircle = 104f;
		mRadiusBigCircle = 54f;
		mRadiusSmallCircle = 50f;
		
		mTextSizeNum = 60f;
		mTextSizeTitle = 40f;
		mTextSizeInfo = 20f;
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		// The node columns split the screen width into thirds, and right-side text starts 240 px
		// from the right edge. A width of 1080 gives left 360, right 720, center 540 and
		// mMarginRight 840. mRightX doubles the already truncated third, so a width of 1000 gives
		// 333 and 666.
		mLeftX = screenWidth / 3;
		mRightX = mLeftX * 2;
		mScreenCenterX = screenWidth / 2;
		mMarginRight = screenWidth - 240;
	}
	
	/**
	 * 
	 * 方法名称： initPaint 
	 * 方法描述：  初始化 画笔
	 * 传参：　void
	 */
	private void initPaint() {
		Resources resources = getResources();
		mColorTransWhite = resources.getColor(R.color.trans_white);
		int colorTinyGray = resources.getColor(R.color.tiny_gray);
		int colorLightGray = resources.getColor(R.color.light_gray);
		mPaintLight = new Paint();
		mPaintLight.setAntiAlias(true);
		mPaintLine = new Paint();
		mPaintLine.setColor(colorTinyGray);
		mPaintLine.setStrokeWidth(2f);
		mPaintLine.setAntiAlias(true);
		mPaintCircleBig = new Paint();
		mPaintCircleBig.setColor(colorTinyGray);
		mPaintCircleBig.setAntiAlias(true);
		mPaintCircleSmall = new Paint();
		mPaintCircleSmall.setColor(colorLightGray);
		mPaintCircleSmall.setAntiAlias(true);
		mPaintTextNum = new TextPaint();
		mPaintTextNum.setColor(colorTinyGray);
		mPaintTextNum.setAntiAlias(true);
		mPaintTextNum.setTextSize(mTextSizeNum);
		mPaintTextNum.setTextAlign(Paint.Align.CENTER);
		mPaintTextTitle = new Paint();
		mPaintTextTitle.setColor(colorTinyGray);
		mPaintTextTitle.setAntiAlias(true);
		mPaintTextTitle.setTextSize(mTextSizeTitle);
		mPaintTextTitle.setTextAlign(Paint.Align.CENTER);
		mPaintTextInfo = new Paint();
		mPaintTextInfo.setColor(colorTinyGray);
		mPaintTextInfo.setAntiAlias(true);
		mPaintTextInfo.setTextSize(mTextSizeInfo);
	}
	
	/**
	 * 
	 * 方法名称： drawPath 
	 * 方法描述：  添加画的 数据
	 * 传参：　@param paths
	 * 返回值：　void
	 */
	public void drawPath(List<SpreadPathResult.SpreadPath> paths) {
		mSpreadPaths.clear();
		mSpreadPaths.addAll(paths);
		Logger.e(TAG, "paths.size = " + paths.size());
		// The height from onMeasure depends on the list size, so a new layout pass is asked for
		// along with the redraw.
		requestLayout();
		invalidate();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.e(TAG, "onMeasure");
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSpecSize;
		int height = heightSpecSize;
		// Unless the parent fixes the height, it is 160 px per entry plus 400. With 5 entries that
		// is 1200, and the last node sits at y 880 with its lower text line at 996, inside the
		// view.
		if (heightMode != MeasureSpec.EXACTLY) {
			height = mMarginVertical * mSpreadPaths.size() + 400;
			Logger.e(TAG, "height = " + height);
		}
		setMeasuredDimension(width, height);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.e(TAG, "onDraw");
		doDrawPaths(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * 
	 * 方法名称： doDrawPaths 
	 * 方法描述：  执行画布上的画
	 * 传参：　@param canvas
	 * 返回值：　void
	 */
	private void doDrawPaths(Canvas canvas) {
		// Positions are recomputed on every draw from the current list, so mPoints holds one entry
		// per item before the steps below index into it with the same count.
		initPoints();
		doDrawLines(canvas);
		doDrawCircles(canvas);
		doDrawTextInfo(canvas);
	}
	
	/**
	 * 
	 * 方法名称： initPoints 
	 * 方法描述：  初始化所有的数据points
	 * 传参：　void
	 */
	private void initPoints() {
		mPoints = new ArrayList<Point>();
		int size = mSpreadPaths.size();
		// An empty list leaves mPoints empty and nothing is drawn. The first node is centered on
		// the screen width; later ones alternate between the right column for odd indices and the
		// left column for even ones.
		if(size >= 1) {
			int x = mScreenCenterX;
			int y = mFirstPointY;
			Point pStart = new Point(x, y);
			mPoints.add(pStart);
			if(size >= 2) {
				for (int i = 1; i < size; i++) {
					Point p = new Point();
					if(i % 2 == 1) {
						p.x = mRightX;
					}else {
						p.x = mLeftX;
					}
					// The first gap is 200 px and each later one 160 px: index 1 lands at y 400,
					// index 2 at 560, index 3 at 720.
					p.y = mFirstPointY + mMarginVerticalFirst + (i - 1) * mMarginVertical;
					mPoints.add(p);
				}
			}
			
		}
	}
	
	/**
	 * 
	 * 方法名称： doDrawLines 
	 * 方法描述：  画线
	 * 传参：　@param canvas
	 * 返回值：　void
	 */
	private void doDrawLines(Canvas canvas) {
		// Draws one segment per consecutive pair, n-1 in all. With zero or one entry the bound is
		// at most zero and the loop does not run.
		for (int i = 0; i < mSpreadPaths.size() - 1; i++) {
			Point pStart = mPoints.get(i);
			Point pEnd = mPoints.get(i + 1);
			canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
		}
	}
	
	/**
	 * 
	 * 方法名称： doDrawCircles 
	 * 方法描述：  画圆
	 * 传参：　@param canvas
	 * 返回值：　void
	 */
	private void doDrawCircles(Canvas canvas) {
		Shader shader;
		for (int i = 0; i < mPoints.size(); i++) {
			Point pCenter = mPoints.get(i);
			if(i < 3) {
				float radiusLight = mRadiusLightCircle;
				if(i == 0) {
					radiusLight = mRadiusLightCircleFirst;
				}
				Logger.e(TAG, "radiusLight = " + radiusLight);
				// With null positions the five colors are spread evenly over the radius. Every
				// color but the fourth is fully transparent, so the highlight is a soft ring
				// peaking at three quarters of the radius, 82.5 px for the first node.
				shader = new RadialGradient(pCenter.x,pCenter.y,radiusLight,new int[]{
						0,
						0,
						0,
						mColorTransWhite,
						0},null,Shader.TileMode.REPEAT);
				Paint p = new Paint();
				p.setShader(shader);
				canvas.drawCircle(pCenter.x, pCenter.y, radiusLight, p);
			}
			// The big circle is painted before the small one, so only a 4 px band of it stays
			// visible: 60 minus 56 for the first node, 54 minus 50 for the rest.
			float radiusBig = mRadiusBigCircle;
			float radiusSmall = mRadiusSmallCircle;
			if(i == 0) {
				radiusBig = mRadiusBigCircleFirst;
				radiusSmall = mRadiusSmallCircleFirst;
			}
			canvas.drawCircle(pCenter.x, pCenter.y, radiusBig, mPaintCircleBig);
			canvas.drawCircle(pCenter.x, pCenter.y, radiusSmall, mPaintCircleSmall);
			Paint.FontMetricsInt fontMetrics = mPaintTextNum.getFontMetricsInt();
			// 数字在小圆内垂直居中的基线
			float baseline = (pCenter.y - mRadiusSmallCircle) + ((pCenter.y + mRadiusSmallCircle) - (pCenter.y - mRadiusSmallCircle) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			String num = String.valueOf(i + 1);
			canvas.drawText(num, pCenter.x, baseline, mPaintTextNum);
		}
	}
	
	/**
	 * 
	 * 方法名称： doDrawTextInfo 
	 * 方法描述：  画数据
	 * 传参：　@param canvas
	 * 返回值：　void
	 */
	private void doDrawTextInfo(Canvas canvas) {
		String info;
		int x = mMarginLeft;
		int y;
		// Text goes at the left margin for index 0 and even indices and at mMarginRight for odd
		// ones, on the same side as the node's column. The first entry's text is level with its
		// node; later entries' text is 100 px lower, e.g. y 500 for the node at 400.
		for (int i = 0; i < mSpreadPaths.size(); i++) {
			SpreadPathResult.SpreadPath spreadpath = mSpreadPaths.get(i);
			if(i == 0) {
				x = mMarginLeft;
				y = mPoints.get(0).y;
				info = new StringBuilder(String.valueOf(spreadpath.getFrom())).append("首次报导").toString();
			}else if(i % 2 == 0) {
				x = mMarginLeft;
				y = mPoints.get(i).y + mMarginTopTextInfo;
				info = new StringBuilder(String.valueOf(spreadpath.getFrom())).append("报导").toString();
			}else {
				x = mMarginRight;
				y = mPoints.get(i).y + mMarginTopTextInfo;
				info = new StringBuilder(String.valueOf(spreadpath.getFrom())).append("报导").toString();
			}
			// With y 500, the source line's baseline is 484 and the time line's is 516.
			canvas.drawText(info, x, y - mMarginInnerTextInfo, mPaintTextInfo);
			canvas.drawText(spreadpath.getTime(), x, y + mMarginInnerTextInfo, mPaintTextInfo);
		}
	}

}
