/*
 * Tests that NetworkState follows connectivity broadcasts, that LoginModel refuses to log in while
 * disconnected, and that the tourist-login broadcast logs in. connectivity() sets the shadow
 * ConnectivityManager's networks, then sends CONNECTIVITY_ACTION and runs briefly so the broadcast
 * is handled. tearDown sets the state back to connected, so a test that leaves it disconnected
 * does not affect the next one.
 */
package com.valvozo.wentianji.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvozo.wentianji.TestApp;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Connectivity broadcasts reach NetworkStateReceiver; the tourist-login broadcast logs in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		NetworkState.getInstance(app).stateChanged(true);
	}

	@Test
	public void modelsFollowConnectivityBroadcasts() {
		TestApp.server();
		final List<String> errors = new ArrayList<String>();
		LoginModel.LoginCallback callback = new LoginModel.LoginCallback() {
			public void onSuccess(LoginResult result, int actionId) {
			}

			public void onError(String msg, String status, int actionId) {
				errors.add(status);
			}
		};

		connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertFalse(NetworkState.getInstance(app).isConnected());
		// While disconnected, touristLogin returns null and reports status "501".
		assertNull(LoginModel.getInstance().touristLogin(app, callback));
		assertEquals("501", errors.get(0));

		connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertTrue(NetworkState.getInstance(app).isConnected());
		LoginModel.getInstance().touristLogin(app, callback);
		assertTrue(TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(app) != null, 10000));
		// errors still holds one entry, so the connected login reported no error.
		assertEquals(1, errors.size());
	}

	@Test
	public void touristLoginOnItsBroadcast() {
		TestApp.server();
		// This starts with no stored token, so a token found later can only come from the
		// broadcast.
		assertNull(AccessTokenKeeper.getAccessToken(app));
		app.sendBroadcast(new Intent("com.valvozo.wentianji.intent.action_tourist_login"));
		assertTrue(TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(app) != null, 10000));
		assertEquals("tourist", AccessTokenKeeper.getAccessToken(app).getLogintype());
	}

	/** The device's only network of this type is now in this state, and Android says so. */
	private void connectivity(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The detailed state follows state, and the last argument of true marks the network as
		// available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
		// Only the given type gets the info; the other type is set to null, so a single network of
		// that type exists.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info : null);
		// The active network is set to info even when it is disconnected.
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// run(50) lets the broadcast be delivered before the caller checks NetworkState.
		TestApp.run(50);
	}
}
