/*
 * Loads the push notification setting from local preferences and sends the user's choices to the
 * server. getInitialSetting makes sure a seven-character setting string exists locally, writing
 * the default if needed. saveSetting stores a setting string without checking it. sendSetting
 * requires a token and a network connection, sends the notify, duration and interval values with
 * the app type as a GET request, and reports the parsed BaseResult through PushCallback.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;

import java.util.Map;

public class PushSettingModel extends BaseModel {
	public static final String TAG = "PushSettingModel";
	private static final boolean DEBUG = false;
	/**
	 * Default push setting, in the form PushSettingActivity stores ("1000", not-at-night, never,
	 * "0"). Its length of seven is the only format checked by getInitialSetting.
	 */
	private static final String PUSH_DEFAULT_SETTING = "1000100";
	private static PushSettingModel mModel = null;

	private PushSettingModel() {
	}

	/**
	 * Lazily creates the single instance on first use.
	 */
	public static PushSettingModel getInstance() {
		if (mModel == null) {
			mModel = new PushSettingModel();
		}
		return mModel;
	}

	/**
	 * 读取本地推送设置，缺失或格式不对时写入并返回默认值
	 * 
	 * @param context
	 * @return
	 */
	public String getInitialSetting(final Context context) {
		String setting = UserSettingKeeper.getPushSetting(context);
		// A stored value of the wrong length is replaced, e.g. "10001" (five characters) is
		// overwritten with the default and the default is returned.
		if (TextUtils.isEmpty(setting) || setting.length() != 7) {
			// 填写默认值
			UserSettingKeeper.writePushSetting(context, PUSH_DEFAULT_SETTING);
			setting = PUSH_DEFAULT_SETTING;
		}
		return setting;
	}

	/**
	 * Reports a missing token (STATUS_1000) or no connection (STATUS_501) straight to the callback
	 * and returns null; otherwise it starts the request with actionId 18.
	 */
	public LoadControler sendSetting(final Context context, String notify,
			String duration, String interval, final PushCallback callback) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String text = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(text, STATUS_1000, 18);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(context.getResources().getString(
						R.string.network_disconnect), STATUS_501, 18);
			}
			return null;
		}

		String url = TianjiURLCreator.sendPushSettingURL(aToken, notify,
				duration, interval, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url,
							int actionId) {
						BaseResult result = parseData(context, data,
								BaseResult.class, callback, actionId);
						// With a null callback the parsed result is dropped, since nothing is
						// cached or stored here.
						if (result != null && callback != null) {
							if ("true".equals(result.getStatus())) {
								// 请求成功
								callback.onSuccess(result, result.toString(),
										actionId);
							} else {
								// 请求失败
								callback.onError(result.getMessage(),
										result.getStatus(), actionId);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {

						// Transport errors are not logged here, and the callback gets the generic
						// request_failed text instead of the underlying error message.
						if (callback != null) {
							callback.onError(context.getResources().getString(
									R.string.request_failed), STATUS_500, actionId);
						}
					}

				}, false, 18);
		return controler;
	}

	/**
	 * No length check is done here; getInitialSetting will later replace a value that is not seven
	 * characters.
	 */
	public void saveSetting(Context context, String setting) {
		UserSettingKeeper.writePushSetting(context, setting);
	}

	public interface PushCallback extends ErrorCallback {
		public void onSuccess(BaseResult result, String resultStr, int actionId);
	}
}
