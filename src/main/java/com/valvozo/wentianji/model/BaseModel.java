/*
 * Shared base for the network models. It holds the status codes, lazily creates a shared instance,
 * looks up the stored token and checks connectivity. Each request method in a subclass calls
 * checkToken and isConnected before it sends anything. It then passes the raw response bytes to
 * parseData, which uncompresses them, URL-decodes them as UTF-8 and deserializes them into the
 * requested result type. Any failure there is reported to an ErrorCallback with STATUS_505.
 * printURL logs a request only while DEBUG is on, and getImageLoader hands out the image loader
 * held by RequestManager.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class BaseModel {
	public final static String STATUS_500 = "500"; // request failed
	public final static String STATUS_501 = "501"; // network disconnect
	public final static String STATUS_1000 = "1000"; // no token found
	public final static String STATUS_504 = "504";
	
	public final static String STATUS_505 = "505"; // parse error

	public final static int MIN_COUNT = 10;
	public final static int MAX_COUNT = 20;
	private final static String TAG = "BaseModel";
	private static final boolean DEBUG = true;
	private static BaseModel mModel = null;

	protected BaseModel() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; each
	 * subclass keeps its own instance field and accessor.
	 */
	public static BaseModel getInstance() {
		if (mModel == null) {
			mModel = new BaseModel();
		}

		return mModel;
	}

	protected AccessToken checkToken(Context context) {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
		// A missing token only produces a log entry here; each caller turns the null into its own
		// STATUS_1000 error for its callback.
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			Logger.e(TAG, msg);

			return null;
		}
		return aToken;
	}

	// callback for the model
	public static interface ErrorCallback {
		public void onError(String errorMsg, String status, int actionId);
	}

	public static interface SuccessCallback {
		public void onSuccess(BaseResult result, String resultStr, int actionId);
	}

	public static interface BaseCallback extends ErrorCallback,
			SuccessCallback {
	}

	// check if the network is connected
	public boolean isConnected(Context context) {
		return NetworkState.getInstance(context).isConnected();
	}

	// uncompress, decode and parse the response data
	public <T extends BaseResult> T parseData(Context context, byte[] data,
			Class<T> resultCls, ErrorCallback callback, int actionId) {
		// Returns null after reporting STATUS_505, when a callback is given, in each failure case:
		// the bytes fail to uncompress, UTF-8 is unsupported, or deserialization yields null. The
		// callers in these models act only on a non-null result, so that failure is not reported a
		// second time.
		String resultStr;

		String tempStr = CompressUtils.strByteUnCompress(data);
		if (tempStr != null) {

			try {
				resultStr = URLDecoder.decode(tempStr,
						"UTF-8");
				if (DEBUG) {
					Logger.i(TAG, resultStr);
				}

				T result = JsonManager.getInstance().deserialize(resultStr,
						resultCls);
				if (result != null) {
					return result;
				}
				if (callback != null) {
					callback.onError(resultStr, STATUS_505, actionId);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onError(e.toString(), STATUS_505, actionId);
				}
			}

		} else {
			if (callback != null) {
				callback.onError(
						">>>>>>>>>CompressUtils:compress error!<<<<<<<<<<",
						STATUS_505, actionId);
			}
		}

		return null;
	}

	public void printURL(String url, Map<String, String> params) {
		if (DEBUG) {
			Logger.i(TAG, "url:" + url);
			if (params != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey() + ":" + entry.getValue() + ",\n");
				}
				Logger.i(TAG, "params:{" + sb.toString() + "}");
			}
		}
	}

	public ImageLoader getImageLoader() {
		return RequestManager.getInstance().getImageLoader();
	}
}
