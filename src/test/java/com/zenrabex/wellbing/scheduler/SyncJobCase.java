/*
 * Shared helpers for the background-job tests, built on AppTestCase's app, homeIntent,
 * credentials, tap and waitFor. Tests usually sign up, log readings through the logging helpers,
 * then fire an alarm and run the service it queued. Each logging helper clears the services its
 * screen started, so the next started service a test takes is the one the fired alarm queued.
 * readings() then decrypts the table rows and counts the unsynced ones, so the results can be
 * compared with what the server stored.
 */
package com.zenrabex.wellbing.scheduler;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.ui.BloodGlucoseActivity;
import com.zenrabex.wellbing.ui.CarbohydrateActivity;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.LoginActivity;
import com.zenrabex.wellbing.ui.PhysicalActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;


import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the background-job tests: readings logged through the app's own logging screens
 * (their SyncData request is not run, so the rows stay unsynced), alarms fired as AlarmManager would.
 */
public abstract class SyncJobCase extends AppTestCase {

    /** Opens HomeActivity as sign-up does and waits for its home page. */
    protected HomeActivity openHome() throws Exception {
        // homeIntent carries the extras that sign-up passes to HomeActivity, including the unit
        // settings that the logging helpers reuse.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Both checks are needed: the pager fragment can be found before its view has been
        // created.
        waitFor("home page", () -> homePage(home) != null && homePage(home).getView() != null);
        return home;
    }

    protected static Fragment homePage(HomeActivity home) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page, so position 0 finds the first page.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":0");
    }

    /** As after a reinstall: no preferences, no database; then logs in through LoginActivity. */
    protected void logInAfterReinstall() throws Exception {
        // Dropping the cached ORMLite helper makes the next getHelper open the new, empty database
        // instead of the deleted one.
        OpenHelperManager.setHelper(null);
        app.deleteDatabase(Constants.DATABASE_NAME);
        // commit() writes synchronously, so LoginActivity starts with no preferences at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edt_login_email);
        shadowOf(login).setCurrentFocus(email);
        email.setText(EMAIL);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.txt_login_rv));
        // Login counts as done once it has started a service. peek leaves that service queued for
        // the caller to run.
        waitFor("login saved", () -> shadowOf(app).peekNextStartedService() != null);
    }

    /** Logs a pre-meal breakfast reading for today on the blood glucose screen. */
    protected void logBg(String value) throws Exception {
        Intent intent = new Intent(app, BloodGlucoseActivity.class);
        // The unit settings are read from homeIntent's "unit_settings" extra and passed under the
        // "units_settings" key.
        intent.putExtra("units_settings", (android.os.Parcelable) homeIntent.getParcelableExtra("unit_settings"));
        BloodGlucoseActivity screen = Robolectric.buildActivity(BloodGlucoseActivity.class, intent).setup().get();
        // The first fragment of the blood glucose screen is the page that holds the logging form.
        View log = screen.getSupportFragmentManager().getFragments().get(0).getView();
        ((RadioGroup) log.findViewById(R.id.radio_log_bg)).check(R.id.bg_pre_meal);
        RadioGroup meal = log.findViewById(R.id.radio_select_meal);
        // The first meal choice is breakfast, as the method comment states.
        meal.check(((RadioButton) meal.getChildAt(0)).getId());
        ((EditText) log.findViewById(R.id.edt_text_bg_value)).setText(value);
        tap(log.findViewById(R.id.bg_save_button));
        waitFor("BG saved", screen::isFinishing);
        // Dropping the services the save started keeps the new row unsynced. It also makes sure
        // the next started service a test takes comes from an alarm.
        shadowOf(app).clearStartedServices();
    }

    /** Logs today's breakfast carbohydrates on the carbohydrate screen. */
    protected void logCarbs(String grams) throws Exception {
        CarbohydrateActivity screen = Robolectric.buildActivity(CarbohydrateActivity.class).setup().get();
        ((RadioGroup) screen.findViewById(R.id.radio_log_carbo)).check(R.id.carbo_breakfast);
        ((EditText) screen.findViewById(R.id.edt_text_bg_value)).setText(grams);
        tap(screen.findViewById(R.id.saveBtn_rv));
        waitFor("carbs saved", screen::isFinishing);
        shadowOf(app).clearStartedServices();
    }

    /** Logs 10 minutes of light walking today on the physical activity screen. */
    protected void logWalk() throws Exception {
        PhysicalActivity screen = Robolectric.buildActivity(PhysicalActivity.class).setup().get();
        screen.findViewById(R.id.walking_button).performClick();
        // Ten clicks on the plus arrow give the ten minutes described above.
        for (int i = 0; i < 10; i++) {
            screen.findViewById(R.id.plusArrow).performClick();
        }
        RadioGroup intensity = screen.findViewById(R.id.radiogroupActivityThird);
        // The first intensity choice is the light one.
        intensity.check(intensity.getChildAt(0).getId());
        tap(screen.findViewById(R.id.saveBtn_rv));
        waitFor("activity saved", screen::isFinishing);
        shadowOf(app).clearStartedServices();
    }

    /** The alarm whose PendingIntent targets the given component. */
    protected ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> target) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Cancelled PendingIntents are skipped, so after a cancel and reschedule the live
            // alarm is returned. When several alarms match, the first one wins.
            if (!shadowOf(alarm.operation).isCanceled() && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) {
                return alarm;
            }
        }
        // A missing alarm fails the test with the target's class name instead of returning null.
        throw new AssertionError("no alarm for " + target.getSimpleName());
    }

    /** Fires that alarm, as AlarmManager would. */
    protected void fireAlarm(Class<?> target) throws Exception {
        // send() delivers the saved intent as the alarm would. Idling the main looper then runs
        // the receiver and any work it posts before this method returns.
        alarmFor(target).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The decrypted readings of every row of a table, and how many rows are still unsynced. */
    protected JSONArray readings(Class<? extends BaseDao> table, int[] unsynced) throws Exception {
        // The raw Class cast lets one Dao type serve any BaseDao table.
        Dao<BaseDao, Long> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao((Class) table);
        JSONArray all = new JSONArray();
        for (BaseDao row : dao.queryForAll()) {
            // Each row's value decrypts to a JSON array of readings, and the readings of all rows
            // are flattened into one array.
            JSONArray day = new JSONArray(new Pbkdf2Encryptor().decrypt(row.getValue(), "YOUR_ENCRYPTION_KEY"));
            for (int i = 0; i < day.length(); i++) {
                all.put(day.get(i));
            }
            // This counts rows, not readings. Because the counter is a one-element array, a caller
            // can add up across tables: one unsynced row in each of two tables leaves 2.
            unsynced[0] += row.isSync() ? 0 : 1;
        }
        return all;
    }
}
