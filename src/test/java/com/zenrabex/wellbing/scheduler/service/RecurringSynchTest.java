/*
 * Runs RecurringSynch against StandInServer after readings are logged through the app's screens.
 * Each case fires the twice-daily alarm, takes the service it queued and runs it. It then compares
 * what the server stored for EMAIL with the local rows that readings() decrypts and counts as
 * unsynced. The cases cover a full upload and restore after reinstall, a deletion sent on the next
 * run, an error reply that leaves rows unsynced, and lipid and blood pressure records.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.scheduler.SyncJobCase;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.HealthDataActivity;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RecurringSynch, started by ScheduleManager's twice-daily alarm. */
public class RecurringSynchTest extends SyncJobCase {

    @Test
    public void theTwiceDailyAlarmUploadsUnsyncedRowsAndALaterLoginGetsThemBack() throws Exception {
        signUp();
        logBg("123");
        logCarbs("45");
        logWalk();
        // A check-only run sends nothing and still ends.
        runService(new Intent(app, RecurringSynch.class).putExtra("check_for_synch", true));
        // The check-only run must leave the server without any blood glucose record.
        assertEquals(0, StandInServer.stored(EMAIL, "bloodglucose").length);

        fireAlarm(RecurringSynch.class);
        // The logging helpers cleared their own services, so the next started service is the one
        // the alarm queued.
        runService(shadowOf(app).getNextStartedService());

        // Each default is the opposite of the expected value, so a missing preference fails the
        // assertion.
        assertTrue(AppPreference.getBoolean("synch_done", false, app));
        assertFalse(AppPreference.getBoolean("error_in_sync", true, app));
        String[] bg = StandInServer.stored(EMAIL, "bloodglucose");
        assertEquals(1, bg.length);
        // The server assigns server_id, and the local copy must then carry the same id.
        long serverId = new JSONObject(bg[0]).getLong("server_id");
        assertEquals(1, StandInServer.stored(EMAIL, "carbohydrate").length);
        assertEquals(1, StandInServer.stored(EMAIL, "activity").length);
        // One counter is shared across the three tables, so 0 means every uploaded row was marked
        // synced.
        int[] unsynced = {0};
        JSONArray local = readings(BloodGlucoseDao.class, unsynced);
        assertEquals(serverId, local.getJSONObject(0).getLong("server_id"));
        readings(CarbsDao.class, unsynced);
        readings(ActivityDao.class, unsynced);
        assertEquals(0, unsynced[0]);

        // This clears the database and preferences, then logs in again, so the rows read next can
        // only have come from the server.
        logInAfterReinstall();
        JSONArray restored = readings(BloodGlucoseDao.class, unsynced);
        assertEquals(1, restored.length());
        assertEquals(serverId, restored.getJSONObject(0).getLong("server_id"));
        assertEquals(1, readings(CarbsDao.class, unsynced).length());
        assertEquals(1, readings(ActivityDao.class, unsynced).length());
    }

    /** Deletions go first, in the DELETE's body; the server forgets the reading and the pending id is dropped. */
    @Test
    public void aReadingDeletedAfterSyncIsDeletedOnTheServerByTheNextRun() throws Exception {
        signUp();
        logBg("123");
        // Two readings give two server records, so deleting one can be told apart from deleting
        // all.
        logBg("150");
        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());
        assertEquals(2, StandInServer.stored(EMAIL, "bloodglucose").length);

        HomeActivity home = openHome();
        LinearLayout rows = homePage(home).getView().findViewById(R.id.home_bg_list);
        waitFor("readings shown", () -> rows.getChildCount() == 2);
        // The first listed reading is deleted, and the confirmation popup's Done view is tapped.
        rows.getChildAt(0).findViewById(R.id.delete_bg).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_med_pop_Done));
        // A pending delete is queued as an id in the "bg_id" string set.
        waitFor("delete queued", () -> AppPreference.getStringSet("bg_id", null, app) != null);
        // A check-only run does not send the queued delete, so the server still holds both
        // records.
        runService(new Intent(app, RecurringSynch.class).putExtra("check_for_synch", true));
        assertEquals(2, StandInServer.stored(EMAIL, "bloodglucose").length);

        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());

        assertFalse(AppPreference.getBoolean("error_in_sync", true, app));
        assertEquals(1, StandInServer.stored(EMAIL, "bloodglucose").length);
        // The set becomes empty rather than absent once the delete has been sent.
        assertTrue(AppPreference.getStringSet("bg_id", null, app).isEmpty());
    }

    /** A reply the code treats as an error: the run still ends with "synch_done", flagged, and the rows stay unsynced. */
    @Test
    public void aServerErrorIsReportedAndLeavesTheRowsUnsynced() throws Exception {
        signUp();
        logBg("123");
        // The reset comes after the reading is logged, so a local unsynced row exists when the run
        // gets the error reply.
        StandInServer.reset();
        List<Intent> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("update"));

        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());
        // Idling delivers the local "update" broadcasts that the run posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The first update is the end-of-run "synch_done", and it carries the error flag in its
        // extras.
        assertEquals("synch_done", updates.get(0).getStringExtra("message"));
        assertTrue(updates.get(0).getBooleanExtra("error_in_sync", false));
        assertTrue(AppPreference.getBoolean("error_in_sync", false, app));
        int[] unsynced = {0};
        // optLong returns 0 when no server_id was stored, which shows the row never got one.
        assertEquals(0, readings(BloodGlucoseDao.class, unsynced).getJSONObject(0).optLong("server_id"));
        assertEquals(1, unsynced[0]);
    }

    /** Health readings: a lipid reading without LDL (cholesterol alone) and a blood pressure are sent and marked synced. */
    @Test
    public void cholesterolAloneAndBloodPressureAreUploadedAndMarkedSynced() throws Exception {
        signUp();
        // A lipid reading with one value fills only the first field, leaving LDL empty, while
        // blood pressure fills both fields.
        logHealthData(R.id.lipid_button, "190");
        logHealthData(R.id.bp_button, "130", "85");

        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());

        assertEquals(1, StandInServer.stored(EMAIL, "cholestrol").length);
        assertEquals(1, StandInServer.stored(EMAIL, "bp").length);
        int[] unsynced = {0};
        readings(CholestrolDao.class, unsynced);
        assertEquals(0, unsynced[0]);
        Dao<HealthDataDao, Long> health = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(HealthDataDao.class);
        // The blood pressure record is checked through the HealthDataDao table's first row.
        assertTrue(health.queryForAll().get(0).isSync());
    }

    /** Picks the type on the health data screen, fills its fields in order and saves. */
    private void logHealthData(int typeButton, String... values) throws Exception {
        Intent intent = new Intent(app, HealthDataActivity.class)
                .putExtra("units_settings", (android.os.Parcelable) homeIntent.getParcelableExtra("unit_settings"));
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class, intent).setup().get();
        screen.findViewById(typeButton).performClick();
        // Values fill these fields in order, so at most two values fit; a third would index past
        // the array.
        int[] fields = {R.id.edt_text_bg_value, R.id.edittext2};
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        tap(screen.findViewById(R.id.saveBtn_rv));
        waitFor("reading saved", screen::isFinishing);
        // Clearing the started services keeps the saved reading unsynced until the alarm's run.
        shadowOf(app).clearStartedServices();
    }
}
