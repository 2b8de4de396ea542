/*
 * Checks the two tabs of the settings screen. The unit tab saves each toggle, hands the chosen
 * units back to the caller on back, uploads them through a sync run, and its units decide what the
 * logging screen accepts. The reminder tab writes its counters and switches into preferences.
 * openSettings signs up and opens the activity before each test and waits until both tab fragments
 * have views. page finds a tab by class, so every control lookup depends on that wait.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.fragments.SettingReminderFragment;
import com.zenrabex.wellbing.ui.fragments.SettingUnitFragment;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends LoggedInCase {

    private SettingActivity screen;

    @Before
    public void openSettings() throws Exception {
        signUp();
        // Clearing the services started during sign-up means later checks only see services
        // started from this screen.
        shadowOf(app).clearStartedServices();
        // As the drawer's "Settings" row opens it.
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor("settings tabs", () -> page(SettingUnitFragment.class) != null && page(SettingReminderFragment.class) != null);
    }

    private Fragment page(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A fragment can be listed before its view is created, and requiring a view keeps
            // findViewById on a page from running on null.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void changedUnitsAreSavedUploadedAndSetTheLoggingRanges() throws Exception {
        TextView lipids = (TextView) page(SettingUnitFragment.class).getView().findViewById(R.id.lipid_label);
        assertEquals("mg/dL", lipids.getText().toString());
        page(SettingUnitFragment.class).getView().findViewById(R.id.lipid_toggle).performClick();
        page(SettingUnitFragment.class).getView().findViewById(R.id.weight_toggle).performClick();
        // Each toggle is saved on its own, so two clicks must give two "Settings saved" toasts,
        // and the lipid label switches to mmol/L.
        waitFor("both saved", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("mmol/L", lipids.getText().toString());

        // Back finishes with RESULT_OK and the chosen units parcelled under unit_settings, which
        // is how the caller receives the change.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SettingUnit chosen = shadowOf(screen).getResultIntent().getParcelableExtra("unit_settings");
        assertEquals("Lbs", chosen.getWeightUnit());
        Intent sync = runSync();
        assertEquals(3, sync.getIntExtra("reqType", 0));
        assertEquals(1, sync.getIntExtra("syncType", 0));
        // The uploaded settings hold one JSON object per measure, each with its own unit, matching
        // the two toggles made above.
        JSONObject uploaded = new JSONObject(StandInServer.stored(EMAIL, "settings")[0]);
        assertEquals("mmol/L", uploaded.getJSONObject("lipids").getString("unit"));
        assertEquals("Lbs", uploaded.getJSONObject("weight").getString("unit"));
        // After the upload, no settings row is left waiting to sync.
        assertTrue(allSynced(SettingsUnitDao.class));

        // Home hands the new units to the logging screen: 1000 is a weight in pounds now.
        HealthDataActivity log = Robolectric.buildActivity(HealthDataActivity.class,
                new Intent(app, HealthDataActivity.class).putExtra("units_settings", chosen)).setup().get();
        // The save only counts as accepted if the screen finishes, so isFinishing is the pass
        // condition for 1000 under the units passed in.
        log.findViewById(R.id.weight_button).performClick();
        ((EditText) log.findViewById(R.id.edt_text_bg_value)).setText("1000");
        tap(log.findViewById(R.id.saveBtn_rv));
        waitFor("weight saved", log::isFinishing);
    }

    @Test
    public void reminderSettingsGoToThePreferencesTheReminderServiceReads() throws Exception {
        Fragment reminders = page(SettingReminderFragment.class);
        // Sign-up took the server's settings: reminders on, 3 times, 5 min apart, vibrate.
        assertEquals("3 times", ((TextView) reminders.getView().findViewById(R.id.max_reminder)).getText().toString());
        // One step each: the reminder count goes from 3 to 4, the snooze from 5 to 6 minutes
        // (stored as milliseconds, 6 × 60000 = 360000), and vibrate from on to off.
        reminders.getView().findViewById(R.id.max_rem_increase).performClick();
        reminders.getView().findViewById(R.id.rem_snooze_increase).performClick();
        reminders.getView().findViewById(R.id.vibrate_toggle).performClick();
        assertEquals(4, AppPreference.getInt("max_reminder", 0, app));
        assertEquals(6 * 60000L, AppPreference.getLong("snooze_time", 0, app));
        assertFalse(AppPreference.getBoolean("vibrate", true, app));

        // Down to one reminder: no snooze.
        for (int i = 0; i < 3; i++) {
            // Three decreases take the count from 4 to 1, and at 1 the snooze is stored as 0
            // because there is no repeat to space out.
            reminders.getView().findViewById(R.id.max_rem_decrease).performClick();
        }
        assertEquals(1, AppPreference.getInt("max_reminder", 0, app));
        assertEquals(0L, AppPreference.getLong("snooze_time", -1, app));
        // With a single reminder the snooze cannot be raised, so the click only shows a toast.
        reminders.getView().findViewById(R.id.rem_snooze_increase).performClick();
        assertEquals("You have set reminder for only 1 time", ShadowToast.getTextOfLatestToast());

        // Reminders off: the counts can't be changed.
        reminders.getView().findViewById(R.id.reminder_toggle).performClick();
        assertFalse(AppPreference.getBoolean("reminder_for_med", true, app));
        // While reminders are off the counters refuse changes, so the count stays at 1 and only a
        // toast appears.
        reminders.getView().findViewById(R.id.max_rem_increase).performClick();
        assertEquals("Reminder for medicines is off", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPreference.getInt("max_reminder", 0, app));
    }
}
