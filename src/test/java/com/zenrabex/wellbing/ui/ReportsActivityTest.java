/*
 * Checks that a prescription pushed to an enrolled patient raises a notice on the dashboard, is
 * listed on the reports screen with its date and doctor, and opens a dialog when tapped. The
 * reports screen is built from the intent that the dashboard's my-reports tap started, so the two
 * screens are driven in that order.
 */
package com.zenrabex.wellbing.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prescriptions. */
public class ReportsActivityTest extends CareProgramTestCase {

    @Test
    public void myReportsListsThePrescriptionsReceived() throws Exception {
        enrol("DOC1001");
        push("doctor", "p01_[(http://api.example/rx1.png){Dr. Meera Kulkarni|12 May 2026}]");
        PatientDashboard d = Robolectric.buildActivity(PatientDashboard.class).setup().get();
        // The pushed prescription alone makes the dashboard show its prescription notice, before
        // any other screen is opened.
        assertEquals(View.VISIBLE, d.findViewById(R.id.prescription_msg).getVisibility());
        tap(d.findViewById(R.id.my_reports));

        ReportsActivity r = Robolectric.buildActivity(ReportsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) r.findViewById(R.id.prescription_list);
        // The adapter may not be set when the screen is first built, so the test waits for it to
        // exist and hold exactly the one pushed prescription.
        waitFor("the prescriptions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12 May 2026", ((TextView) row.findViewById(R.id.prescription_date)).getText().toString());
        assertEquals("Dr. Meera Kulkarni", ((TextView) row.findViewById(R.id.prescription_doctor)).getText().toString());
        // Opening the list sets the unread-prescription count to 0, and the default of -1 tells a
        // cleared count apart from a missing key.
        assertEquals(0, AppPreference.getInt("presmsgs", -1, app));

        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Prescription by Dr. Meera Kulkarni", ShadowToast.getTextOfLatestToast());
    }
}
