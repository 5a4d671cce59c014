/*
 * Fetches the index data for one strategy with a POST request, checking the access token and then
 * connectivity before sending. Every outcome is reported through a TianjiIndexCallback tagged with
 * actionTag 17. parseData handles the reply: a "true" status goes to onSuccess, and any other
 * status goes to onError with the server's message and status.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.TianjiIndexResult;
import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.HashMap;
import java.util.Map;

public class TianjiIndexModel extends BaseModel {
	public static final boolean DEBUG = false;
	public static final String TAG = "TianjiIndexModel";
	public static final String KEY_STRATEY_ID = "strategyId";
	private static TianjiIndexModel mModel = null;

	private TianjiIndexModel() {
	}

	public static TianjiIndexModel getInstance() {
		if (mModel == null) {
			mModel = new TianjiIndexModel();
		}
		return mModel;
	}

	/**
	 * With no token the callback gets STATUS_1000 even when offline, because the token is checked
	 * first; either early failure returns null.
	 */
	public LoadControler getTianjiIndex(final Context context, String strategyId, final TianjiIndexCallback callback) {
		LoadControler controller = null;
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 17);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				String msg = context.getResources().getString(R.string.network_disconnect);
				callback.onError(msg, STATUS_501, 17);
			}
			return null;
		}

		Map<String, String> params = new HashMap<>();
		params.put(KEY_STRATEY_ID, strategyId);

		String url = TianjiURLCreator.getTianjiIndexURL(aToken);

		// aToken is passed only to the URL builder; the request body carries just the strategyId.
		controller = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionTag) {
				TianjiIndexResult result = parseData(context, data, TianjiIndexResult.class, callback, actionTag);
				if (result != null && callback != null) {
					if ("true".equals(result.getStatus())) {
						callback.onSuccess(result, result.toString(), actionTag);
					} else {
						callback.onError(result.getMessage(), result.getStatus(), actionTag);
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionTag) {
				// The transport error text is dropped and replaced by a localized get-data-failed
				// message with STATUS_500.
				if (callback != null) {
					callback.onError(context.getResources().getString(R.string.get_data_failed), STATUS_500,
							actionTag);
				}
			}
		}, 17);

		return controller;
	}

	/**
	 * The result is typed as BaseResult, so receivers that need index fields must cast it to
	 * TianjiIndexResult.
	 */
	public interface TianjiIndexCallback extends ErrorCallback {
		void onSuccess(BaseResult result, String json, int actionTag);
	}

}
