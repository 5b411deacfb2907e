/*
 * Turns each connectivity broadcast into one of two NetworkManager calls, chosen from the active
 * network's type and state at the moment the broadcast is handled.
 */
package com.ixnenix.gym7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnenix.gym7.managers.NetworkManager;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * Registered by NetworkManager for CONNECTIVITY_ACTION. Tells it whether the active network is a
 * connected Wifi network (Internet access is not checked).
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectionReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as not connected to Wifi.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Example: an active, connected mobile data network gives false, so onWifiDisconnected is
        // called even though the device is online.
        boolean wifi = netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected();
        GYMLog.d(TAG, "onReceive, wifi connected : " + wifi);
        // One call is made on every broadcast, so NetworkManager can receive the same call several
        // times in a row.
        if (wifi) {
            NetworkManager.getInstance().onWifiConnected();
        } else {
            NetworkManager.getInstance().onWifiDisconnected();
        }
    }
}
