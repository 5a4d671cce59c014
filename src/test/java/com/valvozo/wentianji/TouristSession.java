package com.valvozo.wentianji;

import android.content.Context;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A tourist login through the app's own LoginModel against stubs/server, as the start makes it, and
 * keywords followed as the keyword screen follows them.
 */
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

	/** Follows a keyword through StrategyModel, as the keyword screen does; it comes back with its id. */
	static Strategy follow(String name) {
		final Strategy s = new Strategy();
		s.setStrategyName(name);
		StrategyModel.getInstance().addStrategy(RuntimeEnvironment.getApplication(), s, new StrategyModel.StrategyCallback() {
			@Override
			public void onSuccess(List<Strategy> list, String json, int actionTag) {
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				throw new IllegalStateException("follow failed: " + msg);
			}
		});
		TestApp.waitFor(() -> s.getStrategyId() != null && !s.getStrategyId().isEmpty(), 10000);
		return s;
	}
}
