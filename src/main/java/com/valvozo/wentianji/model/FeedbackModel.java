/*
 * Both requests follow the same order: a stored token (else STATUS_1000), a connection (else
 * STATUS_501), then a request to a URL built from the token. Either early failure returns a null
 * controller. Responses go through parseData. A "true" status hands the parsed result to
 * FeedbackCallback.onSuccess, and any other status forwards the server message and status to
 * onError. Transport errors report STATUS_500 with a request-specific message instead of the
 * library's text.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.FeedbackResult;
import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.Map;

/**
 * Reads the user's feedback with its replies, and sends new feedback.
 */
public class FeedbackModel extends BaseModel {
	private final static String TAG = "FeedbackModel";
	private static final boolean DEBUG = false;

	/**
	 * Holds the shared instance; it is public and not final, so other code can read or replace it
	 * directly.
	 */
	public static FeedbackModel mFeedbackModel = null;
	
	public static final String KEY_PROPOSAL = "proposal";

	private FeedbackModel() {
	}

	public static FeedbackModel getInstance() {
		if (mFeedbackModel == null) {
			mFeedbackModel = new FeedbackModel();
		}

		return mFeedbackModel;
	}

	/**
	 * callback for feedback requests
	 */
	public  static interface FeedbackCallback extends ErrorCallback{
		/**
		 * Receives the whole parsed result: a FeedbackResult for getFeedback and a plain
		 * BaseResult for sendFeedback.
		 */
		public void onSuccess(BaseResult result, int actionId);
	}
	
	/**
	 * Fetches feedback under action id 12 with RequestManager.get, unlike the other requests here,
	 * which post, and it sends no parameters.
	 */
	public LoadControler getFeedback(final Context context, final FeedbackCallback callback){
		LoadControler controler = null;
		// check token first
		AccessToken aToken = checkToken(context);

		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 12);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501, 12);
			}
			return null;
		}
		
		String url = TianjiURLCreator.getFeedbackURL(aToken);
		
		controler = RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
	
				@Override
				public void onSuccess(final byte[] data,
						final Map<String, String> headers, String url, int actionId) {
	
					FeedbackResult result = parseData(context,
							data, FeedbackResult.class, callback, actionId);
					// A null result means parseData has already reported STATUS_505, so no further
					// callback is made.
					if(result != null) {
						if("true".equals(result.getStatus())) { // ok
							if (callback != null) {		
								callback.onSuccess(result, actionId);
							}
						}else{
							if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(), actionId);
							}							
						}
					}
				}
	
				@Override
				public void onRequest() {
				}
	
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					if (callback != null) {
						callback.onError(
								context.getResources().getString(
										R.string.get_data_failed), STATUS_500, actionId);
					}
				}
		}, false, 12);
		return controler;
	}
	
	
	
	/**
	 * The request and its no-token and offline errors all run under action id 13.
	 */
	public LoadControler sendFeedback(final Context context, Map<String, String> params, final FeedbackCallback callback){
		LoadControler controler = null;
		// check token first
		AccessToken aToken = checkToken(context);

		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 13);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501, 13);
			}
			return null;
		}
		
		String url = TianjiURLCreator.sendFeedbackURL(aToken);
		// params are posted as given; this method adds or checks no entry, including KEY_PROPOSAL.
		controler = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
	
			@Override
			public void onSuccess(final byte[] data,
					final Map<String, String> headers, String url, int actionId) {
	
				BaseResult result = parseData(context,
						data, BaseResult.class, callback, actionId);
				if(result != null) {
					if("true".equals(result.getStatus())) { // ok
						if (callback != null) {
							callback.onSuccess(result, actionId);
						}
					}else{
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
						
					}
				}
		
			}
	
				@Override
				public void onRequest() {
				}
	
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					// Transport failures report the feedback_failed text rather than the library's
					// message.
					if (callback != null) {
						callback.onError(
								context.getResources().getString(
										R.string.feedback_failed), STATUS_500, actionId);
					}
				}
		}, 13);
		return controler;
	}
}
