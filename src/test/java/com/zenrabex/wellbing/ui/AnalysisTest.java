package com.zenrabex.wellbing.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.zenrabex.wellbing.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J25-J28: the analysis page of HomeActivity, a tab per kind of entry. */
public class AnalysisTest extends LoggedInTestCase {

    @Test
    public void bgAnalysisShowsTheWeeksDailyAveragesAndFigures() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        page(home, 0).getView().findViewById(R.id.home_prev_day).performClick();
        logBg(home, "90");
        page(home, 0).getView().findViewById(R.id.home_next_day).performClick();
        logBg(home, "100");
        logBg(home, "140");

        View bg = openTab(home, 0);
        waitFor("chart data", () -> points(bg.findViewById(R.id.chart1)) != null);
        assertEquals(Arrays.asList(90f, 120f), points(bg.findViewById(R.id.chart1)));
        assertEquals("110", text(bg, R.id.avg_first_line));
        assertEquals("140", text(bg, R.id.first_line));
        assertEquals("90", text(bg, R.id.sec_col_first_line));
        assertEquals("3 TOTAL READINGS", text(bg, R.id.readings));
    }

    View openTab(HomeActivity home, int tab) throws Exception {
        home.findViewById(R.id.home_tab_analysis).performClick();
        ViewPager tabs = home.findViewById(R.id.pager_analysis);
        tabs.setCurrentItem(tab);
        Fragment[] f = new Fragment[1];
        waitFor("analysis tab", () -> (f[0] = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_analysis + ":" + tab)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /** The values of the chart's first data set, as the chart stand-in keeps them; null without data. */
    static List<Float> points(View chart) throws Exception {
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        ChartData<?> chartData = (ChartData<?>) data.get(chart);
        if (chartData == null) {
            return null;
        }
        List<Float> values = new ArrayList<>();
        for (Entry e : chartData.getDataSets().get(0).getYVals()) {
            values.add(e.getVal());
        }
        return values;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
