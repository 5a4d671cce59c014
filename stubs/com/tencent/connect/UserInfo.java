// Stand-in for QQ Connect's UserInfo: getUserInfo() answers, on the main thread, with the logged-in
// user made from the token (a nickname from the openid, no avatar), or an error without a login.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new UiError(100030, "not logged in", "no valid token"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("ret", 0);
					user.put("nickname", "qq_" + token.getOpenId().substring(0, 8));
					user.put("gender", "");
					user.put("figureurl_qq_2", "");
					listener.onComplete(user);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
	}
}
