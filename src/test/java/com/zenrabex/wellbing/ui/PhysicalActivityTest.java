/*
 * Robolectric tests of logging physical activity on PhysicalActivity: a new entry from the home
 * screen, an edit passed in as from a stream card, an edit kept across pauses, and the checks that
 * refuse an incomplete form. Saving writes the day's ActivityDao row, whose value is a JSON array
 * of entries, and marks the row unsynced. runStartedSync then uploads it, after which
 * stored("activity") holds the server's copy and the row is marked synced. An edit replaces the
 * entry in place, and its upload updates the same server record.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhysicalActivityTest extends LoggedInCase {

    /**
     * Today's midnight is both the day the screen is opened for and the key used to read the
     * ActivityDao row and the calendar flag.
     */
    private final long day = DateTimeUtils.getTodayMidNightMillis();

    /** From the home screen: walking, 3 minutes, light, now; shown, stored, flagged, uploaded, synced. */
    @Test
    public void logsActivityAndUploadsIt() throws Exception {
        signUp();
        HomeActivity home = home();
        PhysicalActivity screen = fromHome(home, home.findViewById(R.id.home_log_activity), PhysicalActivity.class);
        screen.findViewById(R.id.walking_button).performClick();
        // Each + adds one minute, up to the goal's limit, so three taps give a duration of "3".
        plus(screen, 3);
        screen.findViewById(R.id.rb_light).performClick();
        save(screen);
        assertEquals("Activity Reading saved successfully", ShadowToast.getTextOfLatestToast());
        backHome(home, screen);
        // The home screen sums the day's entries as minutes and a count, "3 mins in 1 activity"
        // here.
        waitFor("the activity on the home screen", () -> "3 mins in 1 activity".equals(
                ((TextView) home.findViewById(R.id.home_activity_tv)).getText().toString()));
        ActivityDao row = row(ActivityDao.class, day);
        assertFalse(row.isSync());
        // Every field is stored as a string, the duration included.
        JsonObject entry = JsonParser.parseString(row.getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Walking", entry.get("activity_type").getAsString());
        assertEquals("3", entry.get("duration").getAsString());
        assertEquals("Light", entry.get("intensity").getAsString());
        // Saving also flags the day in the calendar as having activity.
        assertTrue(calendar(day).isActivity());

        runStartedSync();
        List<JsonObject> stored = stored("activity");
        assertEquals(1, stored.size());
        assertEquals("Walking", stored.get(0).get("activity_type").getAsString());
        assertTrue(row(ActivityDao.class, day).isSync());
    }

    /** Editing (from a stream card): prefilled, the entry is replaced and the server entry updated. */
    @Test
    public void editsActivityAndUploadsTheChange() throws Exception {
        signUp();
        PhysicalActivity screen = open(null);
        screen.findViewById(R.id.walking_button).performClick();
        plus(screen, 3);
        screen.findViewById(R.id.rb_light).performClick();
        save(screen);
        runStartedSync();
        // The server id is kept so the edit can be shown to update this record rather than add
        // one.
        long serverId = stored("activity").get(0).get("server_id").getAsLong();

        // The stored entry is turned back into an ActivityPhysical, as a stream card would pass
        // it.
        String first = JsonParser.parseString(row(ActivityDao.class, day).getValue()).getAsJsonArray().get(0).toString();
        screen = open(new Gson().fromJson(first, ActivityPhysical.class));
        // The screen opens prefilled with the stored 3 minutes.
        assertEquals("3 mins", minutes(screen));
        screen.findViewById(R.id.running_button).performClick();
        // Two more taps on the prefilled 3 give 5 minutes.
        plus(screen, 2);
        screen.findViewById(R.id.rb_high).performClick();
        save(screen);
        JsonArray list = JsonParser.parseString(row(ActivityDao.class, day).getValue()).getAsJsonArray();
        // Still one entry: the edit replaced the stored one instead of appending to it.
        assertEquals(1, list.size());
        assertEquals("Running", list.get(0).getAsJsonObject().get("activity_type").getAsString());

        runStartedSync();
        List<JsonObject> stored = stored("activity");
        assertEquals(1, stored.size());
        // The same server_id shows the upload updated the existing server record.
        assertEquals(serverId, stored.get(0).get("server_id").getAsLong());
        assertEquals("5", stored.get(0).get("duration").getAsString());
        assertEquals("High", stored.get(0).get("intensity").getAsString());
        assertTrue(row(ActivityDao.class, day).isSync());
    }

    /** The edit screen keeps the stored entry, and then a change made on it, across a pause (e.g. after another app was in front). */
    @Test
    public void editKeepsTheStoredEntryAcrossAPause() throws Exception {
        signUp();
        ActivityPhysical entry = new ActivityPhysical();
        // The id and log time are 1000 ms past midnight, which places the entry within today.
        entry.setId(day + 1000);
        entry.setLogTime(day + 1000);
        entry.setActivity_type("Swim");
        entry.setDuration("20");
        entry.setIntensity("Medium");
        ActivityController<PhysicalActivity> controller = Robolectric.buildActivity(PhysicalActivity.class,
                new Intent(app, PhysicalActivity.class).putExtra("bg_time_mills", day)
                        .putExtra("edit_activity_physical_from_stream_instance", entry)).setup();
        // One pause before the change and one after check that both the prefill and the change
        // survive a pause.
        controller.pause().resume();
        controller.get().findViewById(R.id.walking_button).performClick();
        controller.pause().resume();
        save(controller.get());
        assertEquals("Activity Reading saved successfully", ShadowToast.getTextOfLatestToast());
        JsonObject saved = JsonParser.parseString(row(ActivityDao.class, day).getValue()).getAsJsonArray()
                .get(0).getAsJsonObject();
        assertEquals("Walking", saved.get("activity_type").getAsString());
        // Duration and intensity still come from the entry passed in, while the type shows the
        // change made on the screen.
        assertEquals("20", saved.get("duration").getAsString());
        assertEquals("Medium", saved.get("intensity").getAsString());
    }

    /** Checks in order: an activity, 1 to 600 minutes (the + stops at the goal's limit), an intensity. */
    @Test
    public void refusesAnIncompleteForm() throws Exception {
        signUp();
        // A goal of 2 minutes caps the + at 2.
        AppUtils.setActivityValueInMins(app, 2);
        PhysicalActivity screen = open(null);
        // With nothing chosen, the first check to fail is the activity.
        tap(screen.findViewById(R.id.saveBtn_rv));
        assertEquals("Please select an activity", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.swim_button).performClick();
        tap(screen.findViewById(R.id.saveBtn_rv));
        assertEquals("Please enter a duration between 1 and 600 minutes", ShadowToast.getTextOfLatestToast());
        // Three taps against a limit of 2 leave "2 mins".
        plus(screen, 3);
        assertEquals("2 mins", minutes(screen));
        tap(screen.findViewById(R.id.saveBtn_rv));
        assertEquals("Please select the intensity", ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    private static void plus(PhysicalActivity screen, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(R.id.plusArrow).performClick();
        }
    }

    private static String minutes(PhysicalActivity screen) {
        return ((TextView) screen.findViewById(R.id.actualTimeReadingTV)).getText().toString();
    }

    /**
     * A save counts as done only once the screen finishes, so a refused save would fail this wait.
     */
    private void save(PhysicalActivity screen) throws Exception {
        tap(screen.findViewById(R.id.saveBtn_rv));
        waitFor("the screen to close", screen::isFinishing);
    }

    /** As the home screen (new entry) or a stream card (edit) opens it for today. */
    private PhysicalActivity open(ActivityPhysical edit) {
        // A null edit opens the screen for a new entry, and a non-null one is passed for the
        // screen to prefill.
        Intent intent = new Intent(app, PhysicalActivity.class).putExtra("bg_time_mills", day);
        if (edit != null) {
            intent.putExtra("edit_activity_physical_from_stream_instance", edit);
        }
        return Robolectric.buildActivity(PhysicalActivity.class, intent).setup().get();
    }
}
