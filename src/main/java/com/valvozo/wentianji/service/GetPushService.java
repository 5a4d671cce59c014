/*
 * Keeps an MQTT connection for push messages alive while the device is online and an access token
 * is stored. Each start command either creates the connector, using the token's uid as client id
 * and subscribing to "all" and to the uid, or asks an existing connector that has lost its
 * connection to reconnect. Returning START_REDELIVER_INTENT makes the system restart the service
 * with the last intent after it is killed, which runs this check again.
 */
package com.valvozo.wentianji.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.mqtt.MQTTConnector;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.log.Logger;

public class GetPushService extends Service {

	private MQTTConnector connector;

	public static final String TAG = "GetPushService";
	public static final boolean DEBUG = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// With no network or no token nothing is done, but the service still asks to be
		// redelivered.
		NetworkState state = NetworkState.getInstance(this);
		if (state.isConnected()) {

			// AccessToken
			AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
			if (aToken != null) {
				String clientId = aToken.getUid();
				Logger.d(TAG, "mqtt clientId = " + clientId);
				try {
					if (connector == null) {
						// 订阅的topic
						String[] initialTopics = { "all", clientId };
						try {
							Logger.w(TAG, "create connector!");
							connector = new MQTTConnector(GetPushService.this, clientId, initialTopics);
						} catch (Exception e) {
							// The connector stays null, so the next start command tries to create
							// it again.
							Logger.e(TAG, "create connector failed: " + e);
						}
					} else {
						Logger.w(TAG, "connector is alive!");
						// A new connector is still connecting on its own thread; only an old one
						// that lost its connection is connected again.
						if (!connector.isConnected()) {
							Logger.w(TAG, "connect again!");
							connector.reConnect();
						}
					}
				} catch (Exception e) {
				}
			}
		}

		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
