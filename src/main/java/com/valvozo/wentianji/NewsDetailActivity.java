/*
 * Shows one news item passed in the launching Intent. handleIntent reads the source mark, list
 * index and News object, then loadDetailNews fetches the detail HTML and renders it in the web
 * view against the item's source URL. The bottom bar shares, collects or uncollects, or opens the
 * spread path. Collecting flips the News flag and icon at once, sends the request through
 * CollectionModel, and reverts both on error. Each in-flight request is held in mRequestCache
 * under its action key until its callback removes it, and onDestroy clears the cache. Tapping a
 * link in the page hands the News to NewsSourceActivity instead of navigating in place.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.util.List;

public class NewsDetailActivity extends Activity implements
		View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback,
		BaseWebViewClient.WebViewClientCallback {

	protected static final String TAG = "NewsDetailActivity";
	protected static final boolean DEBUG = true;

	/**
	 * Values for the "from" Intent extra. handleIntent falls back to FROM_FALSE when the extra is
	 * absent, and share and the collection callbacks branch on this mark.
	 */
	public static final int FROM_FALSE = -1;// 错误来源
	public static final int FROM_NEWS = 0;// 来源于新闻列表
	public static final int FROM_UMENG = 1;// 来源于友盟推送
	public static final int FROM_NEWS_CIRCLE = 2;// 来源于新闻发布

	/**
	 * Result code set when a collect or uncollect succeeds for a list or circle source; the result
	 * Intent carries "index" and "value" ("true" or "false").
	 */
	public static final int RESULT_CODE_CHANGE_COLLECTION = 1000;

	private ViewGroup mRlBack;
	private ViewGroup mllControler, mllShare, mllCollect, mllSpread;

	private TextView mTvTitle;

	private TianjiWebView mWebView;
	private ProgressBar mProgress;
	// 新闻对象
	private News mNews;

	// 来源标记
	private int mFromMark;

	private ImageView mIvCollect;

	/**
	 * Position passed in the "index" extra, -1 when absent. It is echoed back unchanged in the
	 * collection result so the launching screen can tell which entry changed.
	 */
	private int index;
	// 缓存http请求
	private LoadControlerCache mRequestCache;

	// 消息处理Handler
	private Handler mHandler;

	/**
	 * 
	 * 初始化资源
	 * 
	 */
	private void init() {

		// 缓存网络请求
		mRequestCache = new LoadControlerCache();

		// 初始化Handler
		mHandler = new NewsDetailHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 为activity设置对应的主题 重要！！ 放在super.onCreate之前
		initTheme();

		// setTheme affects only views inflated after it, so the theme is chosen before the
		// superclass and setContentView build the window.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_detail_layout);

		// init runs before handleIntent because the load started there stores its controller in
		// mRequestCache.
		init();

		// Views must exist before handleIntent, which sets the collect icon level and starts
		// loading into the web view.
		initView();

		handleIntent();

	}

	/**
	 * 初始化应用Theme，并切换到对应的Theme模式
	 */
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode)
			setTheme(R.style.NightTheme);
		else
			setTheme(R.style.DayTheme);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_top_bar_back:

			goBack();
			break;
		case R.id.news_detail_share_fl:
			share();
			break;
		case R.id.news_detail_collect_fl:
			// The button is disabled here and re-enabled only by the request callbacks or the
			// already-collected guard, so a second tap cannot start a concurrent request. The flag
			// is a string: exactly "false" collects, and anything else, including "true" or null,
			// uncollects.
			if (mNews != null) {
				mllCollect.setClickable(false);
				// 收藏or取消
				if ("false".equals(mNews.getCollected())) {
					collectNews();
				} else {
					delCollection();
				}
			}
			break;
		case R.id.news_detail_spread_fl:
			if (mNews != null) {
				goSpreadPath(mNews.getId());
			}
			break;
		}
	}

	/**
	 * 获取intent数据
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		// 来源标识
		mFromMark = intent.getIntExtra("from", FROM_FALSE);
		// 获取index
		index = intent.getIntExtra("index", -1);
		// 获得传递过来的新闻对象
		mNews = intent.getParcelableExtra("news");

		if (mNews != null) {
			// An item with a null or empty source URL is treated as missing, so there is no icon
			// update and no detail request.
			if (mNews.getSourceURL() != null
					&& !"".equals(mNews.getSourceURL())) {
				// 设置收藏图标显示
				if ("true".equals(mNews.getCollected())) {// 收藏
					// The image level selects the icon state: 1 for collected, 0 for not
					// collected. The collection methods keep it in step with the News flag.
					mIvCollect.setImageLevel(1);
				} else {// 未收藏
					mIvCollect.setImageLevel(0);
				}

				// 请求新闻详情信息
				loadDetailNews();

			} else {
				// 新闻不存在提示
				MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
			}
		} else {
			// 新闻不存在提示
			MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
		}

	}

	/**
	 * 实例化组件
	 */
	private void initView() {
		mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);

		mllControler = (ViewGroup) findViewById(R.id.news_ll_controler);
		mllShare = (ViewGroup) findViewById(R.id.news_detail_share_fl);
		mllCollect = (ViewGroup) findViewById(R.id.news_detail_collect_fl);
		mllSpread = (ViewGroup) findViewById(R.id.news_detail_spread_fl);

		mIvCollect = (ImageView) findViewById(R.id.news_detail_collect_iv);

		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);

		mWebView = (TianjiWebView) findViewById(R.id.news_detail_webview);

		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);

		// 显示标题
		mTvTitle.setText(R.string.news_detail_title);

		// 设置监听器
		mRlBack.setOnClickListener(this);
		mllShare.setOnClickListener(this);
		mllCollect.setOnClickListener(this);
		mllSpread.setOnClickListener(this);

		// Web监听
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
	}

	/**
	 * 跳转到传播路径页面
	 */
	private void goSpreadPath(String nid) {
		// Only the news id is passed to the spread path screen.
		Intent intent = new Intent(this, SpreadPathActivity.class);
		intent.putExtra("newsId", nid);
		startActivity(intent);
	}

	private void share() {
		// 设置对话框主题
		int themeResId;
		// Picks the dialog style that matches the night-mode setting, the same one initTheme
		// reads.
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode)
			themeResId = R.style.NightDialogTheme;
		else
			themeResId = R.style.DayDialogTheme;

		// Each source passes its own mark to the dialog. With FROM_FALSE or no news, nothing is
		// shown.
		if (mFromMark == FROM_NEWS && mNews != null) {
			new ShareDialog(NewsDetailActivity.this, mNews, R.string.share_news,
					themeResId, ShareDialog.FROM_NEWS_DETAIL).show();
		} else if (mFromMark == FROM_NEWS_CIRCLE && mNews != null) {
			new ShareDialog(NewsDetailActivity.this, mNews, R.string.share_news,
					themeResId, ShareDialog.FROM_NEWS_CIRCLE)
					.show();
		} else if (mFromMark == FROM_UMENG && mNews != null) {
			new ShareDialog(NewsDetailActivity.this, mNews, R.string.share_news,
					themeResId, ShareDialog.FROM_NEWS_DETAIL_UMENG).show();
		}
	}

	/**
	 * 取消收藏
	 */
	private void delCollection() {

		// 状态改变
		mNews.setCollected("false");

		// Optimistic update: the flag and icon change before the request, and onError restores
		// both to collected.
		mIvCollect.setImageLevel(0);

		// 请求取消收藏
		LoadControler controler = CollectionModel.getInstance()
				.deleteCollection(NewsDetailActivity.this, mNews,
						new CollectionModel.CollectionCallback() {

							@Override
							public void onSuccess(
									List<CollectionsResult.NewsCollection> result,
									String msg, int actionId) {

								// Re-enables the button disabled in onClick.
								mllCollect.setClickable(true);
								// Push-opened screens (FROM_UMENG) set no result; list and circle
								// sources get the index and the new value.
								if (mFromMark == FROM_NEWS || mFromMark == FROM_NEWS_CIRCLE) {
									// 返回数据设置为取消成功
									Intent intent = new Intent();
									intent.putExtra("index", index);
									intent.putExtra("value", "false");
									setResult(RESULT_CODE_CHANGE_COLLECTION,
											intent);
								}

								// Removes the entry by the action id the callback reports; it was
								// stored below under the string form of ACTION_DELETE_COLLECTION.
								mRequestCache.removeRequest(String
										.valueOf(actionId));

							}

							@Override
							public void onError(String msg, String data,
									int actionId) {
								Logger.e(TAG, "deleteCollection error!" + "msg:"
										+ msg + ";status:" + data);
								mllCollect.setClickable(true);

								// 回滚
								mNews.setCollected("true");
								mIvCollect.setImageLevel(1);

								mRequestCache.removeRequest(String
										.valueOf(actionId));

							}
						});

		// The controller is cached only when the model returned one.
		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_DELETE_COLLECTION + "", controler);
		}
	}

	/**
	 * 收藏新闻、已收藏的新闻不做操作
	 */
	private void collectNews() {

		// Guard for an already-collected item: it shows a notice and re-enables the button without
		// sending a request.
		if ("true".equals(mNews.getCollected().trim())) {
			MessageUtils.showSimpleMessage(this, R.string.is_collected);
			mllCollect.setClickable(true);
		} else {// 没收藏，收藏
				// 状态改变
			mNews.setCollected("true");

			mIvCollect.setImageLevel(1);
			// 请求收藏
			LoadControler controler = CollectionModel.getInstance()
					.collectNews(NewsDetailActivity.this, mNews,
							new CollectionModel.CollectionCallback() {

								@Override
								public void onSuccess(
										List<CollectionsResult.NewsCollection> result,
										String msg, int actionId) {

									mllCollect.setClickable(true);
									if (mFromMark == FROM_NEWS || mFromMark == FROM_NEWS_CIRCLE) {
										// 返回数据设置为收藏成功
										Intent intent = new Intent();
										intent.putExtra("index", index);
										intent.putExtra("value", "true");
										setResult(
												RESULT_CODE_CHANGE_COLLECTION,
												intent);
									}

									// Removal uses the same fixed key the request was pushed
									// under, not the callback's actionId.
									mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");

								}

								@Override
								public void onError(String msg, String data,
										int actionId) {
									Logger.e(TAG, "msg:" + msg + ";status:"
											+ data);
									// Unlike uncollect errors, collect errors show the server
									// message to the user before rolling back.
									MessageUtils.showSimpleMessage(
											NewsDetailActivity.this, msg);
									mllCollect.setClickable(true);

									// 回滚
									mNews.setCollected("false");

									mIvCollect.setImageLevel(0);

									mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");

								}
							});

			mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "", controler);

		}
	}

	/**
	 * 访问网络获取新闻详情数据
	 */
	private void loadDetailNews() {

		// The page HTML comes from the detail URL. The source URL serves only as the web view's
		// base URL, so relative links and resources in the HTML resolve against it.
		LoadControler controler = NewsModel.getInstance().getNewsDetailInfo(
				NewsDetailActivity.this, mNews.getDetailUrl(),
				new NewsModel.NewsDetailSourceCallback() {

					@Override
					public void onSuccess(String news, byte[] data,
							String enCode, int actionId) {
						// The encoding returned with the HTML becomes the web view's default text
						// encoding.
						mWebView.getSettings().setDefaultTextEncodingName(
								enCode);
						mWebView.loadDataWithBaseURL(mNews.getSourceURL(),
								news, "text/html", "utf-8", null);

						mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "");
					}

					@Override
					public void onError(String msg, String data, int actionId) {
						Logger.e(TAG, "msg:" + msg + ";status:" + data);
						// No page will load, so the progress bar is hidden here rather than by the
						// web view callbacks.
						if (mProgress != null)
							mProgress.setVisibility(View.GONE);

						mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "");

					}
				});

		mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "", controler);
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// Calls the superclass directly because onBackPressed below routes here; calling
		// this.onBackPressed would recurse.
		super.onBackPressed();
	}

	private class NewsDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	}

	/**
	 * Activity的生命周期函数
	 */

	@Override
	protected void onResume() {
		super.onResume();

		// The web view resumes after the activity, and in onPause it pauses before the activity
		// does.
		mWebView.onResume();

		/**
		 * 友盟数据统计
		 */
		MobclickAgent.onResume(this);

		/**
		 * 自定义数据统计
		 */
		StatisticalAgent.getInstance().onResume(PageCode.DETAIL, TAG);
	}

	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();

		/**
		 * 友盟数据统计
		 */
		MobclickAgent.onPause(this);

		/**
		 * 自定义数据统计
		 */
		StatisticalAgent.getInstance().onPause(PageCode.DETAIL, TAG);
	}

	@Override
	protected void onDestroy() {
		// Empties the request cache and drops it when the activity is destroyed.
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 系统函数
	 * 
	 */

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		Logger.i(TAG, ">>>>>>>>>>>>Url = " + url + "<<<<<<<<<");
		// Every link the page tries to open is intercepted. The URL is only logged, and
		// NewsSourceActivity opens the item's own source URL from the News. Returning true keeps
		// this web view on the detail page.
		Intent intent = new Intent(NewsDetailActivity.this,
				NewsSourceActivity.class);
		intent.putExtra("news", mNews);
		startActivity(intent);
		return true;
	}

	@Override
	public void onProgressChange(int newProgress) {
		if (mProgress != null) {
			// Shows and advances the bar for any value below 100 and hides it at 100. For example,
			// 35 makes it visible at 35, then 100 hides it, and a later load reporting 10 shows it
			// again.
			if (newProgress != 100) {
				if (mProgress.getVisibility() != View.VISIBLE)
					mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(newProgress);
			} else {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The page title is not shown; the top bar keeps the fixed detail title.
	 */
	@Override
	public void onReceiveTitle(String title) {
	}

	@Override
	public void onPageFinished(String url) {
		// Both a finished and a failed load hide the bar, which covers loads that never report
		// 100.
		if (mProgress != null)
			mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		if (mProgress != null)
			mProgress.setVisibility(View.GONE);
	}

}
