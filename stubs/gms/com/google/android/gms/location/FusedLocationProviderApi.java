/*
 * Stand-in for Play services' FusedLocationProviderApi. getLastLocation answers with the newest
 * last known location of any of the device's LocationManager providers, or null when there is
 * none or the app may not read the location.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the last known location", e);
            return null;
        }
        return best;
    }
}
