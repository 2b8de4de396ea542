/*
 * Tests logging blood-glucose readings on the entry screen and what follows from each save. A
 * reading is checked on the home screen and in the day's local row, where readings are kept as a
 * JSON array. The calendar flag for the day is checked too, along with the upload and the sync
 * flag after a sync run. Two tests reach mmol/L by different routes, the drawer setting or the
 * account's server settings, and share one logging helper. The range test checks the validation
 * limits for each unit and that a valid mmol/L value is stored with a mg/dl value as well.
 */
package com.zenrabex.wellbing.ui;


import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BloodGlucoseActivityTest extends LoggedInCase {

    /** From the home screen: Pre-Meal / Breakfast, 120 mg/dl, now; shown, stored, flagged, uploaded, synced. */
    @Test
    public void logsAReadingAndUploadsIt() throws Exception {
        signUp();
        // The local row is keyed by the day's midnight, so it is looked up by that key, not by the
        // reading time.
        long day = DateTimeUtils.getTodayMidNightMillis();
        HomeActivity home = home();
        BloodGlucoseActivity screen = fromHome(home, home.findViewById(R.id.home_log_bg), BloodGlucoseActivity.class);
        pick(screen, "Pre-Meal", "Breakfast");
        type(screen.findViewById(R.id.edt_text_bg_value), "120");
        tap(screen.findViewById(R.id.bg_save_button));
        waitFor("the screen to close", screen::isFinishing);
        assertEquals("BG Reading saved successfully", ShadowToast.getTextOfLatestToast());
        backHome(home, screen);
        waitFor("the reading on the home screen", () -> home.findViewById(R.id.log_value_tv) != null);
        assertEquals("120 mg/dl", ((TextView) home.findViewById(R.id.log_value_tv)).getText().toString());

        BloodGlucoseDao row = row(BloodGlucoseDao.class, day);
        // Before any sync the row is marked unsynced, and its first array entry holds the value
        // and both choices.
        assertFalse(row.isSync());
        JsonObject reading = JsonParser.parseString(row.getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("120", reading.get("bgReading").getAsString());
        assertEquals("Pre-Meal", reading.get("firstId").getAsString());
        assertEquals("Breakfast", reading.get("secondId").getAsString());
        // Saving also marks the day as having a glucose reading in the calendar.
        assertTrue(calendar(day).isBg());

        // After the sync run the server holds one reading, and the row is marked synced. The local
        // entry also gets the server's id, so it will not upload again.
        runStartedSync();
        List<JsonObject> stored = stored("bloodglucose");
        assertEquals(1, stored.size());
        assertEquals(120f, stored.get(0).get("bgReadingMgdl").getAsFloat(), 0.01);
        row = row(BloodGlucoseDao.class, day);
        assertTrue(row.isSync());
        JsonArray day0 = JsonParser.parseString(row.getValue()).getAsJsonArray();
        assertEquals(stored.get(0).get("server_id").getAsLong(), day0.get(0).getAsJsonObject().get("server_id").getAsLong());
    }

    /** With mmol/L chosen from the drawer's Settings; a reading logged from home is stored and listed in mmol/L. */
    @Test
    public void readingsFollowTheUnitChosenInSettings() throws Exception {
        signUp();
        HomeActivity home = home();
        toggleBgUnitInSettings(home);
        logsInMmol(home);
    }

    /** A login whose server settings say mmol/L: a reading logged from home is stored and listed in mmol/L. */
    @Test
    public void readingsFollowTheUnitOfTheAccountLoggedIn() throws Exception {
        // The account and its mmol/L setting are created on the server directly, so the unit can
        // only reach the app through the login.
        JSONObject account = LoginTest.post("/v1/register", new JSONObject().put("email", EMAIL).put("password", PASSWORD));
        LoginTest.post("/v1/settings/" + account.getLong("user_id"), new JSONObject().put("settings",
                new JSONObject().put("blood-glucose", new JSONObject().put("unit", "mmol/L").put("label", "Blood Glucose"))));
        LoginActivity login = LoginTest.openLogin();
        LoginTest.logIn(login, EMAIL, PASSWORD);
        // The home screen is built from the intent the login screen started, as the app would open
        // it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, LoginTest.homeAfterLogIn(login)).setup().get();
        waitFor("the home screen", () -> home.findViewById(R.id.home_no_bg) != null);
        logsInMmol(home);
    }

    /**
     * Logs 7.4 from the home screen and checks that it is shown and stored in mmol/l, with its
     * unit saved next to the value.
     */
    private void logsInMmol(HomeActivity home) throws Exception {
        BloodGlucoseActivity screen = fromHome(home, home.findViewById(R.id.home_log_bg), BloodGlucoseActivity.class);
        pick(screen, "Pre-Meal", "Breakfast");
        type(screen.findViewById(R.id.edt_text_bg_value), "7.4");
        tap(screen.findViewById(R.id.bg_save_button));
        waitFor("the screen to close", screen::isFinishing);
        backHome(home, screen);
        waitFor("the reading on the home screen", () -> home.findViewById(R.id.log_value_tv) != null);
        assertEquals("7.4 mmol/l", ((TextView) home.findViewById(R.id.log_value_tv)).getText().toString());
        JsonObject reading = JsonParser.parseString(row(BloodGlucoseDao.class, DateTimeUtils.getTodayMidNightMillis())
                .getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("7.4", reading.get("bgReading").getAsString());
        assertEquals("mmol/l", reading.get("unit").getAsString());
    }

    /** Logging for an earlier day (home screen's day arrows): the clock's time on that day, that day's row. */
    @Test
    public void logsForAnEarlierDay() throws Exception {
        signUp();
        // One millisecond before today's midnight falls on yesterday, so taking that day's
        // midnight gives yesterday's key.
        long yesterday = DateTimeUtils.getMidNightMsFromLongDate(DateTimeUtils.getTodayMidNightMillis() - 1);
        BloodGlucoseActivity screen = openBg(settings(), yesterday);
        // For an earlier day the time field starts as "Select" instead of showing the current
        // time.
        assertEquals("Select", ((TextView) screen.findViewById(R.id.time_tv)).getText().toString());
        pick(screen, "Post-Meal", "Dinner");
        type(screen.findViewById(R.id.edt_text_bg_value), "150");
        tap(screen.findViewById(R.id.bg_save_button));
        waitFor("the screen to close", screen::isFinishing);

        // The saved time is yesterday's date with the current clock time, so its hour matches the
        // current hour.
        long logTime = JsonParser.parseString(row(BloodGlucoseDao.class, yesterday).getValue()).getAsJsonArray()
                .get(0).getAsJsonObject().get("logTime").getAsLong();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(logTime);
        assertEquals(yesterday, DateTimeUtils.getMidNightMsFromLongDate(logTime));
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR_OF_DAY));
        assertTrue(calendar(yesterday).isBg());
        runStartedSync();
        assertTrue(row(BloodGlucoseDao.class, yesterday).isSync());
    }

    /** The range per unit (mg/dl 10-1000, mmol/l 0.5-55), no partial number, a reading needs a type chosen; mmol/l is stored converted. */
    @Test
    public void refusesValuesOutOfRangeForTheUnit() throws Exception {
        signUp();
        // mg/dl by default: 9.9 and 1000.1 fall just outside 10-1000. After the switch, 0.4 and
        // 55.1 fall just outside 0.5-55, and an empty value or a lone "." is refused as well.
        SettingUnit units = settings();
        assertRefused(units, "9.9", "Please enter a valid value");
        assertRefused(units, "1000.1", "Please enter a valid value");
        units.setBgUnit("mmol/l");
        assertRefused(units, "0.4", "Please enter a valid value");
        assertRefused(units, "55.1", "Please enter a valid value");
        assertRefused(units, "", "Please enter a valid value");
        assertRefused(units, ".", "Please enter a valid value");

        // 5.5 is in range, yet with no type chosen the save is refused and the screen stays open.
        BloodGlucoseActivity screen = openBg(units);
        type(screen.findViewById(R.id.edt_text_bg_value), "5.5");
        tap(screen.findViewById(R.id.bg_save_button));
        assertEquals("Please select when the reading was taken", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // In range and placed: saved, the mg/dl value converted from mmol/l.
        pick(screen, "Others", "Random");
        tap(screen.findViewById(R.id.bg_save_button));
        waitFor("the screen to close", screen::isFinishing);
        JsonObject reading = JsonParser.parseString(row(BloodGlucoseDao.class, DateTimeUtils.getTodayMidNightMillis())
                .getValue()).getAsJsonArray().get(0).getAsJsonObject();
        // 5.5 mmol/l is stored with bgReadingMgdl near 99, within 0.5.
        assertEquals(99f, reading.get("bgReadingMgdl").getAsFloat(), 0.5);
        assertEquals("Random", reading.get("secondId").getAsString());
    }

    private void assertRefused(SettingUnit units, String value, String message) throws Exception {
        BloodGlucoseActivity screen = openBg(units);
        // A type is always picked here, so only the value can cause the refusal; the value is used
        // as the assertion message to show which input failed.
        pick(screen, "Others", "Fasting");
        type(screen.findViewById(R.id.edt_text_bg_value), value);
        tap(screen.findViewById(R.id.bg_save_button));
        assertEquals(value, message, ShadowToast.getTextOfLatestToast());
        assertFalse(value, screen.isFinishing());
    }
}
