/*
 * Tests the medicine reminder chain: a dose alarm fires, its receiver starts
 * MedicineNotificationService, and the service posts a notification and reschedules the alarm.
 * medicineDueSoon sets up one daily dose two minutes ahead, and ring() fires the latest reminder
 * alarm at its own trigger time and runs the service. Between rings, assertSnoozedFromNow expects
 * a single snooze alarm five minutes out. After max_reminder rings, the alarm moves to the same
 * dose time tomorrow. Other cases take the dose from the notification and sync it, and set the
 * alarms again after a boot broadcast.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.MedicationActivity;
import com.zenrabex.wellbing.ui.MedicationTestBase;
import com.zenrabex.wellbing.ui.MedicineNotificationActivity;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicineReminderTest extends MedicationTestBase {

    /**
     * The dose time is kept so that tomorrowsDose can rebuild the expected next-day alarm.
     */
    private int doseHour, doseMinute;

    /** A signed-up user with one daily medicine whose only dose is two minutes from now. */
    private void medicineDueSoon() throws Exception {
        signUp();
        // Two minutes ahead, e.g. 09:59 gives a dose at 10:01. At 23:59 it gives hour 0, minute 1,
        // which falls on the next day.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 2);
        doseHour = due.get(Calendar.HOUR_OF_DAY);
        doseMinute = due.get(Calendar.MINUTE);
        MedicationActivity med = openMedication();
        addDaily(med, "Metformin", new int[]{doseHour, doseMinute});
        med.finish();
        // Drops the services started while adding the medicine, so nextService finds only the
        // reminder's service.
        shadowOf(app).clearStartedServices();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The dose alarm rings at its time: the receiver starts the reminder service, which is run. */
    private Notification ring() throws Exception {
        // The loop does not break, so the last reminder alarm in the list is the one fired.
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            if (ScheduleManager.ALARM_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        // The clock is moved to the trigger time first, so the receiver and service run as if at
        // the alarm's own moment.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        alarmManager().fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runService(nextService("MedicineNotificationService"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first posted notification is returned, or null when the service posted none.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The one reminder alarm is the first dose's, snooze_time (5 min) from now (the clocks may differ by a tick). */
    private void assertSnoozedFromNow() {
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            if (ScheduleManager.ALARM_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                reminders.add(a);
            }
        }
        // The failure message lists the medicine alarms, so an extra or missing one shows up in
        // the report.
        assertEquals(medAlarms().toString(), 1, reminders.size());
        // time_idx 0 is the medicine's first and only dose time.
        assertEquals(0, shadowOf(reminders.get(0).operation).getSavedIntent().getIntExtra("time_idx", -1));
        // Expects now + 300000 ms. A trigger 1500 ms off passes the 2000 ms allowance, while one
        // 2500 ms off fails.
        long late = reminders.get(0).getTriggerAtMs() - (System.currentTimeMillis() + 300000L);
        assertTrue(medAlarms() + " is " + late + " ms off", Math.abs(late) <= 2000);
    }

    @Test
    public void theReminderNotifiesSnoozesAndLetsTheDoseBeTaken() throws Exception {
        medicineDueSoon();
        Notification reminder = ring();

        assertEquals("Time to take Metformin", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertSnoozedFromNow();

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        MedicineNotificationActivity take = Robolectric.buildActivity(MedicineNotificationActivity.class, open).setup().get();
        // The row list fills asynchronously, so the test polls until today's one dose is listed.
        waitFor("the dose", () -> todayRows(take).size() == 1);
        ListView list = (ListView) take.findViewById(R.id.listView);
        // The first row is built straight from the adapter, and its take button is clicked. The
        // confirm dialog's positive button then records the dose.
        list.getAdapter().getView(0, null, list).findViewById(R.id.todays_med_take).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("taken", () -> todayRows(take).get(0).contains("Taken at"));

        runSync(8);
        String[] dosage = StandInServer.stored(EMAIL, "dosage");
        // The server must hold exactly one dosage record with state 1. On failure the message
        // shows the first stored record.
        assertTrue(dosage[0], dosage.length == 1 && dosage[0].contains("\"state\":1"));
    }

    /** max_reminder (3 from the sign-up settings) snoozes, then the reminder waits for the next day's dose. */
    @Test
    public void afterTheLastSnoozeTheReminderMovesToTomorrow() throws Exception {
        medicineDueSoon();
        // Three rings each snooze by five minutes, matching max_reminder 3 from the sign-up
        // settings.
        for (int snooze = 1; snooze <= 3; snooze++) {
            ring();
            assertSnoozedFromNow();
        }
        // The fourth ring comes after the last snooze, so the alarm moves to the next day's dose
        // instead of snoozing again.
        ring();
        assertEquals(Collections.singletonList(tomorrowsDose()), medAlarms());
        // Addressed as scheduleMedicine addresses it, so that it rings on a device and cancelAlarm finds it.
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (ScheduleManager.ALARM_ACTION.equals(i.getAction())) {
                assertEquals(MedicineTimerAlarmReciever.class.getName(), i.getComponent().getClassName());
            }
        }
    }

    /** With one reminder and so no snooze (as the reminder settings store it), the reminder moves to tomorrow at once. */
    @Test
    public void withoutSnoozeTheReminderMovesToTomorrow() throws Exception {
        medicineDueSoon();
        // The settings are changed after the medicine is set up but before the first ring, which
        // is when the service reads them.
        AppPreference.putInt("max_reminder", 1, app);
        AppPreference.putLong("snooze_time", 0, app);
        // Even without a snooze, the single ring still posts the reminder.
        assertEquals("Time to take Metformin", ring().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Collections.singletonList(tomorrowsDose()), medAlarms());
    }

    private String tomorrowsDose() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, doseHour);
        tomorrow.set(Calendar.MINUTE, doseMinute);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Builds the same "index@date" form that the tests compare medAlarms() against, with
        // seconds and milliseconds zeroed.
        return "0@" + tomorrow.getTime();
    }

    /** After a reboot (no alarms left) the stored medicines' dose alarms are set again. */
    @Test
    public void afterBootTheDoseAlarmsAreSetAgain() throws Exception {
        medicineDueSoon();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every alarm is cancelled, including the sync and tip alarms, to match a device after a
        // reboot.
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            alarms.cancel(a.operation);
        }
        assertTrue(medAlarms().isEmpty());
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // next(0, hour, minute) gives the expected next occurrence of dose 0, which may be today
        // or tomorrow.
        assertEquals(Collections.singletonList(next(0, doseHour, doseMinute)), medAlarms());
    }
}
