/*
 * Signs a user in through the QQ SDK and fetches their profile. loginByTencent starts the SDK
 * login on the given activity and, once it completes, sends the profile request whose reply goes
 * straight to the caller's listener. UserInfoListener is a base for that listener, mapping the
 * three SDK outcomes to AUTH_OK with the profile JSON, or AUTH_CANCEL or AUTH_FAIL with null, for
 * a subclass's handleAuthResult.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.log.Logger;

import org.json.JSONObject;

public class TencentLoginTool {
	
	public static final String TAG = "TencentLoginTool";
	
	public static final int AUTH_OK = 0;
	public static final int AUTH_CANCEL = 1;
	public static final int AUTH_FAIL = 2;
	
	private Activity mContext;
	private Tencent mTencent;

	public TencentLoginTool(Activity context) {
		this.mContext = context;
		// The app key is read with AppUtils.getApplicationMetaData under TENCENT_APP_KEY.
		mTencent = Tencent.createInstance(AppUtils.getApplicationMetaData(context, "TENCENT_APP_KEY"), context);
	}
	
	/**
	 * Does nothing if createInstance gave no instance. A login error or cancellation is passed on
	 * to the listener; after a successful login it hears from the user-info request.
	 */
	public void loginByTencent(final IUiListener listener){
		if (mTencent != null) {
			mTencent.login(mContext, "all", new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					listener.onError(error);
				}
				
				@Override
				public void onComplete(Object response) {
					// 响应中含有 access token，不写入日志
					Logger.e(TAG, ">>>>>login response received");
					// The token comes from the shared SDK instance after login, and the user-info
					// reply goes to the caller's listener, not to this one.
					QQToken token = mTencent.getQQToken();
					UserInfo userinfo = new UserInfo(mContext, token);
					userinfo.getUserInfo(listener);
				}
				
				@Override
				public void onCancel() {
					listener.onCancel();
				}
				
			});
		}
	}
	
	public abstract static class UserInfoListener implements IUiListener {
		
		@Override
		public void onError(UiError e) {
			Logger.e(TAG, e.errorDetail);
			handleAuthResult(AUTH_FAIL, null);
		}

		@Override
		public void onComplete(Object userInfo) {
			// The cast requires the profile reply to be a JSONObject.
			JSONObject jsonUserInfo = (JSONObject) userInfo;
			Logger.i(TAG, ">>>>>>userinfo response:" + jsonUserInfo);
			handleAuthResult(AUTH_OK, jsonUserInfo);
		}

		@Override
		public void onCancel() {
			handleAuthResult(AUTH_CANCEL, null);
		}
		
		public abstract void handleAuthResult(int authResult, JSONObject userinfo);
		
	}

}
