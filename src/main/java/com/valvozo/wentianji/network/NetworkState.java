/*
 * Keeps one process-wide record of whether a network is up and of its type. getInstance builds it
 * once from the active NetworkInfo; after that the fields change only through stateChanged and
 * setConnectedType, which store whatever the caller passes. Only ping reads the type, writing both
 * fields to the log.
 */
package com.valvozo.wentianji.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valvozo.wentianji.util.log.Logger;

/**
 * Whether a network is up and of which type. Seeded from ConnectivityManager when first made;
 * NetworkStateReceiver keeps it current on each connectivity broadcast.
 */
public class NetworkState {
	private static final String TAG = "NetworkState";
	/**
	 * Created lazily by getInstance and then shared for the life of the process.
	 */
	private static NetworkState mNetworkState;

	public enum NetWorkType {
		WIFI, NET_2G, NET_3G, NET_4G, UNKNOWN
	}

	private boolean isConnected = false;
	/**
	 * Stays UNKNOWN when there is no connection, or when the connection is neither Wi-Fi nor
	 * mobile.
	 */
	private NetWorkType mType = NetWorkType.UNKNOWN;

	private NetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager is treated like no active network, which leaves the defaults false and
		// UNKNOWN.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			isConnected = true;
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				mType = NetWorkType.WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				mType = getNetWorkType(info.getSubtype());
			}
		}
	}

	public static synchronized NetworkState getInstance(Context context) {
		if (mNetworkState == null) {
			// Passes the application context; the context is read only in the constructor and
			// never stored.
			mNetworkState = new NetworkState(context.getApplicationContext());
		}
		return mNetworkState;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void stateChanged(boolean connected) {
		// Changes only the flag; the type keeps its last value until setConnectedType is called.
		isConnected = connected;
	}

	public void setConnectedType(NetWorkType type) {
		mType = type;
	}

	/** Maps a TelephonyManager.NETWORK_TYPE_* subtype of a mobile network to its generation. */
	public NetWorkType getNetWorkType(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetWorkType.NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetWorkType.NET_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetWorkType.NET_4G;
		default:
			// Any subtype not listed above, including ones added in newer Android versions, ends
			// up here.
			return NetWorkType.UNKNOWN;
		}
	}

	/** Reports the recorded state to the log. */
	public void ping() {
		Logger.i(TAG, "connected:" + isConnected + " type:" + mType);
	}
}
