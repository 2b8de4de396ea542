/*
 * Checks today's medication list: taking, skipping and rescheduling doses, the alarm each action
 * leaves, and the days on which repeat rules list a dose. row renders a list item so its buttons
 * can be clicked. medicationFlag reads the medication flag of a day's calendar row. names opens
 * the medication screen at a day offset and keeps each row's name.
 */
package com.zenrabex.wellbing.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TodaysMedTest extends MedicationTestBase {

    private View row(MedicationActivity med, int position) {
        ListView list = (ListView) med.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void takingADoseStoresItFlagsTheDayMovesItsAlarmAndUploadsIt() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        // Two daily doses at 08:00 and 20:30 give two rows for today, at index 0 and 1.
        addDaily(med, "Metformin", new int[]{8, 0}, new int[]{20, 30});
        waitFor("today's list", () -> todayRows(med).size() == 2);

        row(med, 0).findViewById(R.id.todays_med_take).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runSync(8);

        waitFor("taken", () -> todayRows(med).get(0).contains("Taken at"));
        assertEquals("Metformin, 08:30 PM, Pending", todayRows(med).get(1));
        // Taking dose 0 moves its alarm to 08:00 tomorrow, day(1) plus 8 × 3600000 ms, while dose
        // 1 keeps its next 20:30.
        assertMedAlarms(Arrays.asList("0@" + new Date(day(1) + 8 * 3600000L), next(1, 20, 30)));
        assertTrue(medicationFlag(day(0)));
        String[] dosage = StandInServer.stored(EMAIL, "dosage");
        assertEquals(1, dosage.length);
        // Exactly one dosage record is uploaded, carrying state 1 for dose index 0.
        assertTrue(dosage[0], dosage[0].contains("\"state\":1") && dosage[0].contains("\"index\":0"));
    }

    @Test
    public void skippingOrReschedulingADoseSetsItsNextAlarm() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        addDaily(med, "Metformin", new int[]{8, 0}, new int[]{20, 30});
        waitFor("today's list", () -> todayRows(med).size() == 2);

        row(med, 0).findViewById(R.id.todays_med_skip).performClick();
        waitFor("skipped", () -> todayRows(med).get(0).endsWith("Skipped"));
        row(med, 1).findViewById(R.id.todays_med_reschedule).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:45 shows as 11:45 PM. Dose 1's alarm then falls today at (23 × 60 + 45) × 60000 =
        // 85500000 ms after day(0), and skipped dose 0 moves to 08:00 tomorrow.
        picker.updateTime(23, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("rescheduled", () -> todayRows(med).get(1).endsWith("Rescheduled to 11:45 PM"));

        assertMedAlarms(Arrays.asList("0@" + new Date(day(1) + 8 * 3600000L), "1@" + new Date(day(0) + (23 * 60 + 45) * 60000L)));
    }

    /** Repeat rules: which days a dose falls on. */
    @Test
    public void repeatRulesDecideTheDaysADoseIsListed() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        // Option 2 lists a dose every other day and option 3 every third day, both counted from
        // today, as the expected lists below show.
        saved(med, addOral(med, "Alternate", form -> select(form.findViewById(R.id.spinner_how_would_you_take_this_medicine), 2),
                new int[]{9, 0}));
        saved(med, addOral(med, "Third", form -> select(form.findViewById(R.id.spinner_how_would_you_take_this_medicine), 3),
                new int[]{10, 0}));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so % 7 + 1 gives tomorrow's value,
        // with Saturday 7 wrapping to Sunday 1.
        int tomorrow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7) + 1;
        // The checkbox index (tomorrow + 5) % 7 maps Monday (2) to box 0 and Sunday (1) to box 6.
        saved(med, addOral(med, "Tomorrow's weekday", form -> {
            select((Spinner) form.findViewById(R.id.spinner_how_would_you_take_this_medicine), 1);
            // the day boxes run Monday..Sunday (DAY_OF_WEEK 2..7, 1)
            ((CheckBox) ((android.view.ViewGroup) form.findViewById(R.id.fixed_day_layout)).getChildAt((tomorrow + 5) % 7)).setChecked(true);
        }, new int[]{11, 0}));

        // Day 0 lists both interval doses, days 2 and 4 the alternate one, day 3 the third-day
        // one, and day 1 only the weekday dose.
        java.util.List<java.util.List<String>> expected = Arrays.asList(Arrays.asList("Alternate", "Third"),
                Collections.singletonList("Tomorrow's weekday"), Collections.singletonList("Alternate"),
                Collections.singletonList("Third"), Collections.singletonList("Alternate"));
        // the rules count calendar days, on across New Year
        for (int d = 0; d <= 4; d++) {
            assertEquals(expected.get(d), names(d));
        }
    }

    private boolean medicationFlag(long day) throws Exception {
        Dao<CalendarDao, Long> calendar = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(CalendarDao.class);
        // Reads the flag from the calendar row whose id is the given day value.
        return calendar.queryForId(day).isMedication();
    }

    private java.util.List<String> names(int dayOffset) throws Exception {
        MedicationActivity med = openMedication(day(dayOffset));
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String row : todayRows(med)) {
            // Each row begins with the medication name, followed by the first comma, as in the
            // rows checked in the tests above.
            names.add(row.substring(0, row.indexOf(',')));
        }
        return names;
    }
}
