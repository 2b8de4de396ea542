/*
 * Stand-in for Play services' ConnectionResult: the outcome of connecting to Google Play services.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }
}
