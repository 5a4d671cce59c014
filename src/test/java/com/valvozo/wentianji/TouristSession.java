package com.valvozo.wentianji;

import android.content.Context;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;

/** A tourist login through the app's own LoginModel against stubs/server, as the start makes it. */
final class TouristSession {

	private TouristSession() {
	}

	static AccessToken login() {
		TestApp.server();
		final Context app = RuntimeEnvironment.getApplication();
		LoginModel.getInstance_2().touristLogin(app, new LoginModel.LoginCallback() {
			@Override
			public void onSuccess(LoginResult result, int actionId) {
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				throw new IllegalStateException("tourist login failed: " + msg);
			}
		});
		TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(app) != null, 10000);
		return AccessTokenKeeper.getAccessToken(app);
	}
}
