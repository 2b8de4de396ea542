/*
 * Checks care program activation and what follows it, using enrol from CareProgramTestCase: the
 * doctor code stored in preferences decides the outcome. Each test asserts which screen opened,
 * the preferences written, the stored doctor record, and the patient dashboard's tiles and message
 * markers. Messages arrive through push, the same path a real notification takes, so dashboard
 * state comes from stored messages. DOC1001 reaches the dashboard, DOC2002 the chat screen with
 * type "d", COA3003 an expired package, and an unknown code a refusal.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Care program activation and routing, patient dashboard. */
public class CareProgramTest extends CareProgramTestCase {

    @Test
    public void aDoctorAndCoachCodeOpensThePatientDashboard() throws Exception {
        // enrol returns the intent the program routed to; for this code it targets
        // PatientDashboard.
        assertOpens(PatientDashboard.class, enrol("DOC1001"));
        assertTrue(AppPreference.getBoolean("activate", false, app));
        assertEquals("Care Program Activated", ShadowToast.getTextOfLatestToast());
        assertEquals("Care Plus", AppPreference.getString("package_name", "", app));
        // Activation stores the doctor's record. The first row's id is the code used, and its
        // profile text contains the doctor's name.
        DocDao doctor = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(DocDao.class).queryForAll().get(0);
        assertEquals("DOC1001", doctor.getId());
        assertTrue(doctor.getDoctor_profile().contains("Dr. Meera Kulkarni"));
    }

    @Test
    public void theServiceLevelPicksTheScreen() throws Exception {
        Intent onlyDoc = enrol("DOC2002");
        assertOpens(ChatDoctorCoach.class, onlyDoc);
        // Type "d" opens ChatDoctorCoach on the doctor side; the dashboard's coach tile passes
        // "c".
        assertEquals("d", onlyDoc.getStringExtra("type"));

        // Once activated, the care program routes at once by the stored service level.
        Robolectric.buildActivity(DoctorActivity.class).setup();
        assertEquals("d", shadowOf(app).getNextStartedActivity().getStringExtra("type"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnknownCodeIsNotEnrolled() throws Exception {
        // No screen opens for an unknown code, so enrol's wait ends on the toast and it returns
        // null.
        assertNull(enrol("NOPE999"));
        assertEquals("Not Enrolled", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreference.getBoolean("activate", false, app));
        // The footer starts a dial intent whose data is a tel: URI.
        tap(careProgram.findViewById(R.id.footer));
        assertEquals("tel:+15555550100", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theDashboardShowsThePackageAndLeadsOn() throws Exception {
        enrol("DOC1001");
        // A doctor message pushed before the dashboard opens makes the doctor marker visible. No
        // coach message was pushed, so the coach marker stays gone.
        push("doctor", "Please log your fasting sugar daily.");
        PatientDashboard d = Robolectric.buildActivity(PatientDashboard.class).setup().get();
        assertEquals("Care Plus", ((TextView) d.findViewById(R.id.package_name)).getText().toString());
        assertEquals("ACTIVE", ((TextView) d.findViewById(R.id.package_status)).getText().toString());
        assertEquals("31 December, 2030", ((TextView) d.findViewById(R.id.package_vailidity)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.doctor_msg).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.coach_msg).getVisibility());

        // Each tap is followed by reading the next started activity, which consumes it, so each
        // assertion sees only that tap's result.
        tap(d.findViewById(R.id.doctor_notes));
        assertEquals("d", shadowOf(app).getNextStartedActivity().getStringExtra("type"));
        tap(d.findViewById(R.id.coach));
        assertEquals("c", shadowOf(app).getNextStartedActivity().getStringExtra("type"));
        tap(d.findViewById(R.id.my_reports));
        assertOpens(ReportsActivity.class, shadowOf(app).getNextStartedActivity());
        tap(d.findViewById(R.id.package_learn));
        assertOpens(PackageAboutActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOpenDashboardMarksWhatAPushBrings() throws Exception {
        enrol("DOC1001");
        PatientDashboard d = Robolectric.buildActivity(PatientDashboard.class).setup().get();
        // This push arrives while the dashboard is open. A message in the prescription format
        // lights the prescription marker, not the doctor message marker.
        push("doctor", "p01_[(http://api.example/rx1.png){Dr. Meera Kulkarni|12 May 2026}]");
        assertEquals(View.VISIBLE, d.findViewById(R.id.prescription_msg).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.doctor_msg).getVisibility());
        push("coach", "Great job on your walk today!");
        assertEquals(View.VISIBLE, d.findViewById(R.id.coach_msg).getVisibility());
    }

    @Test
    public void aPackageNotActiveShowsExpiredWithoutDoctorAndCoach() throws Exception {
        // This code's package is not active, so the status reads EXPIRED and the doctor and coach
        // tiles are hidden.
        enrol("COA3003");
        PatientDashboard d = Robolectric.buildActivity(PatientDashboard.class).setup().get();
        assertEquals("EXPIRED", ((TextView) d.findViewById(R.id.package_status)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.doctor_notes).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.coach).getVisibility());
    }

    @Test
    public void theCoachTileWithoutACoachAsksAgainAndIsRefused() throws Exception {
        enrol("DOC2002");
        // Collects REG_COMPLETE_BUT_FAILED broadcasts sent through LocalBroadcastManager.
        List<Intent> replies = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter("REG_COMPLETE_BUT_FAILED"));
        PatientDashboard d = Robolectric.buildActivity(PatientDashboard.class).setup().get();
        tap(d.findViewById(R.id.coach));
        // The tap starts no activity; it only starts a registration check, which runRegistration
        // then executes.
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor("the coach check", this::runRegistration);
        waitFor("its refusal", () -> !replies.isEmpty());
        // The refusal comes back as a local broadcast with its text in the error_msg extra.
        assertEquals("No coach associated with your account", replies.get(0).getStringExtra("error_msg"));
    }
}
