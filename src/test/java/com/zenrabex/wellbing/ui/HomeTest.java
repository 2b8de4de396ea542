/*
 * Checks the first page of HomeActivity, found by the pager's fragment tag, after a sign-up or a
 * login. One test logs readings through the app's BG screen, then edits and deletes rows from the
 * list. The other seeds the server over HTTP, logs in so the entries are restored, and steps back
 * one day. Both poll the page's views with waitFor, because the rows and totals change only after
 * the screen rereads the day.
 */
package com.zenrabex.wellbing.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The home page of HomeActivity. */
public class HomeTest extends LoggedInTestCase {

    @Test
    public void homeListsTheDaysReadingsAndTipAndEditsOrDeletesOne() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        // Page 0 is the home page. The same view is read throughout the test as the screen
        // refreshes it.
        View page = page(home, 0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_tip_card).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_no_bg).getVisibility());

        logBg(home, "110");
        logBg(home, "145");
        LinearLayout rows = page.findViewById(R.id.home_bg_list);
        // Rows appear in logging order, so 110 is child 0 and 145 is child 1.
        waitFor("two readings listed", () -> rows.getChildCount() == 2);
        assertEquals("110 mg/dl", text(rows.getChildAt(0), R.id.log_value_tv));
        assertEquals("Pre-Meal-Breakfast", text(rows.getChildAt(0), R.id.bg_type_tv));
        assertEquals(View.GONE, page.findViewById(R.id.home_no_bg).getVisibility());

        // Editing the second row opens EditBGEntryActivity, prefilled with that row's value, 145.
        rows.getChildAt(1).findViewById(R.id.edit_bg).performClick();
        EditBGEntryActivity editor = next(home, EditBGEntryActivity.class).get();
        assertEquals("145", ((EditText) editor.findViewById(R.id.edt_text_bg_value)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.delete_bg).performClick();
        MedBoxDialog confirm = (MedBoxDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's own click handler with its Done view, confirming the delete.
        confirm.onClick(confirm.findViewById(R.id.txt_med_pop_Done));
        // Deleting row 0 (110) leaves only the 145 reading.
        waitFor("one reading left", () -> rows.getChildCount() == 1);
        assertEquals("145 mg/dl", text(rows.getChildAt(0), R.id.log_value_tv));
    }

    @Test
    public void homeTotalsTheDaysCarbsAndActivityAndMovesBetweenDays() throws Exception {
        String[] account = registerOnServer();
        // Carbs of 40 and 60 total 100 grams in 2 meals. The only BG reading is dated yesterday,
        // so today shows the no-BG view.
        putOnServer(account, "carbohydrate", AnalysisTest.carbs(AnalysisTest.now() - 60000, "Breakfast", 40));
        putOnServer(account, "carbohydrate", AnalysisTest.carbs(AnalysisTest.now(), "Lunch", 60));
        putOnServer(account, "activity", AnalysisTest.activity(AnalysisTest.now(), "Light", 30));
        putOnServer(account, "bloodglucose", StreamTest.bg(AnalysisTest.yesterday(), 95));
        HomeActivity home = logInAndOpenHome();
        View page = page(home, 0).getView();
        waitFor("today's totals", () -> "100 grams in 2 meals".equals(text(page, R.id.home_carbs_tv)));
        assertEquals("30 mins in 1 activity", text(page, R.id.home_activity_tv));
        assertEquals("Today", text(page, R.id.home_date_tv));
        // On today there is no later day to go to, so the next-day button is invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.home_next_day).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_no_bg).getVisibility());

        // Going back one day shows yesterday's 95 reading and the no-carbs and no-activity
        // messages.
        page.findViewById(R.id.home_prev_day).performClick();
        LinearLayout rows = page.findViewById(R.id.home_bg_list);
        waitFor("yesterday's reading", () -> rows.getChildCount() == 1);
        assertEquals("95 mg/dl", text(rows.getChildAt(0), R.id.log_value_tv));
        assertEquals(Constants.NO_CARBS_LOGGED_MSG, text(page, R.id.home_carbs_tv));
        assertEquals(Constants.NO_ACTIVITIES_LOGGED_MSG, text(page, R.id.home_activity_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_next_day).getVisibility());
    }

    /**
     * Reads a TextView's text under a row or page. Both tests use it to compare rendered strings.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
