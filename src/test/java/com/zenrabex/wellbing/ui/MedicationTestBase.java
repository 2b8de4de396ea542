package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.widgets.autocomplete.DelayAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Shared steps of the medication job tests: the medication screens, started services, dose times and reminders.
 * Drug search filters off the main thread as on a device (Robolectric's Filter shadow filters on the calling
 * thread, where the adapter's wait for the search reply would block the reply's delivery).
 */
@Config(shadows = {MedicationTestBase.ThreadedFilter.class})
public abstract class MedicationTestBase extends AppTestCase {

    @Implements(Filter.class)
    public static class ThreadedFilter {
        @RealObject
        private Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /**
     * As on a device, a spinner's setSelection(int) tells its listener at the next layout, with the selected view
     * (Robolectric's shadow calls the listener at once, with no view, unless told otherwise).
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the medication screen (as the home screen's "Log medication" does) and waits for the day's list. */
    protected MedicationActivity openMedication() throws Exception {
        return openMedication(DateTimeUtils.getTodayMidNightMillis());
    }

    /** The medication screen for the day starting at that midnight. */
    protected MedicationActivity openMedication(long day) throws Exception {
        Intent intent = new Intent(app, MedicationActivity.class).putExtra("bg_time_mills", day);
        MedicationActivity med = Robolectric.buildActivity(MedicationActivity.class, intent).setup().get();
        TextView status = (TextView) med.findViewById(R.id.no_med_box_tv);
        waitFor("today's medicines", () -> status.getVisibility() == View.GONE || !status.getText().toString().startsWith("Building"));
        return med;
    }

    /**
     * "Add medication" on the schedule tab, ORAL MED: the name typed, {@code form} for the other choices, one row
     * per {hour, minute}, Save. Returns the add screen; {@link #saved} waits for it to close.
     */
    protected AddMedicationActivity addOral(MedicationActivity med, String name, Consumer<View> form, int[]... times) throws Exception {
        tap(med.findViewById(R.id.ll_med_bottom_rv));
        Intent request = shadowOf(med).getNextStartedActivityForResult().intent;
        AddMedicationActivity add = (AddMedicationActivity) start(request, AddMedicationActivity.class);
        Fragment oral = add.getSupportFragmentManager().getFragments().get(0);
        View view = oral.getView();
        ((TextView) view.findViewById(R.id.ed)).setText(name);
        form.accept(view);
        select((Spinner) view.findViewById(R.id.spinner_ill_will_take_this_medicine), times.length);
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.one_day_take_medicine_layout);
        for (int i = 0; i < times.length; i++) {
            tap(rows.getChildAt(i));
            pickTime(oral.getChildFragmentManager(), times[i][0], times[i][1]);
        }
        view.findViewById(R.id.aad_medicine_btn).performClick();
        addRequest = request;
        return add;
    }

    /** Adds a daily oral medicine and returns to the medication screen. */
    protected void addDaily(MedicationActivity med, String name, int[]... times) throws Exception {
        saved(med, addOral(med, name, form -> { }, times));
    }

    private Intent addRequest;

    /** Waits for the add screen to save and close, and hands its result back to the medication screen. */
    protected void saved(MedicationActivity med, AddMedicationActivity add) throws Exception {
        waitFor("saved (last toast: " + ShadowToast.getTextOfLatestToast() + ")", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(med).receiveResult(addRequest, Activity.RESULT_OK, null);
    }

    /** Types into the name field, waits for the drug search's suggestions and picks the first. */
    protected static void pickDrug(DelayAutoCompleteTextView name, String typed) {
        name.requestFocus();
        name.setText(typed);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try {
            waitFor("drug suggestions", () -> name.getAdapter().getCount() > 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (!name.isPopupShowing()) {
            // Robolectric leaves the window's visibility GONE, so the view doesn't open its own list
            name.showDropDown();
        }
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(name, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Waits for the screen to start a SyncData upload of that kind (syncType) and runs it. */
    protected void runSync(int syncType) throws Exception {
        Intent[] sync = new Intent[1];
        waitFor("upload " + syncType, () -> {
            sync[0] = nextService("SyncData");
            return sync[0] != null && sync[0].getIntExtra("syncType", -1) == syncType;
        });
        runService(sync[0]);
    }

    /** Sets the time in the dose time picker that is open in that fragment manager, and taps Done. */
    protected static void pickTime(FragmentManager fm, int hour, int minute) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) fm.findFragmentByTag("time_dialog")).getDialog().findViewById(R.id.sm_time_picker).getRootView();
        TimePicker tp = (TimePicker) dialog.findViewById(R.id.sm_time_picker);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        tap(dialog.findViewById(R.id.txt_med_pop_Done));
    }

    /** The medicine reminders set, as "time_idx@trigger time", by time_idx. */
    protected List<String> medAlarms() {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (ScheduleManager.ALARM_ACTION.equals(i.getAction())) {
                out.add(i.getIntExtra("time_idx", -1) + "@" + new Date(a.getTriggerAtMs()));
            }
        }
        Collections.sort(out);
        return out;
    }

    /** Waits (a little) for the screen's background save to set exactly these medicine reminders. */
    protected void assertMedAlarms(List<String> expected) throws Exception {
        try {
            waitFor("alarms " + expected, () -> expected.equals(medAlarms()));
        } catch (AssertionError e) {
            assertEquals(expected, medAlarms());
        }
    }

    /** "time_idx@" the next time of day at hour:minute, today if still ahead, else tomorrow. */
    protected static String next(int idx, int hour, int minute) {
        long today = day(0) + (hour * 60 + minute) * 60000L;
        return idx + "@" + new Date(today < System.currentTimeMillis() ? day(1) + (hour * 60 + minute) * 60000L : today);
    }

    /** Midnight of today plus that many days. */
    protected static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateTimeUtils.getTodayMidNightMillis());
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    /** The rows of the day's medicine list as shown: "name, time, state". */
    protected static List<String> todayRows(Activity med) throws Exception {
        ListView list = (ListView) med.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.todays_med_name) + ", " + text(row, R.id.todays_med_time) + ", " + text(row, R.id.todays_med_state));
        }
        return rows;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks a spinner entry; its listener hears of it at the next layout. */
    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    protected static Activity start(Intent intent, Class<? extends Activity> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }
}
