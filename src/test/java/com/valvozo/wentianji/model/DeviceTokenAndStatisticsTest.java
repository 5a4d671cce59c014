/*
 * Tests of the push device token upload and the page statistics, checked against StubServer. The
 * first test enables push, then runs MainActivity through its life: the token must reach the
 * server under the user's uid and be kept by DeviceTokenKeeper, and destroying the screen must
 * send page seconds. The second test calls MainModel.uploadDeviceToken directly to check the login
 * requirement and the limit of five uploads.
 */
package com.valvozo.wentianji.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.TestApp;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The push device token and the page statistics, sent by the home screen to stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenAndStatisticsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void homeScreenUploadsDeviceTokenAndSendsStatisticsWhenClosed() {
		final StubServer server = TestApp.server();
		final String uid = login();
		// Push registration gave an id only after the splash screen had looked for one.
		PushAgent.getInstance(app).enable();
		final String deviceToken = UmengRegistrar.getRegistrationId(app);

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// The server stores tokens by uid, so the test waits for this user's entry to equal the
		// registration id.
		assertTrue(TestApp.waitFor(() -> deviceToken.equals(server.deviceToken(uid)), 10000));
		assertEquals(deviceToken, DeviceTokenKeeper.getDeviceToken(app));

		// The page seconds are checked only after the home is paused, stopped and destroyed.
		home.pause().stop().destroy();
		assertTrue(TestApp.waitFor(() -> server.pageSeconds(uid).containsKey("00001"), 10000));
	}

	@Test
	public void uploadNeedsLoginAndStopsAfterFive() {
		final StubServer server = TestApp.server();
		final List<String> errors = new ArrayList<String>();
		MainModel.MainCallback callback = new MainModel.MainCallback() {
			public void onSuccess(BaseResult result, String resultString, int actionId) {
			}

			public void onError(String errorMsg, String status, int actionId) {
				errors.add(status);
			}
		};
		DeviceTokenKeeper.writeDeviceToken(app, "first-token");
		// Without a login, the call returns null and reports status "1000" through onError.
		assertNull(MainModel.getInstance().uploadDeviceToken(app, callback));
		assertEquals("1000", errors.get(0));

		final String uid = login();
		// times is a final copy of i for the lambda; each round waits until the keeper's count for
		// this uid equals the round number.
		for (int i = 1; i <= 5; i++) {
			final int times = i;
			MainModel.getInstance().uploadDeviceToken(app, callback);
			assertTrue(TestApp.waitFor(() -> DeviceTokenKeeper.getUploadTimes(app, uid) == times, 10000));
		}
		DeviceTokenKeeper.writeDeviceToken(app, "second-token");
		// The wait makes sure the new token is stored before the sixth call.
		assertTrue(TestApp.waitFor(() -> "second-token".equals(DeviceTokenKeeper.getDeviceToken(app)), 5000));
		assertNull(MainModel.getInstance().uploadDeviceToken(app, callback));
		TestApp.run(500);
		// The server still holds the first token, and errors still holds only the "1000" entry, so
		// the refusal after five uploads did not call onError.
		assertEquals("first-token", server.deviceToken(uid));
		assertEquals(1, errors.size());
	}

	private String login() {
		assertNotNull(TestApp.touristLogin());
		return AccessTokenKeeper.getAccessToken(app).getUid();
	}
}
