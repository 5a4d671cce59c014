/*
 * Fetches the spread path of one news item through a single shared instance. getSpreadPath first
 * needs a stored access token (otherwise STATUS_1000), then connectivity (otherwise STATUS_501),
 * and only then posts the newsId to a URL built from that token. A parsed status of "true"
 * delivers the result with its toString text; other statuses deliver the server message and
 * status. Transport failures are replaced by a localized get-data-failed message with STATUS_500,
 * and every path uses action id 16.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.HashMap;
import java.util.Map;

public class SpreadPathModel extends BaseModel {
	public static final boolean DEBUG =false;
	public static final String TAG = "SpreadPathModel";

	private static SpreadPathModel mModel = null;
	
	private SpreadPathModel(){
		
	}
	
	public static SpreadPathModel getInstance(){
		if(mModel == null){
			mModel = new SpreadPathModel();
		}
		return mModel;
	}
	
	/**
	 * 获取新闻传播路径
	 * @param context
	 * @param newsId 新闻ID
	 * @param callback
	 * @return
	 */
	public LoadControler getSpreadPath(final Context context, String newsId, final SpreadPathCallback callback){
		LoadControler control = null;
		// The token is checked before connectivity, so with no token and no network the caller
		// receives STATUS_1000.
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			String msg = context.getResources().getString(R.string.no_token);
			if(callback != null){
				callback.onError(msg, STATUS_1000, 16);
			}
		}else if(!isConnected(context)){
			if(callback!=null){
				callback.onError(context.getResources().getString(R.string.network_disconnect), STATUS_501, 16);
			}
		}else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("newsId", newsId);
			String url = TianjiURLCreator.getSpreadPathURL(aToken);
			control = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
				
				@Override
				public void onSuccess(byte[] response, Map<String, String> headers, String url, int actionId) {
					SpreadPathResult result = parseData(context, response, SpreadPathResult.class, callback, actionId);
					// With a null callback the response is still parsed but the result is dropped.
					if(result != null && callback != null){
						if("true".equals(result.getStatus())){
							// The data argument is the result's toString text, not the raw
							// response body.
							callback.onSuccess(result, result.toString(), actionId);
						}else {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
					}
				}
				
				@Override
				public void onRequest() {
					
				}
				
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					if(callback != null){
						// The library's message is overwritten and not logged, so callers only
						// ever see the generic localized text.
						errorMsg = context.getResources().getString(R.string.get_data_failed);
						callback.onError(errorMsg, STATUS_500, actionId);
					}
				}
			}, 16);
		}
		return control;
	}
	
	/**
	 * 获取传播路径回调
	 *
	 */
	public interface SpreadPathCallback extends ErrorCallback {
		/**
		 * Success gives both the parsed result and its text form.
		 */
		void onSuccess(BaseResult result, String data, int actionId);
	}
}
