/*
 * Collects per-page visit statistics in memory and uploads them as one JSON list. A lazily created
 * singleton keeps a map from page code to PageStatisticalInfo, plus the entry resumed most
 * recently. onResume creates or reuses that entry and starts a visit; onPause ends the visit only
 * when it names the same page. sendToServer serializes every entry and posts it along with the app
 * version and two manifest meta-data values, then logs the outcome. No code here clears the map,
 * so each upload carries the totals gathered since the instance was created.
 */
package com.valvozo.wentianji.support;

import android.content.Context;

import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticalAgent {

	public static final String TAG = "StatisticalAgent";

	public static final boolean DEBUG = true;
	
	// 页面代码，页面类名，进入时间，离开时间，该页面打开次数，该页面逗留的时间
	private static final String KEY_PAGE_CODE = "pageCode";
	private static final String KEY_CLASS_NAME = "className";
	private static final String KEY_ENTER_TIME = "enterTime";
	private static final String KEY_LEAVE_TIME = "leaveTime";
	private static final String KEY_TIMES = "times";
	private static final String KEY_TOTAL_TIME = "totalTime";
	
	private static final String KEY_VERSION = "version";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_CLIENT_FROM = "clientFrom";
	private static final String KEY_APP_TYPE = "appType";

	/**
	 * Created on the first getInstance call; the map and the current entry belong to this single
	 * instance.
	 */
	private static StatisticalAgent agent;

	private Map<String, PageStatisticalInfo> statisticalInfos;

	private PageStatisticalInfo currentInfo;

	public static StatisticalAgent getInstance() {
		if (agent == null) {
			agent = new StatisticalAgent();
		}
		return agent;
	}

	public void onResume(String pageCode, String className) {
		// The map is created on the first resume and stays null until then.
		if (statisticalInfos == null) {
			statisticalInfos = new HashMap<String, PageStatisticalInfo>();
		}
		// Entries are keyed by pageCode alone; once an entry exists, the className from later
		// calls is ignored.
		currentInfo = statisticalInfos.get(pageCode);
		if (currentInfo == null) {
			currentInfo = new PageStatisticalInfo(pageCode, className);
			statisticalInfos.put(pageCode, currentInfo);
		}
		currentInfo.onResume();
	}

	public void onPause(String pageCode, String className) {
		// A pause for any page other than the last resumed one is ignored, so a late pause
		// arriving after the next page's resume adds no time.
		if (currentInfo != null && currentInfo.getPageCode().equals(pageCode)) {
			currentInfo.onPause();
		}
	}

	public void sendToServer(final Context context) {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
		// Upload only with a stored access token, at least one tracked page and a network
		// connection; otherwise it returns without doing anything.
		if (aToken == null || statisticalInfos.keySet().size() < 1
				|| !BaseModel.getInstance().isConnected(context)) {
			return;
		}

		String url = TianjiURLCreator.sendStatisticalInfoUrl(aToken);
		String statisticalStr = getStatisticalStr();

		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_VERSION, AppUtils.getVersionName(context));
		params.put(KEY_CONTENT, statisticalStr);
		// clientFrom and appType come from application meta-data entries, read through AppUtils.
		params.put(KEY_CLIENT_FROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
		params.put(KEY_APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

		RequestManager.RequestListener lis = new RequestManager.RequestListener() {

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// A null parse result is logged as a failed send; a non-null result is only
				// logged.
				BaseResult result = BaseModel.getInstance().parseData(context, data, BaseResult.class, null, actionId);
				if (result != null) {
					Logger.e(TAG, "==== 发送统计信息 ===>>true");
					Logger.e(TAG, result.toString());
				} else {
					Logger.e(TAG, "==== 发送统计信息 ===>>false");
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e(TAG, "==== 发送统计信息 ===>>" + errorMsg + "<<<");
			}
		};
		// The map is not reset after posting, whether the request succeeds or fails, so the next
		// send repeats the totals gathered so far.
		RequestManager.getInstance().post(url, params, null, lis, 20);
	}

	private String getStatisticalStr() {
		// Builds one map of six string fields per page, in HashMap iteration order rather than
		// visit order. Times are formatted as yyyy-MM-dd HH:mm:ss and totals are given in whole
		// seconds.
		List<Map<String, String>> pagesInfo = new ArrayList<Map<String, String>>();
		for (String key : statisticalInfos.keySet()) {
			PageStatisticalInfo info = statisticalInfos.get(key);
			Map<String, String> pageInfo = new HashMap<String, String>();
			pageInfo.put(KEY_PAGE_CODE, info.getPageCode());
			pageInfo.put(KEY_CLASS_NAME, info.getClassName());
			pageInfo.put(KEY_ENTER_TIME, info.getEnterTime());
			pageInfo.put(KEY_LEAVE_TIME, info.getLeaveTime());
			pageInfo.put(KEY_TIMES, info.getTimes());
			pageInfo.put(KEY_TOTAL_TIME, info.getTotalTime());
			pagesInfo.add(pageInfo);
		}
		return JsonManager.getInstance().serialize(pagesInfo);
	}
}
