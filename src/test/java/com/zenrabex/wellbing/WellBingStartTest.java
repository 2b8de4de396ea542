/*
 * Checks what application start-up leaves behind for the injected app. It expects the device UUID
 * to be saved under "uuid" and WellBing.tracker to be set. It also expects exactly two alarms to
 * be scheduled. Each alarm is told apart by whether its PendingIntent starts a service (the
 * RecurringSynch sync) or sends a broadcast (the HealthTipExpiryReciever tip), and its target,
 * interval and trigger time are then checked.
 */
package com.zenrabex.wellbing;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zenrabex.wellbing.scheduler.reciever.HealthTipExpiryReciever;
import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WellBingStartTest extends AppTestCase {

    @Test
    public void startUpStoresTheUuidAndSchedulesSyncAndTips() {
        // A fresh DeviceUUIDFactory must yield the same UUID that start-up stored, so the stored
        // value has to be the factory's string form.
        assertEquals(new DeviceUUIDFactory(app).getDeviceUuid().toString(), AppPreference.getString("uuid", "", app));
        assertNotNull(WellBing.tracker);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size()); // one of each
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Service intents are the sync alarm; every other alarm is taken to be the tip
            // broadcast.
            if (shadowOf(a.operation).isServiceIntent()) {
                assertEquals(RecurringSynch.class.getName(), i.getComponent().getClassName());
                assertEquals(AlarmManager.INTERVAL_HALF_DAY, a.interval);
                // The expected trigger comes from a fresh call to the same helper, so it must
                // equal what start-up scheduled when compared here.
                assertEquals(DateTimeUtils.getMsTillHourFromCurrentTime(4), a.triggerAtTime);
            } else {
                assertEquals(HealthTipExpiryReciever.class.getName(), i.getComponent().getClassName());
                assertEquals("custom://1", i.getDataString());
                assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
                // Builds tomorrow at 02:00:00.000. The tip alarm is accepted anywhere from that
                // instant to four hours later, so a trigger at 05:30 the next day passes and one
                // at 06:01 fails.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                c.set(Calendar.HOUR_OF_DAY, 2);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long offset = a.triggerAtTime - c.getTimeInMillis();
                assertTrue(offset >= 0 && offset <= 4 * 3600000L);
            }
        }
    }
}
