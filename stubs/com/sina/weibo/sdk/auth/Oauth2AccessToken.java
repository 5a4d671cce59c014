// Stand-in for the Weibo SDK's Oauth2AccessToken: a token, its lifetime and the user it is for.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid;
	private final String token;
	private long expiresTime;

	/** expiresIn is the lifetime in seconds. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
