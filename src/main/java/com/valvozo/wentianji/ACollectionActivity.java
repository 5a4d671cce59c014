/*
 * Shows one saved article in a web view and lets the reader share it or toggle whether it stays
 * saved. onCreate applies the day or night theme and builds a News object from the "collection"
 * extra. When an access token is stored and the device is connected, it fetches the article HTML
 * through NewsModel and loads it into the web view. Add, delete and fetch requests are held in
 * mRequestCache under action keys and cleared in onDestroy. isCollected starts true and drives
 * both the collect icon level and whether RESULT_OK is set when the page is left.
 */
package com.valvozo.wentianji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:收藏文章阅读页
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ACollectionActivity extends Activity implements View.OnClickListener,
		BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback {
	private static final String TAG = "ACollectionActivity";
	private static final boolean DEBUG = false;
	private TianjiWebView webView;
	private ViewGroup rlBack,rlShare,rlCollection;
	private TextView tvTitle;
	private LoadControlerCache mRequestCache;
	private CollectionsResult.NewsCollection collection;
	
	private ImageView ivCollect;
	private ProgressBar pb;
	private News news;
	private String url;
	private boolean isNightMode;
	// Starts true because the page shows an already saved article; only the success callbacks of
	// the add and delete requests change it.
	private boolean isCollected=true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is set before the layout is inflated so the layout picks up the day or night
		// attributes.
		initTheme();
		initial();
		showNews();
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightTheme);
		} else {
			setTheme(R.style.DayTheme);
		}
		setContentView(R.layout.activity_a_collection);
	}

	// 根据intent得到新闻
	private void initial() {
		// Created before any request is pushed; the add, delete and fetch paths all push into this
		// cache.
		mRequestCache = new LoadControlerCache();
		initialView();
		// Precondition: the intent must carry a "collection" extra, because the following lines
		// dereference it without a check.
		collection=(CollectionsResult.NewsCollection) getIntent().getSerializableExtra("collection");
		news=new News();
		// Stored as the text "true", since isCollected is still true here.
		news.setCollected(Boolean.valueOf(isCollected).toString());
		news.setId(collection.getNid());
		news.setDate(collection.getTime());
		news.setDetailUrl(collection.getUrl());
		news.setSourceURL(collection.getUrl());
		news.setShareUrl(collection.getShareUrl());
		news.setTitle(collection.getTitle());
		news.setImageUrls(collection.getImgUrl());
	}

	// 初始化布局
	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		webView = (TianjiWebView) findViewById(R.id.wv_news_detail);
		pb = (ProgressBar) findViewById(R.id.pb_news_detail);
		ivCollect=(ImageView) findViewById(R.id.iv_collect);
		// Level 1 is the saved icon, matching the initial isCollected value;
		// handleDelCollectionsResult switches it to level 0.
		ivCollect.setImageLevel(1);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlShare = (ViewGroup) findViewById(R.id.rl_share);
		rlCollection = (ViewGroup) findViewById(R.id.rl_collection);
		
		// 设置标题
		tvTitle.setText(R.string.news_detail_title);
		// 设置webView背景全透明，滑动时无黑色背景
		webView.setBackgroundColor(0);
		// 设置返回键
		rlBack.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		rlCollection.setOnClickListener(this);
		
	}

	// Loads the article only when the stored token is non-empty; without a login the web view
	// stays empty.
	private void showNews() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
		if (!aToken.getToken().equals("")) {
			String uid = aToken.getUid();
			showNewsDetail(uid);
		}
	}
	// 设置点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.rl_share:
			share();
			break;
		case R.id.rl_collection:
			executeCollection();
			break;
			default:
		}
	}
	
	private void share(){
		// With no collection there is nothing to share, so the tap is ignored.
		if(collection!=null){
			int styleId=isNightMode?R.style.NightDialogTheme:R.style.DayDialogTheme;
			ShareDialog shareDialog=new ShareDialog(ACollectionActivity.this, collection, R.string.share_news, styleId);
			shareDialog.show();
		}
	}

	// Sends delete while saved and add otherwise; the flag and icon change only in the success
	// callbacks, so a failed request leaves the state as it was.
	private void executeCollection() {
		if(isCollected){
			delCollection(collection.getNid());
		}else{
			addCollection(collection);
		}
	}

	// Sends the locally built news object; on error the server message is shown and isCollected is
	// left unchanged.
	private void addCollection(final CollectionsResult.NewsCollection newCollection) {
		
		LoadControler loadControler = CollectionModel.getInstance().collectNews(
				ACollectionActivity.this, news, new CollectionModel.CollectionCallback() {
					
					@Override
					public void onSuccess(List<CollectionsResult.NewsCollection> collections, String msg,
							int actionId) {
						handleAddCollectionResult();
						// Removal uses the callback's actionId as a string. The entry pushed under
						// ACTION_ADD_NEWS_COLLECT is removed only when that id is the same.
						mRequestCache.removeRequest(actionId + "");
					}

					@Override
					public void onError(String msg, String code, int actionId) {
						MessageUtils.showSimpleMessage(ACollectionActivity.this, msg);
						mRequestCache.removeRequest(actionId + "");
					}
				});
		if (loadControler != null) {
			// Pushed only when the model returns a controller, so a null result leaves nothing in
			// the cache to clear later.
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "", loadControler);
		}
		
	}
	
	private void delCollection(String nid) {
		// deleteCollection takes a list, so the single current article is wrapped in a one-element
		// list.
		List<CollectionsResult.NewsCollection> delCollections=new ArrayList<CollectionsResult.NewsCollection>();
		delCollections.add(collection);
		LoadControler loadControler = CollectionModel.getInstance().deleteCollection(
				ACollectionActivity.this, delCollections, new CollectionModel.CollectionCallback() {
					
					@Override
					public void onSuccess(List<CollectionsResult.NewsCollection> collections, String msg,
							int actionId) {
						handleDelCollectionsResult();
						mRequestCache.removeRequest(actionId + "");
					}
					
					@Override
					public void onError(String msg, String code, int actionId) {
						MessageUtils.showSimpleMessage(ACollectionActivity.this, msg);
						mRequestCache.removeRequest(actionId + "");
					}
				});
		
		if (loadControler != null) {
			// Registered under ACTION_DELETE_COLLECTION. It is removed by actionId, the same way as the add request.
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_DELETE_COLLECTION + "", loadControler);
		}
		
	}

	/**
	 * 处理收藏请求的结果
	 */
	public void handleAddCollectionResult(){
		// Called from the add success callback; restores the saved state and the level 1 icon.
		isCollected=true;
		ivCollect.setImageLevel(1);
	}
	
	/**
	 * 处理删除收藏请求的结果
	 */
	public void handleDelCollectionsResult() {
		// Called from the delete success callback; isCollected false later makes onBackPressed set
		// RESULT_OK.
		isCollected=false;
		ivCollect.setImageLevel(0);
	}

	
	/**
	 * 得到新闻url，获得新闻源码并加載
	 * 
	 * @param id
	 **/
	private void showNewsDetail(String id) {

		// 当无网络时，不访问网络
		NetworkState state = NetworkState.getInstance(this);
		// Without a connection the method returns before any request, and nothing retries the
		// load.
		if (!state.isConnected())
			return;
		if (collection != null) {
			// Kept in a field so the success callback can use it as the base URL.
			url = collection.getUrl();
			webView.clearCache(true);//清除缓存
			webView.clearHistory();//清除历史
			// Registers this activity for page events, which drive the progress bar and link
			// handling below.
			webView.setWebViewClientCallback(this);
			webView.setWebViewChromeCallback(this);
			LoadControler loadControler = NewsModel.getInstance().getNewsDetailInfo(this, url,
					new NewsModel.NewsDetailSourceCallback() {

						@Override
						public void onSuccess(String htmlStr,byte[] data,String charEncode,int msg) {
							// The server-reported charset becomes the default encoding, while the
							// load call itself passes "utf-8".
							webView.getSettings().setDefaultTextEncodingName(charEncode);
							// Using the article URL as base lets relative links and resources
							// resolve against the source page.
							webView.loadDataWithBaseURL(url, htmlStr, "text/html", "utf-8", null);
							// The key matches the one pushed below. Both outcomes remove it.
							mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "");
						}

						@Override
						public void onError(String msg, String code, int action) {
							mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "");
						}

					});
			if (loadControler != null) {
				mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_NEWS_DETAIL_INFO + "", loadControler);
			}
		}
	}

	// 返回的方法,点击头部标题栏返回键
	private void goBack() {
		// Routes through onBackPressed so the header button also steps back through web history
		// first.
		onBackPressed();
	}

	/**
	 * 源网页
	 * 
	 * @param linkUrl
	 *            跳转的新闻url
	 **/
	private void goSource(String linkUrl) {
		// Only the news object travels in the "news" extra; the target page gets no other data
		// from here.
		Intent intent = new Intent(this, NewsSourceActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}
	@Override
	protected void onPause() {
		// The web view is paused before the activity and resumed before super.onResume. Analytics
		// pages are tagged PageCode.DETAIL.
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.DETAIL, TAG);
	}
	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.DETAIL, TAG);
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before super.onDestroy, then pending requests are dropped from
		// the cache.
		clearView();
		if (mRequestCache != null) {
			mRequestCache.clear();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	private void clearView() {
		webView.clearCache(true);
		webView.clearHistory();
		webView.destroyDrawingCache();
		// Called last because the web view cannot be used once destroyed.
		webView.destroy();
	}



	@Override
	public void onBackPressed() {
		// Web history is unwound first; the activity closes only when there is no earlier page.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			// Example: the user unsaves the article (isCollected false) and presses back, so
			// RESULT_OK is returned; if they save it again first, no result is set.
			if(!isCollected){
				setResult(Activity.RESULT_OK);
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// Returning true keeps the web view from loading the link; every tapped link opens the
		// source page instead.
		goSource(url);
		Logger.d(TAG, "点击链接：" + url);
		return true;
	}

	@Override
	public void onReceivedError(int errorCode, String description,String failingUrl) {
		// On a load error the progress bar is hidden, since no finish event is relied on.
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onPageFinished(String url) {
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onProgressChange(int newProgress) {
		pb.setProgress(newProgress);
		// At 100 the bar is hidden here as well as in onPageFinished, whichever comes first.
		if (newProgress == 100) {
			pb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceiveTitle(String title) {
		
	}
}
