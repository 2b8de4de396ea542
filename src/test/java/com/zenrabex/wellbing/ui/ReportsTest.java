/*
 * Drives the reports screen reached through the home drawer and checks the request it sends to the
 * server. By default it sends a report of the last three months to the signed-up email. Choosing
 * the export option with another address and a picked start date sends a data-report request
 * instead. openReports gives both tests the same way in, and day formats dates the way the
 * requests carry them.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.widgets.picker.StartMedicineDatePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reports, from the home screen's drawer. */
public class ReportsTest extends LoggedInTestCase {

    @Test
    public void sendsTheReportOfTheLastThreeMonthsToTheUsersEmail() throws Exception {
        ReportsMainActivity reports = openReports();
        // The email field is filled from the account after the screen opens, so sending before it
        // shows EMAIL would post whatever the field held at that moment.
        waitFor("email filled in", () -> EMAIL.equals(text(reports, R.id.ed_email)));
        reports.onComplete((RippleView) reports.findViewById(R.id.sendReportBtn));
        waitFor("report sent", () -> StandInServer.recorded("report").length == 1);

        JSONObject report = new JSONObject(StandInServer.recorded("report")[0]);
        assertEquals(EMAIL, report.getString("email"));
        // The request carries whole days in dd/MM/yyyy, so the expected start is simply today
        // moved back three calendar months and formatted by day.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -3);
        assertEquals(day(from.getTime()), report.getString("from"));
        assertEquals(day(new Date()), report.getString("to"));
        waitFor("toast", () -> ("Report sent to " + EMAIL + " Please check.").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exportsTheDataOfAChosenRangeToAnotherEmail() throws Exception {
        ReportsMainActivity reports = openReports();
        ((RadioGroup) reports.findViewById(R.id.radio_select_report_option)).check(R.id.rb_export_data);
        ((EditText) reports.findViewById(R.id.ed_email)).setText("doctor@example.com");
        // Tapping the first date field opens the start-date picker fragment, and idling the main
        // looper lets its fragment transaction commit so that findFragmentByTag can find it.
        reports.onComplete((RippleView) reports.findViewById(R.id.date1));
        shadowOf(Looper.getMainLooper()).idle();
        StartMedicineDatePicker picker = (StartMedicineDatePicker) reports.getSupportFragmentManager().findFragmentByTag("sm_dialog");
        ((DatePicker) picker.getView().findViewById(R.id.sm_date_picker)).updateDate(2026, 0, 5);
        picker.onComplete((RippleView) picker.getView().findViewById(R.id.txt_med_pop_Done));
        reports.onComplete((RippleView) reports.findViewById(R.id.sendReportBtn));
        waitFor("export sent", () -> StandInServer.recorded("datareport").length == 1);

        JSONObject export = new JSONObject(StandInServer.recorded("datareport")[0]);
        assertEquals("doctor@example.com", export.getString("email"));
        assertEquals("05/01/2026", export.getString("from"));
        // Choosing export replaces the three-month report; no report request is sent alongside the
        // data export.
        assertEquals(0, StandInServer.recorded("report").length);
    }

    private ReportsMainActivity openReports() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView drawer = home.findViewById(R.id.home_drawer_list);
        shadowOf(drawer).populateItems();
        // getChildAt counts only the rows currently on screen, so adapter position 3, the reports
        // entry, is shifted by the first visible position.
        tap(drawer.getChildAt(3 - drawer.getFirstVisiblePosition()));
        return next(home, ReportsMainActivity.class).get();
    }

    /**
     * Matches the dd/MM/yyyy form of the from and to fields in the report requests.
     */
    static String day(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
