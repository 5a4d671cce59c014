/*
 * Sets up process-wide services when the app starts: local storage, network state, a shared Volley
 * queue with an image loader backed by a memory cache, the image parser, Umeng push notification
 * clicks and crash handling. A push click fetches the news detail named by the message's "nid"
 * extra and opens it in NewsDetailActivity. The image cache is cleared on low memory and on
 * terminate.
 */
package com.valvozo.wentianji;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.http.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.cache.bitmap.MemoryCache;
import com.valvozo.wentianji.cache.bitmap.TianjiImageLoader;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.exception.CrashHandler;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.util.ImageParser;
import com.valvozo.wentianji.util.log.Logger;

public class TianjiApplication extends Application {
	private static final String TAG = "TianjiApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化LocalDataManager和NetworkState
		LocalDataManager.getInstance().init(this);
		NetworkState.getInstance(this);
		// 初始化RequestManager
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The memory class is in megabytes; 64 MB gives 67108864 bytes, and one eighth of that, 8
		// MB, goes to the bitmap cache.
		int memoryClassBytes = manager.getMemoryClass() * 1024 * 1024;
		RequestQueue queue =  Volley.newRequestQueue(this);
		TianjiImageLoader imageLoader = new TianjiImageLoader(queue, MemoryCache.getInstance(memoryClassBytes/8));
		// The queue and image loader are handed to RequestManager, through which the low-memory
		// and terminate hooks reach the cache.
		RequestManager.getInstance().init(this, queue, imageLoader);
		// 初始化ImageParser
		ImageParser.init(this);
		// 初始化友盟推送
		initUmengPush();
		// 初始化Crash错误处理
		CrashHandler.getInstance().init(getApplicationContext());
	}

	/**
	 * 初始化友盟推送
	 */
	private void initUmengPush() {
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(final Context context, UMessage msg) {
				// The "nid" value from the push extras is sent as the news id.
				NewsModel.getInstance().getNewsDetail(getApplicationContext(), msg.extra.get("nid"), new NewsModel.NewsDetailCallback() {

					@Override
					public void onError(String msg, String status, int actionId) {
						// Failures are only logged; the user sees nothing.
						Logger.e(TAG, "umeng push : errorMsg：" + msg + "	status：" + status + "	actionId：" + actionId);
					}

					@Override
					public void onSuccess(NewsDetailResult result, String data, int actionId) {
						NewsDetailResult.NewsDetail newsDetail = result.getNews();
						News news = News.detailNewsToNews(newsDetail);
						Intent intent = new Intent(context, NewsDetailActivity.class);
						// NEW_TASK lets the context start an activity even when it is not itself
						// an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Marks the detail screen as opened from a push notification.
						intent.putExtra("from", NewsDetailActivity.FROM_UMENG);
						intent.putExtra("news", news);
						context.startActivity(intent);
					}
				});
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LocalDataManager.getInstance().release();
		RequestManager.getInstance().getImageLoader().clearCache();
	}

	@Override
	public void onLowMemory() {
		// Image memory is freed before the platform's own low-memory handling runs.
		RequestManager.getInstance().getImageLoader().clearCache();
		super.onLowMemory();
	}

}
