/*
 * Checks the analysis pages of the home screen, one tab each for blood glucose, activity, carbs
 * and health parameters. Entries are logged from the home screen, or put on the server before
 * logging in. The tests then read back each chart's plotted points and the figure text views. The
 * JSON builder helpers make the server records. The reflection helper reads a chart's first data
 * set. openTab switches tabs and waits for the tab's fragment view to exist. Expected figures are
 * daily sums or averages and per-category totals of the entries.
 */
package com.zenrabex.wellbing.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.zenrabex.wellbing.R;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The analysis page of HomeActivity, a tab per kind of entry. */
public class AnalysisTest extends LoggedInTestCase {

    @Test
    public void bgAnalysisShowsTheWeeksDailyAveragesAndFigures() throws Exception {
        // One reading yesterday (90) and two today (100, 140). Daily averages give two points, 90
        // and 120. The overall average is (90+100+140)/3 = 110, with 140 the highest and 90 the
        // lowest.
        HomeActivity home = signUpAndOpenHome();
        page(home, 0).getView().findViewById(R.id.home_prev_day).performClick();
        logBg(home, "90");
        page(home, 0).getView().findViewById(R.id.home_next_day).performClick();
        logBg(home, "100");
        logBg(home, "140");

        View bg = openTab(home, 0);
        waitFor("a point per day", () -> Arrays.asList(90f, 120f).equals(points(bg.findViewById(R.id.chart1))));
        assertEquals("110", text(bg, R.id.avg_first_line));
        assertEquals("140", text(bg, R.id.first_line));
        assertEquals("90", text(bg, R.id.sec_col_first_line));
        assertEquals("3 TOTAL READINGS", text(bg, R.id.readings));
    }

    @Test
    public void bgAnalysisCountsHighAndLowReadingsAndKeepsOnlyTheChosenType() throws Exception {
        // Four readings (yesterday 100; today 60, 200 and 160) plus five HbA1c values a day apart,
        // the last one yesterday.
        String[] account = registerOnServer();
        putOnServer(account, "bloodglucose", reading(yesterday(), "Pre-Meal", 100));
        putOnServer(account, "bloodglucose", reading(now() - 120000, "Pre-Meal", 60));
        putOnServer(account, "bloodglucose", reading(now() - 60000, "Post-Meal", 200));
        putOnServer(account, "bloodglucose", reading(now(), "Post-Meal", 160));
        float[] hba1c = {7.1f, 7.0f, 6.8f, 6.5f, 6.2f};
        for (int i = 0; i < hba1c.length; i++) {
            putOnServer(account, "hba1c", new JSONObject().put("id", yesterday() - (4 - i) * 86400000L)
                    .put("hba1cValueInPrct", String.valueOf(hba1c[i])).put("unit", "%"));
        }
        HomeActivity home = logInAndOpenHome();
        View tab = openTab(home, 0);
        waitFor("all readings", () -> "4 TOTAL READINGS".equals(text(tab, R.id.readings)));
        // One reading is counted in each of the third and fourth columns out of the four: 60 and
        // 200 are the outliers, while 160 is counted in neither.
        assertEquals(Arrays.asList("1", "1"), texts(tab, R.id.third_col_first_line, R.id.fourth_col_first_line));
        Spinner type = tab.findViewById(R.id.spinner_bg_title);

        // Item 2 keeps only the Post-Meal readings, today's 200 and 160. That gives one daily
        // point of 180, with 200 as the highest and 160 as the lowest.
        type.setSelection(2);
        waitFor("post-meal only", () -> "2 TOTAL READINGS".equals(text(tab, R.id.readings)));
        assertEquals(Arrays.asList(180f), points(tab.findViewById(R.id.chart1)));
        assertEquals(Arrays.asList("180", "200", "160"), texts(tab, R.id.avg_first_line, R.id.first_line, R.id.sec_col_first_line));

        // Item 3 switches to the HbA1c scatter, which holds only the latest four of the five
        // values and hides the figures.
        type.setSelection(3);
        waitFor("HbA1c points", () -> points(tab.findViewById(R.id.hba1c_scatter)) != null);
        assertEquals(Arrays.asList(7.0f, 6.8f, 6.5f, 6.2f), points(tab.findViewById(R.id.hba1c_scatter)));
        assertEquals(View.GONE, tab.findViewById(R.id.value_container).getVisibility());

        // In mmol/L too, 160 mg/dL (8.9 mmol/L) is not high.
        LoggedInCase.toggleBgUnitInSettings(home);
        View mmol = openTab(home, 0);
        ((Spinner) mmol.findViewById(R.id.spinner_bg_title)).setSelection(0);
        // The four readings average 130 mg/dL, which is shown as 7.2 in mmol/L; the high and low
        // counts must not change with the unit.
        waitFor("all readings in mmol/L", () -> "7.2".equals(text(mmol, R.id.avg_first_line)));
        assertEquals(Arrays.asList("1", "1"), texts(mmol, R.id.third_col_first_line, R.id.fourth_col_first_line));
    }

    @Test
    public void activityAnalysisSumsMinutesPerDayAndPerIntensity() throws Exception {
        String[] account = registerOnServer();
        // Yesterday 20 Light plus 15 High gives 35; today 30 Medium. Per intensity that is 20, 30
        // and 15, for a total of 65 minutes.
        putOnServer(account, "activity", activity(yesterday(), "Light", 20));
        putOnServer(account, "activity", activity(yesterday() + 60000, "High", 15));
        putOnServer(account, "activity", activity(now(), "Medium", 30));
        View tab = openTab(logInAndOpenHome(), 1);
        waitFor("a point per day", () -> Arrays.asList(35f, 30f).equals(points(tab.findViewById(R.id.chart1))));
        assertEquals(Arrays.asList("20", "30", "15", "65", "3 ACTIVITIES LOGGED"), texts(tab,
                R.id.first_line, R.id.sec_col_first_line, R.id.third_col_first_line, R.id.avg_first_line, R.id.readings));
    }

    @Test
    public void carbsAnalysisSumsEachDayAndAveragesEachMeal() throws Exception {
        String[] account = registerOnServer();
        // Yesterday 40 plus 60 gives 100, and today gives 50. Breakfast averages (40+50)/2 = 45
        // and lunch 60, while the meals with no entries show 0.
        putOnServer(account, "carbohydrate", carbs(yesterday(), "Breakfast", 40));
        putOnServer(account, "carbohydrate", carbs(yesterday() + 60000, "Lunch", 60));
        putOnServer(account, "carbohydrate", carbs(now(), "Breakfast", 50));
        View tab = openTab(logInAndOpenHome(), 2);
        waitFor("a point per day", () -> Arrays.asList(100f, 50f).equals(points(tab.findViewById(R.id.chart1))));
        assertEquals(Arrays.asList("45", "0", "60", "0", "3 MEALS LOGGED"), texts(tab,
                R.id.first_line, R.id.sec_col_first_line, R.id.third_col_first_line, R.id.fourth_col_first_line, R.id.readings));
    }

    @Test
    public void healthParameterAnalysisAveragesBloodPressure() throws Exception {
        String[] account = registerOnServer();
        // Yesterday's systolic values average (120+130)/2 = 125 and today's is 140. Over all three
        // readings, systolic averages 130 and diastolic (80+90+85)/3 = 85.
        putOnServer(account, "bp", bp(yesterday(), 120, 80));
        putOnServer(account, "bp", bp(yesterday() + 60000, 130, 90));
        putOnServer(account, "bp", bp(now(), 140, 85));
        View tab = openTab(logInAndOpenHome(), 3);
        waitFor("a point per day", () -> Arrays.asList(125f, 140f).equals(points(tab.findViewById(R.id.chart1))));
        assertEquals(Arrays.asList("130", "85", "3 TOTAL READINGS"), texts(tab,
                R.id.first_line, R.id.sec_col_first_line, R.id.readings));
    }

    @Test
    public void healthParameterAnalysisShowsTheLastFourWeightsAsPoints() throws Exception {
        String[] account = registerOnServer();
        // Five weights from 80 down to 76 kg, one a day, ending yesterday; the scatter keeps only
        // the latest four.
        for (int i = 0; i < 5; i++) {
            putOnServer(account, "weight", new JSONObject().put("id", yesterday() - (4 - i) * 86400000L)
                    .put("valueInKg", String.valueOf(80 - i)).put("valueInLbs", "0").put("unit", "Kgs"));
        }
        View tab = openTab(logInAndOpenHome(), 3);
        ((Spinner) tab.findViewById(R.id.spinner_bg_title)).setSelection(5);
        waitFor("weight points", () -> points(tab.findViewById(R.id.hba1c_scatter)) != null);
        assertEquals(Arrays.asList(79f, 78f, 77f, 76f), points(tab.findViewById(R.id.hba1c_scatter)));
    }

    @Test
    public void aRangeWithoutEntriesHidesTheFiguresAndLeavesTheChartEmpty() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        // With no entries at all, each of the four tabs hides its figures and leaves its main
        // chart without data.
        for (int i = 0; i < 4; i++) {
            View tab = openTab(home, i);
            waitFor("figures hidden", () -> tab.findViewById(R.id.value_container).getVisibility() == View.GONE);
            assertEquals(null, points(tab.findViewById(R.id.chart1)));
        }
    }

    /**
     * One minute before the current time, so readings built from it, or a little earlier, are in
     * the past but still fall on today.
     */
    static long now() {
        return System.currentTimeMillis() - 60000;
    }

    /**
     * Yesterday at 09:00, keeping the current minutes and seconds, so several such entries a
     * minute apart all stay on yesterday.
     */
    static long yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        return c.getTimeInMillis();
    }

    static JSONObject reading(long time, String type, int mgdl) throws Exception {
        // A blood-glucose record from the other test's builder, with its reading type set as
        // firstId.
        return StreamTest.bg(time, mgdl).put("firstId", type);
    }

    static JSONObject activity(long time, String intensity, int minutes) throws Exception {
        return new JSONObject().put("id", time).put("logTime", time).put("activity_type", "Walking")
                .put("intensity", intensity).put("duration", String.valueOf(minutes));
    }

    static JSONObject carbs(long time, String meal, int grams) throws Exception {
        return new JSONObject().put("id", time).put("logTime", time).put("carbMealType", meal)
                .put("carbsReading", String.valueOf(grams)).put("unit", "grams");
    }

    static JSONObject bp(long time, int systolic, int diastolic) throws Exception {
        return new JSONObject().put("id", time).put("logTime", time).put("systolic", String.valueOf(systolic))
                .put("diastolic", String.valueOf(diastolic)).put("unit", "mmHg");
    }

    static List<String> texts(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }

    /**
     * Opens the analysis section, moves the pager to the tab index and returns that page's root
     * view once it exists.
     */
    View openTab(HomeActivity home, int tab) throws Exception {
        home.findViewById(R.id.home_tab_analysis).performClick();
        ViewPager tabs = home.findViewById(R.id.pager_analysis);
        tabs.setCurrentItem(tab);
        // A one-element array lets the wait lambda keep the fragment it found.
        Fragment[] f = new Fragment[1];
        // The tag follows the pager adapter's naming: "android:switcher:" plus the pager id and
        // the position, so it finds the page at that index.
        waitFor("analysis tab", () -> (f[0] = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_analysis + ":" + tab)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /** The values of the chart's first data set, as the chart stand-in keeps them; null without data. */
    static List<Float> points(View chart) throws Exception {
        // The chart's data is read straight from its private mData field by reflection.
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        ChartData<?> chartData = (ChartData<?>) data.get(chart);
        if (chartData == null) {
            return null;
        }
        List<Float> values = new ArrayList<>();
        // Only the first data set is read, each entry's y value in order, so a chart with more
        // sets reports the first one alone.
        for (Entry e : chartData.getDataSets().get(0).getYVals()) {
            values.add(e.getVal());
        }
        return values;
    }

    static String text(View root, int id) {
        // Assumes the view with this id is a TextView; any other view type throws a cast error.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
