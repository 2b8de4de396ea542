/*
 * Stand-in for Play services' InstanceID (instance ids and GCM registration tokens). getToken
 * answers with a token made once per install and kept in SharedPreferences; no server is asked.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
