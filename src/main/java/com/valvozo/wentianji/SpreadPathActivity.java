/*
 * Shows how a news item spread as a vertical chain of linked circles. init reads the news id,
 * binds views, sends the spread-path request through SpreadPathModel and sets pixel coordinates;
 * the success callback stores the list and drawSpreadPath fills mSpView. initPoints turns entry
 * indexes into coordinates, then each entry gets a RelativeLayout with an optional halo, a circle
 * with or without a logo and a rank number, plus a side label, and a footer closes the chart.
 * Pending requests stay in mRequestCache until their callback removes them or onDestroy clears it;
 * sharing turns mSvSpreadPath into a bitmap for ShareDialog.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.model.SpreadPathModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathCircleView;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathView;

import java.util.ArrayList;
import java.util.List;

/**
 * 传播路径页面。
 * 
 */
public class SpreadPathActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also passed as the page name to StatisticalAgent in onResume and onPause.
	 */
	public static final String TAG = "SpreadPathActivity";

	/**
	 * Read from the "newsId" intent extra in init and sent with the spread-path request.
	 */
	private String mNewsId;

	/** 传播路径列表 */
	private List<SpreadPathResult.SpreadPath> mPaths;

	/** 传播路径数据请求缓存 */
	private LoadControlerCache mRequestCache;

	private TextView tvTitle; // 标题
	/**
	 * Containers for the top-bar back and share buttons; both use this activity as click listener
	 * and are told apart by view id in onClick.
	 */
	private ViewGroup rlBack,rlShare;

	/** 传播路径标题 **/
	private TextView tvSpreadTitle;
	/** 传播量大小 **/
	private TextView tvSize;

	/** 传播路径图 */
	private SpreadPathView mSpView;

	/** 传播路径ScrollView */
	private ScrollView mSvSpreadPath;

	/** 第一个点与第二个点之间的距离 */
	private int mMarginVerticalFirst;
	/** 之后的每个Point之间的距离 */
	private int mMarginVertical;

	/** 屏幕中线的x坐标 */
	private int mScreenCenterX;
	/** 屏幕左边1/3的x坐标 */
	private int mLeftX;
	/** 屏幕右边1/3的x坐标 */
	private int mRightX;

	/** 传播路径圆点直径 */
	private int mDiameterSpreadView;

	/** 传播路径圆点边框大小 */
	private int mBorder;
	/** 传播路径圆点内部颜色 */
	private int mColor;
	/** 传播路径圆点边框颜色 */
	private int mColorBorder;

	/**
	 * 根据传释路径图每个点的Y坐标添加的<br/>
	 * 因为传播路径中的点数目不固定,因此做成动态的
	 */
	private List<android.graphics.Point> mPoints = null;

	/**
	 * Read once in init; it selects the dialog theme in share.
	 */
	private boolean mIsNightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread_path);
		init();
	}

	@Override
	public void initTheme() {
		// Chooses NightTheme or DayTheme from the stored night-mode setting, the same setting init
		// reads into mIsNightMode.
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightTheme);
		} else {
			setTheme(R.style.DayTheme);
		}
	}

	/**
	 * The request cache is created before getSpreadPath because the request is pushed into it, and
	 * views are bound first because the success callback writes to them.
	 */
	private void init() {
		mNewsId = getIntent().getStringExtra("newsId");
		mIsNightMode = UserSettingKeeper.getNightMode(this);
		mRequestCache = new LoadControlerCache();
		initView();
		// The coordinates set in initDimension are read only when the result is drawn, so they
		// must be set before the callback reaches drawSpreadPath.
		getSpreadPath();
		initDimension();
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tv_top_bar_title);
		mSvSpreadPath = (ScrollView) findViewById(R.id.sv_spread_path);
		tvSpreadTitle = (TextView) findViewById(R.id.tv_spread_title);
		tvSize = (TextView) findViewById(R.id.tv_size);

		mSpView = (SpreadPathView) findViewById(R.id.spv);
		
		rlBack =  (ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlShare =  (ViewGroup) findViewById(R.id.rl_share);
		tvTitle.setText(R.string.spread_path);
		rlBack.setOnClickListener(this);
		rlShare.setOnClickListener(this);

		Resources r = getResources();
		// Keeps the chart at least as tall as the screen area under the top bar and status bar, so
		// the footer has room at the bottom even with few points; for example 1920 - 144 - 72 =
		// 1704 px.
		int minHeight = ScreenUtils.getScreenHeight(this) - (int) r.getDimension(R.dimen.height_top_bar) - ScreenUtils.getStatusHeight(this);
		mSpView.setMinimumHeight(minHeight);

		// Border width and both colours are shared by every circle that showCircleView creates.
		mBorder = (int) r.getDimension(R.dimen.border_width_sv);
		mColor = r.getColor(R.color.light_gray);
		mColorBorder = r.getColor(R.color.tiny_gray);

	}

	/**
	 * All values are raw pixels; the vertical steps are not scaled by screen density. With a 1080
	 * px wide screen the centre is 540, the left third 360 and the right third 720; integer
	 * division on 1000 px gives 500, 333 and 666.
	 */
	private void initDimension() {
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// 屏幕中线的x坐标
		mScreenCenterX = screenWidth / 2;
		// 屏幕左边1/3的x坐标
		mLeftX = screenWidth / 3;
		// 屏幕右边1/3的x坐标
		mRightX = mLeftX * 2;

		// 第一个点与第二个点之间的高度
		mMarginVerticalFirst = 200;
		// 之后每个点之间的高度
		mMarginVertical = 160;
	}

	/**
	 * 获取传播路径
	 */
	private void getSpreadPath() {
		// Both outcomes drop the finished request from mRequestCache using the action id the model
		// passes back.
		SpreadPathModel.SpreadPathCallback callback = new SpreadPathModel.SpreadPathCallback() {

			@Override
			public void onError(String msg, String status, int actionId) {
				// On error nothing is drawn, so mSpView keeps only its minimum height.
				showMessage(msg);
				mRequestCache.removeRequest(actionId + "");
			}

			@Override
			public void onSuccess(BaseResult result, String data, int actionId) {
				handleGetSpreadPathResult(result);
				mRequestCache.removeRequest(actionId + "");
			}
		};
		// Only a non-null controller is cached, under the spread-path action id.
		LoadControler controler = SpreadPathModel.getInstance().getSpreadPath(this, mNewsId, callback);
		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_SPREAD_PATH + "", controler);
		}
	}

	/**
	 * 处理获取传播路径结果事件，根据数据绘制传播路径图形
	 * 
	 * @param result
	 */
	private void handleGetSpreadPathResult(BaseResult result) {
		// The cast requires the model to deliver a SpreadPathResult; each success replaces mPaths
		// and redraws from it.
		mPaths = ((SpreadPathResult) result).getResult();
		drawSpreadPath();
	}

	/**
	 * 绘制传播路径图形
	 */
	private void drawSpreadPath() {
		// An empty list draws nothing and leaves the title and count text as they were.
		if (mPaths.size() < 1) {
			return;
		}
		// 设置标题和传播量
		tvSpreadTitle.setText(mPaths.get(0).getTitle());
		// The count shown is the number of entries, one per circle.
		tvSize.setText(getString(R.string.spread_path_count, mPaths.size()));

		// 初始化每个点坐标
		initPoints();
		// 连线
		mSpView.drawLines(mPoints);

		Resources r = getResources();
		// Halo sizes set the size of each entry's container, circle sizes the logo circle inside
		// it; the first entry uses the larger value of each pair.
		int diamLightFirst = (int) r.getDimension(R.dimen.diam_light_first);
		int diamLight = (int) r.getDimension(R.dimen.diam_light);

		int diamFirst = (int) r.getDimension(R.dimen.diam_sv_circle_first);
		int diam = (int) r.getDimension(R.dimen.diam_sv_circle);

		int diameterLight;
		// 绘制每个点
		for (int i = 0; i < mPaths.size(); i++) {
			final SpreadPathResult.SpreadPath path = mPaths.get(i);
			// The 1-based rank is stored on the entry as a string so the image callbacks and
			// showRank can read it later.
			path.setRank(i + 1 + "");
			if (i == 0) {
				diameterLight = diamLightFirst;
				// 画点的直径
				mDiameterSpreadView = diamFirst;
			} else {
				diameterLight = diamLight;
				// 画点的直径
				mDiameterSpreadView = diam;
			}
			// 异步回调时字段已被后续的点改写，因此保存本点的直径
			final int diameterSpread = mDiameterSpreadView;

			final RelativeLayout rl = new RelativeLayout(this);			
			// 添加光圈
			if (i < 3) {
				rl.setBackgroundResource(R.drawable.light_circle);
			}
			// 添加圆形的logo
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameterLight, diameterLight);
			// 上边界
			int marginTop = mPoints.get(i).y - diameterLight / 2;
			// 左边界
			int marginLeft = mPoints.get(i).x - diameterLight / 2;
			params.setMargins(marginLeft, marginTop, 0, 0);
			// Without a logo URL a plain circle is added at once; its rank is added further down,
			// as for every entry.
			if (TextUtils.isEmpty(path.getLogoImage())) {
				showCircleView(null, rl, mDiameterSpreadView);
			} else {
				// The logo is fetched through the shared image loader; each listener call adds one
				// more child to rl, and children added later are drawn above those added earlier.
				BaseModel.getInstance().getImageLoader()
						.get(path.getLogoImage(), null, new ImageLoader.ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure a plain circle is drawn and the rank is added again
								// so it lies above that circle.
								showCircleView(null, rl, diameterSpread);
								// 添加名次
								showRank(rl, path.getRank());
							}

							@Override
							public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
								Bitmap bmp = response.getBitmap();
								// A bitmap becomes the circle's logo; a null bitmap gets the same
								// plain circle and extra rank as a failure.
								if (bmp != null) {
									showCircleView(bmp, rl, diameterSpread);
								} else {
									showCircleView(null, rl, diameterSpread);
									// 添加名次
									showRank(rl, path.getRank());
								}
							}
						});
			}
			// 添加监听
			rl.setClickable(true);
			// Tapping an entry converts it with News.spreadPathToNews and opens NewsSourceActivity
			// with it, marked as not a stock.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SpreadPathActivity.this, NewsSourceActivity.class);
					News n = News.spreadPathToNews(path);
					intent.putExtra("news", n);
					intent.putExtra("isStock", false);//不是股票
					startActivity(intent);
				}
			});
			// 添加名次
			showRank(rl, path.getRank());
			// The container goes into mSpView at the margins computed above; no other position
			// rule is set.
			mSpView.addView(rl, params);

			// 为每个点添加信息
			TextView tvInfo = new TextView(this);
			// The label is the source, a marker string only on the first entry, then
			// R.string.baodao, with the time on a second line.
			String info = path.getFrom() + (i == 0 ? getString(R.string.spread_path_first) : "") + getString(R.string.baodao) + "\n" + path.getTime();
			tvInfo.setText(info);
			tvInfo.setTextColor(r.getColor(R.color.tiny_gray));
			// setTextSize(float) takes sp, so the pixel dimension is converted back to sp first.
			tvInfo.setTextSize(ScreenUtils.px2sp(this, r.getDimension(R.dimen.font_size_spread_path_info)));
			int margin = (int) r.getDimension(R.dimen.margin_horizontal_large);
			RelativeLayout.LayoutParams paramsTvInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// mDiameterSpreadView holds this point's diameter here. The first label starts at the
			// point's centre; the others start 10 px below their circle.
			int marginTopTvInfo = mPoints.get(i).y + (i == 0 ? 0 : mDiameterSpreadView / 2 + 10);
			// Even-indexed labels hug the left edge and odd ones the right, matching initPoints,
			// which puts odd points in the right third and later even points in the left third.
			if (i % 2 == 0) {

				paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			paramsTvInfo.setMargins(margin, marginTopTvInfo, 0, 0);
			} else {
				paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			paramsTvInfo.setMargins(0, marginTopTvInfo, margin, 0);

			}

			mSpView.addView(tvInfo, paramsTvInfo);

		}

		// The footer is placed using the first entry's halo diameter.
		addFoot(diamLightFirst);

	}

	/**
	 * 显示圆点
	 * 
	 * @param bmp
	 *            logo
	 * @param rl
	 *            圆点容器
	 * @param diameter
	 *            圆点直径
	 */
	private void showCircleView(Bitmap bmp, RelativeLayout rl, int diameter) {
		// The circle gets radius diameter / 2 and the shared border and colours; a null bitmap
		// gives a circle without a logo.
		SpreadPathCircleView cv = new SpreadPathCircleView(this, diameter / 2, mBorder, mColor, mColorBorder, bmp);
		RelativeLayout.LayoutParams paramsCv = new RelativeLayout.LayoutParams(diameter, diameter);
		// Centring inside the halo-sized container puts the circle's centre on the point.
		paramsCv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl.addView(cv, paramsCv);
	}

	/**
	 * 添加名次
	 * 
	 * @param rl
	 * @param rank
	 */
	private void showRank(RelativeLayout rl, String rank) {

		// Centred in the container so the number lines up with the circle's centre; whether it
		// shows above the circle depends on which of the two was added later.
		TextView tvNum = new TextView(this);
		tvNum.setText(rank);
		tvNum.setTextAppearance(this, R.style.SpreadPathNumStyle);
		RelativeLayout.LayoutParams paramsTvNum = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTvNum.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl.addView(tvNum, paramsTvNum);
	}

	/**
	 * 添加底部统计信息
	 * 
	 * @param diameter
	 */
	private void addFoot(int diameter) {
		int heightStandard = (int) getResources().getDimension(R.dimen.height_standard);
		RelativeLayout.LayoutParams paramsFoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightStandard);
		// mPoints is non-empty here because drawSpreadPath stops on an empty list. The footer goes
		// one diameter below the last point, but never above the screen's last footer-high slot:
		// with a 1920 px screen, 72 px status bar and 120 px footer that floor is 1728, so a last
		// point at 900 with a 150 px diameter gives 1050, raised to 1728.
		int marginTop = mPoints.get(mPoints.size() - 1).y + diameter;
		int yScreenBottom = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this) - heightStandard;
		if (marginTop < yScreenBottom) {
			marginTop = yScreenBottom;
		}
		paramsFoot.setMargins(0, marginTop, 0, 0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against mSpView without attaching lets the layout resolve its attributes; it
		// is then added with paramsFoot.
		View foot = inflater.inflate(R.layout.foot_spread_path, mSpView, false);
		mSpView.addView(foot, paramsFoot);
	}

	/**
	 * 初始化传播路径每个点坐标
	 */
	private void initPoints() {
		// Rebuilt on each draw, one point per entry, indexed like mPaths.
		mPoints = new ArrayList<Point>();
		int size = mPaths.size();
		if (size < 1) {
			return;
		}
		// Bottom edge of the count label in its parent, as of the last layout pass; the chart
		// starts below it.
		int tvBottom = tvSize.getBottom();
		int diamLightBig = (int) getResources().getDimension(R.dimen.diam_light_first);
		// 获取标题高度
		int titleHeightALine = (int) getResources().getDimension(R.dimen.font_size_big);
		// 指定第一个点坐标
		Point pStart = new Point(mScreenCenterX, tvBottom + titleHeightALine + diamLightBig / 2);
		mPoints.add(pStart);
		if (size < 2) {
			return;
		}
		int xPos = -1;
		// Later points zigzag, odd indexes in the right third and even ones in the left, stepping
		// down 200 px and then 160 px each: from 428 they get y = 628, 788, 948 and so on.
		for (int i = 1; i < size; i++) {
			Point p = new Point();
			if (i % 2 == 1) {
				xPos = mRightX;
			} else {
				xPos = mLeftX;
			}
			p.x = xPos;
			p.y = pStart.y + mMarginVerticalFirst + (i - 1) * mMarginVertical;
			mPoints.add(p);
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the page, share opens the share dialog, and other ids are ignored.
		switch (v.getId()) {
		case R.id.rl_top_bar_back: {
			goBack();
		}
			break;
		case R.id.rl_share:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		int style;
		if (mIsNightMode) {
			style = R.style.NightDialogTheme;
		} else {
			style = R.style.DayDialogTheme;
		}
		// The shared picture is a bitmap that MBitmapUtils makes from the ScrollView holding the
		// chart.
		Bitmap spreadPath = MBitmapUtils.getBitmapByView(mSvSpreadPath);
		ShareDialog dialog = new ShareDialog(this, spreadPath,R.string.share_news, style);
		dialog.show();
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is paired with the pause below, both for Umeng session analytics and for
		// StatisticalAgent, which receives this page's code and TAG.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.SPREADPATH, TAG);// 统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.SPREADPATH, TAG);// 统计
	}

	@Override
	protected void onDestroy() {
		// clear() runs on whatever requests are still pending before the cache is dropped.
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		super.onDestroy();
	}

}
