package com.zenrabex.wellbing.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this installation one UUID. It is made on first use, saved in its own preferences file and
 * read back from there afterwards.
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUUIDFactory(Context context) {
        synchronized (DeviceUUIDFactory.class) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
            } else {
                uuid = UUID.randomUUID();
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
