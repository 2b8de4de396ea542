/*
 * Checks the home screen's stream, a pager with one tab per month, each listing entry cards,
 * against entries placed on the server before login. Recent entries show from what login stored,
 * while older months are read from the server page by page. openMonth selects a tab and calls
 * loadToEnd, which keeps rendering the list's last row, as scrolling would, until the month is
 * complete; cardValues then reads each card's value text. Cards also open their editors and queue
 * deletes by server id, one preference set per kind of entry.
 */
package com.zenrabex.wellbing.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.fragments.StreamUnitFragment;

import android.content.Intent;
import android.widget.EditText;

import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The stream page of HomeActivity, a tab per month. */
public class StreamTest extends LoggedInTestCase {

    @Test
    public void streamShowsLocalDaysAndAsksTheServerForDaysBeforeTheLoginWindow() throws Exception {
        String[] account = registerOnServer();
        // One minute ago always lands in the current month's tab, index 0.
        putOnServer(account, "bloodglucose", bg(System.currentTimeMillis() - 60000, 120));
        Calendar old = Calendar.getInstance();
        // 45 days back is outside the login window, so these entries only reach the list through a
        // server request; that may be one or two month tabs back, which monthsBack works out.
        old.add(Calendar.DATE, -45);
        old.set(Calendar.HOUR_OF_DAY, 9);
        putOnServer(account, "bloodglucose", bg(old.getTimeInMillis(), 95));
        putOnServer(account, "bloodglucose", bg(old.getTimeInMillis() + 3600000, 160));
        HomeActivity home = logInAndOpenHome();

        assertEquals(Arrays.asList("120 mg/dL"), cardValues(openMonth(home, 0)));
        // Cards run newest first: the reading of 160, an hour later, comes before the reading of
        // 95.
        assertEquals(Arrays.asList("160 mg/dL", "95 mg/dL"), cardValues(openMonth(home, monthsBack(old))));
    }

    @Test
    public void aFullServerPageIsFollowedByTheNextAndAShortPageEndsTheMonth() throws Exception {
        String[] account = registerOnServer();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 9);
        List<String> expected = new ArrayList<>();
        // Sixteen entries three months back, on days 16 down to 1, are added newest first to match
        // the list's order. The list must show all sixteen, so every full server page has to be
        // followed by the next until a short page ends the month.
        for (int d = 16; d >= 1; d--) {
            day.set(Calendar.DAY_OF_MONTH, d);
            putOnServer(account, "bloodglucose", bg(day.getTimeInMillis(), 100 + d));
            expected.add((100 + d) + " mg/dL");
        }
        HomeActivity home = logInAndOpenHome();
        assertEquals(expected, cardValues(openMonth(home, 3)));
    }

    @Test
    public void aStreamCardOpensItsEditorAndDeletesItsEntryOnTheServer() throws Exception {
        String[] account = registerOnServer();
        putOnServer(account, "bloodglucose", bg(System.currentTimeMillis() - 60000, 120));
        HomeActivity home = logInAndOpenHome();
        ListView list = openMonth(home, 0);

        // The single entry's card sits at position 1; position 0 is a row without a value field,
        // which cardValues skips.
        list.getAdapter().getView(1, null, list).findViewById(R.id.edit_icon).performClick();
        EditBGEntryActivity editor = next(home, EditBGEntryActivity.class).get();
        assertEquals("120", ((EditText) editor.findViewById(R.id.edt_text_bg_value)).getText().toString());

        // The month is read again after the delete and the list gets a new adapter, so the old one
        // is kept to detect that change.
        ListAdapter before = list.getAdapter();
        before.getView(1, null, list).findViewById(R.id.delete_icon).performClick();
        MedBoxDialog confirm = (MedBoxDialog) ShadowDialog.getLatestDialog();
        confirm.onClick(confirm.findViewById(R.id.txt_med_pop_Done));
        waitFor("month read again", () -> list.getAdapter() != before);
        loadToEnd(list);
        assertEquals(Collections.emptyList(), cardValues(list));
        String serverId = new JSONObject(StandInServer.stored(EMAIL, "bloodglucose")[0]).getString("server_id");
        // The delete queues the entry's server id in the bg_id preference set; the id is read from
        // the server's stored record.
        assertEquals(Collections.singleton(serverId), AppPreference.getStringSet("bg_id", null, app));
        long day = com.zenrabex.wellbing.utils.DateTimeUtils.getTodayMidNightMillis();
        com.j256.ormlite.dao.Dao<BloodGlucoseDao, Long> rows = com.j256.ormlite.android.apptools.OpenHelperManager
                .getHelper(app, com.zenrabex.wellbing.database.db.DatabaseHelper.class).getDao(BloodGlucoseDao.class);
        // The day's glucose row is keyed by today's midnight in milliseconds.
        assertEquals("the day's row is sent again", false, rows.queryForId(day).isSync());

        // A recurring sync run sends the queued delete, after which the server holds no glucose
        // entries for the account.
        runService(new Intent(app, RecurringSynch.class).putExtra("uuid", "").putExtra("location", "0,0"));
        assertEquals(0, StandInServer.stored(EMAIL, "bloodglucose").length);
    }

    @Test
    public void carbsAndActivityCardsOpenTheirOwnScreensAndQueueTheirOwnDeletes() throws Exception {
        String[] account = registerOnServer();
        putOnServer(account, "carbohydrate", AnalysisTest.carbs(System.currentTimeMillis() - 120000, "Lunch", 60));
        putOnServer(account, "activity", AnalysisTest.activity(System.currentTimeMillis() - 60000, "Light", 30));
        HomeActivity home = logInAndOpenHome();
        ListView list = openMonth(home, 0);
        // Newest first: the activity logged one minute ago comes before the carbs logged two
        // minutes ago.
        assertEquals(Arrays.asList("30 mins", "60 grams"), cardValues(list));

        list.getAdapter().getView(1, null, list).findViewById(R.id.edit_icon).performClick();
        assertEquals("Edit Activity Entry", next(home, PhysicalActivity.class).get().getSupportActionBar().getTitle());
        list.getAdapter().getView(2, null, list).findViewById(R.id.edit_icon).performClick();
        assertEquals("Edit Carbohydrate Entry", next(home, CarbohydrateActivity.class).get().getSupportActionBar().getTitle());

        // Position 2 is still the carbs card, so its delete fills only carbo_id, and act_id stays
        // unset.
        list.getAdapter().getView(2, null, list).findViewById(R.id.delete_icon).performClick();
        MedBoxDialog confirm = (MedBoxDialog) ShadowDialog.getLatestDialog();
        confirm.onClick(confirm.findViewById(R.id.txt_med_pop_Done));
        String serverId = new JSONObject(StandInServer.stored(EMAIL, "carbohydrate")[0]).getString("server_id");
        waitFor("carbs delete queued", () -> Collections.singleton(serverId).equals(AppPreference.getStringSet("carbo_id", null, app)));
        assertEquals(null, AppPreference.getStringSet("act_id", null, app));
    }

    static JSONObject bg(long time, int mgdl) throws Exception {
        // The server record gives the reading in both units, with mmol/L taken as mg/dL divided by
        // 18, so 120 becomes about 6.67.
        return new JSONObject().put("id", time).put("logTime", time).put("lastUpdateTime", time)
                .put("bgReading", String.valueOf(mgdl)).put("unit", "mg/dl").put("bgReadingMgdl", mgdl)
                .put("bgReadingMmol", mgdl / 18f).put("firstId", "Pre-Meal").put("secondId", "Breakfast");
    }

    static int monthsBack(Calendar c) {
        Calendar now = Calendar.getInstance();
        // Months are counted as year × 12 + month, so the difference crosses year ends: from month
        // 10 of one year to month 0 of the next is 12 + 0 − 10 = 2.
        return (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) - (c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH));
    }

    /** Shows the stream page and the month tab, and lets the list load to its end as a user scrolling down would. */
    ListView openMonth(HomeActivity home, int tab) throws Exception {
        home.findViewById(R.id.home_tab_stream).performClick();
        ViewPager months = home.findViewById(R.id.stream_pager);
        waitFor("month tabs", () -> months.getAdapter() != null);
        months.setCurrentItem(tab);
        waitFor("month page", () -> month(home, tab) != null && month(home, tab).getView() != null);
        ListView list = month(home, tab).getView().findViewById(R.id.stream_list_view);
        loadToEnd(list);
        return list;
    }

    static void loadToEnd(ListView list) throws Exception {
        waitFor("month loaded", () -> {
            ListAdapter a = list.getAdapter();
            int n = a == null ? 0 : a.getCount();
            // While the last row has IGNORE_ITEM_VIEW_TYPE the month is not complete. Rendering
            // that row with getView, as scrolling would, lets the list go on loading, and the wait
            // repeats.
            if (n == 0 || a.getItemViewType(n - 1) != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                // With no adapter yet the wait goes on, but a set adapter that is empty counts as
                // fully loaded.
                return a != null;
            }
            a.getView(n - 1, null, list);
            return false;
        });
    }

    static StreamUnitFragment month(HomeActivity home, int tab) {
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>. The result is null until the pager has created
        // that tab.
        return (StreamUnitFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.stream_pager + ":" + tab);
    }

    static List<String> cardValues(ListView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView value = row.findViewById(R.id.cardIntakeValueTV);
            // Rows without a value field are not entry cards and are left out of the result.
            if (value != null) {
                values.add(value.getText().toString());
            }
        }
        return values;
    }
}
