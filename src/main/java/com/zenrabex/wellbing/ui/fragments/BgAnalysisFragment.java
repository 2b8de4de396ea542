/*
 * Shows a blood glucose analysis screen with two charts: a line chart of averaged glucose readings
 * for a chosen week, and a scatter chart of the latest HbA1c results. Spinner picks, week clicks
 * and onResume (through build) start a BGAnalysisDataFetchController. It reads encrypted rows
 * through ORMLite on a background thread, decrypts them, parses them with Gson, and fills its own
 * lists and the fragment's summary fields. On the main thread it then calls buildChartUI or
 * buildScatterChart, which choose the visible chart and pass the data to setData or
 * setScatterData. Week ranges come from getDatesInRange and run from a later start back to an
 * earlier end. Day-of-year keys in mBgDateMap tie the fetched readings to the per-day x labels.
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
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.DateRangeHolder;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.healthdata.Hba1c;
import com.zenrabex.wellbing.ui.adapter.ReportsSpinnerAdapter;
import com.zenrabex.wellbing.ui.adapter.WeeksDropDownAdapter;
import com.zenrabex.wellbing.utils.DateTimeUtils;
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
 * The fragment is the listener for both spinners, the week dropdown adapter and clicks, and each
 * callback tells its source apart by view id.
 */
public class BgAnalysisFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private LineChart mChart;
	private ScatterChart mScatterChart;
	private NotifyingScrollView mNotifyingScrollView;
	/**
	 * Selected reading type, compared case-insensitively: "hba1c" chooses the scatter path, "All
	 * Readings" keeps every reading, and any other value is matched against each reading's
	 * getFirstId().
	 */
	private String mBgType = "All Readings";
	/**
	 * Last position chosen in the reading-type spinner. It starts at 0, so the spinner's first
	 * selection callback at position 0 starts no fetch, and the first load comes from onResume.
	 */
	private int mCurrentBgSelected;
	/**
	 * Shared typeface. initChart leaves the thin axis font here and setScatterData resets it to
	 * the regular font; setData applies whichever was set last to its values.
	 */
	private Typeface tf;
	/**
	 * While true, setData takes x labels from the chosen week in mWeekRange; otherwise it uses
	 * mMonthsRange with blank labels.
	 */
	private boolean isWeekly = true;
	/**
	 * Week ranges built by getDatesInRange(30, 7). Index 0 is the most recent week, and the week
	 * spinner positions index into this list.
	 */
	List<DateRangeHolder> mWeekRange;
	private List<DateRangeHolder> mMonthsRange;
	/**
	 * Readings kept by the last line chart fetch, grouped by the day of year of their row
	 * timestamp. setData labels only the days found here.
	 */
	private HashMap<Integer, ArrayList<BloodGlucose>> mBgDateMap;
	/**
	 * Summary values for the current fetch. They are written on the background thread and read by
	 * buildChartUI after the task ends.
	 */
	private float mAvgReading;
	private float mHighestReading;
	private float mLowestReading;
	private int mTotalReading;
	private int mHyperCount;
	private int mHypoCount;
	private SettingUnit mSetting;
	/**
	 * Most recently started fetch task, kept so that a newer one can cancel it.
	 */
	private BGAnalysisDataFetchController mFetchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.analysis_bg, container, false);

		Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_bg_title);
		if (getArguments() != null) {
			// These settings choose mg/dL or mmol for glucose and percent or mmol for HbA1c.
			// Without arguments mSetting stays null until updateSettingsData supplies it.
			mSetting = getArguments().getParcelable("unit_settings");
		}
		mChart = (LineChart) rootView.findViewById(R.id.chart1);
		mScatterChart = (ScatterChart) rootView.findViewById(R.id.hba1c_scatter);
		mNotifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.setgoals_bg_scroll_view);
		spinner.setAdapter(new ReportsSpinnerAdapter(getContext(), R.array.bg_readings));
		spinner.setOnItemSelectedListener(this);

		rootView.findViewById(R.id.week_view).setOnClickListener(this);

		// Gives four 7-day weeks and three 30-day months counting back from today. endDate is the
		// earlier day, so the title below reads oldest to newest.
		mWeekRange = getDatesInRange(30, 7);
		mMonthsRange = getDatesInRange(90, 30);
		((AppTextView) rootView.findViewById(R.id.txt_title)).setText(mWeekRange.get(0).endDate + " - "
				+ mWeekRange.get(0).startDate);

		Spinner weekSpinner = (Spinner) rootView.findViewById(R.id.spinner_week_drop);
		weekSpinner.setAdapter(new WeeksDropDownAdapter(mWeekRange, getContext(), this));
		// The week spinner stays hidden, and a click on week_view opens its dropdown through
		// performClick.
		weekSpinner.setVisibility(View.GONE);

		RadioGroup actionGroup = ((RadioGroup) rootView.findViewById(R.id.bg_analysii_action_group));
		actionGroup.findViewById(R.id.weekly).setOnClickListener(this);

		// initChart(mChart) touches mScatterChart, so the scatter chart has to be looked up first,
		// as it is above.
		initChart(mChart);
		initChart(mScatterChart);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The quick-return listener slides the activity's bottom bar away by up to its own height
		// as the scroll view moves. buildChartUI and setScatterData slide it back to 0.
		int footerTranslation = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		View footerView = getActivity().findViewById(R.id.bottombar);
		QuickReturnScrollViewOnScrollChangedListener scrollChangedListener = new QuickReturnScrollViewOnScrollChangedListener.Builder(
				QuickReturnViewType.FOOTER).footer(footerView).minFooterTranslation(footerTranslation).build();
		mNotifyingScrollView.setOnScrollChangedListener(scrollChangedListener);
		mNotifyingScrollView.setOverScrollEnabled(false);
	}

	@Override
	public void build() {
		View rootView = getView();
		// Loads the week currently chosen in the week spinner, the same one setData reads.
		int selected = 0;
		if (rootView != null) {
			selected = ((Spinner) rootView.findViewById(R.id.spinner_week_drop)).getSelectedItemPosition();
		}
		DateRangeHolder dateRangeHolder = mWeekRange.get(selected);
		// Fetches only while the view is on screen and the inherited mFetchData flag is set. The
		// range is looked up in either case, so mWeekRange must not be empty.
		if (rootView != null && rootView.isShown() && mFetchData) {
			new BGAnalysisDataFetchController(dateRangeHolder.start, dateRangeHolder.end).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume. This also gives the first load, because the type spinner
		// ignores its initial position 0.
		build();
	}

	/**
	 * Loads one range of data off the main thread. glucoseArrayList collects one average per
	 * matching database row for the line chart, and hba1cList collects one averaged HbA1c point
	 * per row. onPostExecute reads these lists and the fragment's summary fields.
	 */
	private class BGAnalysisDataFetchController extends AsyncTask<Void, Void, Object> {

		private long mEndDate = 0;
		private long mStartDate = 0;
		ArrayList<Float> glucoseArrayList = new ArrayList<>();
		ArrayList<DateRangeHolder> hba1cList = new ArrayList<>();

		/**
		 * startDate is the later bound and endDate the earlier, as built by getDatesInRange.
		 * mEndDate is moved to midnight and mStartDate to the end of its day.
		 */
		public BGAnalysisDataFetchController(long startDate, long endDate) {
			this.mStartDate = startDate;
			this.mEndDate = endDate;
			mEndDate = DateTimeUtils.getDateMidNightMillis(new Date(mEndDate));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mStartDate);
			// 23:59:59.000 lets the inclusive between() query cover the whole of the later day.
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 0);
			mStartDate = c.getTimeInMillis();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A newer fetch supersedes any earlier one, which then skips onPostExecute.
			if (mFetchTask != null) {
				mFetchTask.cancel(false);
			}
			mFetchTask = this;
			showProgressDialog("Preparing your data");
		}

		@Override
		protected Object doInBackground(Void... params) {
			ArrayList<BloodGlucoseDao> bgExist = null;
			try {
				// These counters are fields shared across fetches, so they must start at 0 each time
				// or the totals would accumulate. mAvgReading is overwritten rather than reset. They
				// are reset here, once any earlier task's background work has ended.
				mTotalReading = 0;
				mHighestReading = mLowestReading = mHyperCount = mHypoCount = 0;
				if (mBgDateMap != null) {
					mBgDateMap.clear();
				}
				// Each fetch loads data for one chart only, chosen by the mBgType current at that
				// moment.
				if (mBgType.equalsIgnoreCase("hba1c")) {
					buildDataForScatter();
				} else {
					bgExist = buildDataForLineChart();
				}
			} catch (Exception e) {
				Utils.log("BG", "Fetching data is failed");
				e.printStackTrace();
				// Partial results are discarded rather than shown as complete.
				glucoseArrayList.clear();
				hba1cList.clear();
			}
			// On the HbA1c path bgExist stays null. onPostExecute ignores this value and reads the
			// task's lists instead.
			return bgExist;
		}

		@Override
		protected void onPostExecute(Object list) {
			super.onPostExecute(list);
			// Both build paths return early when the fragment has lost its view, so a late result
			// after leaving the screen only removes the dialog.
			if (mBgType.equalsIgnoreCase("hba1c")) {
				buildScatterChart(hba1cList);
			} else {
				buildChartUI(glucoseArrayList);
			}

			removeProgressDialog();
		}

		private ArrayList<BloodGlucoseDao> buildDataForLineChart() throws SQLException {
			// Creating the table if it is missing lets a fresh database return an empty result
			// instead of failing the query.
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), BloodGlucoseDao.class);
			Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);
			QueryBuilder<BloodGlucoseDao, Long> qb = bgDao.queryBuilder();
			// Row ids are timestamps in milliseconds. The range runs from midnight of the earlier
			// day to 23:59:59 of the later day, both ends included.
			qb.where().between("id", mEndDate, mStartDate);

			ArrayList<BloodGlucoseDao> bgExist = (ArrayList<BloodGlucoseDao>) qb.query();
			if (bgExist != null) {
				ArrayList<BloodGlucoseDao> glucoseDaos = bgExist;
				Calendar c = Calendar.getInstance();
				float totalReadingsVal = 0;
				int readingCnt = 0;
				for (int i = 0; i < glucoseDaos.size(); i++) {
					Log.d("BGGraph", "BG Selected for date [" + (new Date(glucoseDaos.get(i).getId()).toString())
							+ "] with size [" + glucoseDaos.size() + "]");
					// Each row's value is decrypted and parsed as a JSON array of BloodGlucose
					// readings.
					String jsonValue = glucoseDaos.get(i).getValue();
					jsonValue = new Pbkdf2Encryptor().decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BloodGlucose>>() {
					}.getType();
					ArrayList<BloodGlucose> listFromJson = gson.fromJson(jsonValue, type);
					float sum = 0;
					// j advances only past kept readings. A filtered-out reading is removed in
					// place and the same index is checked again, so after the loop listFromJson
					// holds only the kept readings and its size is their count.
					for (int j = 0; j < listFromJson.size();) {
						BloodGlucose bg = listFromJson.get(j);
						if (mBgType.equalsIgnoreCase(bg.getFirstId()) || mBgType.equalsIgnoreCase("All Readings")) {
							float tempVal;
							boolean isMgdl;
							// BG_UNIT[0] selects the mg/dL value, the one buildChartUI labels as
							// mg/dL. isMgdl tells isHyper and isHypo which unit the value is in.
							if (mSetting.getBgUnit().equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
								tempVal = bg.getBgReadingInMGDL();
								isMgdl = true;
							} else {
								tempVal = bg.getBgReadingInMMOL();
								isMgdl = false;
							}
							totalReadingsVal += tempVal;
							readingCnt++;
							/*
							 * Calculating Total Highest Lowest Vals
							 */
							if (bg.isHyper(isMgdl)) {
								mHyperCount++;
							} else if (bg.isHypo(isMgdl)) {
								mHypoCount++;
							}
							sum += tempVal;
							// A reading above the highest so far moves the old highest into
							// lowest, unless a positive lowest below it is already held. Otherwise
							// the reading replaces a lowest that is zero or higher. Example,
							// readings 100, 80, 150: 100 sets highest 100 with lowest still 0; 80
							// sets lowest 80; 150 sets highest 150 and keeps lowest 80.
							if (tempVal > mHighestReading) {
								if (mLowestReading < mHighestReading && mLowestReading > 0) {

								} else {
									mLowestReading = mHighestReading;
								}
								mHighestReading = tempVal;
							} else {
								if (mLowestReading < tempVal && mLowestReading > 0) {

								} else {
									mLowestReading = tempVal;
								}
							}
							if (mBgDateMap == null) {
								mBgDateMap = new HashMap<>();
							}
							// Groups by the day of year of the row timestamp, the same day numbers
							// that getDatesInRange(long, long, int) stores in start.
							c.setTimeInMillis(glucoseDaos.get(i).getId());
							int day = c.get(Calendar.DAY_OF_YEAR);
							ArrayList<BloodGlucose> mapList = mBgDateMap.get(day);
							if (mapList == null) {
								mapList = new ArrayList<BloodGlucose>();
							}
							mapList.add(bg);
							mBgDateMap.put(day, mapList);
						} else {
							listFromJson.remove(j);
							continue;
						}
						j++;
					}
					// Rows with no kept readings add nothing. The two fallbacks copy a single seen
					// value into both fields: a lone reading of 120 leaves highest 120 and lowest
					// 0, and lowest then becomes 120.
					if (listFromJson.size() > 0) {
						if (mHighestReading <= 0) {
							mHighestReading = mLowestReading;
						}
						if (mLowestReading <= 0) {
							mLowestReading = mHighestReading;
						}
						// Example: kept readings 100 and 120 add an average of 110 and raise
						// mTotalReading by 2.
						glucoseArrayList.add(sum / listFromJson.size());
						mTotalReading = mTotalReading + listFromJson.size();
					}
				}
				// The overall average weights every kept reading equally rather than each row's
				// average. With none kept it is 0f / 0, which is NaN, but the list is then empty
				// and buildChartUI hides the values.
				mAvgReading = totalReadingsVal / readingCnt;
			}
			return bgExist;
		}

		private void buildDataForScatter() {

			// The labels put day and month on two lines for the multiline x axis.
			SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");

			try {
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), Hba1cDao.class);
				Dao<Hba1cDao, Long> hbaDao = getHelper().getDao(Hba1cDao.class);

				QueryBuilder<Hba1cDao, Long> qb = hbaDao.queryBuilder();
				// Takes the four most recent rows by timestamp, newest first. They are reversed at
				// the end so the chart runs oldest to newest.
				qb.limit(4L);
				qb.orderBy("id", false);

				ArrayList<Hba1cDao> hbExist = (ArrayList<Hba1cDao>) qb.query();

				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<Hba1c>>() {
				}.getType();
				Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
				hba1cList = new ArrayList<>();

				for (Hba1cDao hba1cDao : hbExist) {
					String jsonValue = decryptor.decrypt(hba1cDao.getValue(), "YOUR_ENCRYPTION_KEY");
					ArrayList<Hba1c> hba1cModelList = gson.fromJson(jsonValue, type);

					float valueSum = 0;
					for (Hba1c hba1cModel : hba1cModelList) {
						// Without settings the sum stays 0, yet a row with entries still adds a
						// point with value 0.
						if (mSetting != null) {
							// HBA1C_UNIT[0] picks the percent string, otherwise the mmol string.
							// Float.parseFloat throws on a malformed value, which sends the whole
							// scatter load to the catch below.
							if (mSetting.getHba1cUnit().equalsIgnoreCase(AppConstants.HBA1C_UNIT[0])) {
								valueSum = valueSum + Float.parseFloat(hba1cModel.getHba1cValueInPrct());
							} else {
								valueSum = valueSum + Float.parseFloat(hba1cModel.getHba1cValueInMmol());
							}
						}
					}
					if (hba1cModelList.size() > 0) {
						DateRangeHolder dr = new DateRangeHolder();
						dr.scatterValue = valueSum / hba1cModelList.size();
						// DateFormat.format accepts a Number, so the millisecond id is formatted
						// as a date.
						dr.startDate = format.format(hba1cDao.getId());
						hba1cList.add(dr);
					}
				}
				Collections.reverse(hba1cList);
			} catch (Exception e) {
				e.printStackTrace();
				// Partial results are discarded rather than shown as complete.
				hba1cList.clear();
			}
		}
	}

	private void initChart(BarLineChartBase<?> chart) {
		// no description text
		chart.setDescription("");
		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);

		Legend legend = chart.getLegend();
		legend.setForm(Legend.LegendForm.LINE);
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		// tf holds the regular font for the legend, then the thin font used for both axes, and
		// stays on the thin font when the method returns.
		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		legend.setTypeface(tf);
		legend.setTextColor(getResources().getColor(R.color.legend_label));
		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gobold-Thin.ttf");

		XAxis x = chart.getXAxis();
		x.setTypeface(tf);
		x.setTextColor(getResources().getColor(android.R.color.black));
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
		y.setStartAtZero(true);
		y.setLabelCount(6, false);
		y.setEnabled(true);
		x.setXOffset(-10);
		// Axis labels are truncated toward zero, not rounded, so 5.8 shows as 5.
		y.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value) {
				int val = (int) value;
				return String.valueOf(val);
			}
		});

		// The multiline renderer goes with labels such as those formatted "dd\nMMM", which break
		// between day and month.
		chart.setXAxisRenderer(new MultilineXAxisRenderer(chart.getViewPortHandler(), x, chart
				.getTransformer(YAxis.AxisDependency.LEFT)));
		chart.setDrawGridBackground(false);
		chart.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		chart.getAxisRight().setEnabled(false);
		/*
		 * Double the size of the legend form
		 */
		chart.getLegend().setFormSize(chart.getLegend().getFormSize() * 2);

		// Both branches enable the legend. The LineChart branch also turns off dashed grid lines
		// on the scatter chart's x axis, which is why mScatterChart must already be set.
		if (chart instanceof LineChart) {
			chart.getLegend().setEnabled(true);
			mScatterChart.getXAxis().disableGridDashedLine();
		} else
			chart.getLegend().setEnabled(true);
		// The animation is started here only. setData and setScatterData do not call it again.
		chart.animateXY(2000, 2000);
	}

	/**
	 * Spinner Callback Methods
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// A week pick only updates the title text. The fetch for a new week starts in onClick.
		if (adapterView.getId() == R.id.spinner_week_drop) {
			WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) adapterView.getAdapter();
			String text = (String) adapter.getItem(position);
			View v = getView();
			if (v != null) {
				((AppTextView) v.findViewById(R.id.txt_title)).setText(text);
			}
		} else {
			// Reselecting the same type does nothing, so no duplicate fetch starts.
			if (position != mCurrentBgSelected) {
				mCurrentBgSelected = position;
				mBgType = (String) adapterView.getAdapter().getItem(mCurrentBgSelected);
				Toast.makeText(getContext(), (String) adapterView.getAdapter().getItem(mCurrentBgSelected),
						Toast.LENGTH_LONG).show();
				// Reloads the currently chosen week for the new type.
				Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_week_drop);
				int selected = spinner.getSelectedItemPosition();
				DateRangeHolder dateRangeHolder = mWeekRange.get(selected);
				new BGAnalysisDataFetchController(dateRangeHolder.start, dateRangeHolder.end).execute();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Radio Group Callback Methods
	 *
	 */

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		switch (id) {
		case R.id.weekly:
			radioGroup.findViewById(id).setBackgroundColor(getResources().getColor(R.color.app_green_color));
			((RadioButton) radioGroup.findViewById(id)).setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		View v = getView();
		switch (view.getId()) {
		case R.id.txt_title_week:
			if (v != null) {
				Spinner spinner = (Spinner) v.findViewById(R.id.spinner_week_drop);
				// The clicked row carries its week index as an Integer tag. The index serves both
				// mWeekRange and the spinner position, so setData later reads the same week.
				Integer index = (Integer) view.getTag();
				DateRangeHolder rangeHolder = mWeekRange.get(index);
				spinner.setSelection(index);

				((AppTextView) v.findViewById(R.id.txt_title)).setText(rangeHolder.endDate + " - "
						+ rangeHolder.startDate);
				// start is the later day and end the earlier one, the order the fetch constructor
				// expects.
				new BGAnalysisDataFetchController(rangeHolder.start, rangeHolder.end).execute();
			}
			break;
		case R.id.week_view:
			// Opens the dropdown of the hidden week spinner.
			v.findViewById(R.id.spinner_week_drop).performClick();
			break;
		}
	}

	private void buildChartUI(Object list) {
		// Stops when there is no data list or the fragment is detached, because the code below
		// needs resources and the activity.
		if (list == null || !isAdded()) {
			return;
		}
		final View rootView = getView();
		if (rootView == null) {
			return;
		}
		mChart.setVisibility(View.VISIBLE);
		mScatterChart.setVisibility(View.GONE);
		// Slides the bottom bar back into place in case the quick-return listener had hidden it.
		View footerView = getActivity().findViewById(R.id.bottombar);
		footerView.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "translationY",
				new float[] { footerView.getTranslationY(), 0f });
		anim.setDuration(100);
		anim.start();
		ArrayList<Float> bloodGlucoses = null;
		bloodGlucoses = (ArrayList<Float>) list;
		AppTextView avgText = (AppTextView) rootView.findViewById(R.id.avg_first_line);
		AppTextView firstLine = (AppTextView) rootView.findViewById(R.id.first_line);
		AppTextView secondLine = (AppTextView) rootView.findViewById(R.id.sec_col_first_line);
		AppTextView avgSuperScript = (AppTextView) rootView.findViewById(R.id.avg_sup_line);
		AppTextView superScriptFirst = (AppTextView) rootView.findViewById(R.id.sup_line);
		AppTextView superScriptSecond = (AppTextView) rootView.findViewById(R.id.sec_sup_line);
		AppTextView textView = (AppTextView) rootView.findViewById(R.id.readings);
		AppTextView hyperText = (AppTextView) rootView.findViewById(R.id.third_col_first_line);
		AppTextView hypoText = (AppTextView) rootView.findViewById(R.id.fourth_col_first_line);
		// An empty list clears the chart and hides the summary block and the count. The action
		// group and week view keep their last visibility.
		if (bloodGlucoses.size() <= 0) {
			mChart.clear();
			rootView.findViewById(R.id.value_container).setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.bg_analysii_action_group).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.week_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.value_container).setVisibility(View.VISIBLE);
			// A single reading gives "1 READING", while 3 readings give "3 TOTAL READINGS".
			if (mTotalReading > 1) {
				textView.setText(mTotalReading + " TOTAL READINGS");
			} else {
				textView.setText(mTotalReading + " READING");
			}
			hyperText.setText(mHyperCount + "");
			hypoText.setText(mHypoCount + "");
			// With no settings the numbers keep their previous text. Otherwise mg/dL shows whole
			// numbers (123.6 becomes 124) and mmol shows one decimal (6.47 becomes 6.5).
			if (mSetting != null) {
				if (mSetting.getBgUnit().equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
					DecimalFormat decimalFormat = new DecimalFormat("#");
					avgText.setText(decimalFormat.format(mAvgReading) + "");
					firstLine.setText(decimalFormat.format(mHighestReading) + "");
					secondLine.setText(decimalFormat.format(mLowestReading) + "");
					superScriptFirst.setText("mg/dL");
					avgSuperScript.setText("mg/dL");
					superScriptSecond.setText("mg/dL");
				} else {
					DecimalFormat decimalFormat = new DecimalFormat("#.#");
					avgText.setText(decimalFormat.format(mAvgReading) + "");
					firstLine.setText(decimalFormat.format(mHighestReading) + "");
					secondLine.setText(decimalFormat.format(mLowestReading) + "");
					superScriptFirst.setText("mmol");
					avgSuperScript.setText("mmol");
					superScriptSecond.setText("mmol");
				}
			}
			// Any other type keeps the daily label.
			String legendLabel = "Average daily Blood Glucose";
			if (mBgType.equalsIgnoreCase("All Readings")) {
				legendLabel = "Average daily Blood Glucose";
			} else if (mBgType.equalsIgnoreCase("Pre-meal")) {
				legendLabel = "Average premeal Blood Glucose";
			} else if (mBgType.equalsIgnoreCase("Post-meal")) {
				legendLabel = "Average postmeal Blood Glucose";
			}
			Log.d("BGGraph", "Set Data Chart");
			setData(bloodGlucoses, legendLabel);
			Log.d("BGGraph", "Chart Data Set");
			rootView.findViewById(R.id.gap2).setVisibility(View.VISIBLE);
			mChart.invalidate();
		}
	}

	/**
	 * Passes the list straight to setScatterData.
	 */
	private void buildScatterChart(ArrayList<DateRangeHolder> list) {

		setScatterData(list);
	}

	private void setScatterData(ArrayList<DateRangeHolder> list) {
		final View view = getView();
		if (view == null || !isAdded()) {
			return;
		}
		// Slides the bottom bar back into place, as buildChartUI does.
		View footerView = getActivity().findViewById(R.id.bottombar);
		footerView.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "translationY",
				new float[] { footerView.getTranslationY(), 0f });
		anim.setDuration(100);
		anim.start();
		// Hides the line chart's summary, count and week controls, which do not apply to HbA1c.
		view.findViewById(R.id.gap2).setVisibility(View.GONE);
		mChart.setVisibility(View.GONE);
		mScatterChart.setVisibility(View.VISIBLE);
		view.findViewById(R.id.value_container).setVisibility(View.GONE);
		view.findViewById(R.id.readings).setVisibility(View.GONE);
		view.findViewById(R.id.bg_analysii_action_group).setVisibility(View.GONE);
		view.findViewById(R.id.week_view).setVisibility(View.GONE);
		final ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		int i = 0;
		DecimalFormat decimalFormat;
		// Locale.US keeps a dot as the decimal separator, so Float.parseFloat below can read the
		// text back. Percent rounds to one decimal (6.84 becomes 6.8) and mmol to a whole number
		// (53.6 becomes 54).
		if (mSetting.getHba1cUnit().equalsIgnoreCase(AppConstants.HBA1C_UNIT[0])) {
			decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		} else {
			decimalFormat = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
		}
		for (DateRangeHolder d : list) {
			// At most four points are plotted, matching the four-row query limit.
			if (i == 4) {
				break;
			}
			d.scatterValue = Float.parseFloat(decimalFormat.format(d.scatterValue));
			// The x index is the point's position in the oldest-first list and pairs it with the
			// date label at the same index.
			yVals1.add(new Entry(d.scatterValue, i));
			xVals.add(d.startDate);
			i++;
		}

		// Legend Related Entries
		Legend legend = mScatterChart.getLegend();
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		mScatterChart.getLegend().setFormSize(10);
		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		legend.setTypeface(tf);
		legend.setTextColor(getResources().getColor(R.color.legend_label));
		ScatterDataSet set1;
		set1 = new ScatterDataSet(yVals1, "HbA1c measured (" + mSetting.getHba1cUnit() + ")");
		set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
		set1.setColor(getResources().getColor(R.color.app_green_color));
		CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.scatter_marker);
		// Drawn values are turned off, so the marker views on highlighted points carry the values
		// instead.
		mScatterChart.setDrawMarkerViews(true);
		mScatterChart.setMarkerView(mv);
		mScatterChart.setDrawBorders(false);
		set1.setScatterShapeSize(8f);
		set1.setHighlightEnabled(false);

		set1.setHighlightLineWidth(0);

		ArrayList<ScatterDataSet> dataSets = new ArrayList<ScatterDataSet>();
		dataSets.add(set1);
		set1.setDrawHorizontalHighlightIndicator(false);
		set1.setDrawVerticalHighlightIndicator(false);

		ScatterData data = new ScatterData(xVals, dataSets);
		data.setValueTypeface(tf);
		data.setDrawValues(false);
		data.setHighlightEnabled(false);

		mScatterChart.setDrawGridBackground(false);
		mScatterChart.setTouchEnabled(false);
		mScatterChart.setData(data);

		mScatterChart.setDrawGridBackground(false);
		// Highlight every point so that each one shows its marker view
		mScatterChart.postDelayed(new Runnable() {

			@Override
			public void run() {
				Highlight[] highlights;
				// The highlights are built from xVals, one per plotted point on data set 0.
				highlights = new Highlight[xVals.size()];
				for (int i = 0; i < xVals.size(); i++) {
					Highlight high;
					high = new Highlight(i, 0);
					highlights[i] = high;
				}
				mScatterChart.highlightValues(highlights);
			}
		}, 500);
		// Consume all touches so the highlights stay in place
		mScatterChart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mScatterChart.invalidate();

	}

	private void setData(ArrayList<Float> count, String legendLabel) {
		// An empty list draws nothing; in that case buildChartUI has already cleared the chart.
		if (count == null || count.size() <= 0) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<>();
		final View view = getView();
		int i = 0;
		// view is used without a null check. buildChartUI calls this method only after confirming
		// that getView() is not null.
		if (isWeekly) {
			// Current Selected Spinner Index
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
			int selectedPosition = spinner.getSelectedItemPosition();

			// Receiving the Date Ranges and Building list of Days
			DateRangeHolder rangeHolder = mWeekRange.get(selectedPosition);
			// Expands the week into one entry per day, each holding its day of year in start. A
			// day gets an x label only if mBgDateMap has readings for it. Example: a week from day
			// 100 to day 106 with readings on days 101 and 104 gives two labels.
			List<DateRangeHolder> dateList = getDatesInRange(rangeHolder.start, rangeHolder.end, 1);
			for (int j = 0; j < dateList.size(); j++) {
				if (mBgDateMap.get((int) dateList.get(j).start) != null) {
					xVals.add(dateList.get(j).startDate);
				}
			}
		} else {
			// Current Selected Spinner Index
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner_week_drop);
			int selectedPosition = spinner.getSelectedItemPosition();

			// Receiving the Date Ranges and Building list of Days
			DateRangeHolder rangeHolder = mMonthsRange.get(selectedPosition);
			// In monthly mode every day of the range gets a blank x label.
			List<DateRangeHolder> dateList = getMonthsDatesGroup(rangeHolder.start, rangeHolder.end, 1);
			ArrayList<String> values = new ArrayList<>();
			for (i = 0; i < dateList.size(); i++) {
				xVals.add("");
				values.add(dateList.get(i).startDate);
			}
		}

		ArrayList<Entry> vals1 = new ArrayList<>();
		// Entry x index i pairs the i-th row average with the i-th label.
		for (i = 0; i < count.size(); i++) {
			Float bg = count.get(i);
			vals1.add(new Entry(bg, i));
		}

		LineDataSet set1;
		set1 = new LineDataSet(vals1, legendLabel);

		// Cubic smoothing at 0.2 rounds the line between points. Values are hidden, so only dots
		// mark each average.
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

		LineData data;
		data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(9f);
		data.setDrawValues(false);

		// buildChartUI calls invalidate after this to redraw the chart.
		mChart.setData(data);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView.getId() == R.id.spinner_week_drop) {
			WeeksDropDownAdapter adapter = (WeeksDropDownAdapter) adapterView.getAdapter();
			String text = (String) adapter.getItem(position);
			View v = getView();
			if (v != null) {
				((AppTextView) v.findViewById(R.id.txt_title)).setText(text);
			}
		}
	}

	/**
	 * ======================================== Custom Methods =====================
	 */

	List<DateRangeHolder> getDatesInRange(int rangeLimit, int moduloNumber) {
		// Splits the last rangeLimit days into blocks of moduloNumber days, newest first. start
		// and startDate hold a block's latest day, end and endDate its earliest. Trace for (30,
		// 7): block 1 runs from today back to today minus 6, block 2 from minus 7 to minus 13, and
		// so on until block 4 ends at minus 27. The block opened at minus 28 gets no end.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM");
		ArrayList<DateRangeHolder> weekdates = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		int j = 0;
		DateRangeHolder holder = new DateRangeHolder();
		holder.start = c.getTimeInMillis();
		holder.startDate = format.format(c.getTime());
		weekdates.add(holder);
		int i;
		for (i = 1; i <= rangeLimit; i++) {
			j++;
			if (i % moduloNumber == 0) {
				j = 0;
				// indexOf finds the open holder so its end can be set to the current day, the
				// earliest day of the block.
				int index = weekdates.indexOf(holder);
				if (-1 != index) {
					DateRangeHolder holder1 = weekdates.get(index);
					holder1.end = c.getTimeInMillis();
					holder1.endDate = format.format(c.getTime());
				}
				c.add(Calendar.DATE, -1);
				holder = new DateRangeHolder();
				holder.start = c.getTimeInMillis();
				holder.startDate = format.format(c.getTime());
				weekdates.add(holder);
			} else {
				c.add(Calendar.DATE, -1);
			}
		}
		// Holders with no positive end are dropped, leaving only complete blocks.
		for (i = 0; i < weekdates.size(); i++) {
			DateRangeHolder dateHolder = weekdates.get(i);
			if (dateHolder.end <= 0) {
				weekdates.remove(dateHolder);
			}
		}
		return weekdates;
	}

	List<DateRangeHolder> getDatesInRange(long dateRange1, long dateRange2, int skipDays) {

		// Lists every skipDays-th day between two timestamps, oldest first. start holds the
		// day-of-year number rather than millis, and startDate a two-line label. dateRange1 is the
		// later time and dateRange2 the earlier, as in the week ranges.
		List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();

		Calendar fromCalendar = Calendar.getInstance();

		fromCalendar.setTimeInMillis(dateRange1);

		Calendar toCalendar = Calendar.getInstance();

		toCalendar.setTimeInMillis(dateRange2);

		int dayStart = fromCalendar.get(Calendar.DAY_OF_YEAR);

		int dayEnd = toCalendar.get(Calendar.DAY_OF_YEAR);

		SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");

		/*
		 * End day on or after the start day: a single day, or a range that runs over the end of a year.
		 * Walk up to the last day of the year, then on from the first day of the next one.
		 */
		if (dayStart <= dayEnd) {
			while (true) {

				toCalendar.set(Calendar.DAY_OF_YEAR, dayEnd);

				String date = format.format(toCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				// Reads the day back from the calendar, which equals dayEnd for valid day numbers.
				drh.start = toCalendar.get(Calendar.DAY_OF_YEAR);
				drh.startDate = date;
				stringList.add(drh);

				// The check comes after adding, so the start day itself is included.
				if (dayEnd == dayStart)

					break;

				// At the last day of the later date's year, counting restarts at 1. toCalendar
				// then becomes the same object as fromCalendar, so the remaining dates are
				// formatted in that year.
				if (dayEnd >= fromCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					dayEnd = 1;
					toCalendar = fromCalendar;
				} else {

					dayEnd += skipDays;
				}
			}

		}
		/*
		 * Range within one year: walk from the end day up to the start day.
		 */
		else {

			// Example: days 100 to 106 with skipDays 1 give seven entries, 100 through 106.
			while (dayEnd <= dayStart) {

				fromCalendar.set(Calendar.DAY_OF_YEAR, dayEnd);

				String date = format.format(fromCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				drh.start = dayEnd;
				drh.startDate = date;
				stringList.add(drh);

				dayEnd += skipDays;

			}

		}

		return stringList;
	}

	/**
	 * Builds the same oldest-first day list as getDatesInRange(long, long, int), except that start
	 * is set directly from the counter. setData uses it for monthly ranges.
	 */
	List<DateRangeHolder> getMonthsDatesGroup(long dateRange1, long dateRange2, int skipDays) {
		List<DateRangeHolder> stringList = new ArrayList<DateRangeHolder>();
		Calendar fromCalendar = Calendar.getInstance();

		fromCalendar.setTimeInMillis(dateRange1);

		Calendar toCalendar = Calendar.getInstance();

		toCalendar.setTimeInMillis(dateRange2);

		int dayStart = fromCalendar.get(Calendar.DAY_OF_YEAR);

		int dayEnd = toCalendar.get(Calendar.DAY_OF_YEAR);

		SimpleDateFormat format = new SimpleDateFormat("dd\nMMM");

		/*
		 * End day on or after the start day: a single day, or a range that runs over the end of a year.
		 * Walk up to the last day of the year, then on from the first day of the next one.
		 */
		if (dayStart <= dayEnd) {
			while (true) {

				toCalendar.set(Calendar.DAY_OF_YEAR, dayEnd);

				String date = format.format(toCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				drh.start = dayEnd;
				drh.startDate = date;
				stringList.add(drh);

				if (dayEnd == dayStart)

					break;

				if (dayEnd >= fromCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					dayEnd = 1;
					toCalendar = fromCalendar;
				} else {

					dayEnd += skipDays;
				}
			}

		}
		/*
		 * Range within one year: walk from the end day up to the start day.
		 */
		else {

			while (dayEnd <= dayStart) {

				fromCalendar.set(Calendar.DAY_OF_YEAR, dayEnd);

				String date = format.format(fromCalendar.getTime());
				DateRangeHolder drh = new DateRangeHolder();
				drh.start = dayEnd;
				drh.startDate = date;
				stringList.add(drh);

				dayEnd += skipDays;

			}

		}
		return stringList;
	}

	/**
	 * Only swaps the settings. The next fetch and redraw use the new units; nothing reloads here.
	 */
	@Override
	public void updateSettingsData(SettingUnit settingUnit) {
		mSetting = settingUnit;
	}
}
