/*
 * Reads the network info carried by a Wi-Fi broadcast; when it is present and connected, the
 * receiver asks ConnectivityManager for the Wi-Fi network state and checks whether it is connected
 * or connecting.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without EXTRA_NETWORK_INFO yields null and is ignored.
        NetworkInfo netInfo = intent.getParcelableExtra(
                WifiManager.EXTRA_NETWORK_INFO);
        
        if (netInfo != null) {
    		if (netInfo.isConnected()) {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi.isConnectedOrConnecting()) {
				} 
			}
        }
    }
}
