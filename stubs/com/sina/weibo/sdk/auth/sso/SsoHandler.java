// Stand-in for the Weibo SDK's SsoHandler: authorizeWeb() stands for the web authorisation page
// with the user agreeing; it answers on the main thread with a fresh token for a user id made from
// it, as the page would.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	/** Lifetime of a granted token, in seconds. */
	private static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeWeb(final WeiboAuthListener listener) {
		final String token = UUID.randomUUID().toString().replace("-", "");
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", String.valueOf(token.hashCode() & 0x7fffffffL));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
