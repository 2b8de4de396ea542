/*
 * Exercises adding medicines from the medication screen, through the add form, to the schedule,
 * the alarms and the server. Each test signs up and opens the medication screen. It then fills a
 * form with helpers from the base class and reads the outcome back. The outcome is checked through
 * today's list rows, the medication alarms set, and the records the server recorded or stored
 * after a sync run. The oral-medicine test also inspects the drug-search request. The insulin test
 * drives the pager and its insulin fragment by hand. The refusal test checks that each invalid
 * form stays open with its message and sets no alarm.
 */
package com.zenrabex.wellbing.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.fragments.InsulinFragment;
import com.zenrabex.wellbing.widgets.autocomplete.DelayAutoCompleteTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddMedicationTest extends MedicationTestBase {

    @Test
    public void addsAnOralMedicineWithItsDoseAlarmsAndUploadsIt() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        // Empty name plus a picked drug: the drug search fills the name, and the two time pairs
        // become the medicine's doses.
        AddMedicationActivity add = addOral(med, "", form -> pickDrug(form.findViewById(R.id.ed), "Metf"),
                new int[]{8, 0}, new int[]{20, 30});
        // Hands the add screen's result back to the medication screen so it reloads its list.
        saved(med, add);
        // The search goes over HTTPS with the device's parameters.
        JSONObject search = new JSONObject(StandInServer.recorded("search-drugs")[0]);
        assertTrue(search.getBoolean("secure"));
        assertTrue(search.has("DEVICE-UUID"));

        assertEquals("Medicine added to your schedule successfully", ShadowToast.getTextOfLatestToast());
        // Two doses give two rows, listed in time order with 12-hour labels: 8:00 becomes "08:00
        // AM" and 20:30 becomes "08:30 PM".
        waitFor("today's list", () -> todayRows(med).size() == 2);
        assertEquals(Arrays.asList("Metformin 500 mg, 08:00 AM, Pending", "Metformin 500 mg, 08:30 PM, Pending"), todayRows(med));
        assertEquals(Arrays.asList(next(0, 8, 0), next(1, 20, 30)), medAlarms());

        // The sync run uploads the new medicine as one record, and that record must hold both dose
        // times in the order they were entered.
        runSync(7);
        String[] uploaded = StandInServer.stored(EMAIL, "medication");
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0], uploaded[0].contains("\"medicineName\":\"Metformin 500 mg\""));
        assertTrue(uploaded[0], uploaded[0].matches(".*\"hours\":8,\"mins\":0.*\"hours\":20,\"mins\":30.*"));
    }

    @Test
    public void addsAnEventBasedInsulinWithItsAlarmsAndUploadsIt() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        tap(med.findViewById(R.id.ll_med_bottom_rv));
        ShadowActivity.IntentForResult request = shadowOf(med).getNextStartedActivityForResult();
        // The add screen is started from the intent that the medication screen asked a result for,
        // so the result can be delivered back at the end.
        AddMedicationActivity add = (AddMedicationActivity) start(request.intent, AddMedicationActivity.class);
        ((ViewPager) add.findViewById(R.id.pager_add_medication)).setCurrentItem(1);
        // Walks every attached fragment and keeps the view of the insulin one; form stays null if
        // none is found.
        View form = null;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            form = f instanceof InsulinFragment ? f.getView() : form;
        }
        DelayAutoCompleteTextView name = form.findViewById(R.id.ed);
        pickDrug(name, "Metf");
        // A search without matches shows none of the previous search's suggestions.
        name.setText("Zzq");
        // The field searches only after a delay, so the main looper is advanced a second before
        // the suggestions are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("no suggestions", () -> name.getAdapter().getCount() == 0);
        // Picking after an empty search shows that the next search still fills the field.
        pickDrug(name, "Insulin Gl");
        ((CheckBox) form.findViewById(R.id.eb_morning)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.eb_before_breakfast)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.eb_bed_time)).setChecked(true);
        form.findViewById(R.id.save_insulin_btn).performClick();
        waitFor("saved", add::isFinishing);
        // The add screen's result code is sent to the medication screen, as the system would do,
        // so it refreshes today's rows.
        shadowOf(med).receiveResult(request.intent, shadowOf(add).getResultCode(), null);

        waitFor("today's list", () -> todayRows(med).size() == 2);
        // The morning slot is unchecked and two events are checked: before breakfast at 08:00 AM
        // and bed time at 10:00 PM, each with one unit.
        assertEquals(Arrays.asList("Insulin Glargine, Before Breakfast, 08:00 AM - 1 Unit(s), Pending",
                "Insulin Glargine, Bed Time, 10:00 PM - 1 Unit(s), Pending"), todayRows(med));
        assertEquals(Arrays.asList(next(0, 8, 0), next(1, 22, 0)), medAlarms());
        runSync(7);
        String[] uploaded = StandInServer.stored(EMAIL, "medication");
        // Only the first stored record is checked: it must be marked as insulin, event based, with
        // bed time among its events.
        assertTrue(uploaded[0], uploaded[0].contains("\"medType\":1") && uploaded[0].contains("\"insulinTimeType\":1")
                && uploaded[0].contains("\"insulinEventType\":\"Bed Time\""));
    }

    /** The fields the oral form checks before it saves: each failure keeps the form open with its message. */
    @Test
    public void theOralFormRefusesAMissingNameFixDayOrTimeAndRepeatedTimes() throws Exception {
        // Each case fails on one check only: a missing name; a fixed-days choice (spinner item 1)
        // with no day picked; no time at all; and the same 8:00 given twice.
        signUp();
        MedicationActivity med = openMedication();
        assertRefused(addOral(med, "", form -> { }, new int[]{8, 0}), "Please enter medicine name");
        assertRefused(addOral(med, "Metformin", form -> select(form.findViewById(R.id.spinner_how_would_you_take_this_medicine), 1),
                new int[]{8, 0}), "Please select at-least one fix day");
        assertRefused(addOral(med, "Metformin", form -> { }), "Please specify all the timings of taking this medicine");
        assertRefused(addOral(med, "Metformin", form -> { }, new int[]{8, 0}, new int[]{8, 0}),
                "Please select different time for taking medicine");
        // None of the refused forms may leave an alarm behind.
        assertEquals(Collections.emptyList(), medAlarms());
    }

    private void assertRefused(AddMedicationActivity add, String message) {
        // Running the main looper first lets the toast posted by the save click be shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused form must not close, so the user can correct it.
        assertFalse(add.isFinishing());
    }
}
