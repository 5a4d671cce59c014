/*
 * Uploads the stored device token for the current user, capped at a per-user number of successful
 * uploads that DeviceTokenKeeper counts. uploadDeviceToken passes three checks in order: a stored
 * access token, the upload count, then a non-empty device token. Only then does it post, adding to
 * the count after each reply. A single lazily created instance is shared through getInstance.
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
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainModel extends BaseModel {
    public static final boolean DEBUG = false;
    public static final String TAG = "MainModel";

    private static MainModel mModel = null;

    public static final String KEY_DEVICE_TOKEN = "devicetoken";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_APP_TYPE = "appType";

    private MainModel() {
    }

    public static MainModel getInstance() {
        if (mModel == null) {
            mModel = new MainModel();
        }
        return mModel;
    }

    public LoadControler uploadDeviceToken(final Context context, final MainCallback callback) {
        LoadControler controler = null;

        // Without a stored token the callback gets STATUS_1000 with action id 19, the same id the
        // request itself uses.
        final AccessToken aToken = checkToken(context);
        if (aToken == null) {
            String msg = context.getResources().getString(R.string.no_token);
            if (callback != null){
                callback.onError(msg, STATUS_1000, 19);
            }
            return controler;
        } else {
            // Upload at most five times per user
            if (DeviceTokenKeeper.getUploadTimes(context, aToken.getUid()) == DeviceTokenKeeper.TIMES_UPLOAD_MAX) {
                // Stops only when the count exactly equals TIMES_UPLOAD_MAX, and returns null
                // without calling the callback.
                return controler;
            }
        }

        String deviceToken = DeviceTokenKeeper.getDeviceToken(context);
        // A missing device token is only logged, so the caller gets null and no callback.
        if (TextUtils.isEmpty(deviceToken)) {
            String msg = context.getResources().getString(R.string.no_device_token);
            Logger.e(TAG, msg);
            return controler;
        }

        String url = TianjiURLCreator.sendDeviceTokenURL(aToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEVICE_TOKEN, deviceToken);
        // The same source value that LoginModel sends as VALUE_SOURCE.
        params.put(KEY_SOURCE, "2");
        params.put(KEY_APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        controler = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                // The count grows on every HTTP success before parsing, so replies that do not
                // parse still count toward the cap.
                DeviceTokenKeeper.addUpdatedTimes(context, aToken.getUid());
                BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
                // A reply that does not parse was already reported by parseData.
                if (result != null && callback != null) {
                    callback.onSuccess(result, result.toString(), actionId);
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (callback != null) {
                    // The network message is replaced by a fixed string resource, and the status
                    // is STATUS_500.
                    callback.onError(context.getResources().getString(R.string.request_failed), STATUS_500, actionId);
                }
            }
        }, 19);

        return controler;
    }

    /**
     * onSuccess receives both the parsed result and its toString text.
     */
    public interface MainCallback extends ErrorCallback {
        public void onSuccess(BaseResult result, String resultString, int actionId);
    }
}
