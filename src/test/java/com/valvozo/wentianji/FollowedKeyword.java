/*
 * Follows one keyword through the StrategyModel singleton and waits until the model has written a
 * server id into the same Strategy object, which is then returned. Any error callback throws, so a
 * test that uses this helper stops at the failed follow.
 */
package com.valvozo.wentianji;

import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.StrategyModel;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A keyword followed through StrategyModel, as the keyword screen follows it, with the id it gets. */
final class FollowedKeyword {

	private FollowedKeyword() {
	}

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
