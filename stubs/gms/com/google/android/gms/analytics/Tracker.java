/*
 * Stand-in for Google Analytics' Tracker (Play services analytics). It records nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
