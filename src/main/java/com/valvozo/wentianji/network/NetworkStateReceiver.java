/*
 * Turns each connectivity broadcast into an update of the shared NetworkState. It marks it
 * connected or not, sets the connection type and then pings. Wi-Fi takes priority over mobile
 * data, and with neither connected the state becomes disconnected with type UNKNOWN.
 */
package com.valvozo.wentianji.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkStateReceiver";
    public final static boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkState networkState;
        // Stays null when the device reports no Wi-Fi network info; null counts as not connected.
        NetworkInfo.State wifi = null;
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
            wifi = info.getState();
        }
        NetworkInfo.State mobile = null;
        info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            mobile = info.getState();
        }
        // Checked before mobile, so when both are connected the type recorded is WIFI.
        if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
            networkState = NetworkState.getInstance(context);
            networkState.stateChanged(true);
            networkState.setConnectedType(NetworkState.NetWorkType.WIFI);
            networkState.ping();
        } else if (mobile != null && NetworkInfo.State.CONNECTED == mobile) {
            networkState = NetworkState.getInstance(context);
            networkState.stateChanged(true);
            // Mobile info is read again so its subtype can be passed to getNetWorkType, which
            // chooses the recorded type.
            info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            networkState.setConnectedType(networkState.getNetWorkType(info.getSubtype()));
            networkState.ping();
        } else {
            networkState = NetworkState.getInstance(context);
            networkState.stateChanged(false);
            networkState.setConnectedType(NetworkState.NetWorkType.UNKNOWN);
            networkState.ping();
        }
    }
}
