/*
 * Stand-in for Play services' GcmReceiver, the receiver the manifest names for GCM pushes. On
 * com.google.android.c2dm.intent.RECEIVE it starts this package's service that handles that
 * action (the app's GcmListenerService), passing the message's extras along.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(GcmListenerService.ACTION_RECEIVE);
        service.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null || info.serviceInfo == null) {
            Log.e(TAG, "No service in " + context.getPackageName() + " handles " + GcmListenerService.ACTION_RECEIVE);
            return;
        }
        service.setClassName(context.getPackageName(), info.serviceInfo.name);
        service.putExtras(intent);
        context.startService(service);
    }
}
