/*
 * Stand-in for Play services' GcmListenerService (Google Cloud Messaging). A push reaches the
 * service as GcmReceiver forwards it: an intent of action com.google.android.c2dm.intent.RECEIVE
 * whose extras are the message. onStartCommand hands them to onMessageReceived(from, data) and
 * the service stops itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each message received.
     *
     * @param from the sender
     * @param data the message's data as key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
