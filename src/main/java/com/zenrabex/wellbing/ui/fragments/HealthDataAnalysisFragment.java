/*
 * Charts the user's stored health readings for one reading type at a time, chosen from a spinner.
 * A drop-down of seven-day ranges, built from the last 30 days, picks the period. Each selection
 * starts a HealthDataAnalysisDataFetchController task that reads ORMLite tables off the UI thread,
 * decrypts each row's JSON with Pbkdf2Encryptor, parses it with Gson and averages the values.
 * Blood pressure rows inside the chosen range are grouped by day into mBpDateMap and drawn as
 * systolic and diastolic lines with overall averages; every other type takes the four newest rows
 * of its own table and draws them as highlighted scatter points. The task keeps its sums in its
 * own fields and copies them to the fragment in onPostExecute before drawing, while mReadingType,
 * mSetting, legendLabel and mBpDateMap are shared between the background and UI threads.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.model.DateRangeHolder;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Cholestrol;
import com.zenrabex.wellbing.model.healthdata.Hdl;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Ldl;
import com.zenrabex.wellbing.model.healthdata.Trig;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.ui.adapter.ReportsSpinnerAdapter;
import com.zenrabex.wellbing.ui.adapter.WeeksDropDownAdapter;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.CustomMarkerView;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.MultilineXAxisRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for both spinners, the weekly button, the week header and the rows of
 * WeeksDropDownAdapter; onItemSelected tells its sources apart by parent id and onClick by view
 * id.
 */
public class HealthDataAnalysisFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Position of the reading type last fetched from the reading-type spinner; onItemSelected
     * starts a query only when the new position differs from it.
     */
    private int mCurrentReadingSelected;
    /**
     * Item string of the reading-type spinner, matched case-insensitively in the task and in
     * setScatterData; its default sends the first fetch down the blood pressure path.
     */
    private String mReadingType = "Blood Pressure";
    private LineChart mChart;

    /**
     * Maps Calendar.DAY_OF_YEAR of a row's id to the blood pressure readings stored that day. It
     * is created when the first reading is stored, filled on the task's background thread, and
     * read by setData on the UI thread to decide which days get an x label.
     */
    private HashMap<Integer, ArrayList<BloodPressure>> mBpDateMap;

    /**
     * Seven-day ranges from getDatesInRange(30, 7), newest first; in each holder start is the
     * later instant and end the earlier one. The drop-down, the title and every fetch index into
     * this list by drop-down position.
     */
    List<DateRangeHolder> mWeekRange;
    /**
     * Thirty-day ranges from getDatesInRange(90, 30), read only by setData when isWeekly is false.
     */
    private List<DateRangeHolder> mMonthsRange;
    private ScatterChart mScatterChart;
    private NotifyingScrollView mNotifyingScrollView;
    /**
     * After initChart this holds the Gobold-Thin face, which serves the axes and the value text of
     * both data sets.
     */
    private Typeface tf;
    /**
     * Copies of the finished task's totals, written in onPostExecute and read by buildChartUI for
     * the readings count and the averages.
     */
    private int mTotalReading;
    private float mAvgSystolic, mAvgDiastolic;
    /**
     * Scatter legend text, set by buildDataForScatter on the background thread; when no reading
     * type matches it keeps its earlier value, or null on the first run.
     */
    private String legendLabel;
    /**
     * Unit choices from the "unit_settings" argument or updateSettingsData; they pick which stored
     * value each getter sums and how many decimals the scatter shows.
     */
    private SettingUnit mSetting;
    /**
     * Selects daily labels from mWeekRange in setData; the weekly button sets it to true again.
     */
    private boolean isWeekly = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the chart views, the reading-type spinner and the week drop-down; no fetching
        // happens here, it waits for build() in onResume or a user selection.
        View rootView = inflater.inflate(R.layout.analysis_health_data, container, false);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_bg_title);
        // Until mSetting is set, buildDataForScatter fails on its first unit lookup and returns an
        // empty list, and the per-type getters add nothing to their sums.
        if (getArguments() != null) {
            mSetting = getArguments().getParcelable("unit_settings");
        }
        mChart = (LineChart) rootView.findViewById(R.id.chart1);
        mScatterChart = (ScatterChart) rootView.findViewById(R.id.hba1c_scatter);
        mNotifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.setgoals_bg_scroll_view);
        // The chosen item's string, not its position, decides which data path and table a fetch
        // uses.
        spinner.setAdapter(new ReportsSpinnerAdapter(getContext(), R.array.hd_readings));
        spinner.setOnItemSelectedListener(this);

        rootView.findViewById(R.id.week_view).setOnClickListener(this);
        // For (30, 7) this yields four ranges: today back to six days ago, seven to thirteen,
        // fourteen to twenty, and twenty-one to twenty-seven days ago.
        mWeekRange = getDatesInRange(30, 7);
        // For (90, 30) it yields three ranges of thirty days each, the last ending eighty-nine
        // days ago.
        mMonthsRange = getDatesInRange(90, 30);
        ((AppTextView) rootView.findViewById(R.id.txt_title)).setText(mWeekRange.get(0).endDate + " - " + mWeekRange.get(0).startDate);

        // The title reads oldest day first, endDate then startDate, because each range's end is
        // its earlier day. The drop-down itself stays hidden: week_view opens it with
        // performClick, and the adapter receives this fragment so that its rows come back through
        // onClick as txt_title_week.
        Spinner drop_spinner = (Spinner) rootView.findViewById(R.id.spinner_week_drop);
        drop_spinner.setAdapter(new WeeksDropDownAdapter(mWeekRange, getContext(), this));
        drop_spinner.setVisibility(View.GONE);
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.bg_analysii_action_group);
        // Only the weekly button is wired to onClick here; it resets the drop-down to the first
        // week and fetches again.
        radioGroup.findViewById(R.id.weekly).setOnClickListener(this);
        // initChart(mChart) also touches mScatterChart's x axis, so both charts must be looked up
        // before this call.
        initChart(mChart);
        initChart(mScatterChart);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize the QuickReturn footer
        int footerTranslation = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        // The footer belongs to the activity, not to this fragment's layout; with a minimum
        // translation of the bar height, the quick-return listener can slide it fully off screen
        // while the user scrolls.
        View footer = getActivity().findViewById(R.id.bottombar);
        QuickReturnScrollViewOnScrollChangedListener scrollViewOnScrollChangedListener = new QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnViewType.FOOTER)
                .footer(footer)
                .minFooterTranslation(footerTranslation)
                .build();

        mNotifyingScrollView.setOnScrollChangedListener(scrollViewOnScrollChangedListener);
        mNotifyingScrollView.setOverScrollEnabled(false);
    }

    @Override
    public void build() {
        // Loads the week the drop-down shows. It runs only
        // when the view is on screen and mFetchData is set.
        DateRangeHolder dateRangeHolder = mWeekRange.get(0);
        if (getView() != null && getView().isShown() && mFetchData) {
            // The drop-down position chooses which week of mWeekRange is loaded.
            dateRangeHolder = mWeekRange.get(((Spinner) getView().findViewById(R.id.spinner_week_drop)).getSelectedItemPosition());
            // start is the newer instant and end the older one; the task's constructor widens them
            // to whole days.
            HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController dbOperation = new HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController(dateRangeHolder.start, dateRangeHolder.end);
            dbOperation.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen redraws with the current drop-down
        // week and reading type.
        build();
    }

    /**
     * Gives the line and scatter charts the same look: no zoom or drag, the legend below on the
     * left, integer left-axis labels, no right axis and a two-line x-axis renderer.
     */
    private void initChart(BarLineChartBase<?> chart) {
        chart.setDescription("");
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        // Doubles the library's default legend form size.
        l.setFormSize(l.getFormSize() * 2f);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // tf holds Roboto only long enough to style the legend; it is then replaced by
        // Gobold-Thin, which the axes and later the data sets use.
        this.tf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Roboto-Regular.ttf");
        l.setTypeface(this.tf);
        l.setTextColor(getResources().getColor(R.color.legend_label));
        this.tf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Gobold-Thin.ttf");
        XAxis x = chart.getXAxis();
        x.setTypeface(this.tf);
        x.setTextColor(getResources().getColor(android.R.color.black));
        x.setTextSize(11f);
        x.setDrawAxisLine(false);
        x.setDrawGridLines(false);
        x.setAvoidFirstLastClipping(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A skip of zero draws every x label, one per point or day.
        x.setLabelsToSkip(0);
        x.setSpaceBetweenLabels(4);
        x.setEnabled(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(this.tf);

        leftAxis.setTextSize(10f);
        leftAxis.setDrawLimitLinesBehindData(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // Asks for six left-axis labels without forcing that exact count.
        leftAxis.setLabelCount(6, false);
        leftAxis.setEnabled(true);
        // Casting truncates toward zero, so 120.9 shows as 120 and -0.5 as 0.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int val = (int) v;
                return String.valueOf(val);
            }
        });
        // The multiline renderer is needed because the x labels use the "dd\nMMM" pattern, which
        // puts the month on a second line.
        chart.setXAxisRenderer(new MultilineXAxisRenderer(chart
                .getViewPortHandler(), x, chart
                .getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        chart.getAxisRight().setEnabled(false);
        // Both branches enable the legend; the line chart's pass also turns off dashed grid lines
        // on the scatter chart's x axis.
        if (chart instanceof LineChart) {
            chart.getLegend().setEnabled(true);
            mScatterChart.getXAxis().disableGridDashedLine();
        } else {
            chart.getLegend().setEnabled(true);
        }
        // Runs a two-second entry animation on each axis; buildChartUI runs it again after new
        // data arrives.
        chart.animateXY(2000, 2000);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // For the week drop-down this only rewrites the title with the adapter's string for that
        // row; fetching a week comes from the row click handled in onClick.
        if (parent.getId() == R.id.spinner_week_drop) {
            String val = (String) ((WeeksDropDownAdapter) parent.getAdapter()).getItem(position);
            View v = getView();
            if (v != null)
                ((AppTextView) v.findViewById(R.id.txt_title)).setText(val);
        } else {
            // mCurrentReadingSelected starts at 0, so the spinner's first callback for item 0 doesn't
            // fetch; only a change of reading type does. The fetch reuses the week chosen in the
            // drop-down.
            if (position != mCurrentReadingSelected) {
                mCurrentReadingSelected = position;
                // The adapter's item string becomes the reading type that doInBackground and
                // onPostExecute branch on.
                mReadingType = (String) parent.getAdapter().getItem(mCurrentReadingSelected);
                Toast.makeText(getContext(), (String) parent.getAdapter().getItem(mCurrentReadingSelected), Toast.LENGTH_LONG).show();
                // Reads the current drop-down position, so switching the reading type keeps the
                // chosen week.
                Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_week_drop);
                int weekPosition = spinner.getSelectedItemPosition();
                DateRangeHolder dateRangeHolder = mWeekRange.get(weekPosition);
                HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController dbOperation = new HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController(dateRangeHolder.start, dateRangeHolder.end);
                dbOperation.execute();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the weekly button is handled: it gets the app's green background and white text.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.weekly: {
                View l = radioGroup.findViewById(i);
                l.setBackgroundColor(getResources().getColor(R.color.app_green_color));
                ((RadioButton) radioGroup.findViewById(i)).setTextColor(getResources().getColor(R.color.white));
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        View root = getView();
        switch (view.getId()) {
            case R.id.weekly: {
                ((RadioButton) view).setTextColor(getResources().getColor(android.R.color.white));
                WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) ((Spinner) root.findViewById(R.id.spinner_week_drop)).getAdapter();
                // Reloads the adapter with mWeekRange and notifies it, so its rows match the
                // ranges that setData and the fetches index.
                adapter.setData(mWeekRange);
                adapter.notifyDataSetChanged();
                ((Spinner) root.findViewById(R.id.spinner_week_drop)).setSelection(0);
                ((AppTextView) root.findViewById(R.id.txt_title)).setText(mWeekRange.get(0).endDate + " - " + mWeekRange.get(0).startDate);
                // isWeekly tells setData to label days from mWeekRange rather than mMonthsRange.
                isWeekly = true;
                // Fetches the newest week directly instead of reading the drop-down, whose
                // selection was just set to that same index.
                HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController dbOperation = new HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController(mWeekRange.get(0).start, mWeekRange.get(0).end);
                dbOperation.execute();
                break;
            }
            case R.id.week_view: {
                // Opens the hidden drop-down as if it had been tapped.
                root.findViewById(R.id.spinner_week_drop).performClick();
                break;
            }
            case R.id.txt_title_week: {

                if (root != null) {
                    Spinner spinner = (Spinner) root.findViewById(R.id.spinner_week_drop);
                    // The row's tag holds its Integer index into mWeekRange, which selects both
                    // the drop-down position and the range fetched.
                    Integer id = (Integer) view.getTag();
                    DateRangeHolder range = mWeekRange.get(id);
                    spinner.setSelection(id);
                    ((AppTextView) root.findViewById(R.id.txt_title)).setText(range.endDate + " - " + range.startDate);
                    HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController dbOperation = new HealthDataAnalysisFragment.HealthDataAnalysisDataFetchController(range.start, range.end);
                    dbOperation.execute();
                }
                break;
            }
        }
    }

    /**
     * Average systolic and diastolic of one health-data row; buildDataForLineChart makes one for
     * each row that has readings, and setData plots each as one point on each line.
     */
    class BpContainer {
        float mSystolic;
        float mDiastolic;
    }

    /**
     * Runs one query on a background thread. An AsyncTask can be executed only once, so every
     * fetch builds a new instance with its own date range and result lists.
     */
    private class HealthDataAnalysisDataFetchController extends AsyncTask<Void, Void, Object> {
        private long mEndDate = 0;
        private long mStartDate = 0;
        /**
         * One entry for each health-data row that had readings, in query order; the catch in
         * doInBackground empties it so that a failed load draws the empty state.
         */
        ArrayList<BpContainer> bpAverages = new ArrayList<>();
        /**
         * Replaced by buildDataForScatter's result on the scatter path; stays empty on the blood
         * pressure path.
         */
        ArrayList<DateRangeHolder> scatterList = new ArrayList<>();
        // Per-task sums, copied to the fragment's fields in onPostExecute.
        private int mTotalReading;
        private float mAvgSystolic, mAvgDiastolic;

        /**
         * Turns the range into whole-day bounds for the id query. Example: start is Tuesday 15:00
         * and end is the Wednesday before; mStartDate becomes Tuesday 23:59:59.000 and mEndDate
         * the value getDateMidNightMillis gives for that Wednesday, so readings late on Tuesday
         * still fall inside.
         */
        public HealthDataAnalysisDataFetchController(long start, long end) {
            mStartDate = start;
            mEndDate = end;
            mEndDate = DateTimeUtils.getDateMidNightMillis(new Date(mEndDate));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mStartDate);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 00);
            mStartDate = c.getTimeInMillis();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These per-task fields are reset on the UI thread before doInBackground adds to them.
            mTotalReading = 0;
            // The progress dialog opened next stays up until removeProgressDialog at the end of
            // onPostExecute.
            mAvgDiastolic = mAvgSystolic = 0f;
            // show the progress dialog
            showProgressDialog("Preparing healthdata analysis");
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                if (mBpDateMap != null) {
                    // mBpDateMap lives on the fragment, so it is emptied before each rebuild.
                    // Otherwise setData would still find days from a week selected earlier.
                    mBpDateMap.clear();
                }

                // "Blood Pressure" selects the line chart; every other reading type goes to the
                // scatter chart. mReadingType starts with this value.
                if (mReadingType.equalsIgnoreCase("Blood Pressure")) {
                    // Fills bpAverages, mBpDateMap and the task's sums rather than returning a
                    // value.
                    buildDataForLineChart();
                } else {
                    // The scatter data is built here, off the UI thread; only the drawing waits
                    // for onPostExecute.
                    scatterList = buildDataForScatter();
                }
            } catch (final Exception e) {
                // Any failure lands here, whether SQL, decryption, JSON or a non-numeric reading.
                // Clearing bpAverages makes buildChartUI show the empty state, which also hides
                // any partial totals left in the sum fields.
                Utils.log("BG", "Fetching data is failed");
                e.printStackTrace();
                bpAverages.clear();
            }
            // Results reach onPostExecute through bpAverages and scatterList, not through
            // the return value; this always returns null.
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // Copies the task's totals into the fragment before buildChartUI runs, because that
            // method reads only the fragment's fields.
            HealthDataAnalysisFragment.this.mTotalReading = mTotalReading;
            HealthDataAnalysisFragment.this.mAvgSystolic = mAvgSystolic;
            HealthDataAnalysisFragment.this.mAvgDiastolic = mAvgDiastolic;
            // mReadingType is read again here, on the UI thread, to choose which chart to draw.
            if (mReadingType.equalsIgnoreCase("Blood Pressure")) {
                buildChartUI(bpAverages);
            } else {
                buildScatterChart(scatterList);
            }
            removeProgressDialog();
        }

        /**
         * Reads every health-data row whose id falls between the day bounds and sums its blood
         * pressure readings. It stores one BpContainer of per-row averages and files each reading
         * under its day in mBpDateMap. At the end the task's average fields hold reading-weighted
         * averages over the whole range.
         */
        private void buildDataForLineChart() throws SQLException {
            // create health data table if not exists

            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                    HealthDataDao.class);
            Dao<HealthDataDao, Long> healthDataDao = getHelper().getDao(
                    HealthDataDao.class);
            QueryBuilder<HealthDataDao, Long> qb = healthDataDao.queryBuilder();
            Where<HealthDataDao, Long> where = qb.where();
            where.between("id",
                    mEndDate,
                    mStartDate);
            ArrayList<HealthDataDao> healthRows = (ArrayList<HealthDataDao>) qb.query();
            if (healthRows != null) {
                ArrayList<HealthDataDao> rows = healthRows;
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < rows.size(); i++) {
                    // Each row's value is an encrypted JSON HealthDataLogging; it is decrypted
                    // with Pbkdf2Encryptor and the key string given here, then parsed with Gson.
                    String json = rows.get(i).getValue();
                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    String encryptionKey = "YOUR_ENCRYPTION_KEY";
                    json = encryptor.decrypt(json, encryptionKey);
                    Gson gson = new Gson();
                    Type type = new TypeToken<HealthDataLogging>() {
                    }.getType();
                    HealthDataLogging listFromJson = gson.fromJson(json, type);
                    // These sums cover this row only; they are added to the task totals below.
                    float systolic = 0, diastolic = 0;
                    ArrayList<BloodPressure> bpList = listFromJson.getBloodPressure();

                    if (bpList != null) {
                        for (int j = 0; j < bpList.size(); j++) {
                            BloodPressure bp = bpList.get(j);
                            if (bp != null) {
                                // Readings are stored as strings; a non-numeric one throws
                                // NumberFormatException, which ends the whole load in
                                // doInBackground's catch.
                                diastolic += Float.parseFloat(bp.getDiastolic());
                                systolic += Float.parseFloat(bp.getSystolic());
                                if (mBpDateMap == null) {
                                    mBpDateMap = new HashMap<>();
                                }
                                // The day key comes from the row id, so all readings of one row
                                // share a day.
                                c.setTimeInMillis(rows.get(i).getId());
                                int day = c.get(Calendar.DAY_OF_YEAR);
                                // Appends to the day's list, creating the list on the first
                                // reading of that day; put stores the new list or stores the same
                                // one again.
                                ArrayList<BloodPressure> mapList = mBpDateMap.get(day);
                                if (mapList == null) {
                                    mapList = new ArrayList<>();
                                }
                                mapList.add(bp);
                                mBpDateMap.put(day, mapList);
                            } else {
                                // drop the empty entry and look at the same index again
                                bpList.remove(j);
                                j--;
                            }
                        }

                        // Rows whose readings were all null end up empty and are skipped, which
                        // avoids dividing by zero. Example: readings 120/80 and 130/90 give a
                        // BpContainer of 125/85 and add 2 to mTotalReading, 250 to the systolic
                        // sum and 170 to the diastolic sum.
                        if (bpList.size() > 0) {
                            BpContainer bpc = new BpContainer();
                            bpc.mDiastolic = diastolic / bpList.size();
                            bpc.mSystolic = systolic / bpList.size();
                            bpAverages.add(bpc);
                            mTotalReading = mTotalReading + bpList.size();
                            mAvgDiastolic = mAvgDiastolic + diastolic;
                            mAvgSystolic = mAvgSystolic + systolic;
                        }
                    }
                }
                // Divides the summed readings by their count, so larger rows weigh more. Example:
                // a row with 120 and 130 plus a row with 140 gives 390 / 3 = 130 systolic, not
                // 132.5, the mean of the two row averages. With no readings the sums stay 0.
                if (mTotalReading > 0) {
                    mAvgSystolic = mAvgSystolic / mTotalReading;
                    mAvgDiastolic = mAvgDiastolic / mTotalReading;
                }
            }
        }


        /**
         * Picks the reading type by a case-insensitive match on mReadingType and sets the legend label
         * with the unit taken from mSetting.
         */
        private ArrayList<DateRangeHolder> buildDataForScatter() {
            try {
                // list stays null if no branch matches; Collections.reverse then throws, and the
                // catch returns an empty list.
                ArrayList<DateRangeHolder> list = null;
                if (mReadingType.equalsIgnoreCase("lipids-hdl")) {
                    legendLabel = "HDL Measured (" + mSetting.getLipidUnit() + ")";
                    list = getHdlData();
                } else if (mReadingType.equalsIgnoreCase("lipids-ldl")) {
                    legendLabel = "LDL Measured (" + mSetting.getLipidUnit() + ")";
                    list = getLdlData();
                } else if (mReadingType.equalsIgnoreCase("waist")) {
                    legendLabel = "Waist Measured (" + mSetting.getLengthUnit() + ")";
                    list = getWaistData();
                } else if (mReadingType.equalsIgnoreCase("weight")) {
                    legendLabel = "Weight Measured (" + mSetting.getWeightUnit() + ")";
                    list = getWeightData();
                } else if (mReadingType.equalsIgnoreCase("Lipids-Total Cholesterol")) {
                    legendLabel = "Cholesterol Measured (" + mSetting.getLipidUnit() + ")";
                    list = getCholestrolData();
                } else if (mReadingType.equalsIgnoreCase("Lipids-Triglycerides")) {
                    legendLabel = "Triglycerides Measured (" + mSetting.getLipidUnit() + ")";
                    list = getTrigData();
                }

                // The getters return rows newest first; reversing puts the oldest point at the
                // left of the chart.
                Collections.reverse(list);
                return list;

            } catch (final Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }
    }

    /**
     * Draws the blood pressure result: it shows the line chart, hides the scatter chart, brings
     * the footer back and fills the readings count and average labels.
     */
    private void buildChartUI(Object result) {
        // The task can finish after the fragment is detached, so drawing stops when isAdded is
        // false or there is no view.
        if (result == null || !isAdded()) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.gap2).setVisibility(View.VISIBLE);
        mChart.setVisibility(View.VISIBLE);
        mScatterChart.setVisibility(View.GONE);
        // Animates the footer's translationY from where the quick-return listener left it back to
        // 0, so the bar is visible after new data arrives.
        View footer = getActivity().findViewById(R.id.bottombar);
        footer.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(footer, "translationY",
                new float[]{footer.getTranslationY(), 0.0f});
        anim.setDuration(100L);
        anim.start();

        @SuppressWarnings("unchecked")
        ArrayList<BpContainer> bplist = (ArrayList<BpContainer>) result;
        AppTextView firstLine = (AppTextView) view.findViewById(R.id.first_line);
        AppTextView secondLine = (AppTextView) view.findViewById(R.id.sec_col_first_line);
        AppTextView textView = (AppTextView) view.findViewById(R.id.readings);
        // bplist is bpAverages, which is never null. An empty list means no readings in
        // range, so the chart and the averages are hidden.
        if (bplist.size() <= 0) {
            mChart.clear();
            view.findViewById(R.id.value_container).setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.bg_analysii_action_group).setVisibility(View.VISIBLE);
            view.findViewById(R.id.week_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.value_container).setVisibility(View.VISIBLE);

            // 1 shows "1 READING" and 3 shows "3 TOTAL READINGS".
            if (mTotalReading > 1) {
                textView.setText(mTotalReading + " TOTAL READINGS");
            } else {
                textView.setText(mTotalReading + " READING");
            }
            // The "#" pattern rounds to a whole number in DecimalFormat's default half-even mode,
            // so 125.5 shows 126 and 124.5 shows 124.
            DecimalFormat decimalFormat = new DecimalFormat("#");
            firstLine.setText("" + decimalFormat.format(mAvgSystolic));
            secondLine.setText("" + decimalFormat.format(mAvgDiastolic));

            Log.d("BGGraph", "Set Data Chart");
            // setData reads the drop-down position and mBpDateMap, which the task filled before
            // this point.
            setData(bplist, "");
            Log.d("BGGraph", "Chart Data Set");
            mChart.animateXY(2000, 2000);
            mChart.invalidate();
        }
    }

    /**
     * The only caller of setScatterData; onPostExecute calls it for every reading type other than
     * blood pressure.
     */
    private void buildScatterChart(ArrayList<DateRangeHolder> result) {
        setScatterData(result);
    }

    /**
     * Draws up to four averaged values as scatter points, one per stored row, labels each with its
     * row's date and highlights them all so that every marker shows at once. It hides the line
     * chart and the controls used only by blood pressure.
     */
    private void setScatterData(ArrayList<DateRangeHolder> result) {
        View view = getView();
        if (view == null || !isAdded()) {
            return;
        }
        View footer = getActivity().findViewById(R.id.bottombar);
        footer.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(footer, "translationY",
                new float[]{footer.getTranslationY(), 0.0f});
        anim.setDuration(100L);
        anim.start();

        // The week controls are hidden because the scatter data is the four newest rows of a
        // table, not the chosen week.
        view.findViewById(R.id.gap2).setVisibility(View.GONE);
        mChart.setVisibility(View.GONE);
        mScatterChart.setVisibility(View.VISIBLE);
        view.findViewById(R.id.value_container).setVisibility(View.GONE);
        view.findViewById(R.id.readings).setVisibility(View.GONE);
        view.findViewById(R.id.bg_analysii_action_group).setVisibility(View.GONE);
        view.findViewById(R.id.week_view).setVisibility(View.GONE);
        final ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals1 = new ArrayList<>();

        int i = 0;

        DecimalFormat decimalFormat;
        if (mReadingType.equalsIgnoreCase("blood pressure")) {
            decimalFormat = new DecimalFormat("#");
        } else if (mReadingType.regionMatches(true, 0, "lipids", 0, 6) && mSetting.getLipidUnit().equalsIgnoreCase(AppConstants.LIPID_UNIT[0])) {
            decimalFormat = new DecimalFormat("#");
        } else {
            decimalFormat = new DecimalFormat("#.#");
        }
        // Locale.ROOT keeps the decimal separator a dot so that parseFloat below can read the
        // formatted text; a comma from another locale would make it throw.
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (DateRangeHolder d : result) {
            // Stops after four points, the same limit the getters put on their queries.
            if (i == 4) {
                break;
            }
            // Rounds each point to the precision its label shows: whole numbers for lipids in LIPID_UNIT[0],
            // one decimal otherwise. So 5.26 is stored as 5.3 before plotting.
            d.scatterValue = Float.parseFloat(decimalFormat.format(d.scatterValue));
            yVals1.add(new Entry(d.scatterValue, i));
            // The x label is the row date the getter formatted, with the day above the month.
            xVals.add(d.startDate);
            i++;
        }

        // legendLabel was set by buildDataForScatter for this reading type.
        ScatterDataSet set1 = new ScatterDataSet(yVals1, legendLabel);
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set1.setColor(getResources().getColor(R.color.app_green_color));
        // The scatter_marker layout is what each highlighted point displays.
        CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.scatter_marker);
        mScatterChart.setDrawMarkerViews(true);
        mScatterChart.setMarkerView(mv);

        mScatterChart.setDrawBorders(false);
        Legend l = mScatterChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        mScatterChart.getLegend().setFormSize(10f);
        set1.setScatterShapeSize(8f);
        // Zero highlight width and no highlight indicators leave only the marker view visible on a
        // highlighted point.
        set1.setHighlightLineWidth(0f);
        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setValueTypeface(tf);
        data.setDrawValues(false);
        data.setHighlightEnabled(false);
        mScatterChart.setDrawGridBackground(false);
        // Touch is off so that the user cannot change which points are highlighted.
        mScatterChart.setTouchEnabled(false);
        mScatterChart.setData(data);
        mScatterChart.setDrawGridBackground(false);

        // After 500 ms, highlights data set 0 at every x index, so a marker is requested for each
        // point.
        mScatterChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                Highlight[] highlights = new Highlight[xVals.size()];
                for (int i = 0; i < xVals.size(); i++) {
                    Highlight high = new Highlight(i, 0);
                    highlights[i] = high;
                }
                mScatterChart.highlightValues(highlights);
            }
        }, 500);


        // Consumes every touch so the scatter chart never reacts to gestures.
        mScatterChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mScatterChart.invalidate();
    }

    /**
     * Builds the systolic and diastolic line data sets from count and sets the x labels: in weekly
     * mode these are the days of the selected week that have readings, otherwise one blank label
     * per day of the selected thirty-day range.
     */
    private void setData(ArrayList<BpContainer> count, String text) {
        if (count == null || count.size() <= 0) {
            return;
        }

        ArrayList<String> xVals = new ArrayList<>();
        View view = getView();
        if (isWeekly) {
            Spinner spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
            int selectedPosition = spinner.getSelectedItemPosition();
            DateRangeHolder rangeList = mWeekRange.get(selectedPosition);
            // start is the newer instant and end the older one, so the list runs oldest day first.
            List<DateRangeHolder> dateList = getDatesInRange(rangeList.start, rangeList.end, 1);
            for (int i = 0; i < dateList.size(); i++) {
                // count is non-empty only if at least one reading was stored, and storing one
                // creates mBpDateMap, so it is non-null here. Only days that have readings get an
                // x label.
                if (mBpDateMap.get((int) dateList.get(i).start) != null)
                    xVals.add(dateList.get(i).startDate);
            }
        } else {
            // Here the drop-down position indexes mMonthsRange, so it has to be below that list's
            // size of three.
            Spinner spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
            int selectedPosition = spinner.getSelectedItemPosition();
            DateRangeHolder rangeList = mMonthsRange.get(selectedPosition);
            // getMonthsDatesGroup lists day numbers newest first; xVals takes only their count, as
            // one blank label each.
            List<DateRangeHolder> dateList = getMonthsDatesGroup(rangeList.start, rangeList.end, 1);
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < dateList.size(); i++) {
                xVals.add("");
                values.add(dateList.get(i).startDate);
            }

        }

        ArrayList<Entry> vals1 = new ArrayList<>();
        ArrayList<Entry> vals2 = new ArrayList<>();

        // An entry's x index is its position in count, one per health-data row; systolic goes to
        // vals1 and diastolic to vals2.
        for (int i = 0; i < count.size(); i++) {
            BpContainer val = count.get(i);
            Float temp = val.mDiastolic;
            vals2.add(new Entry(temp, i));
            temp = val.mSystolic;
            vals1.add(new Entry(temp, i));
        }


        ArrayList<LineDataSet> dataSets = new ArrayList<>(2);

        // Systolic is drawn in blue and diastolic in red, both as cubic curves with intensity 0.2
        // and solid black dots.
        LineDataSet set1 = new LineDataSet(vals1, "Systolic");
        LineDataSet set2 = new LineDataSet(vals2, "Diastolic");
        // create a dataset and give it a type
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
        // create a dataset and give it a type
        set2.setDrawCubic(true);
        set2.setCubicIntensity(0.2f);
        set2.setDrawFilled(false);
        set2.setDrawCircles(true);
        set2.setDrawCircleHole(false);
        set2.setCircleColor(getResources().getColor(android.R.color.black));
        set2.setLineWidth(2f);
        set2.setCircleSize(3f);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setColor(Color.RED);
        set2.setFillColor(ColorTemplate.getHoloBlue());
        set2.setDrawHorizontalHighlightIndicator(false);
        set2.setDrawVerticalHighlightIndicator(false);
        dataSets.add(set1); // add the datasets
        dataSets.add(set2); // add the datasets

        LineData data = new LineData(xVals, dataSets);
        data.setValueTypeface(tf);
        data.setValueTextSize(9f);
        // Values are not printed on the points; the averages appear in the average labels instead.
        data.setDrawValues(false);

        mChart.setData(data);
    }

    /**
     * Mirrors the drop-down branch of onItemSelected: only the title changes and nothing is
     * fetched.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (adapterView.getId() == R.id.spinner_week_drop) {
            String val = (String) ((WeeksDropDownAdapter) adapterView.getAdapter()).getItem(i);
            View root = getView();
            if (root != null)
                ((AppTextView) root.findViewById(R.id.txt_title)).setText(val);
        }
    }

    /**
     * Splits the last rangeLimit days, counting back from now, into blocks of moduloNumber days,
     * newest first, with start holding the later instant and end the earlier one. Example with
     * (30, 7): after six one-day steps the first block ends at today minus 6, the calendar steps
     * back one day and a new block starts at today minus 7. This repeats at days 14, 21 and 28,
     * and the block opened at day 28 never gets an end.
     */
    List<DateRangeHolder> getDatesInRange(int rangeLimit, int moduloNumber) {

        // A single-line day and month for the title text, unlike the two-line chart labels.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");

        ArrayList<DateRangeHolder> weekdates = new ArrayList<>();

        int day;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int j = 0;

        DateRangeHolder holder = new DateRangeHolder();
        holder.start = c.getTimeInMillis();
        holder.startDate = format.format(c.getTime());
        weekdates.add(holder);
        for (day = 1; day <= rangeLimit; day++) {
            j = j + 1;

            // Every moduloNumber-th day closes the block opened last at the current calendar day,
            // then steps back one day to open the next block.
            if (day % moduloNumber == 0) {
                j = 0;
                int index = weekdates.indexOf(holder);
                if (-1 != index) {
                    holder = weekdates.get(index);
                    holder.end = c.getTimeInMillis();
                    holder.endDate = format.format(c.getTime());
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

        // Removes any block whose end was never set. Only the block opened last can lack an end,
        // so removing while looping forward skips nothing that matters.
        for (int i = 0; i < weekdates.size(); i++) {
            DateRangeHolder dateHolder = weekdates.get(i);
            if (dateHolder.end <= 0) {
                weekdates.remove(dateHolder);
            }
        }
        return weekdates;
    }

    /**
     * Lists each day of the year from the older day up to the newer one, with the day number in
     * start and a two-line day and month label. Example: a week from day 100 back to day 94 gives
     * seven holders, 94 through 100, oldest first. Callers pass the newer bound as start and the
     * older one as end, as stored in mWeekRange.
     */
    List<DateRangeHolder> getDatesInRange(long start, long end, int skipDays) {
        List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();
        Calendar cal_start = Calendar.getInstance();
        cal_start.setTimeInMillis(start);
        Calendar cal_end = Calendar.getInstance();
        cal_end.setTimeInMillis(end);
        int start_int = cal_start.get(Calendar.DAY_OF_YEAR);
        int end_int = cal_end.get(Calendar.DAY_OF_YEAR);
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // This branch runs only when the newer day's number is not above the older one's, meaning
        // the range crosses into a new year or covers a single day. For example, newest day 3 and
        // oldest day 362 run upward from 362, wrap to 1 and stop at 3.
        if (start_int <= end_int) {
            // The condition always holds; the loop ends only through the returns inside it.
            while (end_int >= start_int || end_int <= start_int) {
                cal_end.set(Calendar.DAY_OF_YEAR, end_int);
                String val = format.format(cal_end.getTime());
                DateRangeHolder drh = new DateRangeHolder();
                // start is reused here for the day of year, not millis. setData looks these
                // numbers up in mBpDateMap, whose keys are also days of year.
                drh.start = end_int;
                drh.startDate = val;
                stringList.add(drh);
                if (end_int == start_int) {
                    return stringList;
                }
                // past the last day of the year: continue in the start calendar's year
                if (end_int >= cal_start.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                    end_int = 1;
                    cal_end = cal_start;
                    continue;
                }
                end_int += skipDays;
            }
            return stringList;
        }
        // Normal case: counts up from the older day to the newer one, setting cal_start to each
        // day to format its label.
        for (; end_int <= start_int; end_int += skipDays) {
            cal_start.set(Calendar.DAY_OF_YEAR, end_int);
            String val = format.format(cal_start.getTime());
            DateRangeHolder drh = new DateRangeHolder();
            drh.start = end_int;
            drh.startDate = val;
            stringList.add(drh);
        }
        return stringList;
    }

    /**
     * Lists days of year from start down to end in steps of skipDays, newest first. If the range
     * crosses a year end, start_int is below end_int and the list comes back empty.
     */
    List<DateRangeHolder> getMonthsDatesGroup(long start, long end, int skipDays) {
        List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();
        Calendar cal_start = Calendar.getInstance();
        cal_start.setTimeInMillis(start);
        Calendar cal_end = Calendar.getInstance();
        cal_end.setTimeInMillis(end);
        int start_int = cal_start.get(Calendar.DAY_OF_YEAR);
        int end_int = cal_end.get(Calendar.DAY_OF_YEAR);
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // Example: start on day 120 and end on day 91 with skipDays 1 give thirty holders, from
        // 120 down to 91.
        do {
            if (start_int >= end_int) {
                cal_start.set(Calendar.DAY_OF_YEAR, start_int);
                String val = format.format(cal_start.getTime());
                DateRangeHolder drh = new DateRangeHolder();
                drh.start = start_int;
                drh.startDate = val;
                stringList.add(drh);
                start_int -= skipDays;
            } else {
                break;
            }
        }
        while (true);

        return stringList;
    }

    /**
     * Only stores the new units; the charts use them on the next fetch, when the task reads
     * mSetting.
     */
    @Override
    public void updateSettingsData(SettingUnit settingUnit) {
        mSetting = settingUnit;

    }

    /**
     * Reads the four newest HDL rows and turns each into one holder: the mean of the row's
     * readings in the chosen lipid unit, labelled with the row's date. Results come newest first,
     * in id order.
     */
    private ArrayList<DateRangeHolder> getHdlData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                HdlDao.class);
        Dao<HdlDao, Long> hdlDao = getHelper().getDao(
                HdlDao.class);
        QueryBuilder<HdlDao, Long> qb = hdlDao.queryBuilder();
        // The limit of four matches the four points setScatterData draws.
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<HdlDao> hdlRows = (ArrayList<HdlDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Hdl>>() {
        }.getType();
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (HdlDao hdlRow : hdlRows) {
            String jsonValue = hdlRow.getValue();
            // Rows with no stored value are skipped and add no point.
            if (!StringUtils.isNullOrEmpty(jsonValue)) {
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                // Each row decrypts to a JSON array, so one row can hold several HDL readings.
                ArrayList<Hdl> hdlList = gson.fromJson(jsonValue, type);

                float sum = 0f;
                for (Hdl hdl : hdlList) {
                    // When mSetting is null nothing is added, so the row's point is 0.
                    if (mSetting != null) {
                        // LIPID_UNIT[0] selects getHdlValueInMgdl; any other lipid unit reads
                        // getHdlValueInMmol.
                        if (mSetting.getLipidUnit().equalsIgnoreCase(AppConstants.LIPID_UNIT[0])) {
                            sum = sum + Float.parseFloat(hdl.getHdlValueInMgdl());
                        } else {
                            sum = sum + Float.parseFloat(hdl.getHdlValueInMmol());
                        }
                    }
                }

                // An empty array adds no point, which avoids 0/0. Example: readings 50 and 60 give
                // a scatter value of 55.
                if (hdlList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    dr.scatterValue = sum / hdlList.size();
                    // SimpleDateFormat.format accepts the Long id as epoch millis, which gives the
                    // day above the month.
                    dr.startDate = format.format(hdlRow.getId());
                    dateRangeHolders.add(dr);
                }
            }
        }
        return dateRangeHolders;
    }

    /**
     * Same steps as getHdlData, applied to the LDL table: the four newest rows, each averaged into
     * one point in the chosen lipid unit.
     */
    private ArrayList<DateRangeHolder> getLdlData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                LdlDao.class);
        Dao<LdlDao, Long> hbaDao = getHelper().getDao(
                LdlDao.class);
        QueryBuilder<LdlDao, Long> qb = hbaDao.queryBuilder();
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<LdlDao> ldlRows = (ArrayList<LdlDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Ldl>>() {
        }.getType();
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (LdlDao ldlDao : ldlRows) {
            String jsonValue = ldlDao.getValue();
            if (!StringUtils.isNullOrEmpty(jsonValue)) {
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                // A row that is not an array of Ldl makes Gson throw; buildDataForScatter catches
                // the exception and returns an empty list, so no point is shown.
                ArrayList<Ldl> ldlList = gson.fromJson(jsonValue, type);
                float sum = 0f;
                for (Ldl ldl : ldlList) {
                    if (mSetting != null) {
                        if (mSetting.getLipidUnit().equalsIgnoreCase(AppConstants.LIPID_UNIT[0])) {
                            sum = sum + Float.parseFloat(ldl.getLdlvalueInMgdl());
                        } else {
                            sum = sum + Float.parseFloat(ldl.getLdlValueInMmol());
                        }
                    }
                }

                if (ldlList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    // Example: readings 100, 110 and 120 give 110.
                    dr.scatterValue = sum / ldlList.size();
                    dr.startDate = format.format(ldlDao.getId());
                    dateRangeHolders.add(dr);
                }
            }

        }
        return dateRangeHolders;
    }

    /**
     * Same steps for total cholesterol rows, with the lipid unit choosing between the mg/dL and
     * mmol getters.
     */
    private ArrayList<DateRangeHolder> getCholestrolData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                CholestrolDao.class);
        Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(
                CholestrolDao.class);
        QueryBuilder<CholestrolDao, Long> qb = cholestrolDaos.queryBuilder();
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<CholestrolDao> cholestrolRows = (ArrayList<CholestrolDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Cholestrol>>() {
        }.getType();
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (CholestrolDao cholestrolDao : cholestrolRows) {
            String jsonValue = cholestrolDao.getValue();
            if (!StringUtils.isNullOrEmpty(jsonValue)) {
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                ArrayList<Cholestrol> cholestrolList = gson.fromJson(jsonValue, type);
                float sum = 0f;
                for (Cholestrol cholestrol : cholestrolList) {
                    if (mSetting != null) {
                        if (mSetting.getLipidUnit().equalsIgnoreCase(AppConstants.LIPID_UNIT[0])) {
                            sum = sum + Float.parseFloat(cholestrol.getCholestrolValueInMgdl());
                        } else {
                            sum = sum + Float.parseFloat(cholestrol.getCholestrolValueInMmol());
                        }
                    }
                }

                // Example: readings 190 and 195 give 192.5, which setScatterData shows as 192
                // under LIPID_UNIT[0] because "#" rounds half to even.
                if (cholestrolList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    dr.scatterValue = sum / cholestrolList.size();
                    dr.startDate = format.format(cholestrolDao.getId());
                    dateRangeHolders.add(dr);
                }
            }
        }
        return dateRangeHolders;
    }

    /**
     * Same steps for triglyceride rows.
     */
    private ArrayList<DateRangeHolder> getTrigData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                TrigDao.class);
        Dao<TrigDao, Long> trigDaoLongDao = getHelper().getDao(
                TrigDao.class);
        QueryBuilder<TrigDao, Long> qb = trigDaoLongDao.queryBuilder();
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<TrigDao> trigDaos = (ArrayList<TrigDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Trig>>() {
        }.getType();
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (TrigDao trigDao : trigDaos) {
            String jsonValue = trigDao.getValue();
            if (!StringUtils.isNullOrEmpty(jsonValue)) {
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                ArrayList<Trig> trigArrayList = gson.fromJson(jsonValue, type);
                float sum = 0f;
                for (Trig trig : trigArrayList) {
                    if (mSetting != null) {
                        // This is the same unit test as in the other lipid getters, so one change
                        // of lipid unit in mSetting switches all four lipid charts together.
                        if (mSetting.getLipidUnit().equalsIgnoreCase(AppConstants.LIPID_UNIT[0])) {
                            sum = sum + Float.parseFloat(trig.getTriglycerIdeValueInMgdl());
                        } else {
                            sum = sum + Float.parseFloat(trig.getTriglycerIdeValueInMmol());
                        }
                    }
                }

                if (trigArrayList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    dr.scatterValue = sum / trigArrayList.size();
                    dr.startDate = format.format(trigDao.getId());
                    dateRangeHolders.add(dr);
                }
            }
        }
        return dateRangeHolders;
    }

    /**
     * Same steps for waist rows, except that the unit comes from getLengthUnit.
     */
    private ArrayList<DateRangeHolder> getWaistData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                WaistDao.class);
        Dao<WaistDao, Long> trigDaoLongDao = getHelper().getDao(
                WaistDao.class);
        QueryBuilder<WaistDao, Long> qb = trigDaoLongDao.queryBuilder();
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<WaistDao> waistDaos = (ArrayList<WaistDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Waist>>() {
        }.getType();
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (WaistDao waistDao : waistDaos) {
            String jsonValue = waistDao.getValue();
            if (!StringUtils.isNullOrEmpty(jsonValue)) {
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                ArrayList<Waist> waistArrayList = gson.fromJson(jsonValue, type);

                float sum = 0f;
                for (Waist waist : waistArrayList) {
                    if (mSetting != null) {
                        // Only "cms", in any letter case, selects the centimetre value; every
                        // other length unit reads inches.
                        if (mSetting.getLengthUnit().equalsIgnoreCase("cms")) {
                            sum = sum + Float.parseFloat(waist.getValueInCms());
                        } else {
                            sum = sum + Float.parseFloat(waist.getValueInInches());
                        }
                    }
                }

                if (waistArrayList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    // Example: 82.4 and 83.0 give 82.7, which setScatterData keeps at one decimal.
                    dr.scatterValue = sum / waistArrayList.size();
                    dr.startDate = format.format(waistDao.getId());
                    dateRangeHolders.add(dr);
                }
            }
        }
        return dateRangeHolders;
    }

    /**
     * Same steps for weight rows, with the unit taken from getWeightUnit.
     */
    private ArrayList<DateRangeHolder> getWeightData() throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
        // create table if not exists
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                WeightDao.class);
        Dao<WeightDao, Long> weightDaoLongDao = getHelper().getDao(
                WeightDao.class);
        QueryBuilder<WeightDao, Long> qb = weightDaoLongDao.queryBuilder();
        qb.limit(4l);
        qb.orderBy("id", false);
        ArrayList<WeightDao> weightDaos = (ArrayList<WeightDao>) qb.query();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Weight>>() {
        }.getType();

        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        ArrayList<DateRangeHolder> dateRangeHolders = new ArrayList<>();
        for (WeightDao weightDao : weightDaos) {
            if (!StringUtils.isNullOrEmpty(weightDao.getValue())) {
                String jsonValue = weightDao.getValue();
                jsonValue = encryptor.decrypt(jsonValue, encryptionKey);
                ArrayList<Weight> weightList = gson.fromJson(jsonValue, type);
                float sum = 0f;

                for (Weight weight : weightList) {
                    if (mSetting != null) {
                        // "kgs" or "kg", in any letter case, selects the kilogram value; any other
                        // unit reads pounds.
                        if (mSetting.getWeightUnit().equalsIgnoreCase("kgs") || mSetting.getWeightUnit().equalsIgnoreCase("kg")) {
                            sum = sum + Float.parseFloat(weight.getValueInKg());
                        } else {
                            sum = sum + Float.parseFloat(weight.getValueInLbs());
                        }
                    }
                }

                if (weightList.size() > 0) {
                    DateRangeHolder dr = new DateRangeHolder();
                    // Example: 70.25 and 70.5 give 70.375, which the one-decimal format shows as
                    // 70.4.
                    dr.scatterValue = sum / weightList.size();
                    dr.startDate = format.format(weightDao.getId());
                    dateRangeHolders.add(dr);
                }
            }
        }
        return dateRangeHolders;
    }
}
