/*
 * Handles push messages. It reads a JSON string from the message_bundle extra, stores chat-type
 * messages as delivered chat rows, then sends an ordered broadcast limited to this app's package.
 * The broadcast carries the raw message, its type and a one-letter sender code. The database
 * helper is acquired lazily and released in onDestroy.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.google.android.gms.gcm.GcmListenerService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import org.json.JSONObject;

/**
 * Note/Info :
 * 1. Receive pushed messages from server
 * 2. Sends message received broadcast, so requiring activity can update its UI
 */

public class PushListenerService extends GcmListenerService {

    private static final String TAG = "PushListenerService";

    /**
     * Action of the ordered broadcast sent for each received message.
     */
    public static final String BROADCAST = "com.zenrabex.wellbing.android.ordered" +
            ".PushListenerService.BROADCAST";

    /**
     * One Intent is shared by all messages. Each message overwrites its three extras before
     * sending.
     */
    private static Intent mBroadcast = new Intent(BROADCAST);
    private DatabaseHelper databaseHelper;

    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Any exception from parsing or storage is caught below, and then no broadcast is sent.
        String message = data.getString("message_bundle");

        try {
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ChatDao.class);
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);

            JSONObject chatMessage = new JSONObject(message);
            String messageType = chatMessage.optString("message_type");
            String messageStr = chatMessage.optString("message");
            // message_to defaults to patient when absent. The other optString calls default to an
            // empty string.
            String messageTo = chatMessage.optString("message_to", "patient");
            String sender = chatMessage.optString("message_sender");
            // Only chat messages are stored, but every parsed message is broadcast.
            if (messageType.equalsIgnoreCase("chat")) {
                ChatDao chatDao = new ChatDao(messageStr, sender, messageTo, ChatDao.MESSAGE_DELIEVERED);

                Dao<ChatDao, Long> chatDaos = getHelper().getDao(ChatDao.class);
                chatDaos.create(chatDao);
            }

            mBroadcast.putExtra("message", message);
            mBroadcast.putExtra("message_type", messageType);
            // Any sender other than doctor, ignoring case and including an empty one, gets the
            // code c.
            if (sender.equalsIgnoreCase("doctor")) {
                // d for doctor
                mBroadcast.putExtra("type", "d");
            } else {
                mBroadcast.putExtra("type", "c");
            }

            //send an ordered broadcast
            mBroadcast.setPackage(getPackageName());
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);
            // Ordered delivery runs receivers one at a time by priority, and a higher-priority
            // receiver can abort it.
            sendOrderedBroadcast(mBroadcast, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
