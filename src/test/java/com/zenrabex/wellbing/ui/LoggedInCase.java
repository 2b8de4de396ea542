package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the logging-screen tests: the home screen, the unit settings, the day rows, running SyncData, logging BG. */
public abstract class LoggedInCase extends AppTestCase {

    private static final String KEY = "YOUR_ENCRYPTION_KEY";

    /** The home screen as sign-up opens it (with the unit settings), once it has read the day. */
    protected HomeActivity home() throws Exception {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("unit_settings", settings());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor("the home screen", () -> home.findViewById(R.id.home_no_bg) != null);
        shadowOf(app).clearStartedServices();
        return home;
    }

    /** Clicks a view of the home screen and opens the screen it starts, with the intent it starts. */
    protected <T extends Activity> T fromHome(HomeActivity home, View button, Class<T> screen) {
        button.performClick();
        Intent next = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands the closed screen's result back to the home screen, which reads the day again. */
    protected static void backHome(HomeActivity home, Activity screen) {
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** From the drawer's Settings: toggles the BG unit, then hands the closed screen's result back home. */
    static void toggleBgUnitInSettings(HomeActivity home) throws Exception {
        toggleUnitInSettings(home, R.id.bg_toggle_btn);
    }

    /** From the drawer's Settings: toggles the unit of that toggle button, then hands the result back home. */
    protected static void toggleUnitInSettings(HomeActivity home, int toggle) throws Exception {
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView drawer = (ListView) home.findViewById(R.id.home_drawer_list);
        shadowOf(drawer).populateItems();
        tap(drawer.getChildAt(4 - drawer.getFirstVisiblePosition()));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup().get();
        waitFor("the units tab", () -> settings.findViewById(R.id.bg_toggle_btn) != null);
        settings.findViewById(toggle).performClick();
        waitFor("saved", () -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
        settings.onBackPressed();
        backHome(home, settings);
    }

    protected static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    protected DatabaseHelper db() {
        return OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    /** The stored row of a day (or null), with its value decrypted. */
    protected <T extends BaseDao> T row(Class<T> table, long day) throws Exception {
        Dao<T, Long> dao = db().getDao(table);
        T row = dao.queryForId(day);
        if (row != null) {
            boolean sync = row.isSync();
            row.setValue(new Pbkdf2Encryptor().decrypt(row.getValue(), KEY));
            row.setSync(sync);
        }
        return row;
    }

    /** The unit settings the home screen hands to the logging screens, read as it reads them. */
    protected SettingUnit settings() throws Exception {
        return new Gson().fromJson(row(SettingsUnitDao.class, Long.parseLong(userId())).getValue(), SettingUnit.class);
    }

    /** What the stand-in server keeps for the signed-up account under a category. */
    protected static List<JsonObject> stored(String category) {
        List<JsonObject> out = new ArrayList<>();
        for (String json : StandInServer.stored(EMAIL, category)) {
            out.add(JsonParser.parseString(json).getAsJsonObject());
        }
        return out;
    }

    /** The day's calendar flags. */
    protected CalendarDao calendar(long day) throws Exception {
        Dao<CalendarDao, Long> dao = db().getDao(CalendarDao.class);
        return dao.queryForId(day);
    }

    protected String userId() {
        return AppPreference.getString("user_id", "", app);
    }

    /** The unit settings sign-up hands to HomeActivity. */
    protected SettingUnit units() {
        return homeIntent.getParcelableExtra("unit_settings");
    }

    /** True when every row of the table is marked synced (and there is one). */
    protected boolean allSynced(Class<? extends BaseDao> table) throws Exception {
        List<? extends BaseDao> rows = db().getDao(table).queryForAll();
        for (BaseDao row : rows) {
            if (!row.isSync()) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /** Takes the SyncData start the screen made and runs it (on a worker thread, as an IntentService does). */
    protected Intent runSync() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SyncData.class.getName(), intent.getComponent().getClassName());
        runService(intent);
        return intent;
    }

    /** runSync(), once the manifest is seen to declare SyncData. */
    protected Intent runStartedSync() throws Exception {
        assertNotNull("SyncData is declared", app.getPackageManager().resolveService(shadowOf(app).peekNextStartedService(), 0));
        return runSync();
    }

    /** Logs a Pre-Meal / Breakfast reading for today on the BG screen (the SyncData start it makes is left queued). */
    protected void logBg(String value) throws Exception {
        BloodGlucoseActivity screen = openBg(settings());
        pick(screen, "Pre-Meal", "Breakfast");
        type(screen.findViewById(R.id.edt_text_bg_value), value);
        tap(screen.findViewById(R.id.bg_save_button));
        waitFor("the screen to close", screen::isFinishing);
    }

    /** As the home screen opens it for today. */
    protected BloodGlucoseActivity openBg(SettingUnit units) {
        return openBg(units, DateTimeUtils.getTodayMidNightMillis());
    }

    protected BloodGlucoseActivity openBg(SettingUnit units, long day) {
        Intent intent = new Intent(app, BloodGlucoseActivity.class)
                .putExtra("units_settings", units)
                .putExtra("bg_time_mills", day);
        return Robolectric.buildActivity(BloodGlucoseActivity.class, intent).setup().get();
    }

    protected static void pick(Activity screen, String... labels) {
        for (String label : labels) {
            View button = findText(screen.getWindow().getDecorView(), label);
            button.performClick();
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof RadioButton && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
