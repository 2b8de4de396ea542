/*
 * Shows logged physical activity for a chosen date range as a line chart, plus minute totals per
 * intensity. onCreateView splits recent days into week ranges and longer month ranges, fills a
 * hidden drop-down with the weeks and styles the chart. build (called on each resume) and the
 * click handlers start an ActivityAnalysisDataFetchController for the selected range. That task
 * reads activity rows through ORMLite, decrypts and parses each one, sums minutes per intensity
 * and per record, and groups activities in mActivityDateMap by day of year. Back on the UI thread
 * it copies its sums into the fragment's counters before buildChartUI fills the text views and
 * calls setData, which gives x labels only to days found in mActivityDateMap.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.model.DateRangeHolder;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.adapter.WeeksDropDownAdapter;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.MultilineXAxisRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as listener for the drop-down, the radio group, clicks and item clicks, and is handed to
 * WeeksDropDownAdapter; onClick expects views with id txt_title_week to carry their week index as
 * an Integer tag.
 */
public class ActivityAnalysisFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private LineChart mChart;
    private Typeface tf;
    private NotifyingScrollView mNotifyingScrollView;
    /**
     * Week ranges from getDatesInRange(30, 7), newest week at index 0; each holder's start is its
     * newest day and end its oldest, both in millis at the current time of day.
     */
    List<DateRangeHolder> mWeekRange;
    /**
     * Ranges of 30 days from getDatesInRange(90, 30), read by setData only when isWeekly is false,
     * indexed by the drop-down position.
     */
    private List<DateRangeHolder> mMonthsRange;
    /**
     * Activities grouped under the DAY_OF_YEAR of their record's id; the fetch task clears and
     * fills it on its background thread, and setData reads it to decide which days get an x label.
     */
    private HashMap<Integer, ArrayList<ActivityPhysical>> mActivityDateMap;
    /**
     * Chooses between the week and month label paths in setData.
     */
    private boolean isWeekly = true;
    /**
     * These four counters are set from each finished task in onPostExecute and read by
     * buildChartUI.
     */
    private int mHighIntensityActMints;
    private int mLowIntensityActMints;
    private int mMediumIntensityActMints;
    private int mTotalReading;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis_activity, container, false);
        mChart = (LineChart) rootView.findViewById(R.id.chart1);
        mNotifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.setgoals_bg_scroll_view);
        rootView.findViewById(R.id.week_view).setOnClickListener(this);
        // 30 days in groups of 7 gives four full weeks; the fifth range, opened on day 28, never
        // gets an end and is dropped by getDatesInRange.
        mWeekRange = getDatesInRange(30, 7);
        // 90 days in groups of 30 gives three 30-day ranges the same way.
        mMonthsRange = getDatesInRange(90, 30);
        AppTextView textView = (AppTextView) rootView.findViewById(R.id.txt_title);
        textView.setText(mWeekRange.get(0).endDate + " - " + mWeekRange.get(0).startDate);
        Spinner spinnerWeek = (Spinner) rootView.findViewById(R.id.spinner_week_drop);
        spinnerWeek.setAdapter(new WeeksDropDownAdapter(mWeekRange, getContext(), this));
        // The drop-down itself stays hidden; tapping week_view opens it through performClick in
        // onClick.
        spinnerWeek.setVisibility(View.GONE);
        RadioGroup chartActionGroup = (RadioGroup) rootView.findViewById(R.id.bg_analysii_action_group);
        RadioButton button = (RadioButton) chartActionGroup.findViewById(R.id.weekly);
        // Only the weekly button gets a click listener; its handler in onClick resets the
        // drop-down to week ranges and refetches.
        button.setOnClickListener(this);
        initChart(mChart);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom bar slides out of view as the content scrolls, by up to its own height;
        // buildChartUI later animates it back to translation 0.
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        View footerView = getActivity().findViewById(R.id.bottombar);
        QuickReturnScrollViewOnScrollChangedListener mScrollViewOnScrollChangedListener = new QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnViewType.FOOTER)
                .footer(footerView)
                .minFooterTranslation(footerHeight)
                .build();
        mNotifyingScrollView.setOnScrollChangedListener(mScrollViewOnScrollChangedListener);
        mNotifyingScrollView.setOverScrollEnabled(false);

    }

    @Override
    public void build() {
        // The newest week is the default, replaced by the drop-down's current position once the
        // view is showing.
        DateRangeHolder holder = mWeekRange.get(0);
        // No task starts unless the view exists, is shown and mFetchData is true.
        if (getView() != null && getView().isShown() && mFetchData) {
            // Loads the week the drop-down shows, the same one setData reads.
            holder = mWeekRange.get(((Spinner) getView().findViewById(R.id.spinner_week_drop)).getSelectedItemPosition());
            new ActivityAnalysisDataFetchController(holder.start, holder.end).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chart is reloaded each time the fragment resumes, subject to the checks in build.
        build();
    }


    private void initChart(BarLineChartBase<?> mChart) {
        // no description text
        mChart.setDescription("");
        // Touch and highlighting stay on so points can be tapped, while drag, scaling and pinch
        // zoom are off, keeping the whole range in view.
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // Doubles the size of the legend's line sample.
        l.setFormSize(l.getFormSize() * 2);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // tf first holds Roboto for the legend, then is reassigned to Gobold-Thin, which the axes
        // use here and setData later applies to value text.
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        l.setTypeface(tf);
        l.setTextColor(getResources().getColor(R.color.legend_label));
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gobold-Thin.ttf");
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setTextColor(getResources().getColor(android.R.color.black));
        xAxis.setTextSize(11f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A skip count of 0 draws every x label, so each day in the week view gets its own label.
        xAxis.setLabelsToSkip(0);
        xAxis.setSpaceBetweenLabels(4);
        xAxis.setEnabled(true);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(10f);
        leftAxis.setDrawLimitLinesBehindData(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // Forces exactly six evenly spaced labels on the left axis.
        leftAxis.setLabelCount(6, true);
        leftAxis.setEnabled(true);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Truncates toward zero, so 12.7 minutes is shown as 12.
                int val = (int) value;
                return String.valueOf(val);
            }
        });
        // Day labels are built as day, line break, month, and this renderer replaces the default
        // one for the X axis.
        mChart.setXAxisRenderer(new MultilineXAxisRenderer(mChart.getViewPortHandler(), xAxis, mChart.getTransformer(YAxis.AxisDependency.LEFT)));
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis carries labels; the right one is hidden.
        rightAxis.setEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setEnabled(true);

        // Animates both axes over 2000 ms once here; later data changes only call invalidate.
        mChart.animateXY(2000, 2000);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the week drop-down updates the title, with the adapter's item text for that
        // position; no fetch starts here, but build reads the selected position the next time it
        // runs.
        if (adapterView.getId() == R.id.spinner_week_drop) {
            WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) adapterView.getAdapter();
            String strText = (String) adapter.getItem(i);
            View root = getView();
            if (root != null) {
                AppTextView textView = (AppTextView) root.findViewById(R.id.txt_title);
                textView.setText(strText);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    @Override
    public void onClick(View view) {
        View root = getView();

        switch (view.getId()) {
            case R.id.week_view:
                // Opens the hidden drop-down's list by simulating a click on it.
                root.findViewById(R.id.spinner_week_drop).performClick();
                break;
            case R.id.txt_title_week:
                if (root != null) {
                    Spinner weekSpinner = (Spinner)root.findViewById(R.id.spinner_week_drop);
                    // The row's tag is its index in mWeekRange; the drop-down selection, the title
                    // and the fetch all follow that index.
                    Integer position =(Integer) view.getTag();
                    DateRangeHolder holder = mWeekRange.get(position);
                    weekSpinner.setSelection(position);
                    AppTextView textView = (AppTextView) root.findViewById(R.id.txt_title);
                    textView.setText(holder.endDate + " - " + holder.startDate);
                    new ActivityAnalysisDataFetchController(holder.start, holder.end).execute();
                }
                break;
            case R.id.weekly:
                ((RadioButton) view).setTextColor(getResources().getColor(android.R.color.white));
                Spinner spinnerWeek = (Spinner) root.findViewById(R.id.spinner_week_drop);
                WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) spinnerWeek.getAdapter();
                adapter.setData(mWeekRange);
                adapter.notifyDataSetChanged();
                spinnerWeek.setSelection(0);
                AppTextView textView = (AppTextView) root.findViewById(R.id.txt_title);
                textView.setText(mWeekRange.get(0).endDate + " - " + mWeekRange.get(0).startDate);
                isWeekly = true;
                new ActivityAnalysisDataFetchController(mWeekRange.get(0).start, mWeekRange.get(0).end).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute with the task's per-record minute list, and does
     * nothing if the fragment was detached or its view is gone by the time the task ends.
     */
    private void buildChartUI(Object listResults) {
        if(listResults !=null && isAdded()){
            View view = getView();
            if(view !=null){
                // Looks the chart up in the current view so the field refers to the chart actually
                // on screen.
                mChart =(LineChart) view.findViewById(R.id.chart1);
                mChart.setVisibility(View.VISIBLE);
                View bottomBar = getActivity().findViewById(R.id.bottombar);
                bottomBar.setVisibility(View.VISIBLE);
                // Brings the bottom bar back over 100 ms from wherever quick-return scrolling left
                // it.
                ObjectAnimator animFooter = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), 0);
                animFooter.setDuration(100);
                animFooter.start();
                ArrayList<Integer> minutesPerRecord = (ArrayList<Integer>) listResults;
                AppTextView reading1 = (AppTextView) view.findViewById(R.id.first_line);
                AppTextView reading2 = (AppTextView) view.findViewById(R.id.sec_col_first_line);
                AppTextView reading3 = (AppTextView) view.findViewById(R.id.third_col_first_line);
                AppTextView avg = (AppTextView) view.findViewById(R.id.avg_first_line);
                AppTextView readingText =(AppTextView)view.findViewById(R.id.readings);
                // An empty list means no record in range held any activity, so the chart is
                // cleared and the totals and count are hidden.
                if(minutesPerRecord.size()<=0){
                    mChart.clear();
                    View valueContainer = view.findViewById(R.id.value_container);
                    valueContainer.setVisibility(View.GONE);
                    readingText.setVisibility(View.GONE);
                }
                else{
                    readingText.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.bg_analysii_action_group).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.week_view).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.value_container).setVisibility(View.VISIBLE);
                    // mTotalReading counts activities, not records, and picks the noun: 1 gives "1
                    // ACTIVITY LOGGED", 3 gives "3 ACTIVITIES LOGGED"; it is at least 1 here
                    // because a record joins the list only when it holds an activity.
                    if(mTotalReading>1){
                        readingText.setText(mTotalReading +" ACTIVITIES LOGGED");
                    }
                    else
                    {
                        readingText.setText(mTotalReading +" ACTIVITY LOGGED");
                    }
                    reading1.setText(""+mLowIntensityActMints);
                    reading2.setText(""+mMediumIntensityActMints);
                    reading3.setText(""+mHighIntensityActMints);
                    // avg_first_line shows the sum of the three intensity totals, e.g. Light 20,
                    // Medium 10 and High 15 give 45; minutes of any other intensity are left out.
                    avg.setText(""+(mLowIntensityActMints+mMediumIntensityActMints+mHighIntensityActMints));
                    String chartTitle = "Total Daily Activity (mins)";
                    Log.d("BGGraph", "Set Data Chart");
                    setData(minutesPerRecord, chartTitle);
                    Log.d("BGGraph", "Chart Data Set");
                    // Redraws the chart with the data setData just set.
                    mChart.invalidate();
                }
            }
        }
    }
    /**
     * Builds the x labels and one point per record; both lists are indexed from 0, so label k sits
     * under point k whatever dates they stand for.
     */
    private void setData(ArrayList<Integer> minutesPerRecord, String title) {

        if(minutesPerRecord!=null &&minutesPerRecord.size()>0){
            ArrayList<String> xVals = new ArrayList<>();
            View parent = getView();
            // Only days present in mActivityDateMap get a label. Point z takes label z, so labels line
            // up with points when each labelled day has one record.
            if (isWeekly) {
                Spinner spinner = (Spinner) parent.findViewById(R.id.spinner_week_drop);
                int pos = spinner.getSelectedItemPosition();
                DateRangeHolder holder = mWeekRange.get(pos);
                // Lists each day of the selected week oldest first, with the day of year in start
                // and a day-and-month label in startDate.
                List<DateRangeHolder> dateList = getDatesInRange(holder.start, holder.end, 1);
                for (int i = 0; i < dateList.size(); i++) {
                    // start of these holders is a day of year, matching the mActivityDateMap keys.
                    if (mActivityDateMap.get((int) dateList.get(i).start) != null) {
                        xVals.add(dateList.get(i).startDate);
                    }
                }
            } else {
                // Month path: one empty label per day of the selected 30-day range, newest first,
                // so points have no date text under them.
                Spinner spinner = (Spinner) parent.findViewById(R.id.spinner_week_drop);
                int pos = spinner.getSelectedItemPosition();
                DateRangeHolder holder = mMonthsRange.get(pos);
                List<DateRangeHolder> dateList = getMonthsDatesGroup(holder.start, holder.end, 1);
                ArrayList<String> tickerValues = new ArrayList<>();
                for (int i = 0; i < dateList.size(); i++) {
                    xVals.add("");
                    tickerValues.add(dateList.get(i).startDate);
                }
            }

            ArrayList<Entry> yVals1 = new ArrayList<>();

            // Point z is the total minutes of the z-th record, in query order; e.g. records of 35
            // and 50 minutes give values 35 at index 0 and 50 at index 1.
            for (int z = 0; z < minutesPerRecord.size(); z++) {
                Integer integer = minutesPerRecord.get(z);
                yVals1.add(new Entry(integer, z));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, title);

            // Smooth cubic line with solid black dots, no fill, and no highlight cross lines when
            // a point is tapped.
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.2f);
            set1.setDrawFilled(false);
            set1.setDrawCircles(true);
            set1.setDrawCircleHole(false);
            set1.setCircleColor(getResources().getColor(android.R.color.black));
            set1.setLineWidth(2f);
            set1.setCircleSize(3f);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setColor(Color.BLUE);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);
            LineData data = new LineData(xVals, set1);
            data.setValueTypeface(tf);
            data.setValueTextSize(9f);
            // Point values are not drawn as text; the left axis gives the scale.
            data.setDrawValues(false);
            // set data
            mChart.setData(data);
            }

        }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same title update as onItemSelected, for item clicks on the week drop-down.
        if (adapterView.getId() == R.id.spinner_week_drop) {
            WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) adapterView.getAdapter();
            String strText = (String) adapter.getItem(position);
            View root = getView();
            if (root != null) {
                AppTextView textView = (AppTextView) root.findViewById(R.id.txt_title);
                textView.setText(strText);
            }
        }
    }

    // Splits the last 'start' days, going back from today, into ranges of 'grp' days
    List<DateRangeHolder> getDatesInRange(int start, int grp) {
        // The day-and-month form here is what the title shows as each range's ends.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        ArrayList<DateRangeHolder> weekdates = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int j = 0;
        // The first range starts today at the current time of day.
        DateRangeHolder holder = new DateRangeHolder();
        holder.start = c.getTimeInMillis();
        holder.startDate = format.format(c.getTime());
        weekdates.add(holder);
        // Each step moves the calendar one day back; on every grp-th step the open range ends at
        // the current day and a new one starts the day before. With grp 7, the first range runs
        // from today back to today minus 6, and the next starts at today minus 7.
        for (int i = 1; i <= start; i++) {
            j++;
            if (i % grp == 0) {
                j = 0;
                int index = weekdates.indexOf(holder);
                if (-1 != index) {
                    DateRangeHolder holder1 =
                            weekdates.get(index);
                    holder1.end = c.getTimeInMillis();
                    holder1.endDate = format.format(c.getTime());
                }
                c.add(Calendar.DAY_OF_MONTH, -1);
                holder = new DateRangeHolder();
                holder.start = c.getTimeInMillis();
                holder.startDate = format.format(c.getTime());
                weekdates.add(holder);

            } else {
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        // A range the loop left open has no end set, and this check drops it; with 30 and 7 that
        // is the one opened on day 28.
        for (int i = 0; i < weekdates.size(); i++) {
            DateRangeHolder dateHolder = weekdates.get(i);
            if (dateHolder.end <= 0) {
                weekdates.remove(dateHolder);
            }
        }

        return weekdates;
    }

    /**
     * Lists each day between two millis bounds with a two-line day and month label, putting the
     * day of year, not millis, in drh.start; start is the newer bound and end the older, as in the
     * week holders.
     */
    List<DateRangeHolder> getDatesInRange(long start, long end, int skipDays) {
        List<DateRangeHolder> stringList = new ArrayList<>();
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(start);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        int startDay = startCal.get(Calendar.DAY_OF_YEAR);
        int endDay = endCal.get(Calendar.DAY_OF_YEAR);
        String date1 = "";
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // startDay <= endDay occurs when both bounds fall on the same day or the range crosses
        // into a new year, e.g. end at day 362 and start at day 3; the usual case, with the older
        // day earlier in the same year, takes the else branch.
        if (startDay <= endDay) {
            // walk forward from the end day until the start day is reached, wrapping at the year's end
            while (endDay >= startDay || endDay <= startDay) {

                // format the current day
                endCal.set(Calendar.DAY_OF_YEAR, endDay);
                date1 = format.format(endCal.getTime());
                DateRangeHolder drh = new DateRangeHolder();
                drh.start = endDay;
                drh.startDate = date1;
                stringList.add(drh);
                // The while condition is always true, so this break is the loop's only exit.
                if (endDay == startDay) {
                    break;
                }
                // Example, with years of 365 days and skipDays 1: end day 362 and start day 3 give
                // 362, 363, 364, 365, then 1, 2, 3.
                if (endDay >= startCal.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                    // continue in the start date's year
                    endDay = 1;
                    endCal = startCal;
                } else {
                    endDay = endDay + skipDays;
                }
            }
        } else {
            // Walks forward from the older day to the newer one, e.g. days 94 to 100 give seven
            // entries; each day is formatted in the start date's year.
            while (endDay <= startDay) {
                // get the date and format it
                startCal.set(Calendar.DAY_OF_YEAR, endDay);
                date1 = format.format(startCal.getTime());
                DateRangeHolder drh = new DateRangeHolder();
                drh.start = endDay;
                drh.startDate = date1;
                stringList.add(drh);
                // increment the day
                endDay = endDay + skipDays;
            }
        }
        return stringList;
    }

    /**
     * Lists days walking backward from the newer bound to the older one, e.g. days 100 down to 71
     * give 30 entries; if the older day's number is larger, as across a new year, the list is
     * empty.
     */
    List<DateRangeHolder> getMonthsDatesGroup(long start, long end, int skipDays) {
        List<DateRangeHolder> stringList = new ArrayList<>();
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(start);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        int startDay = startCal.get(Calendar.DAY_OF_YEAR);
        int endDay = endCal.get(Calendar.DAY_OF_YEAR);
        String date1 = "";
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");

        while (startDay >= endDay) {
            // get the date and format it
            startCal.set(Calendar.DAY_OF_YEAR, startDay);
            date1 = format.format(startCal.getTime());
            DateRangeHolder drh = new DateRangeHolder();
            drh.start = startDay;
            drh.startDate = date1;
            stringList.add(drh);
            // step back by skipDays
            startDay = startDay - skipDays;
        }

        return stringList;
    }

    public void updateSettings(SettingUnit settingUnit) {

    }

    /**
     * Fetches and sums one date range off the UI thread; each fetch creates a new instance, since
     * an AsyncTask runs only once.
     */
    private class ActivityAnalysisDataFetchController extends AsyncTask<Void, Void, Object> {
        private long mEndDate = 0;
        private long mStartDate = 0;
        /**
         * Total minutes of each record that held at least one activity, in query order;
         * onPostExecute charts this list, not the returned rows.
         */
        ArrayList<Integer> activityArrayList =    new ArrayList<>();
        // Per-task sums, copied to the fragment's fields in onPostExecute.
        private int mHighIntensityActMints, mLowIntensityActMints, mMediumIntensityActMints, mTotalReading;

        public ActivityAnalysisDataFetchController(long startDate, long endDate) {
            this.mStartDate = startDate;
            this.mEndDate = endDate;
            // The end bound moves to midnight and the start to the last second of its day.
            this.mEndDate = DateTimeUtils.getDateMidNightMillis(new Date(mEndDate));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mStartDate);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 0);
            this.mStartDate = c.getTimeInMillis();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets this task's own sums; the fragment's fields keep their previous values until
            // onPostExecute.
            mTotalReading =  mHighIntensityActMints = mLowIntensityActMints= mMediumIntensityActMints=0;
            showProgressDialog("Preparing activity analysis");
        }

        @Override
        protected Object doInBackground(Void... params) {
            ArrayList<ActivityDao> activityRows = null;
            try {


                // The map is shared with the fragment and is emptied here on the background thread
                // before rows are read.
                if (mActivityDateMap != null){
                    mActivityDateMap.clear();

                }
                activityRows = buildDataForLineChart();
            } catch (Exception e) {
                Utils.log("BG", "Fetching data is failed");
                e.printStackTrace();
            }
            // Null after a failure; onPostExecute does not use this value.
            return activityRows;
        }

        @Override
        protected void onPostExecute(Object listResults) {
            super.onPostExecute(listResults);
            // Copies the sums to the fragment only now, on the UI thread, so buildChartUI reads
            // the values of this finished task.
            ActivityAnalysisFragment.this.mTotalReading = mTotalReading;
            ActivityAnalysisFragment.this.mHighIntensityActMints = mHighIntensityActMints;
            ActivityAnalysisFragment.this.mLowIntensityActMints = mLowIntensityActMints;
            ActivityAnalysisFragment.this.mMediumIntensityActMints = mMediumIntensityActMints;
            buildChartUI(activityArrayList);
            // Closes the dialog opened in onPreExecute after the UI is filled.
            removeProgressDialog();
        }


        /**
         * Loads the activity records in range, sums the minutes per intensity
         * and collects the total minutes of each record for the line chart
         *
         * @throws SQLException
         */
        private ArrayList<ActivityDao> buildDataForLineChart() throws SQLException {
            ArrayList<ActivityDao> activityRows;

            // Creates the table on first use so the query below does not fail on a fresh database.
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ActivityDao.class);
            Dao<ActivityDao, Long> activityDao = getHelper().getDao(ActivityDao.class);
            QueryBuilder<ActivityDao, Long> qb = activityDao.queryBuilder();
            // Record ids are read back as millisecond times below, so this selects records from
            // midnight of the older day to 23:59:59 of the newer day, both ends included.
            qb.where().between("id", mEndDate, mStartDate);
            activityRows = (ArrayList<ActivityDao>) qb.query();

            if (activityRows != null) {
                ArrayList<ActivityDao> arrayList = activityRows;
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < arrayList.size(); i++) {
                    int recordMinutes = 0;
                    String jsonValue = arrayList.get(i).getValue();
                    // Each stored value is decrypted with Pbkdf2Encryptor, then parsed by Gson
                    // into a list of ActivityPhysical.
                    jsonValue = new Pbkdf2Encryptor().
                            decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ActivityPhysical>>() {
                    }.getType();
                    ArrayList<ActivityPhysical> listFromJson = gson.fromJson(jsonValue, type);
                    for (int j = 0; j < listFromJson.size(); j++) {
                        ActivityPhysical temp = listFromJson.get(j);
                        // Duration is stored as text and must parse as a whole number; otherwise
                        // NumberFormatException ends the fetch.
                        int tempVal = Integer.parseInt(temp.getDuration());
                        String strIntensity = temp.getIntensity();
                        // Intensity match ignores case. Any other intensity still counts toward recordMinutes
                        // and the activity total, but toward none of the three sums.
                        if(strIntensity.equalsIgnoreCase("Light")){
                            mLowIntensityActMints +=tempVal;
                        }
                        else if(strIntensity.equalsIgnoreCase("Medium")){
                            mMediumIntensityActMints +=tempVal;
                        }
                        else if(strIntensity.equalsIgnoreCase("High")){
                            mHighIntensityActMints +=tempVal;
                        }

                        // recordMinutes is this record's total minutes, e.g. Light 20 plus High 15 gives 35.
                        recordMinutes = recordMinutes+tempVal;
                        if (mActivityDateMap == null) {
                            mActivityDateMap = new HashMap<>();
                        }
                        // The day key comes from the record's id, so every activity of one record
                        // lands under the same day, and a day with two records collects the
                        // activities of both.
                        c.setTimeInMillis(arrayList.get(i).getId());
                        int day = c.get(Calendar.DAY_OF_YEAR);
                        ArrayList<ActivityPhysical> datedActivities = mActivityDateMap.get(day);
                        if (datedActivities == null) {
                            datedActivities = new ArrayList<>();
                        }
                        datedActivities.add(temp);
                        mActivityDateMap.put(day, datedActivities);
                    }
                    // A record whose list is empty adds no point and nothing to the activity
                    // count.
                    if(listFromJson.size()>0){
                        activityArrayList.add(recordMinutes);
                        // Counts activities, so a record holding three activities adds 3.
                        mTotalReading +=listFromJson.size();
                    }
                }
            }
            return activityRows;

        }
    }
}
