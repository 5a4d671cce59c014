/*
 * Checks the splash screen's start against the stub server that TestApp runs on loopback: which
 * screen it leads to, which tokens it stores, and how it treats a login that fails once or twice.
 * Most tests launch StartActivity, run the main looper until an activity is requested, pop that
 * intent and check its class. Several then run a further 3 s to show that no second screen
 * follows. Tests that point TianjiURLCreator.SERVER_URL, a static, elsewhere set it back before
 * they end, so later launches reach the stub server again.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Job 1, the splash: device token, tourist login against stubs/server, then guide or home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * The running test's application, read anew before each test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Starting the server first points SERVER_URL at it before any launch.
		TestApp.server();
		// A device of its own, so stubs/server makes a fresh tourist account for this test.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("start-" + System.nanoTime());
	}

	/** Launches the splash and waits for the screen it starts. */
	private Intent startFromSplash() {
		TestApp.launch(StartActivity.class, null);
		// peekNextStartedActivity only looks, so the intent is still there for nextStarted to
		// take.
		assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		return TestApp.nextStarted();
	}

	/** After the first screen was started, the splash starts nothing more. */
	private void assertNothingMoreStarted() {
		// Three seconds of looper time leave room for a late second start, such as one from a
		// retried login; a null from nextStarted means none came.
		TestApp.run(3000);
		assertNull(TestApp.nextStarted());
	}

	@Test
	public void firstRunLogsInAsTouristThenShowsTheGuide() {
		Intent next = startFromSplash();

		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		AccessToken token = AccessTokenKeeper.getAccessToken(app);
		assertNotNull(token);
		assertEquals(LoginModel.LOGIN_TYPE_TOURIST, token.getLogintype());
		assertTrue(token.isImei());
		assertFalse(DeviceTokenKeeper.getDeviceToken(app).isEmpty());
		assertNothingMoreStarted();
	}

	@Test
	public void storedTokensGoStraightHome() {
		// A tourist login stores an access token ahead of the launch; together with the written
		// device token, this is the state the splash finds on a later start.
		assertNotNull(TestApp.touristLogin());
		DeviceTokenKeeper.writeDeviceToken(app, "device-1");

		StartActivity start = TestApp.launch(StartActivity.class, null);

		// This is checked right after launch, with no run or waitFor, so the home must already
		// have been requested while the activity was being set up.
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aFailedLoginIsRetriedOnce() throws Exception {
		// The original setting is kept so it can be put back once the first attempt is under way.
		String server = TianjiURLCreator.SERVER_URL;
		// The first login goes to a socket that never answers; it fails when the socket closes,
		// after the app's server setting is back on stubs/server, where the retry then goes.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A ServerSocket with a backlog of 1 that never calls accept lets the connection be made,
		// but no answer ever comes.
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		StartActivity start = TestApp.launch(StartActivity.class, null);
		// Two seconds of looper time let the first request reach the silent socket before the
		// setting is switched back.
		TestApp.run(2000);
		TianjiURLCreator.SERVER_URL = server;
		// Closing the socket makes the pending request fail; the retry then uses the restored stub
		// server URL.
		silent.close();

		assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals(GuideActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		assertNotNull(AccessTokenKeeper.getAccessToken(app));
		assertTrue(start.isFinishing());
		assertNothingMoreStarted();
	}

	@Test
	public void aLoginFailingTwiceShowsTheErrorThenTheGuide() throws Exception {
		String server = TianjiURLCreator.SERVER_URL;
		// With nothing listening, both the first login and its retry fail.
		TianjiURLCreator.SERVER_URL = deadUrl();
		try {
			Intent next = startFromSplash();

			assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
			// Neither attempt succeeded, so no access token was stored, yet the splash still leads
			// on to the guide.
			assertNull(AccessTokenKeeper.getAccessToken(app));
			assertNothingMoreStarted();
		} finally {
			TianjiURLCreator.SERVER_URL = server;
		}
	}

	@Test
	public void anAppTypeOtherThanZeroGoesHomeAfterLogin() throws Exception {
		// APP_TYPE is set to "1" in the package's meta-data before the splash reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("APP_TYPE", "1");

		Intent next = startFromSplash();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(AccessTokenKeeper.getAccessToken(app));
	}

	/** A loopback address that nothing listens on. */
	private static String deadUrl() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket right away leaves that port
		// with nothing listening, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return "http://127.0.0.1:" + port;
	}
}
