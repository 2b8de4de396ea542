/*
 * Drives HealthDataActivity for weight, blood pressure, lipids, HbA1c and waist. log picks a type
 * button, fills up to four fields and taps save. The tests then check the toast, the syncType of
 * the started sync, the server's stored entries per category and the local rows' sync flags. Edits
 * open with a mode, the entry and the day, as the stream's menu does, and day reads back today's
 * decrypted row of a table. Each test starts signed up through the @Before method.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Cholestrol;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Trig;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.server.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HealthDataActivityTest extends LoggedInCase {

    @Before
    public void signedUp() throws Exception {
        signUp();
    }

    /** Opens the screen as Home's "log health data" button does. */
    private HealthDataActivity open(Intent extras) {
        // units() supplies the unit settings; an edit's extras are merged on top of this base
        // intent.
        Intent intent = new Intent(app, HealthDataActivity.class).putExtra("units_settings", units());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(HealthDataActivity.class, intent).setup().get();
    }

    /** Picks the type, fills the visible fields in order and taps Save; true if the screen closed. */
    private boolean log(HealthDataActivity screen, int typeButton, String... values) throws Exception {
        // Clears the last toast so the wait below cannot match a message left over from an earlier
        // attempt.
        ShadowToast.reset();
        // Passing 0 keeps the type already selected, which the edit screens and repeated attempts
        // on one screen rely on.
        if (typeButton != 0) {
            screen.findViewById(typeButton).performClick();
        }
        // Values go into these fields by position, and an empty string leaves its field blank.
        // Passing more than four values would run past the array.
        int[] fields = {R.id.edt_text_bg_value, R.id.edittext2, R.id.edittext3, R.id.edittext4};
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        tap(screen.findViewById(R.id.saveBtn_rv));
        // Waits until the screen closes or one of the two failure toasts appears; the return value
        // tells which happened.
        waitFor("save done", () -> screen.isFinishing() || "Something went wrong".equals(ShadowToast.getTextOfLatestToast())
                || "Please enter a valid value".equals(ShadowToast.getTextOfLatestToast()));
        return screen.isFinishing();
    }

    private static String stored(String category, String field) throws Exception {
        String[] items = StandInServer.stored(EMAIL, category);
        // Exactly one entry must exist for the category; the named field is read from it as a
        // string.
        assertEquals(category + " entries", 1, items.length);
        return new JSONObject(items[0]).getString(field);
    }

    @Test
    public void logsWeightBloodPressureAndLipidsAndUploadsEach() throws Exception {
        assertTrue(log(open(null), R.id.weight_button, "72"));
        assertEquals("Reading saved successfully", ShadowToast.getTextOfLatestToast());
        // The sync started after a weight save carries syncType 9. Blood pressure gives 13 and
        // lipids 12.
        assertEquals(9, runSync().getIntExtra("syncType", 0));
        assertEquals("72", stored("weight", "valueInKg"));
        assertTrue(allSynced(WeightDao.class));

        HealthDataActivity next = open(null);
        next.findViewById(R.id.weight_button).performClick();
        waitFor("last weight shown", () -> ((TextView) next.findViewById(R.id.heading_selected_data)).getText()
                .toString().equals("Last weight measured value 72 Kg"));
        assertTrue(log(next, R.id.bp_button, "130", "85"));
        assertEquals(13, runSync().getIntExtra("syncType", 0));
        assertEquals("130", stored("bp", "systolic"));
        assertTrue(allSynced(HealthDataDao.class));

        // The fields hold cholesterol 190, a blank triglyceride and HDL 45. A blank lipid field
        // uploads nothing for that kind, so trig stays empty.
        assertTrue(log(open(null), R.id.lipid_button, "190", "", "45"));
        assertEquals(12, runSync().getIntExtra("syncType", 0));
        assertEquals("190", stored("cholestrol", "cholestrolValueInMgdl"));
        assertEquals(1, StandInServer.stored(EMAIL, "hdl").length);
        assertEquals(0, StandInServer.stored(EMAIL, "trig").length);
        assertTrue(allSynced(CholestrolDao.class) && allSynced(HdlDao.class));
    }

    /** In a comma-decimal locale a fraction is still stored and uploaded with a point, as the analysis reads it back. */
    @Test
    public void fractionsKeepAPointInACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma. The finally block restores the previous
        // default so later tests run unchanged.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(log(open(null), R.id.bp_button, "130.5", "85"));
            runSync();
            // The fraction keeps its point: 130.5 is uploaded as "130.5", not "130,5".
            assertEquals("130.5", stored("bp", "systolic"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Opens the screen as the stream's edit menu does: the entry, its mode and its day. */
    private HealthDataActivity openEdit(int mode, HealthDataLogging entry) {
        return open(new Intent().putExtra("mode", mode).putExtra("edit_hd_from_stream_instance", entry)
                .putExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis()));
    }

    @Test
    public void editingReplacesTheReadingInItsDayAndUploadsIt() throws Exception {
        assertTrue(log(open(null), R.id.weight_button, "72"));
        runSync();
        HealthDataLogging edit = new HealthDataLogging();
        // The weight list read back from today's row is placed in the entry, the way the stream
        // hands it over.
        edit.setWeight(day(WeightDao.class, new TypeToken<ArrayList<Weight>>() { }.getType()));
        HealthDataActivity screen = openEdit(9, edit);
        assertEquals("72", ((EditText) screen.findViewById(R.id.edt_text_bg_value)).getText().toString());
        screen.findViewById(R.id.hba1c_button).performClick();
        // In this edit mode the screen opens on the weight value and refuses a switch to another
        // type with the weight-only message.
        assertEquals(app.getString(R.string.error_weight_only), ShadowToast.getTextOfLatestToast());
        // Button 0 keeps weight selected; 74 replaces 72, and the day's list still holds one
        // entry.
        assertTrue(log(screen, 0, "74"));
        ArrayList<Weight> weights = day(WeightDao.class, new TypeToken<ArrayList<Weight>>() { }.getType());
        assertEquals(1, weights.size());
        assertEquals("74", weights.get(0).getValueInKg());
        assertEquals(9, runSync().getIntExtra("syncType", 0));
        assertEquals("74", stored("weight", "valueInKg"));

        // Blood pressure lives in the day object.
        assertTrue(log(open(null), R.id.bp_button, "130", "85"));
        // Blood pressure is edited by passing the whole day object read from HealthDataDao, not a
        // single list.
        assertTrue(log(openEdit(7, day(HealthDataDao.class, HealthDataLogging.class)), 0, "125", "80"));
        ArrayList<BloodPressure> bp = ((HealthDataLogging) day(HealthDataDao.class, HealthDataLogging.class)).getBloodPressure();
        assertEquals(1, bp.size());
        assertEquals("125", bp.get(0).getSystolic());

        // Lipids: the entry's cholesterol changes, a triglyceride entered now is added.
        assertTrue(log(open(null), R.id.lipid_button, "190"));
        HealthDataLogging lipids = new HealthDataLogging();
        lipids.setCholestrols(day(CholestrolDao.class, new TypeToken<ArrayList<Cholestrol>>() { }.getType()));
        // The second field is the triglyceride: 200 replaces the cholesterol and 150 adds a
        // triglyceride to TrigDao's row.
        assertTrue(log(openEdit(8, lipids), 0, "200", "150"));
        ArrayList<Cholestrol> ch = day(CholestrolDao.class, new TypeToken<ArrayList<Cholestrol>>() { }.getType());
        assertEquals(1, ch.size());
        assertEquals("200", ch.get(0).getCholestrolValueInMgdl());
        ArrayList<Trig> trig = day(TrigDao.class, new TypeToken<ArrayList<Trig>>() { }.getType());
        assertEquals("150", trig.get(0).getTriglycerIdeValueInMgdl());
    }

    @Test
    public void valuesOutOfRangeForTheirUnitAreNotSaved() throws Exception {
        HealthDataActivity screen = open(null);
        assertFalse(log(screen, R.id.weight_button, "601"));   // Kgs: 1..600
        // Weight is still selected on the reused screen, and 0.5 is below its minimum of 1.
        assertFalse(log(screen, 0, "0.5"));
        assertFalse(log(screen, R.id.hba1c_button, "2.9"));    // %: 3..30
        assertFalse(log(screen, R.id.waist_button, "24"));     // cms: 25..250
        assertFalse(log(screen, R.id.lipid_button, "", "", "4")); // HDL mg/dL: 5..500
        // Lipids are still selected, and all four fields are blank.
        assertFalse(log(screen, 0, "", "", "", ""));            // at least one lipid
        assertFalse(log(screen, R.id.bp_button, "120", ""));    // both pressures needed
        // This is the last refusal's toast; no weight reached the server.
        assertEquals("Please enter a valid value", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.stored(EMAIL, "weight").length);
    }

    /** Today's row of the table, decrypted and read as the given type. */
    @SuppressWarnings("unchecked")
    private <T> T day(Class<? extends BaseDao> table, Type type) throws Exception {
        // The DAO is fetched through the raw BaseDao type, so one helper serves every table.
        Dao<BaseDao, Long> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao((Class<BaseDao>) table);
        // The row id is today's midnight. If there is no row, this returns null and the next line
        // throws.
        BaseDao row = dao.queryForId(DateTimeUtils.getTodayMidNightMillis());
        // The stored value is decrypted with Pbkdf2Encryptor before Gson reads it as the requested
        // type.
        return new Gson().fromJson(new Pbkdf2Encryptor().decrypt(row.getValue(), "YOUR_ENCRYPTION_KEY"), type);
    }
}
