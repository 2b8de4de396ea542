/*
 * Covers the daily health tip alarm and its cancellation. The first test fires the
 * HealthTipExpiryReciever alarm and takes the FetchTip service it queues, then runs it until an
 * "update-tips" local broadcast arrives. It then checks that the stored "health_tip" JSON has
 * today's date and that its tip text is what the home page shows. The second test cancels the tip
 * fetcher through ScheduleManager and checks that the alarm scheduled at start-up is cancelled.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.SyncJobCase;
import com.zenrabex.wellbing.scheduler.service.FetchTip;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarm fetches the day's health tip, which the home page shows. */
public class HealthTipExpiryRecieverTest extends SyncJobCase {

    @Test
    public void theDailyAlarmFetchesTheDaysTipForTheHomePage() throws Exception {
        signUp();
        HomeActivity home = openHome();
        List<String> messages = new ArrayList<>();
        // The receiver is registered before the alarm fires, so the "update" broadcast that
        // FetchTip triggers is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("update"));

        fireAlarm(HealthTipExpiryReciever.class);
        // getNextStartedService removes the intent from the queue, so the test itself runs the
        // service.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchTip.class.getName(), fetch.getComponent().getClassName());
        runService(fetch);
        waitFor("new tip", () -> messages.contains("update-tips"));

        JSONObject tip = new JSONObject(AppPreference.getString("health_tip", "", app));
        // The stored tip's date must be today in yyyy-MM-dd form, so a tip left over from an
        // earlier day fails.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), tip.getString("date"));
        TextView shown = homePage(home).getView().findViewById(R.id.home_tip_text);
        assertEquals(tip.getString("tip"), shown.getText().toString());
    }

    /** Cancelling the tip fetcher cancels the alarm that WellBing scheduled at start. */
    @Test
    public void cancellingTheTipFetcherStopsTheAlarm() throws Exception {
        // The alarm is looked up before cancelling, because alarmFor skips cancelled alarms and
        // would throw afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(HealthTipExpiryReciever.class);
        ScheduleManager.getInstance(app).cancelHealtTip(app);
        assertTrue(shadowOf(alarm.operation).isCanceled());
    }
}
