/*
 * Covers EditBGEntryActivity, the blood glucose editor, opened both from the home card and through
 * open, which builds its intent from today's stored list. The first test edits a synced reading,
 * checks the rewritten row and the single updated server entry, then switches to mmol/l and edits
 * again. The second test checks the editor's range limits per unit and a save against a day that
 * has no row. Readings are kept as a JSON array in the BloodGlucoseDao row keyed by the day's
 * midnight.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditBGEntryActivityTest extends LoggedInCase {

    /** From the home screen's BG card: the logged 120 becomes 140 after Lunch; the row is rewritten unsynced, then uploaded over the same server entry. */
    @Test
    public void editsAReadingAndUploadsTheChange() throws Exception {
        signUp();
        long day = DateTimeUtils.getTodayMidNightMillis();
        logBg("120");
        runStartedSync();
        // Kept to prove that the later sync updates this server entry rather than adding another.
        long serverId = stored("bloodglucose").get(0).get("server_id").getAsLong();

        HomeActivity home = home();
        // The edit button on the home card appears only after the reading has loaded, so the test
        // waits for it.
        waitFor("the reading on the home screen", () -> home.findViewById(R.id.edit_bg) != null);
        EditBGEntryActivity screen = fromHome(home, home.findViewById(R.id.edit_bg), EditBGEntryActivity.class);
        assertEquals("120", text(screen, R.id.edt_text_bg_value));
        pick(screen, "Lunch");
        type(screen.findViewById(R.id.edt_text_bg_value), "140");
        screen.findViewById(R.id.bg_save_button).performClick();
        waitFor("the screen to close", screen::isFinishing);
        // Saving closes the editor, and the success toast is checked once it has.
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        backHome(home, screen);
        waitFor("the change on the home screen", () -> "140 mg/dl".equals(text(home, R.id.log_value_tv)));

        BloodGlucoseDao row = row(BloodGlucoseDao.class, day);
        // Editing clears the sync flag, which leaves the change for the next sync to upload.
        assertFalse(row.isSync());
        JsonObject reading = JsonParser.parseString(row.getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("140", reading.get("bgReading").getAsString());
        // The meal type is stored in secondId.
        assertEquals("Lunch", reading.get("secondId").getAsString());

        runStartedSync();
        List<JsonObject> stored = stored("bloodglucose");
        assertEquals(1, stored.size());
        // One stored entry with the original server_id: the edit was sent as an update.
        assertEquals(serverId, stored.get(0).get("server_id").getAsLong());
        assertEquals("140", stored.get(0).get("bgReading").getAsString());
        assertTrue(row(BloodGlucoseDao.class, day).isSync());

        // Edited in mmol/L the mg/dL reading takes that unit.
        toggleBgUnitInSettings(home);
        screen = fromHome(home, home.findViewById(R.id.edit_bg), EditBGEntryActivity.class);
        // 140 mg/dl in mmol/l is about 140 / 18 = 7.78, shown as 7.8.
        assertEquals("7.8", text(screen, R.id.edt_text_bg_value));
        type(screen.findViewById(R.id.edt_text_bg_value), "6.6");
        screen.findViewById(R.id.bg_save_button).performClick();
        waitFor("the screen to close", screen::isFinishing);
        backHome(home, screen);
        waitFor("the change on the home screen", () -> "6.6 mmol/l".equals(text(home, R.id.log_value_tv)));
        reading = JsonParser.parseString(row(BloodGlucoseDao.class, day).getValue()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("6.6", reading.get("bgReading").getAsString());
        // A value entered in mmol/l is stored as typed, 6.6, together with the unit mmol/l.
        assertEquals("mmol/l", reading.get("unit").getAsString());
    }

    /** The editor's own limits (0-1000 mg/dl, 0-100 other units), an empty value, and a day with no row. */
    @Test
    public void refusesBadValuesAndAMissingDay() throws Exception {
        signUp();
        long day = DateTimeUtils.getTodayMidNightMillis();
        logBg("120");
        SettingUnit units = settings();
        // "1000.1" is over the mg/dl limit, "" is empty and "." contains no number; each value
        // gets a fresh editor.
        for (String value : new String[] {"1000.1", "", "."}) {
            assertRefused(open(day, units), value, "Please enter a valid value");
        }
        // Switching the passed settings to mmol/l lowers the limit to 100, so 100.1 is refused.
        units.setBgUnit("mmol/l");
        assertRefused(open(day, units), "100.1", "Please enter a valid value");

        EditBGEntryActivity screen = open(day, units);
        // Opened with the list but for the day before, which has no row.
        screen = Robolectric.buildActivity(EditBGEntryActivity.class,
                new Intent(screen.getIntent()).putExtra("bg_time_mills", DateTimeUtils.getMidNightMsFromLongDate(day - 1))).setup().get();
        screen.findViewById(R.id.bg_save_button).performClick();
        // The save fails with this toast, and the editor stays open.
        waitFor("the save to end", () -> "Something went wrong to update BG".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    private void assertRefused(EditBGEntryActivity screen, String value, String message) {
        type(screen.findViewById(R.id.edt_text_bg_value), value);
        screen.findViewById(R.id.bg_save_button).performClick();
        // The value doubles as the assertion message, so a failure names the input that caused it.
        assertEquals(value, message, ShadowToast.getTextOfLatestToast());
        assertFalse(value, screen.isFinishing());
    }

    /** As the home screen's BG card opens the editor: the day's list, the entry's index, the day, the units. */
    private EditBGEntryActivity open(long day, SettingUnit units) throws Exception {
        // Today's row value is read into BloodGlucose objects and passed as a parcelable list with
        // index 0, so the editor works on the first reading.
        ArrayList<BloodGlucose> list = new Gson().fromJson(row(BloodGlucoseDao.class, day).getValue(),
                new TypeToken<ArrayList<BloodGlucose>>() { }.getType());
        Intent intent = new Intent(app, EditBGEntryActivity.class)
                .putParcelableArrayListExtra("edit_bg_instance", list)
                .putExtra("bg_edit_instance_idx", 0)
                .putExtra("bg_time_mills", day)
                .putExtra("unit_settings", units);
        return Robolectric.buildActivity(EditBGEntryActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
