/*
 * At app start, saves a device UUID string under the preference key "uuid", then sets up analytics
 * and crash reporting and schedules two background jobs. The analytics and tracker are kept in
 * static fields so other code can reach them once onCreate has set them.
 */
package com.zenrabex.wellbing;

import android.app.Application;

import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

public class WellBing extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    @Override
    public void onCreate() {

        DeviceUUIDFactory factory = new DeviceUUIDFactory(getApplicationContext());
        String uniqueId = factory.getDeviceUuid().toString();
        AppPreference.putString("uuid", uniqueId, getApplicationContext());

        analytics=GoogleAnalytics.getInstance(this);
        // 60 * 30 is 1800 seconds, thirty minutes between local dispatches.
        analytics.setLocalDispatchPeriod(60*30);//30 mins
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        tracker=analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        ScheduleManager.getInstance(this).scheduleRecurringSync(this);
        ScheduleManager.getInstance(this).scheduleHealthTipFetcher(this,1, 2000L);
    }
}
