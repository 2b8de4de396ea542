/*
 * Tests SetGoalsActivity's goal saving. open builds the activity with the shown day and units as
 * extras, and waits for the HealthParametersFragment with a view. editSystolicTo130 puts its tab
 * in edit mode and moves the systolic bar. A second click on the same button saves. The stored
 * goal is read from the GoalDao row keyed by today's midnight millis, decrypted with
 * Pbkdf2Encryptor, and parsed as JSON. runSync, StandInServer.stored and allSynced then check the
 * upload and the synced state. Goals are always checked on today's row, whatever day the screen
 * was opened for.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.LoggedInCase;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetGoalsActivityTest extends LoggedInCase {

    /**
     * Reassigned by every open call and after recreate, so each test must refresh them before use.
     */
    private ActivityController<SetGoalsActivity> controller;
    private SetGoalsActivity screen;
    private HealthParametersFragment health;

    @Before
    public void openSetGoals() throws Exception {
        signUp();
        open();
    }

    private void open() throws Exception {
        // Opens the screen as if the home page showed today.
        open(DateTimeUtils.getTodayMidNightMillis());
    }

    /** As the drawer's "Set Goals" opens it, with the day the home page shows. */
    private void open(long shownDay) throws Exception {
        Intent intent = new Intent(app, SetGoalsActivity.class)
                .putExtra("currentTime", shownDay).putExtra("unit_settings", units());
        controller = Robolectric.buildActivity(SetGoalsActivity.class, intent).setup();
        screen = controller.get();
        // The tabs' fragments attach after setup, so the test waits until the health tab has a
        // view.
        waitFor("goal tabs", () -> healthTab() != null);
        health = healthTab();
    }

    private HealthParametersFragment healthTab() {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so only a tab whose layout exists is returned.
            if (f instanceof HealthParametersFragment && f.getView() != null) {
                return (HealthParametersFragment) f;
            }
        }
        return null;
    }

    /** Taps "Edit Goals" on the health tab and moves the systolic bar to 130 mmHg. */
    private void editSystolicTo130() {
        Button button = (Button) health.getView().findViewById(R.id.saveBtn);
        button.performClick();
        // The first click turns the button into edit mode, and its label becomes "Save Goals". The
        // next click on it saves.
        assertEquals("Save Goals", button.getText().toString());
        ((SeekBar) health.getView().findViewById(R.id.systolic_seek_bar)).setProgress(20);
    }

    private JSONObject todaysGoal() throws Exception {
        Dao<GoalDao, Long> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(GoalDao.class);
        // Goal rows use the day's midnight millis as their id, so this finds today's row or null.
        GoalDao row = dao.queryForId(DateTimeUtils.getTodayMidNightMillis());
        assertNotNull("goal row for today", row);
        // The row's value is encrypted JSON and is decrypted before parsing.
        return new JSONObject(new Pbkdf2Encryptor().decrypt(row.getValue(), "YOUR_ENCRYPTION_KEY"));
    }

    private static String systolic(JSONObject goal) throws Exception {
        return goal.getJSONObject("healthGoal").getJSONObject("bloodPressure").getString("systolic");
    }

    @Test
    public void savedGoalIsStoredForTodayAndUploaded() throws Exception {
        editSystolicTo130();
        health.getView().findViewById(R.id.saveBtn).performClick();
        waitFor("goal saved", () -> shadowOf(app).peekNextStartedService() != null);

        // The saved goal is on today's row with the edited systolic value before any sync.
        assertEquals("130", systolic(todaysGoal()));
        Intent sync = runSync();
        // The sync started by a goal save carries reqType 3 and syncType 4.
        assertEquals(3, sync.getIntExtra("reqType", 0));
        assertEquals(4, sync.getIntExtra("syncType", 0));
        String[] uploaded = StandInServer.stored(EMAIL, "goal");
        assertEquals(1, uploaded.length);
        assertEquals("130", systolic(new JSONObject(uploaded[0])));
        assertTrue(allSynced(GoalDao.class));
        // After upload, the server's id is written back into the stored goal JSON.
        assertTrue(todaysGoal().getLong("server_id") > 0);
    }

    /** Opened while the home page shows yesterday, the goal is still today's, and it is uploaded and marked synced. */
    @Test
    public void aGoalSetWhileAnEarlierDayIsShownIsTodaysAndUploaded() throws Exception {
        // 24L * 60 * 60 * 1000 is 86,400,000 ms, so the screen opens for the day before today's
        // midnight.
        open(DateTimeUtils.getTodayMidNightMillis() - 24L * 60 * 60 * 1000);
        editSystolicTo130();
        health.getView().findViewById(R.id.saveBtn).performClick();
        waitFor("goal saved", () -> shadowOf(app).peekNextStartedService() != null);
        runSync();
        // Exactly one goal is uploaded, so the save made no second row for the shown day.
        assertEquals(1, StandInServer.stored(EMAIL, "goal").length);
        assertTrue(allSynced(GoalDao.class));
    }

    /** After the screen is recreated (e.g. rotated) the tabs' edits are still what is saved. */
    @Test
    public void editsAfterTheScreenIsRecreatedAreSaved() throws Exception {
        // recreate builds a new activity and new fragments. screen and health still point to the
        // old ones until they are looked up again.
        controller.recreate();
        screen = controller.get();
        waitFor("goal tabs", () -> healthTab() != null);
        health = healthTab();
        editSystolicTo130();
        health.getView().findViewById(R.id.saveBtn).performClick();
        waitFor("goal saved", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("130", systolic(todaysGoal()));
    }

    @Test
    public void backWhileEditingAsksAndSavesWhatTheTabsShow() throws Exception {
        editSystolicTo130();
        screen.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_save_pop_save));
        // The save in the back dialog finishes the screen with RESULT_OK once the goal is stored.
        waitFor("screen closed", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("130", systolic(todaysGoal()));
    }

    @Test
    public void aDayWithoutGoalsStartsFromTheLastOneAndSavesItsOwnRow() throws Exception {
        editSystolicTo130();
        health.getView().findViewById(R.id.saveBtn).performClick();
        waitFor("goal saved", () -> shadowOf(app).peekNextStartedService() != null);
        runSync();

        // Let that goal be yesterday's: today has none yet.
        Dao<GoalDao, Long> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(GoalDao.class);
        // Moves the synced row's id back one day, leaving today with no goal row.
        dao.updateId(dao.queryForId(DateTimeUtils.getTodayMidNightMillis()), DateTimeUtils.getTodayMidNightMillis() - 24L * 60 * 60 * 1000);
        open();
        // With no row for today, the tab starts from the latest goal, which shows 130.
        assertEquals("130", ((TextView) health.getView().findViewById(R.id.bpSystolicSelectedValue)).getText().toString());
        Button button = (Button) health.getView().findViewById(R.id.saveBtn);
        // The first click enters edit mode. The second saves the unchanged values as today's row.
        button.performClick();
        button.performClick();
        waitFor("goal saved", () -> shadowOf(app).peekNextStartedService() != null);

        JSONObject today = todaysGoal();
        assertEquals("130", systolic(today));
        // optLong gives 0 when server_id is absent, so the new row has not yet been uploaded.
        assertEquals(0, today.optLong("server_id"));
        // Yesterday's row and today's row both exist, so the save added a row rather than
        // overwriting the old one.
        assertEquals(2, dao.countOf());
        runSync();
        assertTrue(allSynced(GoalDao.class));
    }
}
