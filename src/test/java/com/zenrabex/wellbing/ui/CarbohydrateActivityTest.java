/*
 * Drives the carbohydrate screen under Robolectric and checks each save end to end: the toast, the
 * home screen summary, the CarbsDao row keyed by today's midnight, and the server copy after a
 * sync run. The helpers save and open launch the screen the way the home screen and stream cards
 * do. save waits until the activity finishes, so every check after it runs only once the screen
 * has closed.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarbohydrateActivityTest extends LoggedInCase {

    /**
     * JUnit builds a new instance for each test, so this holds today's midnight as of that test's
     * start. It is both the id of the day's row and the bg_time_mills extra handed to the screen.
     */
    private final long day = DateTimeUtils.getTodayMidNightMillis();

    /** From the home screen: Lunch, 45 g, now; shown, stored, flagged, uploaded, synced. */
    @Test
    public void logsCarbsAndUploadsThem() throws Exception {
        signUp();
        HomeActivity home = home();
        CarbohydrateActivity screen = fromHome(home, home.findViewById(R.id.home_log_carbs), CarbohydrateActivity.class);
        save(screen, "Lunch", "45");
        assertEquals("Carbs Reading saved successfully", ShadowToast.getTextOfLatestToast());
        backHome(home, screen);
        // The home card updates after the screen closes, so the test polls it. One 45 g entry
        // reads "45 grams in 1 meal".
        waitFor("the carbs on the home screen", () -> "45 grams in 1 meal".equals(
                ((TextView) home.findViewById(R.id.home_carbs_tv)).getText().toString()));
        CarbsDao row = row(CarbsDao.class, day);
        // A local save leaves the row unsynced; the sync run below is what sets the flag.
        assertFalse(row.isSync());
        // The row's value is a JSON array of the day's entries, and the first one is the entry
        // just saved.
        JsonObject entry = JsonParser.parseString(row.getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("45", entry.get("carbsReading").getAsString());
        assertEquals("Lunch", entry.get("carbMealType").getAsString());
        // Saving also sets the carbs flag on the day's calendar record.
        assertTrue(calendar(day).isCarbo());

        runStartedSync();
        List<JsonObject> stored = stored("carbohydrate");
        assertEquals(1, stored.size());
        assertEquals("45", stored.get(0).get("carbsReading").getAsString());
        assertTrue(row(CarbsDao.class, day).isSync());
    }

    /** Editing (from a stream card): the entry is replaced in the day's list and the server entry updated. */
    @Test
    public void editsCarbsAndUploadsTheChange() throws Exception {
        signUp();
        save(open(null), "Lunch", "45");
        runStartedSync();
        // The server id from the first upload is kept to prove that the edit later updates this
        // entry instead of adding a second one.
        long serverId = stored("carbohydrate").get(0).get("server_id").getAsLong();

        Carbs entry = new Gson().fromJson(firstEntry(), Carbs.class);
        // open(entry) is used only for the intent it builds. A separate controller is created here
        // so the test can drive pause and resume itself.
        org.robolectric.android.controller.ActivityController<CarbohydrateActivity> editing =
                Robolectric.buildActivity(CarbohydrateActivity.class, open(entry).getIntent()).setup();
        CarbohydrateActivity screen = editing.get();
        assertEquals("45", screen.<android.widget.EditText>findViewById(R.id.edt_text_bg_value).getText().toString());
        // a change typed before the app goes to the background is still there when it comes back
        type(screen.findViewById(R.id.edt_text_bg_value), "60");
        editing.pause().resume();
        assertEquals("60", screen.<android.widget.EditText>findViewById(R.id.edt_text_bg_value).getText().toString());
        save(screen, "Dinner", "60");
        JsonArray list = JsonParser.parseString(row(CarbsDao.class, day).getValue()).getAsJsonArray();
        // Still one entry, not two: the edit replaced the original in the day's array.
        assertEquals(1, list.size());
        assertEquals("60", list.get(0).getAsJsonObject().get("carbsReading").getAsString());

        runStartedSync();
        List<JsonObject> stored = stored("carbohydrate");
        assertEquals(1, stored.size());
        // There is one stored entry with the same server_id, so the sync sent the edit as an
        // update.
        assertEquals(serverId, stored.get(0).get("server_id").getAsLong());
        assertEquals("Dinner", stored.get(0).get("carbMealType").getAsString());
        assertTrue(row(CarbsDao.class, day).isSync());
    }

    /** Grams must be 0 to 600; empty, a partial number and out of range give the same message and nothing is saved. */
    @Test
    public void refusesGramsOutOfRange() throws Exception {
        signUp();
        // "600.5" is above the 600 limit, "" is empty and "." contains no number. Each value gets
        // a fresh screen so an earlier refusal cannot carry over.
        for (String value : new String[] {"600.5", "", "."}) {
            CarbohydrateActivity screen = open(null);
            pick(screen, "Snacks");
            type(screen.findViewById(R.id.edt_text_bg_value), value);
            tap(screen.findViewById(R.id.saveBtn_rv));
            assertEquals(value, "Please enter a valid value", ShadowToast.getTextOfLatestToast());
            // The value doubles as the assertion message, so a failure names the input that caused
            // it.
            assertFalse(value, screen.isFinishing());
        }
    }

    private String firstEntry() throws Exception {
        return JsonParser.parseString(row(CarbsDao.class, day).getValue()).getAsJsonArray().get(0).toString();
    }

    private void save(CarbohydrateActivity screen, String meal, String grams) throws Exception {
        pick(screen, meal);
        type(screen.findViewById(R.id.edt_text_bg_value), grams);
        tap(screen.findViewById(R.id.saveBtn_rv));
        // The caller's checks of the row and the server run only after the screen has closed.
        waitFor("the screen to close", screen::isFinishing);
    }

    /** As the home screen (new entry) or a stream card (edit) opens it for today. */
    private CarbohydrateActivity open(Carbs edit) {
        Intent intent = new Intent(app, CarbohydrateActivity.class).putExtra("bg_time_mills", day);
        if (edit != null) {
            intent.putExtra("edit_carbs_from_stream_instance", edit);
        }
        // setup() takes the activity through create, start and resume, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(CarbohydrateActivity.class, intent).setup().get();
    }
}
