/*
 * Opens the original page of the News passed in the Intent directly in the web view, with the
 * detail layout's bottom bar hidden. Links navigate inside the web view, and the page title
 * replaces the top-bar title. The back arrow steps back through web history before closing the
 * screen. A collect path mirrors the detail screen's optimistic flag flip with rollback and toast
 * feedback, and its request stays in mRequestCache until the callback or onDestroy removes it.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.util.List;

public class NewsSourceActivity extends Activity implements
		View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback,
		BaseWebViewClient.WebViewClientCallback {

	protected static final String TAG = "NewsDetailActivity";
	protected static final boolean DEBUG = true;

	private ViewGroup mRlBack;
	private ViewGroup mllControler, mllShare, mllCollect, mllSpread;

	private TextView mTvTitle;

	private TianjiWebView mWebView;
	private ProgressBar mProgress;
	// 新闻对象
	private News mNews;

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

		// The theme is set first so the inflated layout picks up the day or night style.
		super.onCreate(savedInstanceState);

		// Reuses the detail screen's layout; initView hides its bottom bar.
		setContentView(R.layout.activity_news_detail_layout);

		init();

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
		// On this screen the share view runs the collect flow, guarded against a missing News, and
		// the other bar buttons do nothing.
		case R.id.news_detail_share_fl:
			if (mNews != null) {
				mllCollect.setClickable(false);
				collectNews();
			}
			break;
		case R.id.news_detail_collect_fl:

			break;
		case R.id.news_detail_spread_fl:
			break;
		}
	}

	/**
	 * 获取intent数据
	 */
	private void handleIntent() {
		Intent intent = getIntent();

		// 获得传递过来的新闻对象
		mNews = intent.getParcelableExtra("news");

		if (mNews != null) {
			// Unlike the detail screen, the source URL is loaded directly, with no request through
			// a model.
			if (mNews.getSourceURL() != null
					&& !"".equals(mNews.getSourceURL())) {

				// 加载新闻原文
				mWebView.loadUrl(mNews.getSourceURL());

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

		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);

		mWebView = (TianjiWebView) findViewById(R.id.news_detail_webview);

		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);

		// 设置监听器
		mRlBack.setOnClickListener(this);

		// 显示标题
		mTvTitle.setText(R.string.news_detail_title);

		// 隐藏底部浮动条
		mllControler.setVisibility(View.GONE);
		// 设置监听器
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
	}

	/**
	 * 收藏新闻、已收藏的新闻不做操作
	 */
	private void collectNews() {

		// An already-collected item only gets a notice. Otherwise the flag is set to "true" before
		// the request and set back to "false" on error, with no icon change because the bar is
		// hidden.
		if ("true".equals(mNews.getCollected().trim())) {
			MessageUtils.showSimpleMessage(this, R.string.is_collected);
			mllCollect.setClickable(true);
		} else {// 没收藏，收藏
				// 状态改变
			mNews.setCollected("true");

			// 请求收藏
			LoadControler controler = CollectionModel.getInstance()
					.collectNews(NewsSourceActivity.this, mNews,
							new CollectionModel.CollectionCallback() {

								@Override
								public void onSuccess(
										List<CollectionsResult.NewsCollection> result,
										String msg, int actionId) {

									// Success is confirmed with a message, which the detail screen
									// does not do.
									MessageUtils.showSimpleMessage(
											NewsSourceActivity.this,
											R.string.collect_successfully);
									mllCollect.setClickable(true);

									mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");

								}

								@Override
								public void onError(String msg, String data,
										int actionId) {
									Logger.e(TAG, "msg:" + msg + ";status:"
											+ data);
									MessageUtils.showSimpleMessage(
											NewsSourceActivity.this, msg);
									mllCollect.setClickable(true);

									mNews.setCollected("false");

									mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");

								}
							});

			mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "", controler);

		}
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// The back arrow first steps back through pages opened inside the web view. The system
		// back key skips this and closes the activity directly.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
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

		// Statistics here are tagged with the source page code rather than the detail one.
		mWebView.onResume();

		/**
		 * 友盟数据统计
		 */
		MobclickAgent.onResume(this);

		/**
		 * 自定义数据统计
		 */
		StatisticalAgent.getInstance().onResume(PageCode.SOURCE, TAG);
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
		StatisticalAgent.getInstance().onPause(PageCode.SOURCE, TAG);
	}

	@Override
	protected void onDestroy() {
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
		super.onBackPressed();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// Returning false lets the web view follow the link itself. The bar is made visible here
		// because onProgressChange only updates and hides it.
		if (mProgress != null)
			mProgress.setVisibility(View.VISIBLE);
		return false;
	}

	@Override
	public void onProgressChange(int newProgress) {
		if (mProgress != null) {
			// For example, 60 sets the bar to 60, and 100 hides it until the next link shows it
			// again.
			if (newProgress != 100) {
				mProgress.setProgress(newProgress);
			} else {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onReceiveTitle(String title) {
		if (mTvTitle != null) {
			// A null or empty title falls back to a fixed label.
			if (title != null && !"".equals(title)) {
				mTvTitle.setText(title);
			} else {
				mTvTitle.setText("全文");
			}
		}
	}

	@Override
	public void onPageFinished(String url) {
		// The bar is hidden when a page finishes and also when it fails.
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
