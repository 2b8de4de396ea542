/*
 * Shows a line chart and per-meal averages of the carbs logged within a selectable date range.
 * onCreateView builds the week and month ranges and the chart. build() starts a
 * CarboAnalysisDataFetchController for the week chosen in the drop-down. That task queries carb
 * rows whose id falls in the range, decrypts and parses each row's JSON into Carbs items, and
 * fills mCarbsDateMap. It also collects the per-row totals and meal averages. onPostExecute hands
 * these to buildChartUI and setData on the UI thread, which read the shared map and the selected
 * spinner position.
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
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.model.DateRangeHolder;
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
 * The fragment is its own listener for the drop-down, the radio group and clicks, so each handler
 * dispatches on the view id.
 */
public class CarboAnalysisFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LineChart mChart;
	/**
	 * Maps a day-of-year number to the Carbs items logged that day. The fetch task clears it and
	 * refills it off the UI thread, and setData reads it to decide which days get an x label.
	 */
	private HashMap<Integer, ArrayList<Carbs>> mCarbsDateMap;
	/**
	 * Chooses weekly labels (mWeekRange) or monthly labels (mMonthsRange) in setData; nothing in
	 * this class changes it from true.
	 */
	private boolean isWeekly = true;
	private NotifyingScrollView mNotifyingScrollView;
	/**
	 * UI-thread copies of the last fetch's per-meal averages and item count, written in
	 * onPostExecute and read by buildChartUI.
	 */
	private int mAvgBreakFast, mAvgLunch, mAvgSnacks, mAvgDinner, mTotalReading;

	/**
	 * initChart assigns this twice, so it ends as Gobold-Thin, and setData later uses that face
	 * for value text.
	 */
	private Typeface tf;

	/**
	 * Four 7-day ranges, newest first, from getDatesInRange(30, 7); the drop-down adapter and
	 * spinner positions index into this list.
	 */
	List<DateRangeHolder> mWeekRange;
	/**
	 * Three 30-day ranges from getDatesInRange(90, 30), indexed by the same spinner position when
	 * isWeekly is false.
	 */
	private List<DateRangeHolder> mMonthsRange;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.analysis_carbo, container,
				false);
		mChart = (LineChart) rootView.findViewById(R.id.chart1);

		mNotifyingScrollView = (NotifyingScrollView) rootView
				.findViewById(R.id.setgoals_bg_scroll_view);
		rootView.findViewById(R.id.week_view).setOnClickListener(this);
		
		// The ranges must exist before the title and adapter below read mWeekRange.get(0).
		mWeekRange = getDatesInRange(30, 7);
		mMonthsRange = getDatesInRange(90, 30);
		
		AppTextView appTextView = (AppTextView) rootView
				.findViewById(R.id.txt_title);
		// start is the newer day and end the older, so the title reads oldest first, e.g. "01 Mar
		// - 07 Mar".
		appTextView.setText(mWeekRange.get(0).endDate + " - "
				+ mWeekRange.get(0).startDate);

		Spinner weekSpinner = (Spinner) rootView
				.findViewById(R.id.spinner_week_drop);
		WeeksDropDownAdapter adapter = new WeeksDropDownAdapter(mWeekRange,
				getContext(), this);
		weekSpinner.setAdapter(adapter);
		// The spinner stays hidden; clicking week_view opens it through performClick in onClick.
		weekSpinner.setVisibility(View.GONE);

		RadioGroup group = (RadioGroup) rootView
				.findViewById(R.id.bg_analysii_action_group);
		group.findViewById(R.id.weekly).setOnClickListener(this);

		initChart(mChart);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The footer is the activity's bottom bar, which the quick-return listener slides in and
		// out as the scroll view scrolls, within the bar height from this dimension.
		int minFooterTranslation = getResources().getDimensionPixelSize(
				R.dimen.bottom_bar_height);
		View footerView = getActivity().findViewById(R.id.bottombar);

		QuickReturnScrollViewOnScrollChangedListener listener = new QuickReturnScrollViewOnScrollChangedListener.Builder(
				QuickReturnViewType.FOOTER).footer(footerView)
				.minFooterTranslation(minFooterTranslation).build();
		mNotifyingScrollView.setOnScrollChangedListener(listener);
		mNotifyingScrollView.setOverScrollEnabled(false);

	}

	@Override
	public void build() {
		DateRangeHolder dateRangeHolder = mWeekRange.get(0);
		// Fetches only while the view is on screen and mFetchData is set. The week the drop-down
		// shows is the one loaded.
		if (getView() != null && getView().isShown() && mFetchData) {
			dateRangeHolder = mWeekRange.get(((Spinner) getView().findViewById(R.id.spinner_week_drop)).getSelectedItemPosition());
			new CarboAnalysisDataFetchController(dateRangeHolder.start,
					dateRangeHolder.end).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		build();
	}

	/**
	 * Configures a static chart: taps highlight points, but drag, scale and pinch zoom are off.
	 * Only the left axis is drawn.
	 */
	private void initChart(BarLineChartBase<?> chart) {

		chart.setDescription("");

		// enable touch gestures
		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(false);

		Legend legend = chart.getLegend();
		legend.setForm(Legend.LegendForm.LINE);
		legend.setFormSize(legend.getFormSize() * 2);
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

		tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto-Regular.ttf");
		legend.setTypeface(tf);
		legend.setTextColor(getResources()
				.getColor(R.color.legend_label));

		// The second assignment replaces the Roboto face already given to the legend; the axes and
		// later the value text use this one.
		tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Gobold-Thin.ttf");

		XAxis x = chart.getXAxis();
		x.setTypeface(tf);
		x.setTextColor(getResources().getColor(
				android.R.color.black));
		x.setTextSize(11f);
		x.setDrawAxisLine(false);
		x.setDrawGridLines(false);

		x.setAvoidFirstLastClipping(true);

		x.setPosition(XAxis.XAxisPosition.BOTTOM);
		x.setLabelsToSkip(0);
		x.setSpaceBetweenLabels(4);
		x.setEnabled(true);

		YAxis y = chart.getAxisLeft();
		y.setTypeface(tf);
		y.setTextSize(10f);
		y.setDrawLimitLinesBehindData(false);
		y.setDrawAxisLine(false);
		y.setDrawGridLines(false);
		y.setLabelCount(6, true);
		y.setEnabled(true);
		// Truncates axis values to whole numbers, e.g. 45.8 is shown as "45"; with
		// setLabelCount(6, true) there are exactly six labels.
		y.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value) {

				int val = (int) value;
				return String.valueOf(val);
			}
		});

		chart.setXAxisRenderer(new MultilineXAxisRenderer(chart
				.getViewPortHandler(), x, chart
				.getTransformer(YAxis.AxisDependency.LEFT)));
		chart.setDrawGridBackground(false);
		chart.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		chart.getLegend().setEnabled(true);

		// Each axis animates over 2000 ms when the chart is first set up.
		chart.animateXY(2000, 2000);
	}

	/**
	 * Puts the chosen drop-down entry's text into the title; no fetch starts here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (parent.getId()) {
		case R.id.spinner_week_drop:
			WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) parent.getAdapter();
			String text = (String) adapter.getItem(position);
			View rootView = getView();
			if(rootView!=null) {
			AppTextView appTextView = (AppTextView) getView().findViewById(R.id.txt_title);
				appTextView.setText(text);
				
			}
		default:
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Marks the weekly option with the green background and white text.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.weekly:
			RadioButton week = (RadioButton) group.findViewById(checkedId);
			group.findViewById(checkedId).setBackgroundColor(getResources().getColor(R.color.app_green_color));
			week.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		View rootView = getView();
		int id = v.getId();

		switch (id) {

		// The spinner is opened programmatically, so its own item callbacks handle the choice.
		case R.id.week_view:
			Spinner spinner = (Spinner) rootView
					.findViewById(R.id.spinner_week_drop);

			// Launches the Spinner. Therefore doesn't need a OnClick listener
			// on Spinner directly.
			spinner.performClick();
			break;

		case R.id.txt_title_week:
			if (rootView != null) {
				spinner = (Spinner) rootView.findViewById(R.id.spinner_week_drop);
				// The tag holds the Integer index of the week in mWeekRange. The spinner is moved
				// to it so that setData, which reads the spinner position, labels the same week
				// that is fetched here.
				Integer i = (Integer) v.getTag();
				DateRangeHolder rangeHolder = mWeekRange.get(i);
				spinner.setSelection(i);
				AppTextView appTextView = (AppTextView) rootView
						.findViewById(R.id.txt_title);
				appTextView.setText(rangeHolder.endDate + " - "
						+ rangeHolder.startDate);
				new CarboAnalysisDataFetchController(rangeHolder.start,
						rangeHolder.end).execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Renders a finished fetch. result is the list of per-row carb totals. When it is empty, the
	 * chart is cleared and the values and count are hidden.
	 */
	private void buildChartUI(Object result) {
		if (result == null || !isAdded()) {
			return;
		}
		View rootView = getView();
		if (rootView != null) {
			mChart.setVisibility(View.VISIBLE);

			View footerView = getActivity().findViewById(R.id.bottombar);
			footerView.setVisibility(View.VISIBLE);

			// Slides the bottom bar back to its rest position over 100 ms, since the quick-return
			// listener may have moved it off screen.
			ObjectAnimator anim = ObjectAnimator.ofFloat(footerView,
					"translationY", footerView.getTranslationY(), 0);
			anim.setDuration(100);
			anim.start();

			ArrayList<Float> dailyCarbs = (ArrayList<Float>) result;

			AppTextView firstLine = (AppTextView) rootView
					.findViewById(R.id.first_line);
			AppTextView secondLine = (AppTextView) rootView
					.findViewById(R.id.sec_col_first_line);
			AppTextView textView = (AppTextView) rootView
					.findViewById(R.id.readings);
			AppTextView third = (AppTextView) rootView
					.findViewById(R.id.third_col_first_line);
			AppTextView fourth = (AppTextView) rootView
					.findViewById(R.id.fourth_col_first_line);

			if (dailyCarbs.size() > 0) {
				textView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.bg_analysii_action_group)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.week_view).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.value_container).setVisibility(
						View.VISIBLE);
				// A non-empty list means at least one item was counted, so mTotalReading is at
				// least 1 here and the singular form appears only for exactly 1.
				if (mTotalReading > 1) {
					textView.setText(mTotalReading + " MEALS LOGGED");
				} else {
					textView.setText(mTotalReading + " MEAL LOGGED");
				}
				firstLine.setText(mAvgBreakFast + "");
				// The second column shows the dinner average and the third the lunch average.
				secondLine.setText(mAvgDinner + "");
				third.setText(mAvgLunch + "");
				fourth.setText(mAvgSnacks + "");

				String legendLabel = "Total daily carbs (gms)";
				Log.d("BGGraph", "Set Data Chart");
				setData(dailyCarbs, legendLabel);
				Log.d("BGGraph", "Chart Data Set");
				mChart.invalidate();
			} else {
				// Carb data doesn't exist
				mChart.clear();
				rootView.findViewById(R.id.value_container).setVisibility(
						View.GONE);
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the x labels from the selected range and one entry per value in dailyCarbs, with
	 * entry i placed at x index i.
	 */
	private void setData(ArrayList<Float> dailyCarbs, String legendLabel) {
		if (dailyCarbs != null && dailyCarbs.size() > 0) {
			ArrayList<String> xVals = new ArrayList<String>();
			View view = getView();
			Spinner spinner ;
			int selectedPosition;
			DateRangeHolder rangeHolder;
			// A non-empty dailyCarbs means the fetch created mCarbsDateMap, so the lookups below
			// are done on an existing map.
			if (isWeekly) {
				spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
				selectedPosition = spinner.getSelectedItemPosition();
				rangeHolder = mWeekRange.get(selectedPosition);
				List<DateRangeHolder> dateList = getDatesInRange(
						rangeHolder.start, rangeHolder.end, 1);
				// dateList runs oldest to newest, and its start fields are day-of-year numbers,
				// matching the map's keys.
				for (int k = 0; k < dateList.size(); k++) {
					// Only days present in mCarbsDateMap get an x label, one per day with logged
					// carbs.
					if(mCarbsDateMap.get((int)dateList.get(k).start) != null) {
						xVals.add(dateList.get(k).startDate);

					}	
				}
			} else {
				// For months, every day gets an empty label; the formatted dates gathered in
				// values are not passed to the chart.
				spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
				selectedPosition = spinner.getSelectedItemPosition();
				rangeHolder = mMonthsRange.get(selectedPosition);
				List<DateRangeHolder> dateList = getMonthsDatesGroup(
						rangeHolder.start, rangeHolder.end, 1);
				ArrayList<String> values = new ArrayList<String>();
				for (int i = 0; i < dateList.size(); i++) {
					xVals.add("");
					values.add(dateList.get(i).startDate);
				}
			}

			// Each entry takes its x position from its index in dailyCarbs, e.g. the third total
			// is plotted at x = 2.
			ArrayList<Entry> vals1 = new ArrayList<Entry>();
			for (int i = 0; i < dailyCarbs.size(); i++) {
				Float carbs;
				carbs = dailyCarbs.get(i);
				vals1.add(new Entry(carbs, i));
			}
			LineDataSet set1;
			set1 = new LineDataSet(vals1, legendLabel);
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

			// create a data object with the datasets
			LineData data = new LineData(xVals, set1);

			// Point values are not drawn, so the typeface and size only matter if setDrawValues is
			// turned on.
			data.setValueTypeface(tf);
			data.setValueTextSize(9f);
			data.setDrawValues(false);

			mChart.setData(data);

		}
	}

	/**
	 * Loads and aggregates one date range off the UI thread. It declares its own average fields,
	 * so writes in doInBackground do not touch the fragment's fields until onPostExecute copies
	 * them.
	 */
	private class CarboAnalysisDataFetchController extends AsyncTask<Void, Void, Object> {
		private long mEndDate = 0, mStartDate = 0;
		private int mBreakFastCnt = 0, mDinnerCnt = 0, mLunchCnt = 0, mSnacksCnt = 0;
		// Per-task sums, copied to the fragment's fields in onPostExecute.
		private int mAvgBreakFast, mAvgLunch, mAvgSnacks, mAvgDinner, mTotalReading;
		ArrayList<Float> carbsList = new ArrayList<Float>();

		/**
		 * Turns the range into query bounds. The older day (endDate) goes through
		 * DateTimeUtils.getDateMidNightMillis, and the newer day (startDate) is moved to
		 * 23:59:59.000. For example, a start at 14:05 becomes 23:59:59.000 of that day, so that
		 * day's later rows fall inside the range.
		 */
		public CarboAnalysisDataFetchController(long startDate, long endDate) {
			mStartDate = startDate;
			mEndDate = endDate;
			mEndDate = DateTimeUtils.getDateMidNightMillis(new Date(mEndDate));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mStartDate);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 0);
			mStartDate = c.getTimeInMillis();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// These per-task fields accumulate during the fetch, so they are reset before each run.
			mTotalReading = 0;
			mAvgBreakFast = mAvgDinner = mAvgLunch = mAvgSnacks = 0;
			mBreakFastCnt = mSnacksCnt = mDinnerCnt = mLunchCnt = 0;
			showProgressDialog("Preparing carb analysis");
		}
		/**
		 * The shared map is cleared first so days from an earlier range do not yield labels. If
		 * the fetch throws, the error is logged and null is returned.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			ArrayList<CarbsDao> carbsRows = null;
			try {
				if (mCarbsDateMap != null) {
					mCarbsDateMap.clear();
				}
				carbsRows = buildDataForLineChart();
			} catch (Exception e) {
				Utils.log("BG", "Fetching data is failed");
				e.printStackTrace();
			}
			return carbsRows;
		}

		/**
		 * The task's counts are copied onto the fragment before buildChartUI reads them.
		 * carbsList, rather than result, is rendered, so a failed fetch shows whatever totals were
		 * collected before the failure.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			CarboAnalysisFragment.this.mTotalReading = mTotalReading;
			CarboAnalysisFragment.this.mAvgBreakFast = mAvgBreakFast;
			CarboAnalysisFragment.this.mAvgLunch = mAvgLunch;
			CarboAnalysisFragment.this.mAvgSnacks = mAvgSnacks;
			CarboAnalysisFragment.this.mAvgDinner = mAvgDinner;
			buildChartUI(carbsList);
			removeProgressDialog();
		}

		/**
		 * Creates the table if it is missing, so the query does not fail on a fresh database.
		 */
		private ArrayList<CarbsDao> buildDataForLineChart()
				throws SQLException {
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
					CarbsDao.class);
			Dao<CarbsDao, Long> carbsDao = getHelper().getDao(
					CarbsDao.class);
			QueryBuilder<CarbsDao, Long> qb = carbsDao.queryBuilder();
			// The ids are millisecond times, and BETWEEN is inclusive: rows from midnight of the
			// older day to 23:59:59 of the newer day match.
			qb.where().between("id", mEndDate, mStartDate);
			ArrayList<CarbsDao> carbsRows = (ArrayList<CarbsDao>) qb
					.query();
			if (carbsRows != null) {
				ArrayList<CarbsDao> carbsDaos = carbsRows;
				Calendar c = Calendar.getInstance();
				for (int i = 0; i < carbsDaos.size(); i++) {

					String jsonValue = carbsDaos.get(i)
							.getValue();
					// Each row's value is decrypted and parsed as a JSON array of Carbs, so one
					// row can hold several meal items.
					jsonValue = new Pbkdf2Encryptor().decrypt(
							jsonValue,"YOUR_ENCRYPTION_KEY");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Carbs>>() {
					}.getType();
					ArrayList<Carbs> listFromJson = gson.fromJson(
							jsonValue, type);
					float sum = 0;
					for (int j = 0; j < listFromJson.size(); j++) {
						Carbs carbs = listFromJson.get(j);
						// A reading that is not a number throws NumberFormatException, which ends
						// the fetch and is caught in doInBackground.
						float tempVal = Float.parseFloat(carbs
								.getCarbsReading());
						if (carbs.getCarbMealType().equalsIgnoreCase(
								"breakfast")) {
							// Adding a float to an int field truncates after each step. For
							// example, 0 + 12.7 gives 12, and then 12 + 30.5 gives 42.
							mAvgBreakFast += tempVal;
							mBreakFastCnt += 1;
						} else if (carbs.getCarbMealType()
								.equalsIgnoreCase("lunch")) {
							mAvgLunch += tempVal;
							mLunchCnt += 1;
						} else if (carbs.getCarbMealType().equalsIgnoreCase(
								"dinner")) {
							mAvgDinner += tempVal;
							mDinnerCnt += 1;
						} else if (carbs.getCarbMealType().equalsIgnoreCase(
								"snacks")) {
							mAvgSnacks += tempVal;
							mSnacksCnt += 1;
						}
						// The row total counts every item, including meal types that match none of
						// the four names above.
						sum += tempVal;

						if (mCarbsDateMap == null) {
							mCarbsDateMap = new HashMap<Integer, ArrayList<Carbs>>();
						}

						// The row id, as a time, gives the day-of-year key, so items from rows on
						// the same day share one list.
						c.setTimeInMillis(carbsDaos.get(i).getId());
						int day = c.get(Calendar.DAY_OF_YEAR);
						ArrayList<Carbs> mapList = mCarbsDateMap.get(day);
						if (mapList == null) {
							mapList = new ArrayList<Carbs>();
						}
						mapList.add(carbs);
						mCarbsDateMap.put(day, mapList);
						Log.d("BGGraph",
								"BGMap content " + mCarbsDateMap.toString());
					}
					// Only rows with items add a total, so carbsList holds one value per non-empty
					// row, not per day.
					if (listFromJson.size() > 0) {
						int size = listFromJson.size();
						carbsList.add(sum);
						mTotalReading += size;
					}
				}

				// Integer division, and a meal type with no items averages 0. For example, a sum
				// of 42 over 2 breakfasts gives 21.
				mAvgBreakFast = mBreakFastCnt > 0 ? mAvgBreakFast
						/ mBreakFastCnt : 0;
				mAvgLunch = mLunchCnt > 0 ? mAvgLunch / mLunchCnt : 0;
				mAvgSnacks = mSnacksCnt > 0 ? mAvgSnacks / mSnacksCnt : 0;
				mAvgDinner = mDinnerCnt > 0 ? mAvgDinner / mDinnerCnt : 0;
			}

			return carbsRows;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		case R.id.spinner_week_drop:
			WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) parent
					.getAdapter();
			String text = (String) adapter.getItem(position);
			View rootView = getView();
			if(rootView!=null) {
				AppTextView appTextView = (AppTextView) rootView
						.findViewById(R.id.txt_title);
				appTextView.setText(text);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Splits the last rangeLimit days, counted back from now, into ranges of moduloNumber days,
	 * newest first. For (30, 7), the first range has start today and end today minus 6, and the
	 * next has start today minus 7 and end today minus 13. That gives four ranges, ending with
	 * today minus 27.
	 */
	List<DateRangeHolder> getDatesInRange(int rangeLimit, int moduloNumber) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM");
		ArrayList<DateRangeHolder> weekdates = new ArrayList<DateRangeHolder>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int j = 0;
		DateRangeHolder holder = new DateRangeHolder();
		holder.start = c.getTimeInMillis(); // range start date;
		holder.startDate = format.format(c.getTime());
		weekdates.add(holder);

		for (int i = 1; i <= rangeLimit; i++) {
			j++;
			// Closing a range at step i sets its end to today minus (i - 1) days, and the next
			// range starts one day earlier.
			if (i % moduloNumber == 0) {
				j = 0;
				int index = weekdates.indexOf(holder);
				if (-1 != index) {
					DateRangeHolder holder1 = weekdates.get(index);

					holder1.end = c.getTimeInMillis(); // range end date;
					holder1.endDate = format.format(c.getTime());
				}

				c.add(Calendar.DATE, -1); // decrement the date
				holder = new DateRangeHolder();
				holder.start = c.getTimeInMillis(); // range start date;
				holder.startDate = format.format(c.getTime());
				weekdates.add(holder);
			} else {

				c.add(Calendar.DATE, -1); // decrement the date
			}
		}
		// Removes the last holder opened in the loop, which was never given an end. For (90, 30)
		// this leaves three ranges.
		for (int i = 0; i < weekdates.size(); i++) {

			DateRangeHolder dateHolder = weekdates.get(i);
			if (dateHolder.end <= 0) {
				weekdates.remove(dateHolder);
			}
		}
		return weekdates;
	}

	/**
	 * Lists the day-of-year numbers from the older time (end) up to the newer time (start), one
	 * per skipDays. Each item has a "dd\nMMM" label with the month on a second line. For day 60 to
	 * day 66, this gives seven items.
	 */
	List<DateRangeHolder> getDatesInRange(long start, long end, int skipDays) {
		List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(start);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(end);
		int startDay = startCalendar.get(Calendar.DAY_OF_YEAR);
		int endDay = endCalendar.get(Calendar.DAY_OF_YEAR);
		SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
		// This branch runs when both days are equal or when the range crosses into a new year. For
		// example, with endDay 362 and startDay 3, it walks 362 to 365, wraps to 1, and stops at
		// 3.
		if (startDay <= endDay) {
			while (endDay >= startDay || endDay <= startDay) {
				endCalendar.set(Calendar.DAY_OF_YEAR, endDay);
				String date = format.format(endCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				drh.start = endDay;
				drh.startDate = date;
				stringList.add(drh);
				if (endDay == startDay) {
					return stringList;
				} else if (endDay >= startCalendar
						.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					// Setting endDay to 1 - skipDays makes the following += step land on day 1.
					// Later dates are then formatted with startCalendar, which is in the newer
					// year.
					endDay = 1 - skipDays; // handled year cycle
					endCalendar = startCalendar;
				}
				endDay += skipDays;
			}
		} else {
			// The usual case within one year: it steps the older day up to the newer one,
			// formatting through startCalendar.
			while (endDay <= startDay) {
				startCalendar.set(Calendar.DAY_OF_YEAR, endDay);
				String date = format.format(startCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				drh.start = endDay;
				drh.startDate = date;
				stringList.add(drh);
				endDay += skipDays;
			}
		}
		return stringList;
	}

	/**
	 * Lists day-of-year numbers from the newer day down to the older one, one per skipDays, with
	 * "dd\nMMM" labels. The list is empty when the start's day number is below the end's.
	 */
	List<DateRangeHolder> getMonthsDatesGroup(long start, long end, int skipDays) {
		List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(start);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(end);
		int startDay = startCalendar.get(Calendar.DAY_OF_YEAR);
		int endDay = endCalendar.get(Calendar.DAY_OF_YEAR);
		SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");
		while (startDay >= endDay) {
			startCalendar.set(Calendar.DAY_OF_YEAR, startDay);
			String date = format.format(startCalendar.getTime());
			DateRangeHolder drh = new DateRangeHolder();
			drh.start = startDay;
			drh.startDate = date;
			stringList.add(drh);
			startDay = startDay - skipDays;
		}

		return stringList;
	}
}
