/*
 * Collects one blood glucose reading and stores it for the day passed in the fragment arguments.
 * The user picks a category from the top radio group, then a meal or an event from follow-up
 * groups, types a value and may pick a time. onCheckedChanged controls which sections are visible
 * and records the chosen labels. A save tap goes through onComplete, onClick and isFormValid to
 * BgController, which does the database work on a background thread. getBGJson appends the new
 * reading to the day's stored list and returns it as encrypted JSON, so each day keeps one row
 * holding every reading.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.model.BloodGlucose;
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

/**
 * This class will display UI of logging blood glucose fragment
 */
@SuppressWarnings("ALL")
public class BGLogFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, RippleView.OnRippleCompleteListener {
    /**
     * The three event groups act as one choice list: checking a button in one of them clears the
     * other two through clearEvent.
     */
    private RadioGroup radioGroupFirst;
    private RadioGroup radioGroupSecond;
    private RadioGroup radioGroupThird;
    private RadioGroup radioGroupLogBG;
    private RadioGroup radioGroupMealBg;
    private LinearLayout otherLayout;
    private LinearLayout headingLayout;
    private LinearLayout readingLayout;
    private TextView headingTextView;
    private EditText bgValueEditText;
    /**
     * Time of the reading in millis. It is set in onCreateView and rewritten by
     * showTimePickerDialog, and getBGJson uses it as both the reading's id and its log time.
     */
    private long bgLogTime;
    /**
     * Day being logged, read from the "currentTime" argument. It is the primary key of both the
     * calendar row and the blood glucose row written by BgController.
     */
    private long mCurrentTime;
    /**
     * Guard flags. clearCheck on a group fires onCheckedChanged again, and while any of these is
     * true the callback does nothing.
     */
    private boolean isClearAllRadioGroup = false;
    private boolean isClearingFirst = false;
    private boolean isClearingSecond = false;
    private boolean isClearingThird = false;
    /**
     * These hold the text of the checked buttons, not their view ids. firstBgId comes from the top
     * group; secondBgId comes from the meal group or an event group.
     */
    private String firstBgId = "";
    private String secondBgId = "";
    private String mSelectedUnit = "mg/dl";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.blood_glucose_log_bg, container, false);
        radioGroupLogBG = (RadioGroup) rootView.findViewById(R.id.radio_log_bg);
        radioGroupMealBg = (RadioGroup) rootView.findViewById(R.id.radio_select_meal);
        radioGroupFirst = (RadioGroup) rootView.findViewById(R.id.event_radio_first);
        radioGroupSecond = (RadioGroup) rootView.findViewById(R.id.event_radio_second);
        radioGroupThird = (RadioGroup) rootView.findViewById(R.id.event_radio_third);
        otherLayout = (LinearLayout) rootView.findViewById(R.id.select_event_layout);
        headingLayout = (LinearLayout) rootView.findViewById(R.id.divider_heading_layout);
        readingLayout = (LinearLayout) rootView.findViewById(R.id.reading_bg_layout);
        headingTextView = (TextView) rootView.findViewById(R.id.heading_text_view);
        bgValueEditText = (EditText) rootView.findViewById(R.id.edt_text_bg_value);
        radioGroupLogBG.setOnCheckedChangeListener(this);
        radioGroupMealBg.setOnCheckedChangeListener(this);
        radioGroupFirst.setOnCheckedChangeListener(this);
        radioGroupSecond.setOnCheckedChangeListener(this);
        radioGroupThird.setOnCheckedChangeListener(this);
        // Without arguments, mCurrentTime stays 0 and mSelectedUnit keeps its "mg/dl" default.
        if (getArguments() != null) {
            mSelectedUnit = getArguments().getString("unit");
            mCurrentTime = getArguments().getLong("currentTime");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
        String dateText = sdf.format(new Date(mCurrentTime));
        ((AppTextView) rootView.findViewById(R.id.todays_date)).setText(dateText);
        ((TextView) rootView.findViewById(R.id.unit)).setText(mSelectedUnit);
        // For today the reading time is the present moment. For any other day, the present clock
        // time is moved onto that day.
        bgLogTime = System.currentTimeMillis();
        if (mCurrentTime == DateTimeUtils.getTodayMidNightMillis()) {
            ((AppTextView) rootView.findViewById(R.id.time_tv)).setText("Now");
        } else {
            ((AppTextView) rootView.findViewById(R.id.time_tv)).setText("Select");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mCurrentTime);
            // getTimeFields must return at least four values here, read as hour, minute, second
            // and millisecond.
            int[] field = DateTimeUtils.getTimeFields(System.currentTimeMillis());
            // Hours above 12 go into HOUR_OF_DAY. Others go into Calendar.HOUR, the 12-hour field,
            // which keeps the AM/PM that c already has. For example, 15 gives 15:xx, while 9 gives
            // 9 in c's current half of the day.
            if(field[0] > 12) {
                c.set(Calendar.HOUR_OF_DAY, field[0]);
            } else {
                c.set(Calendar.HOUR, field[0]);
            }
            c.set(Calendar.MINUTE, field[1]);
            c.set(Calendar.SECOND, field[2]);
            c.set(Calendar.MILLISECOND, field[3]);
            bgLogTime = c.getTimeInMillis();
        }
        ((RippleView) rootView.findViewById(R.id.bg_save_button)).setOnRippleCompleteListener(this);
        ((RippleView) rootView.findViewById(R.id.time_tv_rv)).setOnRippleCompleteListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips the nested callbacks fired by the clearCheck calls below, which would otherwise
        // overwrite the labels and visibility just set.
        if (!isClearAllRadioGroup && !isClearingFirst && !isClearingSecond && !isClearingThird) {
            setBouncingAnimation(group.findViewById(checkedId));
            switch (group.getId()) {
                case R.id.radio_log_bg:
                    // The flag is raised before clearAllOptions so the four cleared groups'
                    // callbacks return early, and it is lowered once this branch is done.
                    isClearAllRadioGroup = true;
                    setMealType(checkedId);
                    clearAllOptions();
                    firstBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    // A new category invalidates the old meal or event choice. The reading input
                    // stays hidden until a second choice is made.
                    secondBgId = "";
                    headingLayout.setVisibility(View.VISIBLE);
                    readingLayout.setVisibility(View.GONE);
                    isClearAllRadioGroup = false;
                    break;
                case R.id.radio_select_meal:
                    readingLayout.setVisibility(View.VISIBLE);
                    secondBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    setBouncingAnimation(group.findViewById(checkedId));
                    break;
                case R.id.event_radio_first:
                    // Clearing the other two event groups keeps one event selected across all
                    // three. The flag stops their callbacks from resetting secondBgId.
                    isClearingFirst = true;
                    clearEvent(1);
                    secondBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    isClearingFirst = false;
                    readingLayout.setVisibility(View.VISIBLE);
                    setBouncingAnimation(group.findViewById(checkedId));
                    break;
                case R.id.event_radio_third:
                    isClearingThird = true;
                    clearEvent(3);
                    secondBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    isClearingThird = false;
                    readingLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.event_radio_second:
                    isClearingSecond = true;
                    clearEvent(2);
                    secondBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    isClearingSecond = false;
                    readingLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pre-meal and post-meal show the meal group, and "others" shows the event groups. Any other
     * id leaves the layout unchanged.
     */
    private void setMealType(final int checkedId) {
        switch (checkedId) {
            case R.id.bg_pre_meal:
            case R.id.bg_post_meal:
                otherLayout.setVisibility(View.GONE);
                radioGroupMealBg.setVisibility(View.VISIBLE);
                headingTextView.setText("Select Meal");
                break;
            case R.id.bg_others:
                otherLayout.setVisibility(View.VISIBLE);
                radioGroupMealBg.setVisibility(View.GONE);
                headingTextView.setText("Select Event");
            default:
                break;
        }
    }

    /**
     * Only called while isClearAllRadioGroup is true, so none of these clears re-enters
     * onCheckedChanged.
     */
    private void clearAllOptions() {
        radioGroupMealBg.clearCheck();
        radioGroupFirst.clearCheck();
        radioGroupSecond.clearCheck();
        radioGroupThird.clearCheck();
    }

    /**
     * The index names the event group just chosen (1 first, 2 second, 3 third), and the other two
     * are cleared. Any other index clears all three.
     */
    private void clearEvent(final int index) {
        switch (index) {
            case 1:
                radioGroupSecond.clearCheck();
                radioGroupThird.clearCheck();
                break;
            case 2:
                radioGroupThird.clearCheck();
                radioGroupFirst.clearCheck();
                break;
            case 3:
                radioGroupSecond.clearCheck();
                radioGroupFirst.clearCheck();
                break;
            default:
                radioGroupSecond.clearCheck();
                radioGroupThird.clearCheck();
                radioGroupFirst.clearCheck();
                break;
        }
    }

    /**
     * Reached through onComplete rather than a click listener. In the time case the view must be
     * the time TextView, because showTimePickerDialog casts it.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.time_tv:
                showTimePickerDialog(v);
                break;
            case R.id.bg_save_button:
                // Nothing is saved unless validation passes. isFormValid itself shows the toast
                // explaining why a check failed.
                if (isFormValid()) {
                    saveBloodGlucoseInfoInDb();
                }
                break;
            default:
                break;
        }
    }

    private void saveBloodGlucoseInfoInDb() {
        new BgController().execute();
    }


    /**
     * Save Blood glucose reading info in db
     */
    private class BgController extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is removed in onPostExecute on both success and failure.
            showProgressDialog("Saving BG reading");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                // Tables are created on demand so the queries below work on a fresh database.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), BloodGlucoseDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
                Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);
                Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);
                Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
                // One calendar row per day, keyed by mCurrentTime. It is created if absent and
                // always flagged as having a BG entry.
                CalendarDao calDao = calendarDao.queryForId(mCurrentTime);
                if(calDao == null) {
                    calDao = new CalendarDao();
                    calDao.setLogTime(mCurrentTime);
                }
                calDao.setBg(true);
                calendarDao.createOrUpdate(calDao);
                // One blood glucose row per day, also keyed by mCurrentTime. Its value holds the
                // encrypted list of all that day's readings.
                BloodGlucoseDao bgExist = bgDao.queryForId(mCurrentTime);
                if (bgExist == null) {
                    long id = 0;
                    // Latest goal set on or before the logged day
                    QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
                    // Goal ids are compared with the day's millis. For example, with goals 100 and
                    // 300 and a day of 250, goal 100 is chosen. With no match, the id stays 0.
                    qb.where().le("id", mCurrentTime);
                    qb.orderBy("id", false);
                    GoalDao goal = qb.queryForFirst();
                    if (goal != null) {
                        id = goal.getId();
                    }

                    BloodGlucoseDao bg = new BloodGlucoseDao(mCurrentTime, getBGJson("", id), false);
                    // item_count is set to 1 unless it already holds -2.
                    int count = AppPreference.getInt("item_count", 0, getContext());
                    if(count != -2) {
                        AppPreference.putInt("item_count", 1, getContext());
                    }
                    bgDao.create(bg);
                } else {
                    // First looks for a goal whose id equals the existing row's id, which is the
                    // day key. Otherwise it falls back to the same latest-goal query used for a
                    // new row.
                    GoalDao goal = goalDao.queryForId(bgExist.getId());
                    long id = 0;
                    if(goal != null) {
                        id = goal.getId();
                    } else {
                        QueryBuilder<GoalDao, Long> qb = goalDao.queryBuilder();
                        qb.where().le("id", mCurrentTime);
                        qb.orderBy("id", false);
                        goal = qb.queryForFirst();
                        if (goal != null) {
                            id = goal.getId();
                        }
                    }

                    // The old encrypted value is passed in so the new reading is appended to the
                    // stored list. update then replaces the row that has the same id.
                    BloodGlucoseDao bg = new BloodGlucoseDao(mCurrentTime,
                                    getBGJson(bgExist.getValue(), id), false);
                    bgDao.update(bg);
                }
            } catch (Exception e) {
                // Any exception thrown in the block turns into false, and onPostExecute then shows
                // the failure toast.
                Utils.log("BG", "Save is failed");
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
            if (succeeded) {
                showToast("BG Reading saved successfully");
                // The fragment can be detached while the task runs; in that case getActivity is
                // unusable. When it is still attached, the screen is closed and the data_logged
                // flag is set.
                if (isAdded()) {
                    getActivity().onBackPressed();
                    AppPreference.putBoolean("data_logged", true, getContext());
                }
            } else {
                showToast("Something went wrong");
            }
            removeProgressDialog();
        }
    }

    /**
     * Check validation of blood glucose form
     */
    private boolean isFormValid() {
        boolean valid = false;
        // An empty field, a non-number and an out-of-range value all produce the same
        // bg_value_empty message.
        if (StringUtils.isNullOrEmpty(bgValueEditText.getText().toString())) {
            showToast(R.string.bg_value_empty);
        } else {
            float bgValue;
            try {
                bgValue = Float.parseFloat(bgValueEditText.getText().toString());
            } catch (NumberFormatException e) {
                showToast(R.string.bg_value_empty);
                return false;
            }
            // Both branches are empty, so matching either one means the value passes. "mg/dl" is
            // matched ignoring case, and any other unit string is checked against the mmol range.
            if(mSelectedUnit.equalsIgnoreCase("mg/dl") && (bgValue >= AppConstants.BG_MGDL_MIN_RANGE && bgValue <= AppConstants.BG_MGDL_MAX_RANGE)) {
            } else if((!mSelectedUnit.equalsIgnoreCase("mg/dl") && (bgValue >= AppConstants.BG_MMOL_MIN_RANGE && bgValue <= AppConstants.BG_MMOL_MAX_RANGE))) {
            } else {
                showToast(R.string.bg_value_empty);
                return false;
            }
            // The form is valid if either label is filled. Since firstBgId is set whenever the top
            // group is checked, picking a category is enough.
            if (StringUtils.isNullOrEmpty(firstBgId) && StringUtils.isNullOrEmpty(secondBgId)) {
                showToast(R.string.bg_id_empty);
            } else {
                valid = true;
            }
        }
        return valid;
    }


    /**
     * Get blood glucose in json encrypted format.
     */
    private String getBGJson(String json, long goalId) {
        BloodGlucose bloodGlucose = new BloodGlucose();
        bloodGlucose.setGoalId(goalId);
        String strVal = bgValueEditText.getText().toString();
        float bgReadingInMGDL;
        float bgReadingInMMOL;
        // The typed number is taken to be in the unit equal to BG_UNIT[0] or in the other unit,
        // and it is converted so both values are stored.
        if (mSelectedUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
            bgReadingInMGDL = Float.parseFloat(strVal);
            bgReadingInMMOL = AppUtils.convertMGDLToMMOl(bgReadingInMGDL);
        } else {
            bgReadingInMMOL = Float.parseFloat(strVal);
            bgReadingInMGDL = AppUtils.convertMMOLToMGDL(bgReadingInMMOL);
        }
        // Reading id and log time are both bgLogTime, so two readings with the same millis would
        // share an id. The picker adds random seconds and milliseconds to the chosen minute.
        bloodGlucose.setId(bgLogTime);
        bloodGlucose.setLogTime(bgLogTime);
        bloodGlucose.setLastUpdateTime(System.currentTimeMillis());
        bloodGlucose.setBgReading(strVal);
        bloodGlucose.setBgReadingInMGDL(bgReadingInMGDL);
        bloodGlucose.setBgReadingInMMOL(bgReadingInMMOL);
        // The stored unit comes from the app settings, not from mSelectedUnit.
        bloodGlucose.setUnit(AppUtils.getSettingBgUnit(getContext()));
        bloodGlucose.setFirstId(firstBgId);
        bloodGlucose.setSecondId(secondBgId);
        bloodGlucose.setIsSynched(false);
        ArrayList<BloodGlucose> bgList = new ArrayList<>();
        Gson gson = new Gson();
        // An empty json means the day has no readings yet, so the list starts empty. Otherwise the
        // stored value is decrypted, parsed by Gson as a list, and the new reading is added at the
        // end.
        if (!StringUtils.isNullOrEmpty(json)) {
            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
            String decrypted = encryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");
            Type type = new TypeToken<ArrayList<BloodGlucose>>() {
            }.getType();
            bgList = gson.fromJson(decrypted, type);
        }
        bgList.add(bloodGlucose);
        int itemCount = AppPreference.getInt("bg_item_count", -1, getContext());
        // bg_item_count is written as 2 when this is the day's second reading, unless it already
        // holds -3.
        if (bgList.size() == 2 && itemCount != -3) {
            AppPreference.putInt("bg_item_count", bgList.size(), getContext());
        }
        String jsonList = gson.toJson(bgList);
        Utils.log("Bg Json ", "length " + jsonList.length());
        // The same key is used for decrypt above. A different key on either side would leave
        // stored rows unreadable.
        return new Pbkdf2Encryptor().encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The ripple views forward to onClick once the ripple finishes. For the time ripple the
        // inner time_tv is passed, because onClick switches on the view id and the picker reads
        // that view's text.
        switch (rippleView.getId()) {
            case R.id.bg_save_button:
                onClick(rippleView);
                break;
            case R.id.time_tv_rv:
                onClick(rippleView.findViewById(R.id.time_tv));
                break;
            default:
                break;
        }
    }

    /**
     * Show time picker dialog for the reading time.
     */
    private void showTimePickerDialog(final View view) {
        final TimePickerDialog dialog = new TimePickerDialog(getContext());
        final TextView timeTv = (TextView) view;
        String timeString = timeTv.getText().toString();
        int[] field = new int[2];
        // "Now" and "Select" mean no time has been picked yet, so the current clock time is used.
        // Otherwise the label is split on the colon, and its first two parts are read as hour and
        // minute.
        if(timeString.equalsIgnoreCase("Now") || timeString.equalsIgnoreCase("Select")) {
            field = DateTimeUtils.getTimeFields(DateTimeUtils.getSystemCurrentTimeInMills());
        } else {
            String[] timeParts = timeString.split(":");
            field[0] = Integer.parseInt(timeParts[0]);
            field[1] = Integer.parseInt(timeParts[1]);
        }

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCurrentTime);
        if(field[0] > 12) {
            c.set(Calendar.HOUR_OF_DAY, field[0]);
        } else {
            c.set(Calendar.HOUR, field[0]);
        }
        c.set(Calendar.MINUTE, field[1]);
        // Only the current-time path gives four fields. A parsed label gives two, so the seconds
        // and milliseconds are drawn at random.
        if(field.length >= 4) {
            c.set(Calendar.SECOND, field[2]);
            c.set(Calendar.MILLISECOND, field[3]);
        } else {
            c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
            c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
        }
        // bgLogTime is updated as soon as the dialog opens, so pressing Cancel still keeps this
        // value.
        bgLogTime = c.getTimeInMillis();
        dialog.hour(field[0]);
        dialog.minute(field[1]);
        dialog.positiveAction("Ok");
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Ok, the time is rebuilt on the logged day with the chosen hour and minute and
                // random seconds and milliseconds. It is then shown in the label, which the next
                // opening of the dialog parses.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(mCurrentTime);
                // Uses the same rule as onCreateView: an hour above 12 sets HOUR_OF_DAY, and
                // anything else sets the 12-hour HOUR field.
                if(dialog.getHour() > 12) {
                    c.set(Calendar.HOUR_OF_DAY, dialog.getHour());
                } else {
                    c.set(Calendar.HOUR, dialog.getHour());
                }
                c.set(Calendar.MINUTE, dialog.getMinute());
                c.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
                c.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
                bgLogTime = c.getTimeInMillis();
                timeTv.setText(DateTimeUtils.getBgTimeInFormat(bgLogTime));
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
     * Set bouncing animation to view
     */
    private void setBouncingAnimation(View v) {
        // Plays a one-second BounceIn on the view; callers pass the checked radio button.
        YoYo.with(Techniques.BounceIn).duration(1000).playOn(v);
    }
}
