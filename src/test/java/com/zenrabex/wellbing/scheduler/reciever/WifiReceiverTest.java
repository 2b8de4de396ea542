/*
 * Checks that the manifest ties WifiReceiver to WifiManager.NETWORK_STATE_CHANGED_ACTION. It
 * builds a connected Wi-Fi broadcast and expects exactly one receiver for it, a WifiReceiver. It
 * then sends the broadcast and idles the main looper, so the test fails if the receiver throws.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenrabex.wellbing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest registers WifiReceiver for the system's Wi-Fi network state broadcast. */
public class WifiReceiverTest extends AppTestCase {

    @Test
    public void wifiStateChangesReachTheReceiver() {
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The extra describes a connected Wi-Fi network, which is the payload the system attaches
        // to this action.
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric resolves receivers from the merged manifest, so exactly one match means no
        // other receiver takes this action.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(changed);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof WifiReceiver);

        // Delivery runs on the main looper, so idling it makes onReceive run inside the test.
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
