/*
 * Logs a new carbohydrate reading for a chosen day, or edits one that is passed in. onCreate reads
 * the day and the optional entry from the intent, and onResume fills the form once when editing.
 * Checking a meal-type radio button sets the heading, and that heading is saved as the meal type.
 * The time label opens a picker that sets carbsLogTime. Saving first validates the value.
 * CarbsController then marks the day in the calendar table and stores all of that day's carbs
 * entries as one encrypted JSON list, keyed by the day's millis. Afterwards onBackPressed starts a
 * sync and finishes.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.utils.AppPreference;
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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CarbohydrateActivity extends BaseActivity implements View.OnClickListener, RadioGroup
        .OnCheckedChangeListener, RippleView.OnRippleCompleteListener {
    /**
     * The day being logged, taken from "bg_time_mills" or else today's midnight. It is the key for
     * the calendar row and the carbs row.
     */
    private long mCurrentTimeMills;
    /**
     * The time stamped on the saved entry. For a new entry it also becomes the entry's id.
     */
    private long carbsLogTime;
    private RadioGroup radioGroupLogCarbo;
    private TextView headingTextView;
    private LinearLayout dividerHeaderLayout;
    private LinearLayout carbsReadingLayout;
    private EditText carbsValET;
    /**
     * The entry being edited. Null means a new entry is being created.
     */
    private Carbs editCarbsObj = null;
    private boolean editFormFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carbohydrade);
        mCurrentTimeMills = getIntent().getLongExtra("bg_time_mills",
                DateTimeUtils.getTodayMidNightMillis());
        radioGroupLogCarbo = (RadioGroup) findViewById(R.id.radio_log_carbo);
        headingTextView = (TextView) findViewById(R.id.heading_text_view);
        dividerHeaderLayout = (LinearLayout) findViewById(R.id.divider_heading_layout);
        carbsReadingLayout = (LinearLayout) findViewById(R.id.reading_bg_layout);
        carbsValET = (EditText) findViewById(R.id.edt_text_bg_value);
        initActionBar();
        getSupportActionBar().setTitle(R.string.carbohydrates);

        RippleView rippleView = (RippleView) findViewById(R.id.saveBtn_rv);
        rippleView.setOnRippleCompleteListener(this);

        rippleView = (RippleView) findViewById(R.id.time_tv_rv);
        rippleView.setOnRippleCompleteListener(this);

        radioGroupLogCarbo.setOnCheckedChangeListener(this);

        //checking if intent instance is for activity update with new object
        editCarbsObj = getIntent().getParcelableExtra("edit_carbs_from_stream_instance");
        // An entry that is being edited keeps its own log time, which fillCarbsDetailsForEditing
        // restores later. Only new entries get a default time here.
        if (editCarbsObj != null) {
            getSupportActionBar().setTitle("Edit Carbohydrate Entry");
        } else {
            // For today the label reads "Now" and the log time is the current instant. For any
            // other day the label reads "Select" and the current clock time is placed on that day.
            if (mCurrentTimeMills == DateTimeUtils.getTodayMidNightMillis()) {
                ((AppTextView) findViewById(R.id.time_tv)).setText("Now");
                carbsLogTime = System.currentTimeMillis();
            } else {
                ((AppTextView) findViewById(R.id.time_tv)).setText("Select");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(mCurrentTimeMills);
                int[] field = DateTimeUtils.getTimeFields(System.currentTimeMillis());
                // Hours above 12 are set through HOUR_OF_DAY. Lower hours are set through the
                // 12-hour HOUR field, which keeps the calendar's AM/PM. For example, a clock hour
                // of 15 gives 15:xx, and 9 on a day held at midnight gives 9 AM.
                if (field[0] > 12) {
                    c.set(Calendar.HOUR_OF_DAY, field[0]);
                } else {
                    c.set(Calendar.HOUR, field[0]);
                }
                c.set(Calendar.MINUTE, field[1]);
                c.set(Calendar.SECOND, field[2]);
                c.set(Calendar.MILLISECOND, field[3]);
                carbsLogTime = c.getTimeInMillis();
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
        String dateString = sdf.format(new Date(mCurrentTimeMills));
        ((AppTextView) findViewById(R.id.todays_date)).setText(dateString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, so changes made on the form survive later resumes.
        if (editCarbsObj != null && !editFormFilled) {
            editFormFilled = true;
            fillCarbsDetailsForEditing();
        }
    }

    /**
     * Copies the edited entry's meal type, reading and time back into the form. It runs once, from
     * onResume.
     */
    private void fillCarbsDetailsForEditing() {
        //checking which meal type was selected
        if (!editCarbsObj.getCarbMealType().trim().equalsIgnoreCase("")) {
            // The meal type is compared case-insensitively with the breakfast, lunch and dinner
            // strings, and any other non-empty value checks snacks. Checking a button fires
            // onCheckedChanged, which shows the reading layout and sets the heading. An empty meal
            // type leaves nothing checked.
            if (editCarbsObj.getCarbMealType().equalsIgnoreCase(getString(R.string.breakfast))) {
                radioGroupLogCarbo.check(R.id.carbo_breakfast);
            } else if (editCarbsObj.getCarbMealType().equalsIgnoreCase(getString(R.string.lunch))) {
                radioGroupLogCarbo.check(R.id.carbo_lunch);
            } else if (editCarbsObj.getCarbMealType().equalsIgnoreCase(getString(R.string.dinner))) {
                radioGroupLogCarbo.check(R.id.carbo_dinner);
            } else {
                radioGroupLogCarbo.check(R.id.carbo_snacks);
            }
        }

        //filling the carbs reading if it is not empty
        if (!editCarbsObj.getCarbsReading().trim().equalsIgnoreCase("")) {
            carbsValET.setText(editCarbsObj.getCarbsReading());
        }

        //filling the time
        carbsLogTime = editCarbsObj.getLogTime();
        ((AppTextView) findViewById(R.id.time_tv)).setText(DateTimeUtils.getBgTimeInFormat
                (carbsLogTime));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When editing, RESULT_OK tells the caller that the entry may have changed.
        if (editCarbsObj != null) {
            setResult(RESULT_OK, null);
        }
        Intent serviceIntent = new Intent(this, SyncData.class);
        String uuid = AppPreference.getString("uuid", "", this);
        String location = AppPreference.getString("location", "0,0", this);
        serviceIntent.putExtra("uuid", uuid);
        serviceIntent.putExtra("location", location);
        serviceIntent.putExtra("reqType", 1);
        // Starts the same sync service as the blood glucose screen, but with syncType 5. The
        // activity then finishes directly instead of calling super.onBackPressed.
        serviceIntent.putExtra("syncType", 5);
        startService(serviceIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // This is reached through onComplete once the ripple animation ends, and it receives the
        // inner view's id.
        switch (v.getId()) {
            case R.id.time_tv: {
                showTimePickerDialog(v);
                break;
            }
            case R.id.saveBtn: {
                // Nothing is written unless the value passes isFormValid.
                if (isFormValid()) {
                    saveCarbsInfoInDb();
                }
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button bounces. Its id then selects the heading text.
        setBouncingAnimation(group.findViewById(checkedId));
        switch (group.getId()) {
            case R.id.radio_log_carbo: {
                setMealType(checkedId);
                break;
            }
        }
    }

    /**
     * The heading set here is saved as the entry's meal type by getCarbsJson. It is also what
     * fillCarbsDetailsForEditing compares against when editing, so both must use the same strings.
     */
    private void setMealType(int checkedId) {
        //make both layouts visible
        findViewById(R.id.reading_bg_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_heading_layout).setVisibility(View.VISIBLE);

        switch (checkedId) {
            case R.id.carbo_breakfast: {
                headingTextView.setText(getString(R.string.breakfast));
                break;
            }
            case R.id.carbo_lunch: {
                headingTextView.setText(getString(R.string.lunch));
                break;
            }
            case R.id.carbo_dinner: {
                headingTextView.setText(getString(R.string.dinner));
                break;
            }
            case R.id.carbo_snacks: {
                headingTextView.setText(getString(R.string.snacks));
                break;
            }
        }
    }

    private void showTimePickerDialog(View view) {
        final TimePickerDialog dialog = new TimePickerDialog(this);
        final TextView timeTv = (TextView) view;
        String timeString = timeTv.getText().toString();
        int[] field = new int[2];
        // For the "Now" and "Select" labels, the starting hour and minute come from the current
        // time. For any other label, the text is split on ':' and its first two parts are parsed
        // as the hour and minute.
        if (timeString.equalsIgnoreCase("Now") || timeString.equalsIgnoreCase("Select")) {
            field = DateTimeUtils.getTimeFields(DateTimeUtils.getSystemCurrentTimeInMills());
        } else {
            String[] time = timeString.split(":");
            field[0] = Integer.parseInt(time[0]);
            field[1] = Integer.parseInt(time[1]);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCurrentTimeMills);
        if (field[0] > 12) {
            c.set(Calendar.HOUR_OF_DAY, field[0]);
        } else {
            c.set(Calendar.HOUR, field[0]);
        }
        c.set(Calendar.MINUTE, field[1]);
        // Fields from getTimeFields carry a second and a millisecond, so those are kept. A parsed
        // label has only two fields, so a random second and millisecond from Utils.getRandomMs are
        // used instead.
        if (field.length >= 4) {
            c.set(Calendar.SECOND, field[2]);
            c.set(Calendar.MILLISECOND, field[3]);
        } else {
            c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
            c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
        }
        // This is set before the dialog opens, so cancelling still leaves carbsLogTime changed.
        carbsLogTime = c.getTimeInMillis();

        dialog.hour(field[0]);
        dialog.minute(field[1]);

        dialog.positiveAction("Ok");
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is rebuilt on the selected day from the picked hour and minute, using
                // the same HOUR versus HOUR_OF_DAY split as above, with a random second and
                // millisecond. The label is then updated to show it.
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
                carbsLogTime = c.getTimeInMillis();
                timeTv.setText(DateTimeUtils.getBgTimeInFormat(carbsLogTime));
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

    private void setBouncingAnimation(View view) {
        YoYo.with(Techniques.BounceIn)
                .duration(1000)
                .playOn(view);
    }

    /**
     * An empty field and an out-of-range value both show the bg_value_empty toast. Both range
     * bounds are inclusive. Text that is not a number parses to -1 and is judged against CARBS_MIN
     * like any other value.
     */
    private boolean isFormValid() {
        boolean valid = false;
        if (StringUtils.isNullOrEmpty(carbsValET.getText().toString())) {
            showToast(R.string.bg_value_empty);
        } else {
            float carbsValue;
            try {
                carbsValue = Float.parseFloat(carbsValET.getText().toString());
            } catch (NumberFormatException e) {
                carbsValue = -1;
            }
            if (carbsValue >= AppConstants.CARBS_MIN && carbsValue <= AppConstants.CARBS_MAX) {
                valid = true;
            } else {
                showToast(R.string.bg_value_empty);
            }
        }
        return valid;
    }

    private void saveCarbsInfoInDb() {
        new CarbsController().execute();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Forwards the ripple's inner view to onClick, so the ids there match time_tv and saveBtn.
        switch (rippleView.getId()) {
            case R.id.time_tv_rv: {
                onClick(rippleView.findViewById(R.id.time_tv));
                break;
            }
            case R.id.saveBtn_rv: {
                onClick(rippleView.findViewById(R.id.saveBtn));
                break;
            }
        }
    }

    /**
     * Builds the entry from the form, merges it into the day's stored list and returns the list
     * re-encrypted. json is the encrypted list already stored, or "" for a day with no carbs row
     * yet.
     */
    private String getCarbsJson(String json, long goalId) {
        Carbs carbs;
        if (editCarbsObj != null) {
            // Editing changes editCarbsObj itself and keeps its id. New entries take carbsLogTime as
            // their id.
            carbs = editCarbsObj;
            carbs.setGoalId(goalId);
        } else {
            carbs = new Carbs();
            carbs.setGoalId(goalId);
            carbs.setId(carbsLogTime);
        }
        // The last-update time is stamped on every save, whether the entry is new or edited.
        carbs.setLastUpdateTime(System.currentTimeMillis());
        carbs.setLogTime(carbsLogTime);
        carbs.setCarbsReading(carbsValET.getText().toString());
        carbs.setCarbMealType(headingTextView.getText().toString());

        ArrayList<Carbs> carbsList = null;
        Gson gson = new Gson();
        if (!StringUtils.isNullOrEmpty(json)) {
            Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
            String decrypted = decryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");
            Type type = new TypeToken<ArrayList<Carbs>>() {
            }.getType();
            carbsList = gson.fromJson(decrypted, type);
            boolean found = false;
            int pos = 0;
            // Entries are matched by id. A match is replaced at the same position, and anything
            // else is appended. For example, with stored ids [A, B], saving an edit of B gives [A,
            // B'], while a new entry C gives [A, B, C].
            for (Carbs c : carbsList) {
                if (c.getId() == carbs.getId()) {
                    found = true;
                    break;
                }
                pos++;
            }
            if (found) {
                carbsList.remove(pos);
                carbsList.add(pos, carbs);
            } else {
                carbsList.add(carbs);
            }
        } else {
            // On this branch there was no stored list, so a new one-element list is built.
            if (carbsList == null) {
                carbsList = new ArrayList<>();
            }
            carbsList.add(carbs);
        }
        String jsonList = gson.toJson(carbsList);
        Log.d("carbs Json", "entries: " + carbsList.size());
        Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
        return encryptor.encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
    }

    @Override
    public long getSelectedTime() {
        return mCurrentTimeMills;
    }

    /**
     * Returns the local midnight of the day that contains datems, by zeroing the hour, minute,
     * second and millisecond.
     */
    public long getMidNightMillisForDate(long datems) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datems);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Runs the save off the main thread: onPreExecute shows a progress dialog, doInBackground does
     * the database work, and onPostExecute reports the result and leaves the screen.
     */
    private class CarbsController extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Saving carbohydrates", false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                // The tables are created on first use, so the queries below do not fail on a
                // fresh database.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CarbsDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
                Dao<CarbsDao, Long> carbsDao = getHelper().getDao(CarbsDao.class);
                Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);
                long id = 0;

                //update presence
                Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
                // The calendar row for the selected day is fetched or created, then flagged as
                // having carbs. createOrUpdate writes it in either case.
                CalendarDao calDao = calendarDao.queryForId(getSelectedTime());
                if (calDao == null) {
                    calDao = new CalendarDao();
                    calDao.setLogTime(getSelectedTime());
                }
                calDao.setCarbo(true);
                calendarDao.createOrUpdate(calDao);
                //end presence updation

                CarbsDao carbsExist = carbsDao.queryForId(getSelectedTime());
                if (carbsExist == null) {

                    // A goal is picked as the one with the largest id that is at most the selected
                    // day. Its id becomes the entry's goal id. If no goal qualifies, the goal id
                    // stays 0.
                    QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
                    qb.where().le("id", getSelectedTime());
                    qb.orderBy("id", false);
                    GoalDao goal = qb.queryForFirst();
                    if (goal != null) {
                        id = goal.getId();
                    }
                    CarbsDao cd = new CarbsDao(getSelectedTime(), getCarbsJson("", id), false);
                    carbsDao.create(cd);
                    // item_count is set to 1 when a new day row is created, unless it is currently
                    // -2.
                    int count = AppPreference.getInt("item_count", 0, getApplicationContext());
                    if (count != -2) {
                        AppPreference.putInt("item_count", 1, getApplicationContext());
                    }
                } else {
                    // An existing row first looks for a goal whose id equals the row's id. If
                    // there is none, it uses the same latest-earlier-goal lookup as a new row.
                    GoalDao goal = goalDao.queryForId(carbsExist.getId());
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
                    CarbsDao cd = new CarbsDao(getSelectedTime(), getCarbsJson(carbsExist.getValue(), id), false);
                    carbsDao.update(cd);
                }
                success = true;
            } catch (SQLException e) {
                Utils.log("Carbs", "Save is failed");
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Success shows a toast and sets data_logged, and failure shows an error toast. In
            // both cases the dialog is removed and onBackPressed starts the sync and finishes.
            if (aBoolean) {
                showToast("Carbs Reading saved successfully");
                AppPreference.putBoolean("data_logged", true, CarbohydrateActivity.this);
            } else {
                showToast("Something went wrong");
            }
            removeProgressDialog();
            onBackPressed();
        }
    }
}
