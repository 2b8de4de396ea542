/*
 * Robolectric tests of the med box on the medication screen: suspending, resuming and deleting a
 * medicine, and editing a dose time. Each step is checked against the medicine alarms set, the
 * rows shown and the records the upload stored on StandInServer. Every test signs up, opens the
 * medication screen and adds one medicine. boxList finds the box and waits for its single row, and
 * confirm taps a row button, confirms its dialog and waits for the redraw. editFirstDoseTime goes
 * through EditMedActivity, passing each intent through a parcel as the system would.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.fragments.MedBoxFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedBoxTest extends MedicationTestBase {

    /**
     * Keeps the last MedBoxFragment found, then waits until its list adapter has exactly one row,
     * so it only fits a box holding a single medicine.
     */
    private ListView boxList(MedicationActivity med) throws Exception {
        MedBoxFragment box = null;
        for (Object f : med.getSupportFragmentManager().getFragments()) {
            if (f instanceof MedBoxFragment) {
                box = (MedBoxFragment) f;
            }
        }
        ListView list = (ListView) box.getView().findViewById(R.id.med_box_list_view);
        waitFor("med box", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    /** Taps a button of the med box's first row, confirms its dialog and waits for the box to be redrawn. */
    private void confirm(MedicationActivity med, int button) throws Exception {
        ListView list = boxList(med);
        // A redraw is detected by the list getting a new adapter object, so the current one is
        // kept to compare against.
        Object before = list.getAdapter();
        // Clicks the button in a row view the adapter builds afresh, not the row laid out on
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_med_pop_Done));
        // The refill button opens the edit screen rather than changing the box, so
        // editFirstDoseTime waits for the started activity instead.
        if (button != R.id.med_refil) {
            // Also accepts a hidden list, so the wait can end when the box is shown as GONE rather
            // than given a new adapter.
            waitFor("med box redrawn", () -> list.getAdapter() != before || list.getVisibility() == View.GONE);
        }
    }

    private String lowerText(ListView list) {
        return text(list.getAdapter().getView(0, null, list), R.id.txt_med_box_read_lower);
    }

    @Test
    public void suspendResumeAndDeleteAMedicine() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        // Two doses: time_idx 0 at 08:00 and time_idx 1 at 20:30.
        addDaily(med, "Metformin", new int[]{8, 0}, new int[]{20, 30});

        // The first confirm on this button suspends the medicine: the row reads "Suspended", every
        // medicine alarm is cancelled and the upload with syncType 7 carries "suspended":true.
        confirm(med, R.id.med_edit_bg);
        assertEquals("Suspended", lowerText(boxList(med)));
        assertEquals(Collections.emptyList(), medAlarms());
        runSync(7);
        String[] uploaded = StandInServer.stored(EMAIL, "medication");
        assertTrue(uploaded[0], uploaded[0].contains("\"suspended\":true"));

        // A second confirm resumes it, and both alarms return at their next times. At 10:00, for
        // example, idx 0 is tomorrow at 08:00 and idx 1 is today at 20:30.
        confirm(med, R.id.med_edit_bg);
        assertEquals("", lowerText(boxList(med)));
        assertEquals(Arrays.asList(next(0, 8, 0), next(1, 20, 30)), medAlarms());

        // After the delete, the upload with syncType 14 leaves the server with no medication
        // records for this user.
        confirm(med, R.id.med_delete_bg);
        runSync(14);
        assertEquals(0, StandInServer.stored(EMAIL, "medication").length);
    }

    /** An intent as the system hands it to another activity: written to a parcel and read back. */
    private static Intent viaSystem(Intent intent) {
        // setDataPosition(0) rewinds the parcel after writing, because createFromParcel reads from
        // the current position.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void editingADoseTimeSavesItAndMovesItsAlarm() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        // Calendar numbers days from Sunday = 1 to Saturday = 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Spinner entry 1 is chosen, and the checkbox at index (today + 5) % 7 is ticked for
        // today. Monday (2) gives index 0 and Sunday (1) gives index 6, so the boxes run from
        // Monday.
        saved(med, addOral(med, "Metformin", form -> {
            select(form.findViewById(R.id.spinner_how_would_you_take_this_medicine), 1);
            ((CheckBox) ((ViewGroup) form.findViewById(R.id.fixed_day_layout)).getChildAt((today + 5) % 7)).setChecked(true);
        }, new int[]{8, 0}, new int[]{20, 30}));

        // Only dose 0 moves. Alarm idx 0 follows it to 9:15, idx 1 stays at 20:30, and today's
        // list shows the new time first.
        editFirstDoseTime(med, 9, 15);
        assertEquals(Arrays.asList(next(0, 9, 15), next(1, 20, 30)), medAlarms());
        assertEquals(Arrays.asList("Metformin, 09:15 AM, Pending", "Metformin, 08:30 PM, Pending"),
                todayRows(openMedication()));
        runSync(7);
        String[] uploaded = StandInServer.stored(EMAIL, "medication");
        // The regex requires fixedDays to hold just today's Calendar number, followed by the 9:15
        // and 20:30 pairs in that order.
        assertTrue(uploaded[0], uploaded[0].matches(".*\"fixedDays\":\\[" + today + "\\].*\"hours\":9,\"mins\":15.*\"hours\":20,\"mins\":30.*"));

        // A suspended medicine keeps its alarms off through an edit.
        confirm(med, R.id.med_edit_bg);
        editFirstDoseTime(med, 10, 0);
        assertEquals(Collections.emptyList(), medAlarms());
    }

    /** From the med box's first row: the edit screen, the first dose time set, Save, and the result handed back. */
    private void editFirstDoseTime(MedicationActivity med, int hour, int minute) throws Exception {
        // Clearing toasts keeps an earlier "Med Edited successfully" from ending the final wait
        // before this save is done.
        ShadowToast.reset();
        confirm(med, R.id.med_refil);
        // The wait only peeks, so the next line can still take the started request.
        waitFor("edit screen", () -> shadowOf(med).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(med).getNextStartedActivityForResult();
        // EditMedActivity receives the intent after a parcel round trip, so its extras are only
        // what survives parcelling.
        EditMedActivity edit = (EditMedActivity) start(viaSystem(request.intent), EditMedActivity.class);
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.one_day_take_medicine_layout);
        // Tapping the first time row opens the time dialog in the edit screen's own fragment
        // manager, which pickTime then uses.
        rows.getChildAt(0).performClick();
        pickTime(edit.getSupportFragmentManager(), hour, minute);
        edit.findViewById(R.id.save_med).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The original request intent is passed back so the medication screen receives the result
        // for the request it started.
        shadowOf(med).receiveResult(request.intent, Activity.RESULT_OK, viaSystem(shadowOf(edit).getResultIntent()));
        waitFor("saved", () -> "Med Edited successfully".equals(ShadowToast.getTextOfLatestToast()));
    }
}
