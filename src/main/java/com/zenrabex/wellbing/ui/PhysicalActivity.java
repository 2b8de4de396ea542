/*
 * Records one physical-activity entry (activity type, minutes, intensity and time of day) for a
 * chosen day and stores it in the local ORMLite database, either as a new entry or in place of an
 * edited one. onCreate reads the day and an optional entry to edit from the intent and derives
 * activityLogTime, and onResume then selects the edit values once. Every tap goes through onClick,
 * which toggles the one selected activity button, steps the minutes, opens the time picker, or
 * validates the form and starts ActivityController. The background task flags the day in the
 * calendar table, picks a goal id, merges the entry into the day's encrypted JSON list through
 * getActivityJson, and then onBackPressed starts the SyncData service and closes the screen. The
 * fields are the state shared by the UI callbacks and that task.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.listner.RepeatListener;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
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

public class PhysicalActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, RippleView.OnRippleCompleteListener {

	/**
	 * Day being logged, taken from the "bg_time_mills" extra and defaulting to today's midnight;
	 * getSelectedTime returns it, and it is the key of the calendar and activity rows.
	 */
	private long mCurrentTimeMills;
	/**
	 * Moment stored on the entry and, for a new entry, also its id; onCreate, the time picker and
	 * fillActivityDetailsForEditing set it.
	 */
	private long activityLogTime;
	private AppTextView actualReadingTV;
	/**
	 * Label text of the selected activity button, or empty when none is selected; only
	 * toggleButtonStates writes it, and isFormValid rejects an empty value.
	 */
	private String mSelectedActivity;
	/**
	 * Duration in minutes, changed by the arrow buttons; incDecReading keeps it between 0 and the
	 * limit.
	 */
	private int minutesReading = 0;
	private ActivityPhysical mActivityPhysical = null;
	private boolean mEditValuesApplied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical);

		mCurrentTimeMills = getIntent().getLongExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis());
		intensityRadioGroup = (RadioGroup) findViewById(R.id.radiogroupActivityThird);

		initActionBar();
		getSupportActionBar().setTitle("Activity");

		((RippleView) findViewById(R.id.time_tv_rv)).setOnRippleCompleteListener(this);


		RelativeLayout walking = (RelativeLayout) findViewById(R.id.walking_button);
		walking.setOnClickListener(this);

		RelativeLayout running = (RelativeLayout) findViewById(R.id.running_button);
		running.setOnClickListener(this);

		RelativeLayout cycling = (RelativeLayout) findViewById(R.id.cycling_button);
		cycling.setOnClickListener(this);

		RelativeLayout swim = (RelativeLayout) findViewById(R.id.swim_button);
		swim.setOnClickListener(this);

		RelativeLayout aerobics = (RelativeLayout) findViewById(R.id.aerobics_button);
		aerobics.setOnClickListener(this);

		RelativeLayout other = (RelativeLayout) findViewById(R.id.other_button);
		other.setOnClickListener(this);

		actualReadingTV = (AppTextView) findViewById(R.id.actualTimeReadingTV);
		actualReadingTV.setText(minutesReading + " mins");

		// The RepeatListener is given this activity as its click listener, and each arrow
		// registers both a click and a touch listener.
		RepeatListener repeatListener = new RepeatListener(400, 100, this);

		findViewById(R.id.plusArrow).setOnClickListener(this);
		findViewById(R.id.plusArrow).setOnTouchListener(repeatListener);
		findViewById(R.id.minusArrow).setOnTouchListener(repeatListener);
		findViewById(R.id.minusArrow).setOnClickListener(this);

		((RippleView) findViewById(R.id.saveBtn_rv)).setOnRippleCompleteListener(this);

		// A non-null entry means edit mode: activityLogTime, the title and the result returned on back
		// all follow from it.
		mActivityPhysical = getIntent().getParcelableExtra("edit_activity_physical_from_stream_instance");

		if (mActivityPhysical != null) {
			getSupportActionBar().setTitle("Edit Activity Entry");
			activityLogTime = mActivityPhysical.getLogTime();
		} else if (mCurrentTimeMills == DateTimeUtils.getTodayMidNightMillis()) {
			((AppTextView) findViewById(R.id.time_tv)).setText("Now");
			// The day is today and nothing is being edited, so the entry takes the current moment.
			activityLogTime = System.currentTimeMillis();
		} else {
			((AppTextView) findViewById(R.id.time_tv)).setText("Select");
			// For another day, the current clock time is put onto that day's date. Example: the
			// day is 3 Mar at midnight and the time is 14:25:10.500; field[0] is 14, which is
			// above 12, so HOUR_OF_DAY is set and the result is 3 Mar 14:25:10.500. On a Calendar
			// at midnight (AM), setting HOUR to 9 gives 09:00 and setting it to 12 gives noon.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mCurrentTimeMills);
			int[] field = DateTimeUtils.getTimeFields(System.currentTimeMillis());
			if (field[0] > 12) {
				c.set(Calendar.HOUR_OF_DAY, field[0]);
			} else {
				c.set(Calendar.HOUR, field[0]);
			}
			c.set(Calendar.MINUTE, field[1]);
			c.set(Calendar.SECOND, field[2]);
			c.set(Calendar.MILLISECOND, field[3]);
			activityLogTime = c.getTimeInMillis();
		}

		// The date label shows the selected day, not activityLogTime.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
		String str = sdf.format(new Date(mCurrentTimeMills));
		((AppTextView) findViewById(R.id.todays_date)).setText(str);
	}

	@Override
	public void onComplete(final RippleView rippleView) {
		// The ripple wrappers forward to onClick with their inner views, so the action runs after
		// the ripple finishes and onClick matches the inner ids time_tv and saveBtn.
		switch (rippleView.getId()) {
			case R.id.time_tv_rv:
				onClick(rippleView.findViewById(R.id.time_tv));
				break;
			case R.id.saveBtn_rv:
				onClick(rippleView.findViewById(R.id.saveBtn));
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, but true is returned for every item.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// In edit mode the caller gets RESULT_OK with no data, whether or not a save happened.
		if (mActivityPhysical != null) {
			setResult(RESULT_OK, null);
		}

		// Every exit, by back or after a save, starts SyncData with the stored uuid, the stored
		// location (default "0,0") and request and sync types 1 and 6.
		Intent serviceIntent = new Intent(this, SyncData.class);
		String uuid = AppPreference.getString("uuid", "", this);
		String location = AppPreference.getString("location", "0,0", this);
		serviceIntent.putExtra("uuid", uuid);
		serviceIntent.putExtra("location", location);
		serviceIntent.putExtra("reqType", 1);
		serviceIntent.putExtra("syncType", 6);
		startService(serviceIntent);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Edit values are applied here rather than in onCreate, only on the first resume, so the
		// stored activity, duration, intensity and time are selected once.
		if (mActivityPhysical != null && !mEditValuesApplied) {
			mEditValuesApplied = true;
			fillActivityDetailsForEditing();
		}
	}

	/**
	 * Replays the stored values through the same paths as user input. The activity button is
	 * clicked through onClick, so its look and mSelectedActivity both update, and the intensity
	 * radio is checked. A type or intensity outside the listed names leaves that control
	 * unselected.
	 */
	private void fillActivityDetailsForEditing() {

		if (!mActivityPhysical.getActivity_type().trim().equalsIgnoreCase("")) {
			// All buttons are cleared first: a click on the button already selected would deselect it.
			clearAllButtons(0);
			if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Walking")) {
				onClick(findViewById(R.id.walking_button));
			} else if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Running")) {
				onClick(findViewById(R.id.running_button));
			} else if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Cycling")) {
				onClick(findViewById(R.id.cycling_button));
			} else if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Swim")) {
				onClick(findViewById(R.id.swim_button));
			} else if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Aerobics")) {
				onClick(findViewById(R.id.aerobics_button));
			} else if (mActivityPhysical.getActivity_type().equalsIgnoreCase("Other")) {
				onClick(findViewById(R.id.other_button));
			}
		}

		if (!mActivityPhysical.getDuration().trim().equalsIgnoreCase("")) {
			// The duration is parsed without trimming, so anything other than a plain integer
			// string makes parseInt throw NumberFormatException, and nothing here catches it.
			minutesReading = Integer.parseInt(mActivityPhysical.getDuration());
			actualReadingTV.setText(minutesReading + " " + "mins");
		}

		if (!mActivityPhysical.getIntensity().trim().equalsIgnoreCase("")) {
			if (mActivityPhysical.getIntensity().equalsIgnoreCase("Light")) {
				intensityRadioGroup.check(R.id.rb_light);
			} else if (mActivityPhysical.getIntensity().equalsIgnoreCase("Medium")) {
				intensityRadioGroup.check(R.id.rb_medium);
			} else if (mActivityPhysical.getIntensity().equalsIgnoreCase("High")) {
				intensityRadioGroup.check(R.id.rb_high);
			}
		}

		// The label shows the formatted time instead of "Now" or "Select", so showTimePickerDialog
		// later splits this label at ':' to prefill the picker.
		activityLogTime = mActivityPhysical.getLogTime();
		((AppTextView) findViewById(R.id.time_tv)).setText(DateTimeUtils.getBgTimeInFormat(activityLogTime));
	}

	/**
	 * Its checked id is read by isFormValid and getActivityJson; -1 means no intensity is chosen.
	 */
	private RadioGroup intensityRadioGroup;

	/**
	 * Saves on a background thread behind a progress dialog. onPostExecute always ends in
	 * onBackPressed, whether the save succeeded or failed.
	 */
	private class ActivityController extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Saving activity", false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success;
			try {
				// Tables are created when missing on every save, so the first save also works on
				// an empty database.
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ActivityDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
				Dao<ActivityDao, Long> avDao = getHelper().getDao(ActivityDao.class);
				Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);

				long id = 0;

				Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
				// The calendar row for the day (id = the day's midnight) is created if it is
				// missing and is flagged as having activity.
				CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
				if (calDao == null) {
					calDao = new CalendarDao();
					calDao.setLogTime(getSelectedTime());
				}

				calDao.setActivity(true);
				calendarDao.createOrUpdate(calDao);

				// Each day has one activity row keyed by that day; its value is the encrypted list
				// of all that day's entries.
				ActivityDao activityDao = avDao.queryForId(getSelectedTime());
				if (activityDao == null) {
					// For a new day the goal with the largest id not above the day's time is used.
					// Example: goal ids 100 and 500 with a day of 300 give id 100. With no such
					// goal, id stays 0.
					QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
					qb.where().le("id", getSelectedTime());
					qb.orderBy("id", false);
					GoalDao goal = qb.queryForFirst();
					if (goal != null) {
						id = goal.getId();
					}
					// With an empty json argument, getActivityJson starts a list that holds only
					// this entry.
					ActivityDao cd = new ActivityDao(getSelectedTime(), getActivityJson("", id), false);
					avDao.create(cd);
					// item_count becomes 1 unless it holds -2, which is left unchanged.
					int count = AppPreference.getInt("item_count", 0, getApplicationContext());
					if (count != -2) {
						AppPreference.putInt("item_count", 1, getApplicationContext());
					}
				} else {
					// For an existing day a goal whose id equals the row's id is tried first, then
					// the same at-or-below query as above.
					GoalDao goal = goalDao.queryForId(activityDao.getId());
					if (goal != null) {
						id = goal.getId();
					} else {
						QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
						qb.where().le("id", getSelectedTime());
						qb.orderBy("id", false);
						GoalDao goal1 = qb.queryForFirst();
						if (goal1 != null) {
							id = goal1.getId();
						}
					}
					// The stored encrypted list is passed in for merging; a new ActivityDao with
					// the same id overwrites the row through update.
					ActivityDao cd = new ActivityDao(getSelectedTime(), getActivityJson(activityDao.getValue(), id), false);
					avDao.update(cd);
				}
				success = true;
			} catch (Exception e) {
				Utils.log("Activity", "Save is failed");
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// "data_logged" is set only on success, while the dialog is removed and the screen
			// closed in both cases.
			if (aBoolean) {
				showToast("Activity Reading saved successfully");
				AppPreference.putBoolean("data_logged", true, PhysicalActivity.this);
			} else {
				showToast("Something went wrong");
			}
			removeProgressDialog();
			onBackPressed();
		}
	}

	/**
	 * Deselects every activity button in both rows except exceptId. A value of 0 matches no
	 * button, because resource ids are never 0, so all are cleared. As each button is cleared,
	 * mSelectedActivity is set to "".
	 */
	private void clearAllButtons(int exceptId) {

		LinearLayout firstRow = (LinearLayout) findViewById(R.id.bttn_row_first);
		LinearLayout secondRow = (LinearLayout) findViewById(R.id.bttn_row_second);

		if (firstRow != null) {
			for (int i = 0; i < firstRow.getChildCount(); i++) {
				View v = firstRow.getChildAt(i);
				if (v.getId() != exceptId) {
					// Forcing the tag to "selected" makes toggleButtonStates take its deselect
					// branch whatever the button's state was. Children that are not one of the
					// buttons also get this tag.
					v.setTag("selected");
					if (v.getId() == R.id.walking_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.walking_button,getResources().getDrawable(R.drawable.walking_active),getResources().getDrawable(R.drawable.walking),R.id.walking_image,R.color.white,R.color.profile_blue_color,R.id.walking_txt);
					} else if (v.getId() == R.id.running_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.running_button,getResources().getDrawable(R.drawable.running_active),getResources().getDrawable(R.drawable.running),R.id.running_image,R.color.white,R.color.profile_blue_color,R.id.running_txt);
					} else if (v.getId() == R.id.cycling_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.cycling_button,getResources().getDrawable(R.drawable.circle_active),getResources().getDrawable(R.drawable.circle),R.id.cycling_img,R.color.white,R.color.profile_blue_color,R.id.cycling_txt);
					}
				}
			}
		}

		// The second row holds the other three buttons and is cleared the same way.
		if (secondRow != null) {
			for (int i = 0; i < secondRow.getChildCount(); i++) {
				View v = secondRow.getChildAt(i);
				if (v.getId() != exceptId) {
					v.setTag("selected");
					if (v.getId() == R.id.swim_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.swim_button, getResources().getDrawable(R.drawable.swim_active),getResources().getDrawable(R.drawable.swim),R.id.swim_image,R.color.white,R.color.profile_blue_color,R.id.swim_txt);
					} else if (v.getId() == R.id.aerobics_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.aerobics_button,getResources().getDrawable(R.drawable.aero_active),getResources().getDrawable(R.drawable.aero),R.id.aerobics_image,R.color.white,R.color.profile_blue_color,R.id.aerobics_txt);
					} else if (v.getId() == R.id.other_button && v.getId()!=exceptId) {
						toggleButtonStates(v,R.id.other_button,getResources().getDrawable(R.drawable.other_active),getResources().getDrawable(R.drawable.other),R.id.other_image,R.color.white,R.color.profile_blue_color,R.id.other_txt);
					}
				}
			}
		}
	}

	private void setBouncingAnimation(View view) {
		YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
	}

	/**
	 * Flips one button according to its tag. "not_selected" becomes selected: it bounces, takes
	 * the active background and image and white text, and its label becomes mSelectedActivity. Any
	 * other tag becomes not_selected and sets mSelectedActivity to "". v must already carry a tag,
	 * because getTag().toString() is called on it.
	 */
	private void toggleButtonStates(View v, int viewId, Drawable activeImage, Drawable inActiveImage, int imageId, int textActiveColorId, int textInActiveColorId, int textViewId) {
		if (v.getId() == viewId && v.getTag().toString().equalsIgnoreCase("not_selected")) {
			v.setTag("selected");
			setBouncingAnimation(v);
			v.setBackgroundResource(R.drawable.bg_selector_rel_layout_selected);
			((ImageView) v.findViewById(imageId)).setImageDrawable(activeImage);
			((AppTextView) v.findViewById(textViewId)).setTextColor(getResources().getColor(textActiveColorId));
			mSelectedActivity = ((AppTextView) v.findViewById(textViewId)).getText().toString();
		} else {
			v.setTag("not_selected");
			v.setBackgroundResource(R.drawable.bg_selector_rel_layout);
			((ImageView) v.findViewById(imageId)).setImageDrawable(inActiveImage);
			((AppTextView) v.findViewById(textViewId)).setTextColor(getResources().getColor(textInActiveColorId));
			mSelectedActivity = "";
		}
	}

	@Override
	public void onClick(View v) {
		// Called directly and also from onComplete, onTouch and fillActivityDetailsForEditing.
		switch (v.getId()) {
			case R.id.time_tv:
				showTimePickerDialog(v);
				break;
			case R.id.saveBtn:
				// An invalid form shows a toast and keeps the screen open; only a valid one starts
				// the background save.
				if (isFormValid()) {
					saveActivityInfoInDB();
				}
				break;
			// clearAllButtons runs before the toggle, so a tap on the selected button deselects
			// it, and a tap on another button moves the selection. Example: with Walking selected,
			// tapping Running clears Walking first and then selects Running, so mSelectedActivity
			// ends up as Running's label.
			case R.id.walking_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.walking_button,getResources().getDrawable(R.drawable.walking_active),getResources().getDrawable(R.drawable.walking),R.id.walking_image,R.color.white,R.color.profile_blue_color,R.id.walking_txt);
				break;

			case R.id.running_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.running_button,getResources().getDrawable(R.drawable.running_active),getResources().getDrawable(R.drawable.running),R.id.running_image,R.color.white,R.color.profile_blue_color,R.id.running_txt);
				break;

			case R.id.cycling_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.cycling_button,getResources().getDrawable(R.drawable.circle_active),getResources().getDrawable(R.drawable.circle),R.id.cycling_img,R.color.white,R.color.profile_blue_color,R.id.cycling_txt);
				break;

			case R.id.swim_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.swim_button, getResources().getDrawable(R.drawable.swim_active),getResources().getDrawable(R.drawable.swim),R.id.swim_image,R.color.white,R.color.profile_blue_color,R.id.swim_txt);
				break;

			case R.id.aerobics_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.aerobics_button,getResources().getDrawable(R.drawable.aero_active),getResources().getDrawable(R.drawable.aero),R.id.aerobics_image,R.color.white,R.color.profile_blue_color,R.id.aerobics_txt);
				break;

			case R.id.other_button:
				clearAllButtons(v.getId());
				toggleButtonStates(v,R.id.other_button,getResources().getDrawable(R.drawable.other_active),getResources().getDrawable(R.drawable.other),R.id.other_image,R.color.white,R.color.profile_blue_color,R.id.other_txt);
				break;

			case R.id.minusArrow:
				incDecReading("decrement");
				break;

			case R.id.plusArrow:
				incDecReading("increment");
				break;
		}
	}

	/**
	 * Checks run in order and the first one that fails shows its toast: an activity is chosen,
	 * minutes are within ACT_MIN..ACT_MAX inclusive, and an intensity is checked.
	 */
	private boolean isFormValid() {
		boolean valid = false;
		if (StringUtils.isNullOrEmpty(mSelectedActivity)) {
			showToast(R.string.activity_non_selection_error);
		} else if (minutesReading < AppConstants.ACT_MIN || minutesReading > AppConstants.ACT_MAX) {
			showToast(R.string.activity_duration_zero);
		} else if (intensityRadioGroup.getCheckedRadioButtonId() == -1) {
			showToast(R.string.activity_intensity);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * The upper limit comes from AppUtils.getActivityValueInMins, and a limit of 0 falls back to
	 * ACT_MAX. Any argument other than "increment" decrements. Example: with a limit of 60 and a
	 * reading of 60, an increment leaves 60, and a decrement stops at 0.
	 */
	private void incDecReading(String inc) {
		int maxMinutes = AppUtils.getActivityValueInMins(this);
		if (maxMinutes == 0) {
			maxMinutes = AppConstants.ACT_MAX;
		}
		if (inc.equalsIgnoreCase("increment")) {
			if (minutesReading + 1 <= maxMinutes) {
				minutesReading++;
			}
		} else {
			if (minutesReading > 0) {
				minutesReading--;
			}
		}
		actualReadingTV.setText(minutesReading + " " + "mins");
	}

	private void saveActivityInfoInDB() {
		new ActivityController().execute();
	}

	private void showTimePickerDialog(View view) {

		// To show timepicker dialog
		final TimePickerDialog dialog = new TimePickerDialog(this);
		final TextView timeTv = (TextView) view;
		String timeString = timeTv.getText().toString();
		// Hour and minute parsed from the label fill only these two slots; the clock path replaces
		// the array with getTimeFields' result.
		int[] field = new int[2];
		if (timeString.equalsIgnoreCase("Now") || timeString.equalsIgnoreCase("Select")) {
			field = DateTimeUtils.getTimeFields(DateTimeUtils.getSystemCurrentTimeInMills());
		} else {
			String[] str = timeString.split(":");
			field[0] = Integer.parseInt(str[0]);
			field[1] = Integer.parseInt(str[1]);
		}

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCurrentTimeMills);

		if (field[0] > 12) {
			c.set(Calendar.HOUR_OF_DAY, field[0]);
		} else {
			c.set(Calendar.HOUR, field[0]);
		}

		c.set(Calendar.MINUTE, field[1]);
		// Seconds and milliseconds come from the clock only when the fields have them, not when
		// they are parsed from the label.
		if (field.length >= 4) {
			c.set(Calendar.SECOND, field[2]);
			c.set(Calendar.MILLISECOND, field[3]);
		} else {
			// activityLogTime becomes a new entry's id in getActivityJson. Random seconds and
			// milliseconds make two entries in the same minute unlikely to share an id.
			c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
			c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
		}
		// activityLogTime is recomputed here as soon as the dialog opens, so it changes even if the user
		// cancels.
		activityLogTime = c.getTimeInMillis();
		dialog.hour(field[0]);
		dialog.minute(field[1]);
		dialog.positiveAction("Ok");
		// On Ok the time is rebuilt on the selected day from the picker's hour and minute with
		// fresh random seconds and milliseconds, using the same HOUR versus HOUR_OF_DAY rule, and
		// the label is updated. On Cancel, the value set when the dialog opened stays.
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mCurrentTimeMills);
				if (dialog.getHour() > 12) {
					c.set(Calendar.HOUR_OF_DAY, dialog.getHour());
				} else {
					c.set(Calendar.HOUR, dialog.getHour());
				}
				c.set(Calendar.MINUTE, dialog.getMinute());
				c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
				c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
				activityLogTime = c.getTimeInMillis();
				timeTv.setText(DateTimeUtils.getBgTimeInFormat(activityLogTime));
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

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		onClick(view);
		return false;
	}


	/**
	 * Builds the day's updated entry list and returns it encrypted. In edit mode the passed entry
	 * is reused with its own id. A new entry gets activityLogTime as its id.
	 */
	private String getActivityJson(String json, long id) {
		ActivityPhysical activityPhysical;
		if (mActivityPhysical != null) {
			// The edited object itself is changed and keeps its own id, so below it replaces its
			// old position in the list.
			activityPhysical = mActivityPhysical;
			activityPhysical.setGoalId(id);
		} else {
			activityPhysical = new ActivityPhysical();
			activityPhysical.setId(activityLogTime);
			activityPhysical.setGoalId(id);
		}
		activityPhysical.setLogTime(activityLogTime);
		activityPhysical.setLastUpdateTime(System.currentTimeMillis());
		activityPhysical.setActivity_type(mSelectedActivity);
		activityPhysical.setDuration("" + minutesReading);
		int selectedId = intensityRadioGroup.getCheckedRadioButtonId();
		RadioButton rBtn = (RadioButton) findViewById(selectedId);
		// Reads the checked radio button's label; the earlier isFormValid check makes sure a
		// button is checked.
		activityPhysical.setIntensity(rBtn.getText().toString());


		boolean valuesParsed = false;
		ArrayList<ActivityPhysical> apList = null;
		Gson gson = new Gson();
		// For an existing list the text is decrypted, parsed into ActivityPhysical objects, and
		// the entry with the same id is replaced in place or else appended. Example: with ids [A,
		// B, C] and B being edited, index 1 is swapped and the order is kept.
		if (!StringUtils.isNullOrEmpty(json)) {
			Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
			String s = decryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");

			Type type = new TypeToken<ArrayList<ActivityPhysical>>() {
			}.getType();
			apList = gson.fromJson(s, type);
			boolean found = false;
			int index = 0;
			for (ActivityPhysical c : apList) {
				if (c.getId() == activityPhysical.getId()) {
					found = true;
					break;
				}
				index++;
			}
			if (found) {
				apList.remove(index);
				apList.add(index, activityPhysical);
			} else {
				apList.add(activityPhysical);
			}
		} else {
			if (!valuesParsed) {
				apList = new ArrayList<ActivityPhysical>();
			}
			apList.add(activityPhysical);
		}
		// The whole list is serialized again and encrypted; the result becomes the activity row's
		// value.
		String jsonList = gson.toJson(apList);
		Utils.log("Activity Json ", "length " + jsonList.length());
		return new Pbkdf2Encryptor().encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
	}

	@Override
	public long getSelectedTime() {
		return mCurrentTimeMills;
	}
}
