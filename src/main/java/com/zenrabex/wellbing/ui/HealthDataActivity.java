/*
 * Lets the user log a new health reading, or edit one, for a day passed in by intent: HbA1c,
 * lipids, weight, blood pressure or waist. Readings are stored as encrypted JSON through ORMLite.
 * Tapping a type button deselects the others and runs checkedChanged, which lays out the form,
 * sets the unit label and, when editing, fills in the stored values. Save checks the input for
 * that type and then runs HealthDataController in the background. Each type keeps one encrypted
 * JSON list per day, keyed by the day's millis; blood pressure is kept inside the day's
 * health-data row, and the day's calendar row gets a flag for each type logged. The button label
 * held in mSelectedActivity, the unit label mmHg1 and readingTime link selection, validation,
 * conversion and saving, and every exit starts the sync service.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Cholestrol;
import com.zenrabex.wellbing.model.healthdata.Hba1c;
import com.zenrabex.wellbing.model.healthdata.Hdl;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Ldl;
import com.zenrabex.wellbing.model.healthdata.Trig;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.rey.material.app.TimePickerDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click, focus and ripple listener; ripple views forward to onClick only
 * after their animation completes, so taps on Save and on the time text arrive late by one ripple.
 */
public class HealthDataActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
RippleView.OnRippleCompleteListener {

	/**
	 * mselectedRBtn shows the selected type's label and also remembers the last selection, which
	 * checkedChanged compares against to decide whether to clear the fields; mselectedRBtnData
	 * shows the last saved values for that type.
	 */
	private AppTextView mselectedRBtn, mselectedRBtnData, row_txt1, row_txt2, row_txt3, row_txt4, row_txt6;
	/**
	 * mmHg1 is the unit label of row one and, for lipids, of all four rows; validation, conversion
	 * and the last-saved text all read its text to pick a unit, so whatever checkedChanged writes
	 * there decides the numbers that get stored.
	 */
	private AppTextView mmHg1, mmHg2, mmHg3, mmHg4, time_tv;
	/**
	 * Rows one to four hold the entry fields; row six is made visible only for blood pressure.
	 */
	private LinearLayout mrowIst, mrow2nd, mrow3rd, mrow4th, mrow6th;
	/**
	 * et1 holds the single value for HbA1c, weight and waist, cholesterol for lipids and systolic
	 * for blood pressure; et2 holds triglycerides or diastolic, et3 HDL and et4 LDL.
	 */
	private EditText et1, et2, et3, et4;

	/**
	 * Unit preferences from the intent; may be null, in which case each type falls back to %,
	 * mg/dL, Kg or cms, and blood pressure always uses mmHg.
	 */
	private SettingUnit mSettings;
	/**
	 * In edit mode, the reading passed in by intent; otherwise the day's data loaded by
	 * LastSavedData, or the decrypted day object after a save into an existing day. Editing reads
	 * index 0 of its lists, the last-saved line reads the last index.
	 */
	private HealthDataLogging mLastSaveHealthDataObj;

	/**
	 * Millisecond time of the reading being entered; new reading objects take it as both id and
	 * test time, so onCreate, the time picker and edit loading each set it before a save can
	 * happen.
	 */
	private long readingTime = 0;
	private long mStartDate = 0;
	/**
	 * True once an edit object arrives; it switches the save path to in-place replacement by id
	 * and limits selection to mMode's type.
	 */
	private boolean isEdit = false;
	/**
	 * Text of the selected type button, or empty when none; compared case-insensitively with
	 * "hba1c", "lipids", "weight", "blood pressure" and "waist" to choose validation, saving, the
	 * last-saved text and the sync type.
	 */
	private String mSelectedActivity = "";
	/**
	 * Edit mode code from the intent: 6 HbA1c, 7 blood pressure, 8 lipids, 9 weight, 10 waist, and
	 * -1 when absent.
	 */
	private int mMode = -1;

	/**
	 * Background save. In edit mode it rewrites the passed reading inside its type's store;
	 * otherwise it creates or extends the day's health-data row, and getHealthDataJson routes the
	 * new reading into its own type table along the way. Any exception, including the
	 * RuntimeExceptions the save helpers throw, becomes a false result.
	 */
	private class HealthDataController extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the form stays untouched while the save runs;
			// onPostExecute removes it.
			showProgressDialog("Saving health data", false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success;
			try{
				// Only the tables this path may touch first are created here; the lipid tables are
				// created inside the lipid save helpers instead.
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HealthDataDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), Hba1cDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WaistDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WeightDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);
				Dao<HealthDataDao, Long> hdDao = getHelper().getDao(HealthDataDao.class);
				Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);
				getHelper().getDao(CalendarDao.class);
				CalendarDao c = new CalendarDao();
				c.setLogTime(getSelectedTime());
				// Edit path: the first stored item of the matching list gets the form's values,
				// then the whole list is saved. Each save helper, in edit mode, finds that item by
				// id and replaces it at the same position, so the other readings of the day stay
				// as they were.
				if(isEdit){
					if(mMode == 6){
						// The edit object must carry a non-empty HbA1c list in mode 6; the
						// reading's own goal id is kept.
						Hba1c hb = mLastSaveHealthDataObj.getHba1c().get(0);
						long goalId = hb.getGoalId();
						// A non-null object is updated and returned as the same instance, so the
						// list passed to saveHba1c already holds the new values.
						getHba1cObjectWithConversion(hb, goalId);
						saveHba1c(mLastSaveHealthDataObj.getHba1c());
					}else if(mMode == 9){
						Weight weight = mLastSaveHealthDataObj.getWeight().get(0);
						long goalId = weight.getGoalId();
						getWeightObjectWithConversion(weight, goalId);
						saveWeight(mLastSaveHealthDataObj.getWeight());
					}else if(mMode == 10){
						Waist waist = mLastSaveHealthDataObj.getWaist().get(0);
						long goalId = waist.getGoalId();
						getWaistObjectWithConversion(waist, goalId);
						saveWaist(mLastSaveHealthDataObj.getWaist());
					}else if(mMode == 8){
						// Lipids update their four lists one by one; a lipid whose field is empty
						// is left as stored.
						editLipidData(mLastSaveHealthDataObj);
					}else if(mMode == 7){
						// Blood pressure has no table of its own, so saveBloodPressure rewrites
						// the day's health-data row that holds it.
						BloodPressure bp = mLastSaveHealthDataObj.getBloodPressure().get(0);
						long goalId = bp.getGoalId();
						getBPObjectWithConversion(bp, goalId);
						saveBloodPressure(mLastSaveHealthDataObj.getBloodPressure());
					}
				}else{
					// Create path: the day's health-data row is looked up by the selected day's
					// millis, not by readingTime.
					HealthDataDao hdExist = hdDao.queryForId(getSelectedTime());
					long id = 0;
					if(hdExist == null){
						QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
						// Goal ids are compared with the day's millis, and the latest goal at or
						// before the day wins. Example: goals with ids 100 and 300 and a day of
						// 250 give 100; with no such goal id stays 0.
						qb.where().le("id", getSelectedTime());
						qb.orderBy("id", false);
						GoalDao goal = qb.queryForFirst();
						if(goal != null){
							id = goal.getId();
						}
						// getHealthDataJson also saves the reading into its type table and flags
						// the calendar, then the returned encrypted JSON becomes a new row with
						// its sync flag false.
						HealthDataDao cd = new HealthDataDao(getSelectedTime(), getHealthDataJson(null, id), false);
						hdDao.create(cd);
						// item_count is set to 1 when a day's first health-data row is created,
						// unless it already holds -2, which is left as is.
						int count = AppPreference.getInt("item_count", 0, getApplicationContext());
						if(count != -2){
							AppPreference.putInt("item_count", 1, getApplicationContext());
						}
					}else{
						// For an existing row, a goal whose id equals the row's id is preferred;
						// only without one does the latest earlier goal apply, as in the create
						// path.
						GoalDao goal = goalDao.queryForId(hdExist.getId());
						if(goal != null){
							id = goal.getId();
						}else{
							QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
							qb.where().le("id", getSelectedTime());
							qb.orderBy("id", false);
							GoalDao goal1 = qb.queryForFirst();
							if(goal1 != null){
								id = goal1.getId();
							}
						}
						// The stored JSON is decrypted and parsed so the new reading is added to
						// the existing day object instead of replacing it.
						String jsonValue = hdExist.getValue();
						Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
						jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
						Gson gson = new Gson();
						Type type = new TypeToken<HealthDataLogging>() {}.getType();
						HealthDataLogging healthData = gson.fromJson(jsonValue, type);
						HealthDataDao cd = new HealthDataDao(getSelectedTime(), getHealthDataJson(healthData, id), false);
						hdDao.update(cd);
						// Keeps the activity's copy in step with what was just written.
						mLastSaveHealthDataObj = healthData;
					}
				}
				success = true;
			}catch (Exception e){
				Utils.log("HealthData", "Save is failed");
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// On success the data_logged flag is set and onBackPressed finishes the screen and
			// starts sync; on failure the screen stays open with the entered values.
			if(aBoolean){
				showToast("Reading saved successfully");
				AppPreference.putBoolean("data_logged", true, HealthDataActivity.this);
				onBackPressed();
			}else{
				showToast("Something went wrong");
			}
			// Runs after onBackPressed has already called finish, so the dialog is removed on the
			// way out.
			removeProgressDialog();
		}
	}

	/**
	 * Reads the day, the units and the optional edit object from the intent, binds the views and
	 * then either loads the day's last values or builds the edit form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_data);
		initActionBar();

		mSettings = getIntent().getParcelableExtra("units_settings");
		// Any mode other than -1 only changes the title; edit mode itself is switched on by the
		// presence of the edit object further down.
		mMode = getIntent().getIntExtra("mode", -1);
		if(mMode != -1){
			getSupportActionBar().setTitle("Edit Health data");
		}else{
			getSupportActionBar().setTitle("Health data");
		}
		// currentTimeMills is the selected day and defaults to today's midnight; it keys every
		// stored row, while readingTime is the reading's own moment.
		currentTimeMills = getIntent().getLongExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis());
		// For today the reading time is simply now; for another day the current clock time of day
		// is copied onto that day, so a past reading still gets a plausible time.
		if(currentTimeMills == DateTimeUtils.getTodayMidNightMillis()){
			readingTime = System.currentTimeMillis();
		}else{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentTimeMills);
			int[] field = DateTimeUtils.getTimeFields(System.currentTimeMillis());
			// getTimeFields gives hour, minute, second and millisecond. Example: at 15:20 the hour
			// 15 is set through HOUR_OF_DAY; at 9:20 the hour 9 is set through HOUR on the
			// calendar built from the day's millis.
			if(field[0] > 12){
				c.set(Calendar.HOUR_OF_DAY, field[0]);
			}else{
				c.set(Calendar.HOUR, field[0]);
			}
			c.set(Calendar.MINUTE, field[1]);
			c.set(Calendar.SECOND, field[2]);
			c.set(Calendar.MILLISECOND, field[3]);
			readingTime = c.getTimeInMillis();
		}
		// A non-null reading here turns on edit mode below; null means a new entry.
		HealthDataLogging editObject = getIntent().getParcelableExtra("edit_hd_from_stream_instance");

		// Each type button toggles through onClick, and its tag, "selected" or "not_selected",
		// records which state it is in.
		RelativeLayout mrbHba1c = (RelativeLayout)findViewById(R.id.hba1c_button);
		mrbHba1c.setOnClickListener(this);
		RelativeLayout mrbLipids = (RelativeLayout)findViewById(R.id.lipid_button);
		mrbLipids.setOnClickListener(this);
		RelativeLayout mrbWeight = (RelativeLayout)findViewById(R.id.weight_button);
		mrbWeight.setOnClickListener(this);
		RelativeLayout mrbBp = (RelativeLayout)findViewById(R.id.bp_button);
		mrbBp.setOnClickListener(this);
		RelativeLayout mrbWaist = (RelativeLayout)findViewById(R.id.waist_button);
		mrbWaist.setOnClickListener(this);
		mselectedRBtn = (AppTextView) findViewById(R.id.heading_selected_view);
		mselectedRBtnData = (AppTextView) findViewById(R.id.heading_selected_data);

		mrowIst = (LinearLayout) findViewById(R.id.row_ist);
		mrow2nd = (LinearLayout) findViewById(R.id.row_iind);
		mrow3rd = (LinearLayout) findViewById(R.id.row_iiird);
		mrow4th = (LinearLayout) findViewById(R.id.row_ivth);
		mrow6th = (LinearLayout) findViewById(R.id.row_sixth);

		mmHg1 = (AppTextView) findViewById(R.id.mmHg1);
		mmHg2 = (AppTextView) findViewById(R.id.mmHg2);
		mmHg3 = (AppTextView) findViewById(R.id.mmHg3);
		mmHg4 = (AppTextView) findViewById(R.id.mmHg4);
		row_txt1 = (AppTextView) findViewById(R.id.row_txt1);
		row_txt2 = (AppTextView) findViewById(R.id.row_txt2);
		row_txt3 = (AppTextView) findViewById(R.id.row_txt3);
		row_txt4 = (AppTextView) findViewById(R.id.row_txt4);
		row_txt6 = (AppTextView) findViewById(R.id.row_txt6);
		time_tv = (AppTextView) findViewById(R.id.time_health_tv);

		// Time and Save sit inside ripple views, so their actions run from onComplete once the
		// ripple finishes.
		RippleView timeRv = (RippleView)findViewById(R.id.time_health_tv_rv);
		timeRv.setOnRippleCompleteListener(this);
		RippleView saveRv = (RippleView)findViewById(R.id.saveBtn_rv);
		saveRv.setOnRippleCompleteListener(this);

		et1 = (EditText) findViewById(R.id.edt_text_bg_value);
		et2 = (EditText) findViewById(R.id.edittext2);
		et3 = (EditText) findViewById(R.id.edittext3);
		et4 = (EditText) findViewById(R.id.edittext4);
		// Focus changes recolour the underline of the focused field.
		et1.setOnFocusChangeListener(this);
		et2.setOnFocusChangeListener(this);
		et3.setOnFocusChangeListener(this);
		et4.setOnFocusChangeListener(this);

		// A new entry loads the day's saved data in the background for the last-saved line; an
		// edit fills the form from the passed reading at once and never loads the day.
		if(editObject == null){
			retrieveLastEnteredValues();
		}else{
			isEdit = true;
			mLastSaveHealthDataObj = editObject;
			buildEditUI();
		}

		// The date label shows the selected day as day, short month and two-digit year, not the
		// reading time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
		String str = sdf.format(new Date(currentTimeMills));
		((AppTextView)findViewById(R.id.todays_date)).setText(str);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		// The inner view found by id is passed on, so onClick's switch sees the save or time id
		// rather than the ripple's.
		switch (rippleView.getId()){
			case R.id.saveBtn_rv:
				onClick(rippleView.findViewById(R.id.saveBtn));
				break;
			case R.id.time_health_tv_rv:
				onClick(rippleView.findViewById(R.id.time_health_tv));
				break;
		}
	}

	private void buildEditUI(){
		// An exceptId of 0 matches none of the buttons, so every button is first forced to its
		// unselected look.
		clearAllButtons(0);
		mselectedRBtn.setVisibility(View.VISIBLE);
		mselectedRBtnData.setVisibility(View.GONE);
		if(mMode == 6){
			// Tagging the button not_selected makes the following onClick select it, which runs
			// checkedChanged and fills the form from the edit object; the edit guard in onClick
			// lets this button through.
			View v = findViewById(R.id.hba1c_button);
			v.setTag("not_selected");
			onClick(v);
		}else if(mMode == 10){
			View v = findViewById(R.id.waist_button);
			v.setTag("not_selected");
			onClick(v);
		}else if(mMode == 9){
			View v = findViewById(R.id.weight_button);
			v.setTag("not_selected");
			onClick(v);
		}else if(mMode == 7){
			View v = findViewById(R.id.bp_button);
			v.setTag("not_selected");
			onClick(v);
		}else if(mMode == 8){
			View v = findViewById(R.id.lipid_button);
			v.setTag("not_selected");
			onClick(v);
		}
	}

	/**
	 * Forces every type button except exceptId to its unselected look. Each one is first tagged
	 * "selected" so that toggleButtonStates takes its deselect branch, which tags it
	 * "not_selected", hides the form and restores the plain drawable and blue text. HbA1c, lipids
	 * and weight sit in the first row, blood pressure and waist in the second.
	 */
	private void clearAllButtons(int exceptId){
		LinearLayout firstRow = (LinearLayout)findViewById(R.id.bttn_row_first);
		LinearLayout secondRow = (LinearLayout)findViewById(R.id.bttn_row_second);
		// A row that is not in the layout is skipped rather than failing.
		if(firstRow != null){
			for(int i=0; i<firstRow.getChildCount(); i++){
				View v = firstRow.getChildAt(i);
				if(v.getId() != exceptId){
					v.setTag("selected");
					if(v.getId() == R.id.hba1c_button && v.getId() != exceptId){
						toggleButtonStates(v, R.id.hba1c_button,
								getResources().getDrawable(R.drawable.hba1c_white),
								getResources().getDrawable(R.drawable.hba1c),
								R.id.hba1c_image, R.color.white, R.color.profile_blue_color, R.id.hba1c_txt);
					}else if(v.getId() == R.id.lipid_button && v.getId() != exceptId){
						toggleButtonStates(v, R.id.lipid_button,
								getResources().getDrawable(R.drawable.lipids_white),
								getResources().getDrawable(R.drawable.lipids),
								R.id.lipids_image, R.color.white, R.color.profile_blue_color, R.id.lipids_txt);
					}else if(v.getId() == R.id.weight_button && v.getId() != exceptId){
						toggleButtonStates(v, R.id.weight_button,
								getResources().getDrawable(R.drawable.weight_white),
								getResources().getDrawable(R.drawable.weight),
								R.id.weight_img, R.color.white, R.color.profile_blue_color, R.id.weight_txt);
					}
				}
			}
		}
		if(secondRow != null){
			for(int i=0; i<secondRow.getChildCount(); i++){
				View v = secondRow.getChildAt(i);
				if(v.getId() != exceptId){
					v.setTag("selected");
					if(v.getId() == R.id.bp_button && v.getId() != exceptId){
						toggleButtonStates(v, R.id.bp_button,
								getResources().getDrawable(R.drawable.bloodpresure_white),
								getResources().getDrawable(R.drawable.bloodpresure),
								R.id.bp_image, R.color.white, R.color.profile_blue_color, R.id.bp_txt);
					}else if(v.getId() == R.id.waist_button && v.getId() != exceptId){
						toggleButtonStates(v, R.id.waist_button,
								getResources().getDrawable(R.drawable.waist_white),
								getResources().getDrawable(R.drawable.waist),
								R.id.waist_image, R.color.white, R.color.profile_blue_color, R.id.waist_txt);
					}
				}
			}
		}
	}

	/**
	 * One-second bounce-in, played when a button becomes selected.
	 */
	private void setBouncingAnimation(View view){
		YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
	}

	/**
	 * Flips one type button by its tag. A "not_selected" button becomes selected: it bounces,
	 * takes the selected background, image and white text, stores its label in mSelectedActivity,
	 * shows the form and runs checkedChanged. Any other tag deselects it and hides the form, so a
	 * second tap on the selected button closes the form. The tag must be non-null.
	 */
	private void toggleButtonStates(View v, int viewId, Drawable activeImage, Drawable inActiveImage,
									int imageId, int textActiveColorId, int textInActiveColorId, int textViewId){
		if (v.getId() == viewId && v.getTag().toString().equalsIgnoreCase("not_selected")) {
			v.setTag("selected");
			setBouncingAnimation(v);
			v.setBackgroundResource(R.drawable.bg_selector_rel_layout_selected);
			((ImageView)v.findViewById(imageId)).setImageDrawable(activeImage);
			((AppTextView)v.findViewById(textViewId)).setTextColor(getResources().getColor(textActiveColorId));
			// This label text is the dispatch key used by validation, saving, sync and the
			// last-saved line, so it must read one of the expected type names.
			mSelectedActivity = ((AppTextView)v.findViewById(textViewId)).getText().toString();
			findViewById(R.id.form_container).setVisibility(View.VISIBLE);
			checkedChanged((AppTextView)v.findViewById(textViewId));
		}else{
			v.setTag("not_selected");
			findViewById(R.id.form_container).setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.bg_selector_rel_layout);
			((ImageView)v.findViewById(imageId)).setImageDrawable(inActiveImage);
			((AppTextView)v.findViewById(textViewId)).setTextColor(getResources().getColor(textInActiveColorId));
			// With the selection empty, Save does nothing, because isFormValid returns false for
			// an empty label.
			mSelectedActivity = "";
		}
	}

	/**
	 * Handles taps on the five type buttons, Save and the time text. Each type button first clears
	 * the others and then toggles itself, so at most one type is selected.
	 */
	@Override
	public void onClick(View v) {

		// In edit mode only the type being edited may be selected
		if(isEdit && v.getId() != R.id.time_health_tv && v.getId() != R.id.saveBtn){
			// A tap on any other type button shows that type's error toast and returns before the
			// selection changes.
			if(v.getId() != R.id.hba1c_button && mMode == 6){
				showToast(R.string.error_hb_only);
				return;
			}

			if(v.getId() != R.id.lipid_button && mMode == 8){
				showToast(R.string.error_lipids_only);
				return;
			}

			if(v.getId() != R.id.weight_button && mMode == 9){
				showToast(R.string.error_weight_only);
				return;
			}

			if(v.getId() != R.id.waist_button && mMode == 10){
				showToast(R.string.error_waist_only);
				return;
			}

			if(v.getId() != R.id.bp_button && mMode == 7){
				showToast(R.string.error_bp_only);
				return;
			}

		}

		switch (v.getId()){
			case R.id.saveBtn:
				// Saving starts only after the selected type passes validation; each validator
				// shows its own toast on failure.
				if(isFormValid()) {
					saveHealthData();
				}
				break;

			case R.id.hba1c_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v, R.id.hba1c_button,
						getResources().getDrawable(R.drawable.hba1c_white),
						getResources().getDrawable(R.drawable.hba1c),
						R.id.hba1c_image, R.color.white, R.color.profile_blue_color, R.id.hba1c_txt);
				break;

			case R.id.lipid_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v, R.id.lipid_button,
						getResources().getDrawable(R.drawable.lipids_white),
						getResources().getDrawable(R.drawable.lipids),
						R.id.lipids_image, R.color.white, R.color.profile_blue_color, R.id.lipids_txt);
				break;

			case R.id.weight_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v, R.id.weight_button,
						getResources().getDrawable(R.drawable.weight_white),
						getResources().getDrawable(R.drawable.weight),
						R.id.weight_img, R.color.white, R.color.profile_blue_color, R.id.weight_txt);
				break;

			case R.id.bp_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v, R.id.bp_button,
						getResources().getDrawable(R.drawable.bloodpresure_white),
						getResources().getDrawable(R.drawable.bloodpresure),
						R.id.bp_image, R.color.white, R.color.profile_blue_color, R.id.bp_txt);
				break;

			case R.id.waist_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v, R.id.waist_button,
						getResources().getDrawable(R.drawable.waist_white),
						getResources().getDrawable(R.drawable.waist),
						R.id.waist_image, R.color.white, R.color.profile_blue_color, R.id.waist_txt);
				break;

			case R.id.time_health_tv:
				showTimePickerDialog(v);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// The up arrow behaves like back, so it also sets the result and starts sync.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Every menu item is reported as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned on every exit, whether or not anything was saved, and sync starts
		// before the screen finishes.
		setResult(RESULT_OK, null);
		startSynchProcess();
		finish();
	}

	/**
	 * Start synch process
	 */
	private void startSynchProcess(){
		// The SyncData intent carries the stored uuid, the stored location with "0,0" as default,
		// and reqType 1.
		Intent serviceIntent = new Intent(this, SyncData.class);
		String uuid = AppPreference.getString("uuid", "", this);
		String location = AppPreference.getString("location", "0,0", this);
		serviceIntent.putExtra("uuid", uuid);
		serviceIntent.putExtra("location", location);
		serviceIntent.putExtra("reqType", 1);
		// syncType follows the selected label: lipids 12, hba1c 11, weight 9, waist 10, blood
		// pressure 13. With no selection the extra is left out but the service still starts.
		if(mSelectedActivity.equalsIgnoreCase("lipids")){
			serviceIntent.putExtra("syncType", 12);
		}else if(mSelectedActivity.equalsIgnoreCase("hba1c")){
			serviceIntent.putExtra("syncType", 11);
		}else if(mSelectedActivity.equalsIgnoreCase("weight")){
			serviceIntent.putExtra("syncType", 9);
		}else if(mSelectedActivity.equalsIgnoreCase("waist")){
			serviceIntent.putExtra("syncType", 10);
		}else if(mSelectedActivity.equalsIgnoreCase("blood pressure")){
			serviceIntent.putExtra("syncType", 13);
		}
		startService(serviceIntent);
	}

	/**
	 * Show time picker dialog
	 * @param view the time text view
	 */
	private void showTimePickerDialog(final View view){
		// The dialog opens at the time shown on the screen and computes readingTime on the
		// selected day right away.
		final TimePickerDialog dialog = new TimePickerDialog(this);
		final TextView timeTv = (TextView)view;
		String timeString = timeTv.getText().toString();
		int[] field = new int[2];
		// "Now" and "Select" mean no time was picked yet, so the dialog starts at the current
		// clock. Any other text is parsed as hour:minute, the form buildBpUI writes, e.g. "9:5"
		// opens at 9 and 5.
		if(timeString.equalsIgnoreCase("Now") || timeString.equalsIgnoreCase("Select")){
			field = DateTimeUtils.getTimeFields(DateTimeUtils.getSystemCurrentTimeInMills());
		}else{
			String[] str = timeString.split(":");
			field[0] = Integer.parseInt(str[0]);
			field[1] = Integer.parseInt(str[1]);
		}
		dialog.hour(field[0]);
		dialog.minute(field[1]);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTimeMills);
		if(field[0] > 12){
			c.set(Calendar.HOUR_OF_DAY, field[0]);
		}else{
			c.set(Calendar.HOUR, field[0]);
		}
		c.set(Calendar.MINUTE, field[1]);
		if(field.length >= 4){
			c.set(Calendar.SECOND, field[2]);
			c.set(Calendar.MILLISECOND, field[3]);
		}else{
			// Seconds and milliseconds are randomised whenever they are not copied from the clock.
			// A new reading takes readingTime as its id, and edits find readings by id. So two
			// readings picked for the same minute usually get different ids.
			c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
			c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
		}
		// readingTime changes as soon as the picker opens, not only on Ok. Cancelling still leaves
		// the shown hour and minute with fresh random seconds.
		readingTime = c.getTimeInMillis();
		dialog.positiveAction("Ok");
		// Ok rebuilds the time on the selected day from the dialog's hour and minute, with new
		// random seconds and milliseconds, and shows it in the app's time format.
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(currentTimeMills);
				// Same hour split as in onCreate: hours above 12 go through HOUR_OF_DAY, the rest
				// through HOUR.
				if(dialog.getHour() > 12){
					c.set(Calendar.HOUR_OF_DAY, dialog.getHour());
				}else{
					c.set(Calendar.HOUR, dialog.getHour());
				}
				c.set(Calendar.MINUTE, dialog.getMinute());
				c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
				c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
				readingTime = c.getTimeInMillis();
				timeTv.setText(DateTimeUtils.getBgTimeInFormat(readingTime));
				dialog.dismiss();
			}
		});
		dialog.negativeAction("Cancel");
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the stored cholesterol in the lipid unit from settings: "mg/dl" in any case picks the
	 * mg/dL value, any other unit the mmol value, and no settings means mg/dL.
	 */
	private void buildCholestrolEditUI(Cholestrol ch){
		if (mSettings != null) {
			mmHg1.setText(mSettings.getLipidUnit());
			if(mSettings.getLipidUnit().equalsIgnoreCase("mg/dl")){
				et1.setText(ch.getCholestrolValueInMgdl());
			}else{
				et1.setText(ch.getCholestrolValueInMmol());
			}
		} else {
			et1.setText(ch.getCholestrolValueInMgdl());
			mmHg1.setText("mg/dL");
		}
	}

	/**
	 * "Kg" or "Kgs" in any case shows the kilogram value and any other weight unit shows pounds;
	 * without settings the label reads Kg.
	 */
	private void buildWeightUI(Weight weight){
		if (mSettings != null) {
			mmHg1.setText(mSettings.getWeightUnit());
			if(mSettings.getWeightUnit().equalsIgnoreCase("Kg") ||
					mSettings.getWeightUnit().equalsIgnoreCase("Kgs")){
				et1.setText(weight.getValueInKg());
			}else{
				et1.setText(weight.getValueInLbs());
			}
		} else {
			et1.setText(weight.getValueInKg());
			mmHg1.setText("Kg");
		}
	}

	/**
	 * A "ft-inch" setting is labelled "inches". The centimetre value is shown for "cms" or a raw
	 * "cm" setting, and the inch value for anything else.
	 */
	private void buildWaistUI(Waist waist){
		if (mSettings != null) {
			String unit = mSettings.getLengthUnit();
			if(unit.equalsIgnoreCase("ft-inch")){
				unit = "inches";
			}
			mmHg1.setText(unit);
			if(unit.equalsIgnoreCase("cms") ||
					mSettings.getLengthUnit().equalsIgnoreCase("cm")){
				et1.setText(waist.getValueInCms());
			}else{
				et1.setText(waist.getValueInInches());
			}
		} else {
			et1.setText(waist.getValueInCms());
			mmHg1.setText("cms");
		}
	}

	/**
	 * Fills systolic and diastolic and shows the stored test time as hour:minute without zero
	 * padding, so 9:05 appears as "9:5", which showTimePickerDialog can parse back.
	 */
	private void buildBpUI(BloodPressure bp){
		et1.setText(bp.getSystolic());
		et2.setText(bp.getDiastolic());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(bp.getTestTime());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		String time = hour+":"+minute;
		time_tv.setText(time);
		mmHg1.setText("mmHg");
	}

	/**
	 * Triglycerides go into et2; like the other lipid helpers it also sets the shared unit label
	 * mmHg1.
	 */
	private void buildTrigEditUI(Trig ch){
		if (mSettings != null) {
			mmHg1.setText(mSettings.getLipidUnit());
			if(mSettings.getLipidUnit().equalsIgnoreCase("mg/dl")){
				et2.setText(ch.getTriglycerIdeValueInMgdl());
			}else{
				et2.setText(ch.getTriglycerIdeValueInMmol());
			}
		} else {
			et2.setText(ch.getTriglycerIdeValueInMgdl());
			mmHg1.setText("mg/dL");
		}
	}

	/**
	 * HDL goes into et3, with the same unit rule as cholesterol.
	 */
	private void buildHdlEditUI(Hdl hdl){
		if (mSettings != null) {
			mmHg1.setText(mSettings.getLipidUnit());
			if(mSettings.getLipidUnit().equalsIgnoreCase("mg/dl")){
				et3.setText(hdl.getHdlValueInMgdl());
			}else{
				et3.setText(hdl.getHdlValueInMmol());
			}
		} else {
			et3.setText(hdl.getHdlValueInMgdl());
			mmHg1.setText("mg/dL");
		}
	}

	/**
	 * LDL goes into et4, with the same unit rule as cholesterol.
	 */
	private void buildLdlEditUI(Ldl ldl){
		if (mSettings != null) {
			mmHg1.setText(mSettings.getLipidUnit());
			if(mSettings.getLipidUnit().equalsIgnoreCase("mg/dl")){
				et4.setText(ldl.getLdlvalueInMgdl());
			}else{
				et4.setText(ldl.getLdlValueInMmol());
			}
		} else {
			et4.setText(ldl.getLdlvalueInMgdl());
			mmHg1.setText("mg/dL");
		}
	}

	/**
	 * Lays out the form for the chosen type: which rows show, their labels, the unit label, the
	 * time text and, in edit mode, the stored values and test time. It ends by refreshing the
	 * last-saved line, which needs the unit label set first.
	 */
	public void checkedChanged(AppTextView selectedRBtn){
		// Fields are cleared only when the type changes; choosing the same type again keeps what
		// was typed.
		if(!mselectedRBtn.getText().toString().equalsIgnoreCase(selectedRBtn.getText().toString())){
			et1.setText("");
			et2.setText("");
			et3.setText("");
			et4.setText("");
		}
		// The horizontal gaps belong to the lipid layout and are shown again only in that branch.
		findViewById(R.id.gap_horiz1).setVisibility(View.GONE);
		findViewById(R.id.gap_horiz2).setVisibility(View.GONE);
		mSelectedActivity = selectedRBtn.getText().toString();
		mselectedRBtn.setText(selectedRBtn.getText().toString());
		switch (selectedRBtn.getId()) {
			case R.id.hba1c_txt:
				mselectedRBtnData.setText(R.string.hba1c_data);
				if(isEdit){
					if(mLastSaveHealthDataObj != null) {
						ArrayList<Hba1c> hbList = mLastSaveHealthDataObj.getHba1c();
						// Only the first item of the edit object's list is shown; a null list
						// leaves the form unfilled.
						Hba1c hb = hbList == null ? null : hbList.get(0);
						if (hb != null) {
							if (mSettings != null) {
								mmHg1.setText(mSettings.getHba1cUnit());
								// A "%" setting shows the percent value; any other HbA1c unit
								// shows the mmol/mol value.
								if (mSettings.getHba1cUnit().equalsIgnoreCase("%")) {
									et1.setText(hb.getHba1cValueInPrct());
								} else {
									et1.setText(hb.getHba1cValueInMmol());
								}
							} else {
								et1.setText(hb.getHba1cValueInPrct());
								mmHg1.setText("%");
							}
							mrowIst.setVisibility(View.VISIBLE);
							mrow2nd.setVisibility(View.GONE);
							mrow3rd.setVisibility(View.GONE);
							mrow4th.setVisibility(View.GONE);
							mrow6th.setVisibility(View.GONE);
							// In edit mode readingTime takes the stored test time, so the saved
							// reading keeps its original time unless the picker changes it.
							readingTime = hb.getTestTime();
						}
					}else{
						mmHg1.setText("%");
					}
				}else {
					if (mSettings != null) {
						mmHg1.setText(mSettings.getHba1cUnit());
					} else {
						mmHg1.setText("%");
					}
					// A new entry resets the time text so the picker starts from the current
					// clock.
					time_tv.setText("Now");
				}
				row_txt1.setText("Enter HbA1c value");
				mrowIst.setVisibility(View.VISIBLE);
				mrow2nd.setVisibility(View.GONE);
				mrow3rd.setVisibility(View.GONE);
				mrow4th.setVisibility(View.GONE);
				mrow6th.setVisibility(View.GONE);
				break;

			case R.id.lipids_txt:
				mselectedRBtnData.setText(R.string.lipids_data);
				if(isEdit){
					if(mLastSaveHealthDataObj != null){
						ArrayList<Cholestrol> chList = mLastSaveHealthDataObj.getCholestrols();
						Cholestrol ch = chList == null ? null : chList.get(0);
						if(ch != null){
							buildCholestrolEditUI(ch);
							// Cholesterol, triglycerides, HDL and LDL each overwrite readingTime in
							// that order, so the last one present wins.
							readingTime = ch.getTestTime();
						}

						// A lipid missing from the edit object leaves its field untouched, so it
						// may stay empty and be skipped on save.
						ArrayList<Trig> trigs = mLastSaveHealthDataObj.getTrigs();
						Trig trig = trigs == null ? null : trigs.get(0);
						if(trig != null){
							buildTrigEditUI(trig);
							readingTime = trig.getTestTime();
						}

						ArrayList<Hdl> hdls = mLastSaveHealthDataObj.getHdls();
						Hdl hdl = hdls == null ? null : hdls.get(0);
						if(hdl != null){
							buildHdlEditUI(hdl);
							readingTime = hdl.getTestTime();
						}

						ArrayList<Ldl> ldls = mLastSaveHealthDataObj.getLdls();
						Ldl ldl = ldls == null ? null : ldls.get(0);
						if(ldl != null){
							buildLdlEditUI(ldl);
							readingTime = ldl.getTestTime();
						}
					}else{
						mmHg1.setText("mg/dL");
					}
				}else{
					time_tv.setText("Now");
				}
				row_txt1.setText("Cholesterol   ");
				// The unit label is set here for both new and edited lipids; the edit helpers
				// above already applied the same rule.
				if (mSettings != null) {
					mmHg1.setText(mSettings.getLipidUnit());
				} else {
					mmHg1.setText("mg/dL");
				}
				row_txt2.setText("Triglycerides");
				row_txt3.setText("HDL  ");
				findViewById(R.id.gap_horiz1).setVisibility(View.VISIBLE);
				row_txt4.setText("LDL  ");
				findViewById(R.id.gap_horiz2).setVisibility(View.VISIBLE);

				// All four lipid rows share mmHg1, so the per-row unit labels are hidden.
				mmHg2.setVisibility(View.INVISIBLE);
				mmHg3.setVisibility(View.INVISIBLE);
				mmHg4.setVisibility(View.INVISIBLE);

				mrowIst.setVisibility(View.VISIBLE);
				mrow2nd.setVisibility(View.VISIBLE);
				mrow3rd.setVisibility(View.VISIBLE);
				mrow4th.setVisibility(View.VISIBLE);
				mrow6th.setVisibility(View.GONE);
				break;

			case R.id.weight_txt:
				mselectedRBtnData.setText(R.string.weight_data);
				row_txt1.setText("Weight");
				if(isEdit){
					if(mLastSaveHealthDataObj != null){
						ArrayList<Weight> weightList = mLastSaveHealthDataObj.getWeight();
						Weight weight = weightList == null ? null : weightList.get(0);
						if(weight != null){
							buildWeightUI(weight);
							readingTime = weight.getTestTime();
						}
					}

				}else{
					if(mSettings != null){
						mmHg1.setText(mSettings.getWeightUnit());
					}else{
						mmHg1.setText("Kg");
					}
				}
				mrowIst.setVisibility(View.VISIBLE);
				mrow2nd.setVisibility(View.GONE);
				mrow3rd.setVisibility(View.GONE);
				mrow4th.setVisibility(View.GONE);
				mrow6th.setVisibility(View.GONE);
				// Weight shows "Now" even in edit mode, while readingTime keeps the stored test
				// time set above.
				time_tv.setText("Now");
				break;

			case R.id.bp_txt:
				mselectedRBtnData.setText(R.string.bp_data);

				if(isEdit){
					if(mLastSaveHealthDataObj != null){
						ArrayList<BloodPressure> bloodPressure = mLastSaveHealthDataObj.getBloodPressure();
						BloodPressure pressure = bloodPressure == null ? null : bloodPressure.get(0);
						if(pressure != null){
							// buildBpUI also writes the stored time into the time text.
							buildBpUI(pressure);
							readingTime = pressure.getTestTime();
						}
					}
				}
				row_txt1.setText("Systolic");
				mmHg1.setText("mmHg");
				row_txt2.setText("Diastolic");
				mmHg1.setText("mmHg");
				mmHg2.setVisibility(View.INVISIBLE);
				mrowIst.setVisibility(View.VISIBLE);
				mrow2nd.setVisibility(View.VISIBLE);
				mrow3rd.setVisibility(View.GONE);
				mrow4th.setVisibility(View.GONE);
				// Row six is visible only in this branch; every other type hides it.
				mrow6th.setVisibility(View.VISIBLE);

				// New blood pressure entries show "Now" for today and "Select" for other days;
				// both make the picker start from the clock.
				if(!isEdit) {
					if(currentTimeMills == DateTimeUtils.getTodayMidNightMillis()) {
						time_tv.setText("Now");
					}else{
						time_tv.setText("Select");
					}
				}
				break;

			case R.id.waist_txt:
				mselectedRBtnData.setText(R.string.waist_data);
				row_txt1.setText("Waist");
				if(isEdit){
					if(mLastSaveHealthDataObj != null){
						ArrayList<Waist> waistList = mLastSaveHealthDataObj.getWaist();
						Waist waist = waistList == null ? null : waistList.get(0);
						if(waist != null){
							buildWaistUI(waist);
							readingTime = waist.getTestTime();
						}
					}

				}else {
					if (mSettings != null) {
						// Both ft-inch spellings are labelled inches; other settings show as they
						// are, and no settings means cms.
						if (mSettings.getLengthUnit().equalsIgnoreCase("ft-inch") ||
								mSettings.getLengthUnit().equalsIgnoreCase("ft-inches")) {
							mmHg1.setText("inches");
						} else {
							mmHg1.setText(mSettings.getLengthUnit());
						}
					} else {
						mmHg1.setText("cms");
					}
				}
				mrowIst.setVisibility(View.VISIBLE);
				mrow2nd.setVisibility(View.GONE);
				mrow3rd.setVisibility(View.GONE);
				mrow4th.setVisibility(View.GONE);
				mrow6th.setVisibility(View.GONE);
				// Waist, like weight, shows "Now" even in edit mode while readingTime keeps the
				// stored test time.
				time_tv.setText("Now");
				break;
		}
		// Runs after the unit label is set, since the last-saved text picks its unit from that
		// label.
		populateLastSavedRow();
	}

	/**
	 * Dispatches on the selected label; with no type selected it returns false without a toast, so
	 * Save does nothing.
	 */
	private boolean isFormValid(){
		if(mSelectedActivity.equalsIgnoreCase("hba1c")){
			return checkIfHba1cDataValid();
		}else if(mSelectedActivity.equalsIgnoreCase("lipids")){
			return checkIfLipidsDataValid();
		}else if(mSelectedActivity.equalsIgnoreCase("weight")){
			return checkIfWeightDataValid();
		}else if(mSelectedActivity.equalsIgnoreCase("blood pressure")){
			return checkIfBPDataValid();
		}else if(mSelectedActivity.equalsIgnoreCase("waist")){
			return checkIfWaistDataValid();
		}
		return false;
	}

	/**
	 * Requires a number in et1 within the percent range when the label is "%", and within the
	 * mmol/mol range for any other label. Empty, out-of-range and unparseable input all show the
	 * same bg_value_empty toast and return false.
	 */
	private boolean checkIfHba1cDataValid(){
		boolean isValid = false;
		try {

			if (StringUtils.isNullOrEmpty(et1.getText().toString())) {
				showToast(R.string.bg_value_empty);
			} else {
				Float enteredVal = Float.parseFloat(et1.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("%")) {
					if (enteredVal >= AppConstants.HB_PERCENT_MIN_RANGE && enteredVal <= AppConstants.HB_PERCENT_MAX_RANGE) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				} else {
					if (enteredVal >= AppConstants.HB_MMOL_MIN_RANGE && enteredVal <= AppConstants.HB_MMOL_MAX_RANGE) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				}
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast(R.string.bg_value_empty);
		}
		return isValid;
	}

	/**
	 * Each of the four lipid fields is optional. A filled field must parse and lie in its own
	 * range for the unit on mmHg1, mg/dL or, for any other label, mmol/L, and the first filled
	 * field out of range stops the check. Example: only triglycerides filled and in range gives
	 * true; all four empty gives false with a toast.
	 */
	private boolean checkIfLipidsDataValid(){
		try{
			boolean chEmpty = false;
			if (StringUtils.isNullOrEmpty(et1.getText().toString())) {
				chEmpty = true;
			}
			if(!chEmpty){
				Float enteredVal = Float.parseFloat(et1.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("mg/dL")) {
					if (!(enteredVal >= AppConstants.CH_MGDL_MIN && enteredVal <= AppConstants.CH_MGDL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				} else {
					if (!(enteredVal >= AppConstants.CH_MMOL_MIN && enteredVal <= AppConstants.CH_MMOL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				}
			}

			boolean tgEmpty = false;
			if (StringUtils.isNullOrEmpty(et2.getText().toString())) {
				tgEmpty = true;
			}
			if(!tgEmpty){
				Float enteredVal = Float.parseFloat(et2.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("mg/dL")) {
					if (!(enteredVal >= AppConstants.TRIG_MGDL_MIN && enteredVal <= AppConstants.TRIG_MGDL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				} else {
					if (!(enteredVal >= AppConstants.TRIG_MMOL_MIN && enteredVal <= AppConstants.TRIG_MMOL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				}
			}

			boolean hdlEmpty = false;
			if (StringUtils.isNullOrEmpty(et3.getText().toString())) {
				hdlEmpty = true;
			}
			if(!hdlEmpty){
				Float enteredVal = Float.parseFloat(et3.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("mg/dL")) {
					if (!(enteredVal >= AppConstants.HDL_MGDL_MIN && enteredVal <= AppConstants.HDL_MGDL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				} else {
					if (!(enteredVal >= AppConstants.HDL_MMOL_MIN && enteredVal <= AppConstants.HDL_MMOL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				}
			}

			boolean ldlEmpty = false;
			if (StringUtils.isNullOrEmpty(et4.getText().toString())) {
				ldlEmpty = true;
			}
			if(!ldlEmpty){
				Float enteredVal = Float.parseFloat(et4.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("mg/dL")) {
					if (!(enteredVal >= AppConstants.LDL_MGDL_MIN && enteredVal <= AppConstants.LDL_MGDL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				} else {
					if (!(enteredVal >= AppConstants.LDL_MMOL_MIN && enteredVal <= AppConstants.LDL_MMOL_MAX)) {
						showToast(R.string.bg_value_empty);
						return false;
					}
				}
			}

			// At least one lipid value has to be present for the save to go ahead.
			if(chEmpty && tgEmpty && ldlEmpty && hdlEmpty){
				showToast(R.string.bg_value_empty);
				return false;
			}else{
				return true;
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast(R.string.bg_value_empty);
		}
		return false;
	}

	/**
	 * Same shape as the HbA1c check, with the range chosen by whether the label reads Kg or Kgs.
	 */
	private boolean checkIfWeightDataValid(){
		boolean isValid = false;
		try {
			if (StringUtils.isNullOrEmpty(et1.getText().toString())) {
				showToast(R.string.bg_value_empty);
			} else {
				Float enteredVal = Float.parseFloat(et1.getText().toString());
				// Kg or Kgs, in any case, allows 1 to 600. Any other label allows 3 to 1300.
				if (mmHg1.getText().toString().equalsIgnoreCase("Kg") || mmHg1.getText().toString().equalsIgnoreCase("Kgs")) {
					if (enteredVal >= AppConstants.WT_KG_MIN_RANGE && enteredVal <= AppConstants.WT_KG_MAX_RANGE) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				} else {
					if (enteredVal >= AppConstants.WT_LB_MIN_RANGE && enteredVal <= AppConstants.WT_LB_MAX_RANGE) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				}
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast(R.string.bg_value_empty);
		}
		return isValid;
	}

	/**
	 * Systolic in et1 is checked first, and diastolic in et2 is parsed only after that passes, so
	 * an empty diastolic throws NumberFormatException and shows the toast. checkedChanged always
	 * labels blood pressure mmHg, so both values are held to BP_MIN..BP_MAX.
	 */
	private boolean checkIfBPDataValid(){
		boolean isValid = false;
		try {
			if (StringUtils.isNullOrEmpty(et1.getText().toString())) {
				showToast(R.string.bg_value_empty);
			} else {
				Float enteredVal = Float.parseFloat(et1.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("mmHg")) {
					if (enteredVal >= AppConstants.BP_MIN && enteredVal <= AppConstants.BP_MAX) {
						Float enteredVal2 = Float.parseFloat(et2.getText().toString());
						if (mmHg1.getText().toString().equalsIgnoreCase("mmHg")) {
							if (enteredVal2 >= AppConstants.BP_MIN && enteredVal2 <= AppConstants.BP_MAX) {
								isValid = true;
							} else {
								showToast(R.string.bg_value_empty);
							}
						} else {
							isValid = true;
						}
					} else {
						showToast(R.string.bg_value_empty);
					}
				} else {
					Float enteredVal2 = Float.parseFloat(et2.getText().toString());
					if (mmHg1.getText().toString().equalsIgnoreCase("mmHg")) {
						if (enteredVal2 >= AppConstants.BP_MIN && enteredVal2 <= AppConstants.BP_MAX) {
							isValid = true;
						} else {
							showToast(R.string.bg_value_empty);
						}
					} else {
						isValid = true;
					}
				}
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast(R.string.bg_value_empty);
		}
		return isValid;
	}

	/**
	 * Only the label "inches", in any case, uses the inch range; every other label, such as cms or
	 * cm, uses the centimetre range.
	 */
	private boolean checkIfWaistDataValid(){
		boolean isValid = false;
		try {
			if (StringUtils.isNullOrEmpty(et1.getText().toString())) {
				showToast(R.string.bg_value_empty);
			} else {
				Float enteredVal = Float.parseFloat(et1.getText().toString());
				if (mmHg1.getText().toString().equalsIgnoreCase("inches")) {
					if (enteredVal >= AppConstants.WAIST_INCH_MIN && enteredVal <= AppConstants.WAIST_INCH_MAX) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				} else {
					if (enteredVal >= AppConstants.WAIST_CMS_MIN && enteredVal <= AppConstants.WAIST_CMS_MAX) {
						isValid = true;
					} else {
						showToast(R.string.bg_value_empty);
					}
				}
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast(R.string.bg_value_empty);
		}
		return isValid;
	}

	/**
	 * A new task is created for each save because an AsyncTask instance can run only once.
	 */
	private void saveHealthData(){
		new HealthDataController().execute();
	}

	/**
	 * The focused field's underline turns green and the other underlines grey; when a field loses
	 * focus its own underline turns grey as well.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()){
			case R.id.edt_text_bg_value:
				if(hasFocus){
					findViewById(R.id.row_txt1_underline).setBackgroundColor(getResources().getColor(R.color.app_green_color));
				}else{
					findViewById(R.id.row_txt1_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				}
				findViewById(R.id.row_txt2_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt3_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt4_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				break;

			case R.id.edittext2:
				findViewById(R.id.row_txt1_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				if(hasFocus){
					findViewById(R.id.row_txt2_underline).setBackgroundColor(getResources().getColor(R.color.app_green_color));
				}else{
					findViewById(R.id.row_txt2_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				}
				findViewById(R.id.row_txt3_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt4_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				break;

			case R.id.edittext3:
				findViewById(R.id.row_txt1_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt2_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				if(hasFocus){
					findViewById(R.id.row_txt3_underline).setBackgroundColor(getResources().getColor(R.color.app_green_color));
				}else{
					findViewById(R.id.row_txt3_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				}
				findViewById(R.id.row_txt4_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				break;

			case R.id.edittext4:
				findViewById(R.id.row_txt1_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt2_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				findViewById(R.id.row_txt3_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				if(hasFocus){
					findViewById(R.id.row_txt4_underline).setBackgroundColor(getResources().getColor(R.color.app_green_color));
				}else{
					findViewById(R.id.row_txt4_underline).setBackgroundColor(getResources().getColor(R.color.grey_color));
				}
				break;
		}
	}

	/**
	 * Adds the new reading of the selected type, saves it to its type table and flags the day's
	 * calendar row. It returns mObj, or a fresh HealthDataLogging when mObj is null, as encrypted
	 * JSON with nulls kept. The goal id is stamped on mObj and on each new reading, and DAO errors
	 * propagate to HealthDataController.
	 */
	private String getHealthDataJson(HealthDataLogging mObj, long id) throws Exception{
		if(mObj == null){
			mObj = new HealthDataLogging();
		}
		mObj.setGoalId(id);
		if(mSelectedActivity.equalsIgnoreCase("hba1c")){
			// The new reading goes into mObj's existing list when it has one; a freshly made list
			// is passed to saveHba1c but not set back on mObj.
			ArrayList<Hba1c> hba1cLog = mObj.getHba1c();
			if(hba1cLog == null){
				hba1cLog = new ArrayList<>();
			}
			hba1cLog.add(getHba1cObjectWithConversion(null, id));
			saveHba1c(hba1cLog);
		}else if(mSelectedActivity.equalsIgnoreCase("lipids")){
			// A lipid whose field is empty or unparseable comes back null and is skipped, so only
			// filled fields are saved.
			Cholestrol ch = getCholestrolObject(null, id);
			Trig trig = getTrigObject(null, id);
			Hdl hdl = getHdlObject(null, id);
			Ldl ldl = getLdlObject(null, id);
			if(ch != null){
				saveCholestrol(ch);
			}
			if(trig != null){
				saveTrig(trig);
			}
			if(hdl != null){
				saveHdl(hdl);
			}
			if(ldl != null){
				saveLdl(ldl);
			}
		}else if(mSelectedActivity.equalsIgnoreCase("weight")){
			ArrayList<Weight> weight = mObj.getWeight();
			if(weight == null){
				weight = new ArrayList<>();
			}
			weight.add(getWeightObjectWithConversion(null, id));
			saveWeight(weight);

			// The day's calendar row is created when absent and marked for weight; createOrUpdate
			// also covers the case where saveWeight has just marked it.
			Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
			CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
			if(calDao == null){
				calDao = new CalendarDao();
				calDao.setLogTime(getSelectedTime());
			}
			calDao.setWeight(true);
			calendarDao.createOrUpdate(calDao);
		}else if(mSelectedActivity.equalsIgnoreCase("blood pressure")){
			ArrayList<BloodPressure> bp = mObj.getBloodPressure();
			if(bp == null){
				bp = new ArrayList<>();
			}
			// The list is set back on mObj, so the new blood pressure is written into the returned
			// health-data JSON rather than a separate table.
			bp.add(getBPObjectWithConversion(null, id));
			mObj.setBloodPressure(bp);

			Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
			CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
			if(calDao == null){
				calDao = new CalendarDao();
				calDao.setLogTime(getSelectedTime());
			}
			calDao.setBp(true);
			calendarDao.createOrUpdate(calDao);

		}else if(mSelectedActivity.equalsIgnoreCase("waist")){
			ArrayList<Waist> waists = mObj.getWaist();
			if(waists == null){
				waists = new ArrayList<>();
			}
			waists.add(getWaistObjectWithConversion(null, id));
			saveWaist(waists);
			Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
			CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
			if(calDao == null){
				calDao = new CalendarDao();
				calDao.setLogTime(getSelectedTime());
			}
			calDao.setWaist(true);
			calendarDao.createOrUpdate(calDao);

		}
		GsonBuilder gb = new GsonBuilder();
		// serializeNulls writes absent fields as JSON null instead of leaving them out.
		gb.serializeNulls();
		Gson gson = new Gson();
		gson = gb.create();
		String jsonList =  gson.toJson(mObj);
		Utils.log("HealthData Json ", "length " + jsonList.length());
		Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
		// The encrypted string is what HealthDataController stores as the row's value.
		return encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
	}

	/**
	 * Keeps all weights of a day as one encrypted JSON list in a row keyed by currentTimeMills.
	 * Without a row, the given list is written as is and the calendar flagged. With a row, the
	 * stored list is decrypted, the edited reading replaced by id or new readings appended, and
	 * the list re-encrypted. Failures are rethrown as RuntimeException so the save task reports
	 * them.
	 */
	private void saveWeight(ArrayList<Weight> weight){
		try{
			String jsonList;
			WeightDao weightExist;
			Pbkdf2Encryptor encryptor;
			Type type;
			Dao<WeightDao, Long> weightDaos = getHelper().getDao(WeightDao.class);
			ArrayList<Weight> weightArrayList;
			Gson gson = new Gson();
			Weight modifiedWeight;
			encryptor = new Pbkdf2Encryptor();
			// The row key is the selected day, not readingTime, so every weight of that day shares
			// one row.
			weightExist = weightDaos.queryForId(currentTimeMills);
			if(weightExist == null){
				jsonList = gson.toJson(weight);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				// A new row starts with its sync flag false.
				WeightDao newWeightRow = new WeightDao(currentTimeMills, jsonList, false);
				weightDaos.create(newWeightRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setWeight(true);
				calendarDao.createOrUpdate(calDao);
			}else{
				String existingValue = encryptor.decrypt(weightExist.getValue(), "YOUR_ENCRYPTION_KEY");
				type = new TypeToken<ArrayList<Weight>>() {}.getType();
				weightArrayList = gson.fromJson(existingValue, type);
				if(isEdit){
					modifiedWeight = weight.get(0);
					boolean found = false;
					int i = 0;
					// Linear search for the edited reading's id. Example: stored ids A, B, C and
					// an edit of B replace index 1 and keep the order; an unknown id is appended
					// as a fourth entry.
					for(Weight weight1 : weightArrayList){
						if(weight1.getId() == modifiedWeight.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						weightArrayList.remove(i);
						weightArrayList.add(i, modifiedWeight);
					}else{
						weightArrayList.add(modifiedWeight);
					}
				}else {
					// A new entry appends every reading in the given list.
					weightArrayList.addAll(weight);
				}
				jsonList = gson.toJson(weightArrayList);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				weightExist.setValue(jsonList);
				// The sync flag is set back to false, as for a newly created row.
				weightExist.setSync(false);
				weightDaos.update(weightExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Same row-per-day scheme as saveWeight, for waist readings, including the calendar flag on
	 * creation only.
	 */
	private void saveWaist(ArrayList<Waist> waists){
		try{
			ArrayList<Waist> waistList;
			String jsonList;
			WaistDao waistExist;
			Type type;
			Dao<WaistDao, Long> waistDaos = getHelper().getDao(WaistDao.class);
			Waist modifiedWaist;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			waistExist = waistDaos.queryForId(currentTimeMills);
			if(waistExist == null){
				jsonList = gson.toJson(waists);
				Utils.log("HBa1c Json ", "length " + jsonList.length());
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				WaistDao waist = new WaistDao(currentTimeMills, jsonList, false);
				waistDaos.create(waist);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setWaist(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				String existingValue = encryptor.decrypt(waistExist.getValue(), "YOUR_ENCRYPTION_KEY");
				type = new TypeToken<ArrayList<Waist>>() {}.getType();
				waistList = gson.fromJson(existingValue, type);
				if(isEdit){
					modifiedWaist = waists.get(0);
					boolean found = false;
					int i = 0;
					for(Waist waist : waistList){
						if(waist.getId() == modifiedWaist.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						waistList.remove(i);
						waistList.add(i, modifiedWaist);
					}else{
						waistList.add(modifiedWaist);
					}
				}else {
					waistList.addAll(waists);
				}
				jsonList = gson.toJson(waistList);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				waistExist.setValue(jsonList);
				waistExist.setSync(false);
				waistDaos.update(waistExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * A null mObj gives a new reading whose id and test time are readingTime. A passed object keeps
	 * its id, goal and test time, and only its values and last-updated time change. An unparseable
	 * field shows a toast and returns the object without new values.
	 */
	private Hba1c getHba1cObjectWithConversion(Hba1c mObj, long goalId){
		if(mObj == null){
			mObj = new Hba1c();
			mObj.setGoalId(goalId);
			mObj.setId(readingTime);
			mObj.setLastUpdatedTime(System.currentTimeMillis());
			mObj.setTestTime(readingTime);
		}else{
			mObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		try {
			Float enteredVal = Float.parseFloat(et1.getText().toString());
			if (mmHg1.getText().toString().equalsIgnoreCase("%")) {
				mObj.setHba1cValueInPrct(""+enteredVal);
				// Example: 7.0 % stores "7.0" and 7.0 × 10.93 − 23.5, about 53.01 mmol/mol,
				// written with double rounding noise.
				mObj.setHba1cValueInMmol(""+((enteredVal * 10.93) - 23.5));
				mObj.setUnit("%");
			} else {
				mObj.setHba1cValueInMmol("" + enteredVal);
				// Example: 53 mmol/mol stores "53.0" and 53 × 0.0914 + 2.15, about 6.99 %.
				mObj.setHba1cValueInPrct(""+((enteredVal*0.0914) + 2.15));
				mObj.setUnit("mmol/mol");
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast("Error: " + e.getMessage());
		}
		return mObj;
	}

	/**
	 * Builds or updates a weight reading the same way as the HbA1c one. A "Kg" or "Kgs" label
	 * means the entry is in kilograms; any other label means pounds.
	 */
	private Weight getWeightObjectWithConversion(Weight mObj, long goalId){
		if(mObj == null){
			mObj = new Weight();
			mObj.setGoalId(goalId);
			mObj.setId(readingTime);
			mObj.setLastUpdatedTime(System.currentTimeMillis());
			mObj.setTestTime(readingTime);
		}else{
			mObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		try {
			Float enteredVal = Float.parseFloat(et1.getText().toString());
			if (mmHg1.getText().toString().equalsIgnoreCase("Kg") || mmHg1.getText().toString().equalsIgnoreCase("Kgs")) {
				mObj.setValueInKg(""+enteredVal);
				// Example: 70 kg stores "70.0" and 70 × 2.20462 = 154.3234 lbs.
				mObj.setValueInLbs(""+(enteredVal *2.20462));
				mObj.setUnit("Kg");
			} else {
				mObj.setValueInLbs("" + enteredVal);
				// Example: 154 lbs stores "154.0" and 154 / 2.20462, about 69.85 kg.
				mObj.setValueInKg(""+(enteredVal/2.20462));
				mObj.setUnit("lbs");
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast("Error: " + e.getMessage());
		}
		return mObj;
	}

	/**
	 * Unlike the other builders, a passed object still has its test time reset from readingTime
	 * further down.
	 */
	private BloodPressure getBPObjectWithConversion(BloodPressure mObj, long goalId){
		if(mObj == null){
			mObj = new BloodPressure();
			mObj.setId(readingTime);
			mObj.setLastUpdatedTime(System.currentTimeMillis());
			mObj.setGoalId(goalId);
		}else{
			mObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		// Unlike the other types, blood pressure always takes readingTime as its test time. An edit
		// can therefore move the reading to the time picked on this screen, while its id stays the
		// same.
		mObj.setTestTime(readingTime);
		try {
			Float enteredVal1 = Float.parseFloat(et1.getText().toString());
			Float enteredVal2 = Float.parseFloat(et2.getText().toString());
			// Values and unit are written only while the label reads mmHg. checkedChanged always
			// sets that label for blood pressure.
			if (mmHg1.getText().toString().equalsIgnoreCase("mmHg")) {
				mObj.setSystolic(""+enteredVal1);
				mObj.setDiastolic(""+enteredVal2);
				mObj.setUnit("mmHg");
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast("Error: " + e.getMessage());
		}
		return mObj;
	}

	/**
	 * Builds or updates a waist reading; an "inches" or "ft-inch" label means the entry is in
	 * inches, anything else centimetres.
	 */
	private Waist getWaistObjectWithConversion(Waist mObj, long goalId){
		if(mObj == null){
			mObj = new Waist();
			mObj.setId(readingTime);
			mObj.setLastUpdatedTime(System.currentTimeMillis());
			mObj.setTestTime(readingTime);
			mObj.setGoalId(goalId);
		}else{
			mObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		try {
			Float enteredVal = Float.parseFloat(et1.getText().toString());
			if (mmHg1.getText().toString().equalsIgnoreCase("inches") ||
					mmHg1.getText().toString().equalsIgnoreCase("ft-inch")) {
				mObj.setValueInInches(""+enteredVal);
				// Example: 32 inches stores "32.0" and 32 × 2.54 = 81.28 cm.
				mObj.setValueInCms(""+(enteredVal*2.54));
				mObj.setUnit("inches");
			} else {
				mObj.setValueInCms("" + enteredVal);
				// Example: 80 cm stores "80.0" and 80 × 0.3937 = 31.496 inches.
				mObj.setValueInInches(""+(enteredVal*0.3937));
				mObj.setUnit("cms");
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			showToast("Error: " + e.getMessage());
		}
		return mObj;
	}

	/**
	 * The selected day's millis; every per-day row and calendar row is keyed by it.
	 */
	@Override
	public long getSelectedTime() {
		return currentTimeMills;
	}

	/**
	 * Returns readingTime, setting it to the current time first when it is still 0.
	 */
	private long getTestTime(){
		if(readingTime == 0){
			readingTime = DateTimeUtils.getSystemCurrentTimeInMills();
		}
		return readingTime;
	}

	/**
	 * Reads each per-day row of the selected day off the main thread and hands them to
	 * showLastSavedData.
	 */
	private class LastSavedData extends AsyncTask<Void, Void, LastSavedData.Container>{

		/**
		 * Holds the eight rows found for the day; each field stays null when its row is absent.
		 */
		class Container{
			public HealthDataDao mHdDao;
			public Hba1cDao mHbDao;
			public CholestrolDao mChDao;
			public TrigDao mTrigDao;
			public HdlDao mHdlDao;
			public LdlDao mLdlDao;
			public WaistDao mWaistDao;
			public WeightDao mWeightDao;

			public Container(){
				mHdDao = null;
				mHbDao = null;
				mChDao = null;
				mTrigDao = null;
				mHdlDao = null;
				mLdlDao = null;
				mWaistDao = null;
				mWeightDao = null;
			}
		}

		@Override
		protected Container doInBackground(Void... params) {
			Container ctr = new Container();
			try{
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HealthDataDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), Hba1cDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WeightDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WaistDao.class);
				Dao<HealthDataDao, Long> hdDao = getHelper().getDao(HealthDataDao.class);
				Dao<Hba1cDao, Long> hba1cDao = getHelper().getDao(Hba1cDao.class);
				Dao<CholestrolDao, Long> chDao = getHelper().getDao(CholestrolDao.class);
				Dao<TrigDao, Long> trigDao = getHelper().getDao(TrigDao.class);
				Dao<HdlDao, Long> hdlDao = getHelper().getDao(HdlDao.class);
				Dao<LdlDao, Long> ldlDao = getHelper().getDao(LdlDao.class);
				Dao<WeightDao, Long> weightDao = getHelper().getDao(WeightDao.class);
				Dao<WaistDao, Long> waistDao = getHelper().getDao(WaistDao.class);

				// The rows are assigned only after every query succeeds, so one exception leaves
				// the whole container null-filled and nothing is shown.
				HealthDataDao hdExist = hdDao.queryForId(getSelectedTime());
				Hba1cDao hbExist = hba1cDao.queryForId(getSelectedTime());
				CholestrolDao chExist = chDao.queryForId(getSelectedTime());
				TrigDao trigExist = trigDao.queryForId(getSelectedTime());
				HdlDao hdlExist = hdlDao.queryForId(getSelectedTime());
				LdlDao ldlExist = ldlDao.queryForId(getSelectedTime());
				WeightDao weightExist = weightDao.queryForId(getSelectedTime());
				WaistDao waistExist = waistDao.queryForId(getSelectedTime());
				ctr.mHbDao = hbExist;
				ctr.mHdDao = hdExist;
				ctr.mChDao = chExist;
				ctr.mTrigDao = trigExist;
				ctr.mHdlDao = hdlExist;
				ctr.mLdlDao = ldlExist;
				ctr.mWaistDao = waistExist;
				ctr.mWeightDao = weightExist;
			}catch (Exception e){
				Utils.log("HealthDataActivity", "Fetching data is failed");
				e.printStackTrace();
			}
			return ctr;
		}

		@Override
		protected void onPostExecute(Container container) {
			super.onPostExecute(container);
			// Runs on the main thread, so the views can be updated.
			showLastSavedData(container);
		}
	}

	/**
	 * Rebuilds the day's data: the health-data row gives the base object, and each type row
	 * present replaces that type's list with its own decrypted list. Nothing is shown when the day
	 * has no health-data row, even if type rows exist. populateLastSavedRow runs again at the end
	 * because a type may already be selected when loading finishes.
	 */
	private void showLastSavedData(LastSavedData.Container ctr){
		String jsonValue;
		Gson gson;
		Pbkdf2Encryptor encryptor;
		Type type;
		HealthDataLogging listFromJson;
		// A null container or a missing health-data row leaves mLastSaveHealthDataObj unchanged.
		if(ctr != null && ctr.mHdDao != null){
			HealthDataDao healthDataDao = ctr.mHdDao;
			Hba1cDao hba1cDao = ctr.mHbDao;
			jsonValue = healthDataDao.getValue();
			encryptor = new Pbkdf2Encryptor();
			jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
			gson = new Gson();
			type = new TypeToken<HealthDataLogging>() {}.getType();
			listFromJson = gson.fromJson(jsonValue, type);
			if(hba1cDao != null){
				type = new TypeToken<ArrayList<Hba1c>>() {}.getType();
				jsonValue = hba1cDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Hba1c> listHba1c = gson.fromJson(jsonValue, type);
				listFromJson.setHba1c(listHba1c);
			}

			if(ctr.mWaistDao != null){
				type = new TypeToken<ArrayList<Waist>>() {}.getType();
				jsonValue = ctr.mWaistDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Waist> waistList = gson.fromJson(jsonValue, type);
				listFromJson.setWaist(waistList);
			}

			if(ctr.mWeightDao != null){
				type = new TypeToken<ArrayList<Weight>>() {}.getType();
				jsonValue = ctr.mWeightDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Weight> weightList = gson.fromJson(jsonValue, type);
				listFromJson.setWeight(weightList);
			}

			if(ctr.mChDao != null){
				type = new TypeToken<ArrayList<Cholestrol>>() {}.getType();
				jsonValue = ctr.mChDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Cholestrol> cholestrolList = gson.fromJson(jsonValue, type);
				listFromJson.setCholestrols(cholestrolList);
			}

			if(ctr.mTrigDao != null){
				type = new TypeToken<ArrayList<Trig>>() {}.getType();
				jsonValue = ctr.mTrigDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Trig> trigList = gson.fromJson(jsonValue, type);
				listFromJson.setTrigs(trigList);
			}

			if(ctr.mHdlDao != null){
				type = new TypeToken<ArrayList<Hdl>>() {}.getType();
				jsonValue = ctr.mHdlDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Hdl> hdlList = gson.fromJson(jsonValue, type);
				listFromJson.setHdls(hdlList);
			}

			if(ctr.mLdlDao != null){
				type = new TypeToken<ArrayList<Ldl>>() {}.getType();
				jsonValue = ctr.mLdlDao.getValue();
				jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				ArrayList<Ldl> ldlList = gson.fromJson(jsonValue, type);
				listFromJson.setLdls(ldlList);
			}
			// Only new-entry screens reach this, since the load is started only when no edit
			// object arrived.
			mLastSaveHealthDataObj = listFromJson;
			populateLastSavedRow();
		}
	}

	private void retrieveLastEnteredValues(){
		new LastSavedData().execute();
	}

	/**
	 * Shows the latest stored value of the selected type, the last item of its list, in the unit
	 * the label shows. The line is hidden in edit mode, before data has loaded, and when the type
	 * has no stored list.
	 */
	private void populateLastSavedRow(){
		if(mLastSaveHealthDataObj != null && !isEdit) {
			mselectedRBtnData.setVisibility(View.VISIBLE);
			if (mSelectedActivity.equalsIgnoreCase("hba1c")) {
				if(mLastSaveHealthDataObj.getHba1c() != null){
					Hba1c hb = mLastSaveHealthDataObj.getHba1c().get(mLastSaveHealthDataObj.getHba1c().size() - 1);
					if (hb == null) {
						mselectedRBtnData.setVisibility(View.GONE);
					} else {
						// Example: a last HbA1c stored as "7.0" with a "%" label reads "Last HbA1c
						// value 7.0 %".
						if (mmHg1.getText().toString().equalsIgnoreCase("%")) {
							String frmtdVal = hb.getHba1cValueInPrct();
							mselectedRBtnData.setText("Last HbA1c value "+ frmtdVal+" %");
						} else {
							String frmtdVal = hb.getHba1cValueInMmol();
							mselectedRBtnData.setText("Last HbA1c value " + frmtdVal+" mmol/mol");
						}
					}
				}else{
					mselectedRBtnData.setVisibility(View.GONE);
				}
			} else if (mSelectedActivity.equalsIgnoreCase("lipids")) {
				String chStr = "";
				String trigStr = "";
				String hdlStr = "";
				String ldlStr = "";

				if(mLastSaveHealthDataObj.getCholestrols() != null){
					ArrayList<Cholestrol> cholestrols = mLastSaveHealthDataObj.getCholestrols();
					// Lipids skip empty lists, so a missing lipid just drops out of the joined
					// text.
					if(cholestrols != null && cholestrols.size() > 0){
						Cholestrol cholestrol = cholestrols.get(cholestrols.size() - 1);
						if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
							String frmtdVal = cholestrol.getCholestrolValueInMgdl();
							chStr = "Last Cholesterol "+ frmtdVal+" mg/dL ";
						}else{
							String frmtdVal = cholestrol.getCholestrolValueInMmol();
							chStr = "Last Cholesterol "+ frmtdVal+" mmol/L ";
						}
					}
				}

				if(mLastSaveHealthDataObj.getTrigs() != null){
					ArrayList<Trig> trigs = mLastSaveHealthDataObj.getTrigs();
					if(trigs != null && trigs.size() > 0){
						Trig trig = trigs.get(trigs.size() - 1);
						if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
							String frmtdVal = trig.getTriglycerIdeValueInMgdl();
							trigStr = "Triglycerides "+ frmtdVal+" mg/dL ";
						}else{
							String frmtdVal = trig.getTriglycerIdeValueInMmol();
							trigStr = "Triglycerides "+ frmtdVal+" mmol/L ";
						}
					}
				}

				if(mLastSaveHealthDataObj.getHdls() != null){
					ArrayList<Hdl> hdls = mLastSaveHealthDataObj.getHdls();
					if(hdls != null && hdls.size() > 0){
						Hdl hdl = hdls.get(hdls.size() - 1);
						if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
							String frmtdVal = hdl.getHdlValueInMgdl();
							hdlStr = "HDL "+ frmtdVal+" mg/dL ";
						}else{
							String frmtdVal = hdl.getHdlValueInMmol();
							hdlStr = "HDL "+ frmtdVal+" mmol/L ";
						}
					}
				}

				if(mLastSaveHealthDataObj.getLdls() != null){
					ArrayList<Ldl> ldls = mLastSaveHealthDataObj.getLdls();
					if(ldls != null && ldls.size() > 0){
						Ldl ldl = ldls.get(ldls.size() - 1);
						if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
							String frmtdVal = ldl.getLdlvalueInMgdl();
							ldlStr = "LDL "+ frmtdVal+" mg/dL ";
						}else{
							String frmtdVal = ldl.getLdlValueInMmol();
							ldlStr = "LDL "+ frmtdVal+" mmol/L ";
						}
					}
				}

				// Each part after the cholesterol part is prefixed with ", ". Example with all
				// four in mg/dL: "Last Cholesterol 200.0 mg/dL , Triglycerides 150.0 mg/dL , HDL
				// 50.0 mg/dL , LDL 120.0 mg/dL ".
				StringBuffer sb = new StringBuffer();
				if(chStr.length() > 0){
					sb.append(chStr);
				}
				if(trigStr.length() > 0){
					sb.append(", ");
					sb.append(trigStr);
				}
				if(hdlStr.length() > 0){
					sb.append(", ");
					sb.append(hdlStr);
				}
				if(ldlStr.length() > 0){
					sb.append(", ");
					sb.append(ldlStr);
				}

				String statusText = sb.toString();
				if(statusText.length() <= 0){
					mselectedRBtnData.setVisibility(View.GONE);
				}else{
					mselectedRBtnData.setVisibility(View.VISIBLE);
					mselectedRBtnData.setText(statusText);
				}
			} else if (mSelectedActivity.equalsIgnoreCase("weight")) {
				if(mLastSaveHealthDataObj.getWeight() != null){
					Weight weight = mLastSaveHealthDataObj.getWeight().get(mLastSaveHealthDataObj.getWeight().size() - 1);
					if (weight == null) {
						mselectedRBtnData.setVisibility(View.GONE);
					} else {
						// "Kg" or "Kgs" shows the kilogram value; any other label shows pounds.
						if (mmHg1.getText().toString().equalsIgnoreCase("Kg") || mmHg1.getText().toString().equalsIgnoreCase("Kgs")) {
							String wtInKg =  weight.getValueInKg();
							mselectedRBtnData.setText("Last weight measured value "+ wtInKg+" Kg");
						} else {
							String wtInLb =  weight.getValueInLbs();
							mselectedRBtnData.setText("Last weight measured value " + wtInLb+" Lbs");
						}
					}
				}else{
					mselectedRBtnData.setVisibility(View.GONE);
				}
			} else if (mSelectedActivity.equalsIgnoreCase("blood pressure")) {
				if(mLastSaveHealthDataObj.getBloodPressure() != null){
					BloodPressure bp = mLastSaveHealthDataObj.getBloodPressure().get(mLastSaveHealthDataObj.getBloodPressure().size() - 1);
					if (bp == null) {
						mselectedRBtnData.setVisibility(View.GONE);
					} else {
						// The text is written only for the mmHg label, which checkedChanged always
						// sets for blood pressure.
						if (mmHg1.getText().toString().equalsIgnoreCase("mmHg")) {
							mselectedRBtnData.setText("Last blood pressure systolic " + bp.getSystolic() +
									" mmHg and diastolic " + bp.getDiastolic()+" mmHg");
						}
					}
				}else{
					mselectedRBtnData.setVisibility(View.GONE);
				}
			} else if (mSelectedActivity.equalsIgnoreCase("waist")) {
				if(mLastSaveHealthDataObj.getWaist() != null){
					Waist waist = mLastSaveHealthDataObj.getWaist().get(mLastSaveHealthDataObj.getWaist().size() - 1);
					if (waist == null) {
						mselectedRBtnData.setVisibility(View.GONE);
					} else {
						// Any of the three inch spellings shows the inch value; anything else
						// shows centimetres.
						if (mmHg1.getText().toString().equalsIgnoreCase("inches") ||
								mmHg1.getText().toString().equalsIgnoreCase("ft-inches") ||
								mmHg1.getText().toString().equalsIgnoreCase("ft-inch")) {
							String wstInInches = waist.getValueInInches();
							mselectedRBtnData.setText("Last waist measured " + wstInInches+" inches");
						} else {
							String wstInCms = waist.getValueInCms();
							mselectedRBtnData.setText("Last waist measured " + wstInCms+" cms");
						}
					}
				}else{
					mselectedRBtnData.setVisibility(View.GONE);
				}
			}
		}else{
			mselectedRBtnData.setVisibility(View.GONE);
		}
	}

	/**
	 * Same row-per-day scheme as saveWeight, but for a single cholesterol reading, and it creates
	 * its table first because the save task does not. The calendar is flagged only when the day's
	 * row is created.
	 */
	private void saveCholestrol(Cholestrol cholestrol){
		try{
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
			Dao<CholestrolDao, Long> cholestrolDao = getHelper().getDao(CholestrolDao.class);
			String existingList, jsonList;
			CholestrolDao cholestrolExist, newRow;
			Type type;
			ArrayList<Cholestrol> existingCh, ch;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			cholestrolExist = cholestrolDao.queryForId(currentTimeMills);
			if(cholestrolExist == null){
				ch = new ArrayList<>(1);
				ch.add(cholestrol);
				jsonList = gson.toJson(ch);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				newRow = new CholestrolDao(currentTimeMills, jsonList, false);
				cholestrolDao.create(newRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setCholestrol(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				// getSelectedTime returns currentTimeMills, so the id set here equals the key the
				// row was found by.
				cholestrolExist.setId(getSelectedTime());
				type = new TypeToken<ArrayList<Cholestrol>>() {}.getType();
				existingList = cholestrolExist.getValue();
				existingList = encryptor.decrypt(existingList, "YOUR_ENCRYPTION_KEY");
				existingCh = gson.fromJson(existingList, type);
				// In edit mode the reading with the same id is replaced in place; a new entry, or
				// an id not found, is appended.
				if(isEdit){
					boolean found = false;
					int i = 0;
					for(Cholestrol cholestrol1 : existingCh){
						if(cholestrol1.getId() == cholestrol.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						existingCh.remove(i);
						existingCh.add(i, cholestrol);
					}else{
						existingCh.add(cholestrol);
					}
				}else{
					existingCh.add(cholestrol);
				}
				existingList = gson.toJson(existingCh);
				existingList = encryptor.encrypt(existingList, "YOUR_ENCRYPTION_KEY");
				cholestrolExist.setValue(existingList);
				cholestrolExist.setSync(false);
				cholestrolDao.update(cholestrolExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Same single-reading scheme as saveCholestrol, for triglycerides.
	 */
	private void saveTrig(Trig trig){
		try{
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
			Dao<TrigDao, Long> trigDao = getHelper().getDao(TrigDao.class);
			String existingList, jsonList;
			TrigDao trigExist, newRow;
			Type type;
			ArrayList<Trig> existingTrigs, trigs;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			trigExist = trigDao.queryForId(currentTimeMills);
			if(trigExist == null){
				trigs = new ArrayList<>(1);
				trigs.add(trig);
				jsonList = gson.toJson(trigs);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				newRow = new TrigDao(currentTimeMills, jsonList, false);
				trigDao.create(newRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setTrigs(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				trigExist.setId(getSelectedTime());
				type = new TypeToken<ArrayList<Trig>>() {}.getType();
				existingList = trigExist.getValue();
				existingList = encryptor.decrypt(existingList, "YOUR_ENCRYPTION_KEY");
				existingTrigs = gson.fromJson(existingList, type);

				if(isEdit){
					boolean found = false;
					int i = 0;
					for(Trig trig1 : existingTrigs){
						if(trig1.getId() == trig.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						existingTrigs.remove(i);
						existingTrigs.add(i, trig);
					}else{
						existingTrigs.add(trig);
					}
				}else{
					existingTrigs.add(trig);
				}

				existingList = gson.toJson(existingTrigs);
				existingList = encryptor.encrypt(existingList, "YOUR_ENCRYPTION_KEY");
				trigExist.setValue(existingList);
				trigExist.setSync(false);
				trigDao.update(trigExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Same single-reading scheme as saveCholestrol, for HDL.
	 */
	private void saveHdl(Hdl hdl){
		try{
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
			Dao<HdlDao, Long> hdlDao = getHelper().getDao(HdlDao.class);
			String existingList, jsonList;
			HdlDao hdlExist, newRow;
			Type type;
			ArrayList<Hdl> existingHdls, hdls;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			hdlExist = hdlDao.queryForId(currentTimeMills);
			if(hdlExist == null){
				hdls = new ArrayList<>(1);
				hdls.add(hdl);
				jsonList = gson.toJson(hdls);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				newRow = new HdlDao(currentTimeMills, jsonList, false);
				hdlDao.create(newRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setHdl(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				hdlExist.setId(getSelectedTime());
				type = new TypeToken<ArrayList<Hdl>>() {}.getType();
				existingList = hdlExist.getValue();
				existingList = encryptor.decrypt(existingList, "YOUR_ENCRYPTION_KEY");
				existingHdls = gson.fromJson(existingList, type);

				if(isEdit){
					boolean found = false;
					int i = 0;
					for(Hdl hdl1 : existingHdls){
						if(hdl1.getId() == hdl.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						existingHdls.remove(i);
						existingHdls.add(i, hdl);
					}else{
						existingHdls.add(hdl);
					}
				}else{
					existingHdls.add(hdl);
				}

				existingList = gson.toJson(existingHdls);
				existingList = encryptor.encrypt(existingList, "YOUR_ENCRYPTION_KEY");
				hdlExist.setValue(existingList);
				hdlExist.setSync(false);
				hdlDao.update(hdlExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Same single-reading scheme as saveCholestrol, for LDL.
	 */
	private void saveLdl(Ldl ldl){
		try{
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);
			Dao<LdlDao, Long> ldlDao = getHelper().getDao(LdlDao.class);
			String existingList, jsonList;
			LdlDao ldlExist, newRow;
			Type type;
			ArrayList<Ldl> existingLdls, ldls;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			ldlExist = ldlDao.queryForId(currentTimeMills);
			if(ldlExist == null){
				ldls = new ArrayList<>(1);
				ldls.add(ldl);
				jsonList = gson.toJson(ldls);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				newRow = new LdlDao(currentTimeMills, jsonList, false);
				ldlDao.create(newRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setLdl(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				ldlExist.setId(getSelectedTime());
				type = new TypeToken<ArrayList<Ldl>>() {}.getType();
				existingList = ldlExist.getValue();
				existingList = encryptor.decrypt(existingList, "YOUR_ENCRYPTION_KEY");
				existingLdls = gson.fromJson(existingList, type);

				if(isEdit){
					boolean found = false;
					int i = 0;
					for(Ldl ldl1 : existingLdls){
						if(ldl1.getId() == ldl.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						existingLdls.remove(i);
						existingLdls.add(i, ldl);
					}else{
						existingLdls.add(ldl);
					}
				}else{
					existingLdls.add(ldl);
				}
				existingList = gson.toJson(existingLdls);
				existingList = encryptor.encrypt(existingList, "YOUR_ENCRYPTION_KEY");
				ldlExist.setValue(existingList);
				ldlExist.setSync(false);
				ldlDao.update(ldlExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Same row-per-day scheme as saveWeight for HbA1c, except that the day's calendar row is
	 * flagged on the update path too, not only on creation.
	 */
	private void saveHba1c(ArrayList<Hba1c> hba1cLog){
		try{
			String existingValue;
			Hba1cDao hbDao;
			Type type;
			ArrayList<Hba1c> hba1cArrayList;
			Dao<Hba1cDao, Long> hbaDao = getHelper().getDao(Hba1cDao.class);
			String jsonList;
			Hba1cDao hbExist;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			hbExist = hbaDao.queryForId(currentTimeMills);
			if(hbExist == null){
				jsonList = gson.toJson(hba1cLog);
				Utils.log("HBa1c Json ", "length " + jsonList.length());
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				hbDao = new Hba1cDao(currentTimeMills, jsonList, false);
				hbaDao.create(hbDao);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setHba1c(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				existingValue = encryptor.decrypt(hbExist.getValue(), "YOUR_ENCRYPTION_KEY");
				type = new TypeToken<ArrayList<Hba1c>>() {}.getType();
				hba1cArrayList = gson.fromJson(existingValue, type);
				if(isEdit){
					Hba1c modifiedHb = hba1cLog.get(0);
					boolean found = false;
					int i = 0;
					for(Hba1c hba1c : hba1cArrayList){
						if(hba1c.getId() == modifiedHb.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						hba1cArrayList.remove(i);
						hba1cArrayList.add(i, modifiedHb);
					}else{
						hba1cArrayList.add(modifiedHb);
					}
				}else{
					hba1cArrayList.addAll(hba1cLog);
				}
				jsonList = gson.toJson(hba1cArrayList);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				// Same key as the lookup, since getSelectedTime returns currentTimeMills.
				hbExist.setId(getSelectedTime());
				hbExist.setValue(jsonList);
				hbExist.setSync(false);
				hbaDao.update(hbExist);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setHba1c(true);
				calendarDao.createOrUpdate(calDao);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Builds or updates a cholesterol reading from et1. Any parse failure, including an empty
	 * field, returns null so the caller skips it. A passed object keeps its id, goal and test
	 * time, and only its values and last-updated time change.
	 */
	private Cholestrol getCholestrolObject(Cholestrol chObj,long id){
		if(chObj == null){
			chObj = new Cholestrol();
			chObj.setGoalId(id);
			chObj.setId(readingTime);
			chObj.setLastUpdatedTime(System.currentTimeMillis());
			chObj.setTestTime(readingTime);
		}else{
			chObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		Float enteredVal;
		try{
			enteredVal = Float.parseFloat(et1.getText().toString());
		}catch (Exception e){
			chObj = null;
			Log.d("HealthDataActivity", "chObj Empty");
			return chObj;
		}
		if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
			chObj.setCholestrolValueInMgdl(""+enteredVal);
			// Example: 200 mg/dL stores "200.0" and 200 / 38.67, about 5.17 mmol; 5.2 mmol stores
			// "5.2" and about 201.08 mg/dL, the float widened to double.
			chObj.setCholestrolValueInMmol(""+(enteredVal/38.67));
		}else{
			chObj.setCholestrolValueInMmol(""+enteredVal);
			chObj.setCholestrolValueInMgdl(""+(enteredVal*38.67));
		}
		return chObj;
	}

	/**
	 * Same scheme as getCholestrolObject for triglycerides, read from et2.
	 */
	private Trig getTrigObject(Trig trigObj,long id){
		if(trigObj == null){
			trigObj = new Trig();
			trigObj.setGoalId(id);
			trigObj.setId(readingTime);
			trigObj.setLastUpdatedTime(System.currentTimeMillis());
			trigObj.setTestTime(readingTime);
		}else{
			trigObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		Float enteredVal;
		try{
			enteredVal = Float.parseFloat(et2.getText().toString());
		}catch (Exception e){
			trigObj = null;
			Log.d("HealthDataActivity", "chObj Empty");
			return trigObj;
		}
		if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
			trigObj.setTriglycerIdeValueInMgdl(""+enteredVal);
			// Example: 150 mg/dL gives 150 × 0.01129 = 1.6935 mmol; 1.7 mmol gives about 150.57
			// mg/dL through the factor 88.57.
			trigObj.setTriglycerIdeValueInMmol(""+(enteredVal*0.01129));
		}else{
			trigObj.setTriglycerIdeValueInMmol(""+enteredVal);
			trigObj.setTriglycerIdeValueInMgdl(""+(enteredVal*88.57));
		}
		return trigObj;
	}

	/**
	 * Same scheme as getCholestrolObject for HDL, read from et3, with the same 38.67 factor.
	 */
	private Hdl getHdlObject(Hdl hdlObj,long id){
		if(hdlObj == null){
			hdlObj = new Hdl();
			hdlObj.setGoalId(id);
			hdlObj.setId(readingTime);
			hdlObj.setLastUpdatedTime(System.currentTimeMillis());
			hdlObj.setTestTime(readingTime);
		}else{
			hdlObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		Float enteredVal;
		try{
			enteredVal = Float.parseFloat(et3.getText().toString());
		}catch (Exception e){
			hdlObj = null;
			Log.d("HealthDataActivity", "chObj Empty");
			return hdlObj;
		}
		if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
			hdlObj.setHdlValueInMgdl(""+enteredVal);
			hdlObj.setHdlValueInMmol(""+(enteredVal/38.67));
		}else{
			hdlObj.setHdlValueInMmol(""+enteredVal);
			hdlObj.setHdlValueInMgdl(""+(enteredVal*38.67));
		}
		return hdlObj;
	}

	/**
	 * Same scheme as getCholestrolObject for LDL, read from et4, with the same 38.67 factor.
	 */
	private Ldl getLdlObject(Ldl ldlObj,long id){
		if(ldlObj == null){
			ldlObj = new Ldl();
			ldlObj.setGoalId(id);
			ldlObj.setId(readingTime);
			ldlObj.setLastUpdatedTime(System.currentTimeMillis());
			ldlObj.setTestTime(readingTime);
		}else{
			ldlObj.setLastUpdatedTime(System.currentTimeMillis());
		}
		Float enteredVal;
		try{
			enteredVal = Float.parseFloat(et4.getText().toString());
		}catch (Exception e){
			ldlObj = null;
			Log.d("HealthDataActivity", "chObj Empty");
			return ldlObj;
		}
		if(mmHg1.getText().toString().equalsIgnoreCase("mg/dL")){
			ldlObj.setLdlvalueInMgdl(""+enteredVal);
			ldlObj.setLdlValueInMmol(""+(enteredVal/38.67));
		}else{
			ldlObj.setLdlValueInMmol(""+enteredVal);
			ldlObj.setLdlvalueInMgdl(""+(enteredVal*38.67));
		}
		return ldlObj;
	}

	/**
	 * Blood pressure is kept in the day's health-data row. Without a row, a new HealthDataLogging
	 * holding only this list is stored and the calendar flagged. With a row, the stored object is
	 * decrypted, its blood pressure list edited by id or extended, and the whole object
	 * re-encrypted with the sync flag false.
	 */
	private void saveBloodPressure(ArrayList<BloodPressure> bpLog){
		try{
			String existingValue;
			HealthDataDao newRow;
			Type type;
			ArrayList<BloodPressure> bpList;
			HealthDataLogging healthDataLogging;
			Dao<HealthDataDao, Long> hdDao = getHelper().getDao(HealthDataDao.class);
			String jsonList;
			HealthDataDao hdExist;
			Gson gson = new Gson();
			Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			hdExist = hdDao.queryForId(currentTimeMills);
			if(hdExist == null){
				healthDataLogging = new HealthDataLogging();
				healthDataLogging.setBloodPressure(bpLog);
				jsonList = gson.toJson(healthDataLogging);
				Utils.log("BP Json ", "length " + jsonList.length());
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				newRow = new HealthDataDao(currentTimeMills, jsonList, false);
				hdDao.create(newRow);

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if(calDao == null){
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}
				calDao.setBp(true);
				calendarDao.createOrUpdate(calDao);

			}else{
				existingValue = encryptor.decrypt(hdExist.getValue(), "YOUR_ENCRYPTION_KEY");
				type = new TypeToken<HealthDataLogging>() {}.getType();
				healthDataLogging = gson.fromJson(existingValue, type);
				// The list is edited in place inside healthDataLogging, so serialising the whole
				// object below carries the change.
				bpList = healthDataLogging.getBloodPressure();
				if(isEdit){
					BloodPressure modifiedBp = bpLog.get(0);
					boolean found = false;
					int i = 0;
					for(BloodPressure pressure : bpList){
						if(pressure.getId() == modifiedBp.getId()){
							found = true;
							break;
						}
						i++;
					}
					if(found){
						bpList.remove(i);
						bpList.add(i, modifiedBp);
					}else{
						bpList.add(modifiedBp);
					}
				}else{
					bpList.addAll(bpLog);
				}
				jsonList = gson.toJson(healthDataLogging);
				jsonList = encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
				hdExist.setId(getSelectedTime());
				hdExist.setValue(jsonList);
				hdExist.setSync(false);
				hdDao.update(hdExist);
			}
		}catch (Exception e1){
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * For each lipid, the first stored item is updated from its field. A lipid without a stored
	 * list gets a new object built from the field.
	 */
	private void editLipidData(HealthDataLogging healthDataLogging){
		Cholestrol ch;
		Cholestrol toBeEdited;
		Trig trig, trigToEdit;
		Hdl hdl, hdlToEdit;
		Ldl ldl, ldlObject;
		if(healthDataLogging != null){
			ArrayList<Cholestrol> cholestrolArrayList = healthDataLogging.getCholestrols();
			// With no stored list, the first call builds a new reading from the field, or null
			// when it is empty, and the second call below refreshes its last-updated time and
			// values.
			toBeEdited = cholestrolArrayList == null ? getCholestrolObject(null, healthDataLogging.getGoalId()) :
					cholestrolArrayList.get(0);
			if(toBeEdited != null){
				// When parsing succeeds the same object is returned, so the stored list's first
				// item now carries the new values.
				ch = getCholestrolObject(toBeEdited, healthDataLogging.getGoalId());
				// An empty or unparseable field returns null here, which leaves that lipid's
				// stored reading unchanged.
				if(ch != null){
					saveCholestrol(ch);
				}
			}

			ArrayList<Trig> trigArrayList = healthDataLogging.getTrigs();
			trigToEdit = trigArrayList == null ? getTrigObject(null, healthDataLogging.getGoalId()):
					trigArrayList.get(0);
			if(trigToEdit != null){
				trig = getTrigObject(trigToEdit, healthDataLogging.getGoalId());
				if(trig != null){
					saveTrig(trig);
				}
			}

			ArrayList<Hdl> hdlArrayList = healthDataLogging.getHdls();
			hdlToEdit = hdlArrayList == null ? getHdlObject(null, healthDataLogging.getGoalId()) :
					hdlArrayList.get(0);
			if(hdlToEdit != null){
				hdl = getHdlObject(hdlToEdit, healthDataLogging.getGoalId());
				if(hdl != null){
					saveHdl(hdl);
				}
			}

			ArrayList<Ldl> ldlArrayList = healthDataLogging.getLdls();
			ldlObject = ldlArrayList == null ? getLdlObject(null, healthDataLogging.getGoalId()) :
					ldlArrayList.get(0);
			if(ldlObject != null){
				ldl = getLdlObject(ldlObject, healthDataLogging.getGoalId());
				if(ldl != null){
					saveLdl(ldl);
				}
			}

		}

	}
}
