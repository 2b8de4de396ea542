/*
 * Starts the FetchTip service, with no extras, whenever this receiver gets a broadcast; the actual
 * fetching is done by that service.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrabex.wellbing.scheduler.service.FetchTip;

public class HealthTipExpiryReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(HealthTipExpiryReciever.class.getSimpleName(), "Received Broadcast to Fetch Tips");
        Intent i = new Intent(context, FetchTip.class);
        context.startService(i);
    }

}
