/*
 * Edits one blood glucose reading taken from a list passed in the launching intent. The screen
 * shows the reading in the user's unit and lets the user change the value, the time and a
 * two-level category, then writes the whole list back. Intent extras supply the list, the entry's
 * index, the day's millis and the unit settings, and setBloodGlucoseValue fills the form from
 * them. onCheckedChanged keeps firstBgId and secondBgId in step with five radio groups, and uses
 * clearing flags so the callbacks from its own clearCheck calls are ignored. Saving validates the
 * form, updates the shared BloodGlucose object in place, and EditBgController stores the encrypted
 * JSON of the list in the row keyed by the day's millis. Leaving through onBackPressed starts the
 * SyncData service and returns the edited object.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.SettingUnit;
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
import com.rey.material.app.TimePickerDialog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditBGEntryActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroupLogBG;
    private RadioGroup radioGroupFirst;
    private RadioGroup radioGroupSecond;
    private RadioGroup radioGroupThird;
    private RadioGroup radioGroupMealBg;
    private LinearLayout otherLayout;
    private LinearLayout readingLayout;
    private BloodGlucose bloodGlucose;
    private TextView headingTextView;
    private LinearLayout headingLayout;
    /**
     * Set while radio groups are cleared from code, so onCheckedChanged skips the resulting
     * callbacks; the three flags below do the same for each event group.
     */
    private boolean isClearAllRadioGroup = false;
    private boolean isClearingFirst = false;
    private boolean isClearingSecond = false;
    private boolean isClearingThird = false;
    /**
     * Top-level category, taken from a radio button's label, for example "Pre-Meal", "Post-Meal"
     * or "Others".
     */
    private String firstBgId = "";
    /**
     * Sub-category (a meal or an event label); it is empty right after a new top-level choice
     * until a second button is picked.
     */
    private String secondBgId = "";
    private SettingUnit mSettings;
    /**
     * Log time saved with the reading; it starts as the entry's own time and changes only when the
     * time picker is confirmed.
     */
    private long bgLogTime = 0;
    /**
     * Day the entry belongs to; it is the database id of the row that EditBgController updates.
     */
    private long selectedTimeInMils;
    /**
     * Every reading of that day; the edited entry is one of its elements, and the whole list is
     * written back on save.
     */
    private ArrayList<BloodGlucose> mBGList;
    private EditText bgValueEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_edit);
        initActionBar();
        getSupportActionBar().setTitle(R.string.edit_bg_entry);

        // getParcelableArrayListExtra returns null when the extra is absent, so the next get needs
        // the list extra to be present; the index defaults to the first entry.
        mBGList = getIntent().getParcelableArrayListExtra("edit_bg_instance");
        int index = getIntent().getIntExtra("bg_edit_instance_idx", 0);
        bloodGlucose = mBGList.get(index);
        // Falls back to today's midnight when the caller passes no day.
        selectedTimeInMils = getIntent().getLongExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis());
        radioGroupLogBG = (RadioGroup) findViewById(R.id.radio_log_bg);
        radioGroupMealBg = (RadioGroup) findViewById(R.id.radio_select_meal);
        radioGroupFirst = (RadioGroup) findViewById(R.id.event_radio_first);
        radioGroupSecond = (RadioGroup) findViewById(R.id.event_radio_second);
        radioGroupThird = (RadioGroup) findViewById(R.id.event_radio_third);
        otherLayout = (LinearLayout) findViewById(R.id.select_event_layout);
        readingLayout = (LinearLayout) findViewById(R.id.reading_bg_layout);
        bgValueEditText = (EditText) findViewById(R.id.edt_text_bg_value);
        headingLayout = (LinearLayout) findViewById(R.id.divider_heading_layout);
        headingTextView = (TextView) findViewById(R.id.heading_text_view);
        findViewById(R.id.bg_save_button).setOnClickListener(this);
        // Must be read before setBloodGlucoseValue, which picks the display unit and format from
        // it.
        mSettings = getIntent().getParcelableExtra("unit_settings");
        // Runs before the listeners are attached, so the setChecked calls made in selectLogTime do
        // not reach onCheckedChanged, which would clear secondBgId and hide the reading layout.
        setBloodGlucoseValue(bloodGlucose);
        radioGroupLogBG.setOnCheckedChangeListener(this);
        radioGroupMealBg.setOnCheckedChangeListener(this);
        radioGroupFirst.setOnCheckedChangeListener(this);
        radioGroupSecond.setOnCheckedChangeListener(this);
        radioGroupThird.setOnCheckedChangeListener(this);
        findViewById(R.id.time_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.unit)).setText(mSettings.getBgUnit());
        // Puts the cursor after the prefilled value.
        bgValueEditText.setSelection(bgValueEditText.getText().toString().length());

        // Header date shows day, short month name and two-digit year of the selected day, not of
        // the log time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
        String str = sdf.format(new Date(selectedTimeInMils));
        ((AppTextView) findViewById(R.id.todays_date)).setText(str);


    }

    private void setBloodGlucoseValue(BloodGlucose bg) {
        firstBgId = bg.getFirstId();
        secondBgId = bg.getSecondId();
        bgLogTime = bg.getLogTime();
        setBgTitleText();
        String selectedUnit = "mg/dL";
        if (mSettings != null) {
            selectedUnit = mSettings.getBgUnit();
        }
        // A mg/dL reading is shown as a whole number, for example 123.6 becomes "124"; any other
        // unit gets one decimal, so 6.84 mmol becomes "6.8".
        if (selectedUnit.equalsIgnoreCase("mg/dl")) {

            DecimalFormat df = new DecimalFormat("#");
            String value = df.format(bg.getBgReadingInMGDL());
            ((EditText) findViewById(R.id.edt_text_bg_value)).setText(value);

        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            String value = df.format(bg.getBgReadingInMMOL());
            ((EditText) findViewById(R.id.edt_text_bg_value)).setText(value);

        }

        ((TextView) findViewById(R.id.time_tv)).setText(DateTimeUtils.getBgTimeInFormat(bgLogTime));

        // Equal log and update times mean the entry has not been saved from this screen since it
        // was logged, so the logged time is shown; updateDataOnDb sets a new update time on every
        // save.
        if (bloodGlucose.getLogTime() == bloodGlucose.getLastUpdateTime()) {
            ((TextView) findViewById(R.id.log_time_tv)).setText("Logged at " + DateTimeUtils.getTimeInFormat(bg.getLogTime()));
        } else {
            ((TextView) findViewById(R.id.log_time_tv)).setText("Last Updated at " + DateTimeUtils.getTimeInFormat(bg.getLastUpdateTime()));
        }


        if (firstBgId.equalsIgnoreCase("Others")) {
            headingTextView.setText("Select Event");
        } else {
            headingTextView.setText("Select Meal");
        }

        // Checks the buttons that match the stored category.
        selectLogTime(bg.getFirstId(), bg.getSecondId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item; only the home button acts.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Copies all incoming extras, then adds the possibly edited entry as data_obj.
        Intent dataIntent = new Intent();
        dataIntent.putExtras(getIntent().getExtras());
        if (bloodGlucose != null)
            dataIntent.putExtra("data_obj", bloodGlucose);

        // Asks SyncData to sync, passing the stored uuid and the stored location, which defaults
        // to "0,0"; reqType and syncType are fixed numbers.
        Intent serviceIntent = new Intent(this, SyncData.class);
        String uuid = AppPreference.getString("uuid", "", this);
        String location = AppPreference.getString("location", "0,0", this);
        serviceIntent.putExtra("uuid", uuid);
        serviceIntent.putExtra("location", location);
        serviceIntent.putExtra("reqType", 1);
        serviceIntent.putExtra("syncType", 3);
        startService(serviceIntent);

        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.time_tv:
                showTimePickerDialog(v);
                break;

            case R.id.bg_save_button:
                // Nothing is written unless isFormValid accepts the text.
                if (isFormValid())
                    updateDataOnDb();
                break;

        }
    }

    private void updateDataOnDb() {

        String bgValue = ((EditText) findViewById(R.id.edt_text_bg_value)).getText().toString();
        float bgReadingInMGDL, bgReadingInMMOL;
        // When the unit setting equals BG_UNIT[0], the typed value is read as mg/dL and converted
        // to mmol; otherwise it is read as mmol and converted to mg/dL, so both readings are
        // always stored.
        if (mSettings.getBgUnit().equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
            // parseFloat cannot throw here, because isFormValid already parsed the same text.
            bgReadingInMGDL = Float.parseFloat(bgValue);
            bgReadingInMMOL = AppUtils.convertMGDLToMMOl(bgReadingInMGDL);
        } else {
            bgReadingInMMOL = Float.parseFloat(bgValue);
            bgReadingInMGDL = AppUtils.convertMMOLToMGDL(bgReadingInMMOL);
        }

        // The raw text is kept exactly as typed, in the user's current unit, next to both
        // converted readings; the reading's unit becomes that unit, from the app setting.
        bloodGlucose.setBgReading(bgValue);
        bloodGlucose.setUnit(AppUtils.getSettingBgUnit(this));
        bloodGlucose.setMenuOpen(false);
        bloodGlucose.setFirstId(firstBgId);
        bloodGlucose.setSecondId(secondBgId);
        bloodGlucose.setLogTime(bgLogTime);
        // A new update time makes the next load show "Last Updated at" rather than "Logged at".
        bloodGlucose.setLastUpdateTime(System.currentTimeMillis());
        bloodGlucose.setBgReadingInMGDL(bgReadingInMGDL);
        bloodGlucose.setBgReadingInMMOL(bgReadingInMMOL);
        // The database write runs in EditBgController, off the main thread.
        new EditBgController().execute();

    }

    /**
     * Every failure shows the same toast: empty text, text that is not a number, or a value out of
     * range.
     */
    private boolean isFormValid() {
        boolean flag = false;
        if (StringUtils.isNullOrEmpty(bgValueEditText.getText().toString())) {
            showToast(R.string.bg_value_empty);
        }
        else {
            // Falls back to mg/dL when no unit settings arrived.
            String selectedUnit = "mg/dl";
            if (mSettings != null) {
                selectedUnit = mSettings.getBgUnit();
            }
            float bgValue;
            try {
                bgValue = Float.parseFloat(bgValueEditText.getText().toString());
            } catch (NumberFormatException e) {
                showToast(R.string.bg_value_empty);
                return false;
            }
            if (selectedUnit.equalsIgnoreCase("mg/dl")) {
                // Both bounds are inclusive: in mg/dL, 0 and BG_MGDL_MAX_RANGE pass and -1 fails;
                // any other unit accepts 0 to 100.
                if (bgValue >= 0 && bgValue <= AppConstants.BG_MGDL_MAX_RANGE) {
                    flag = true;
                } else {
                    showToast(R.string.bg_value_empty);
                }
            } else {

                if (bgValue >= 0 && bgValue <= 100) {
                    flag = true;
                } else {
                    showToast(R.string.bg_value_empty);
                }
            }

        }

        return flag;
    }

    /**
     * The index follows the order of the buttons in radioGroupLogBG: "Pre-Meal" is 0 and
     * "Post-Meal" is 1, compared without case, and any other value, including "Others", goes to 2
     * and the event groups.
     */
    private void selectLogTime(String firstId, String secondId) {

        int index;

        if (firstId.equalsIgnoreCase("Pre-Meal")) {

            index = 0;
            otherLayout.setVisibility(View.GONE);
            radioGroupMealBg.setVisibility(View.VISIBLE);
            selectMealTime(secondId);

        } else if (firstId.equalsIgnoreCase("Post-Meal")) {

            index = 1;
            otherLayout.setVisibility(View.GONE);
            radioGroupMealBg.setVisibility(View.VISIBLE);
            selectMealTime(secondId);

        } else {
            index = 2;
            otherLayout.setVisibility(View.VISIBLE);
            radioGroupMealBg.setVisibility(View.GONE);
            selectOther(secondId);
        }

        ((RadioButton) radioGroupLogBG.getChildAt(index)).setChecked(true);

    }

    private void selectMealTime(String id) {

        // Any id other than Breakfast, Lunch or Snacks, including an empty one, selects the fourth
        // meal button, so the meal group needs at least four children.
        int index = 3;

        if (id.equalsIgnoreCase("Breakfast")) {
            index = 0;
            otherLayout.setVisibility(View.GONE);
            radioGroupMealBg.setVisibility(View.VISIBLE);
        } else if (id.equalsIgnoreCase("Lunch")) {
            index = 1;
            otherLayout.setVisibility(View.GONE);
            radioGroupMealBg.setVisibility(View.VISIBLE);
        } else if (id.equalsIgnoreCase("Snacks")) {
            index = 2;
            otherLayout.setVisibility(View.GONE);
            radioGroupMealBg.setVisibility(View.VISIBLE);

        }
        ((RadioButton) radioGroupMealBg.getChildAt(index)).setChecked(true);

    }

    /**
     * Treats every child of otherLayout as a RadioGroup and checks the first button whose label
     * equals the id exactly, with case mattering; if no label matches, nothing is checked.
     */
    private void selectOther(String id) {
        for (int i = 0; i < otherLayout.getChildCount(); i++) {

            RadioGroup radioGroup = (RadioGroup) otherLayout.getChildAt(i);

            for (int j = 0; j < radioGroup.getChildCount(); j++) {

                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                if (radioButton.getText().equals(id)) {
                    radioButton.setChecked(true);
                    return;
                }
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignore callbacks fired while other groups are being cleared programmatically
        if (!isClearAllRadioGroup && !isClearingFirst && !isClearingSecond && !isClearingThird) {

            // Bounces the newly checked button before handling the group that changed.
            setBouncingAnimation(group.findViewById(checkedId));
            switch (group.getId()) {

                case R.id.radio_log_bg:


                    // clearAllOptions fires this listener again for every group it clears, with
                    // checkedId -1; the flag makes those calls skip, so they cannot overwrite the
                    // ids from a lookup that finds no button.
                    isClearAllRadioGroup = true;
                    setMealType(checkedId);
                    clearAllOptions();
                    // The button label becomes the stored category, so labels must match the
                    // strings selectLogTime compares against.
                    firstBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    // A new top level makes the old sub-choice invalid, and the reading stays
                    // hidden until a second choice is made.
                    secondBgId = "";
                    readingLayout.setVisibility(View.GONE);
                    // Shown again after clearAllOptions hid it.
                    headingLayout.setVisibility(View.VISIBLE);
                    isClearAllRadioGroup = false;

                    break;

                case R.id.radio_select_meal:
                    // A meal choice completes the category, so the reading field is shown.
                    readingLayout.setVisibility(View.VISIBLE);
                    secondBgId = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                    setBouncingAnimation(group.findViewById(checkedId));
                    break;

                // The three event groups behave as one choice: picking in one clears the other
                // two, with its flag set so those clear callbacks are ignored.
                case R.id.event_radio_first:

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
            }

            // Every user change refreshes the summary label, for example "Pre-Meal-Lunch".
            setBgTitleText();
        }

    }

    /**
     * Chooses by button id, not label: both meal buttons show the meal group, and "Others" shows
     * the event groups.
     */
    private void setMealType(int checkedId) {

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
                break;

        }
    }

    /**
     * Hides the heading; the caller in onCheckedChanged shows it again afterwards.
     */
    private void clearAllOptions() {
        radioGroupMealBg.clearCheck();
        radioGroupFirst.clearCheck();
        radioGroupSecond.clearCheck();
        radioGroupThird.clearCheck();
        headingLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the two event groups other than the given one, so 1 clears the second and third; any
     * other number clears all three.
     */
    private void clearEvent(int index) {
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

    private String getBGJson(String jsonValue) {

        Gson gson = new Gson();
        Type type = new TypeToken<List<BloodGlucose>>() {
        }.getType();
        List<BloodGlucose> fromJson = gson.fromJson(jsonValue, type);
        int index = fromJson.indexOf(bloodGlucose);
        if (index > -1) {
            fromJson.set(index, bloodGlucose);
        }
        String jsonList = gson.toJson(fromJson);
        Utils.log("Bg Json ", jsonList);
        return jsonList;
    }

    /**
     * Day key used both as the database id and in the result intent.
     */
    private long getBgSelectedTime() {
        return selectedTimeInMils;
    }


    /**
     * The time label must hold two integer fields separated by a colon, for example "08:30" opens
     * the picker at 8 and 30; otherwise parseInt throws.
     */
    private void showTimePickerDialog(View view) {
        final TimePickerDialog dialog = new TimePickerDialog(this);
        final TextView timeTv = (TextView) view;
        String timeString = timeTv.getText().toString();
        int[] field = new int[2];
        String[] str = timeString.split(":");
        field[0] = Integer.parseInt(str[0]);
        field[1] = Integer.parseInt(str[1]);
        dialog.hour(field[0]);
        dialog.minute(field[1]);

        dialog.positiveAction("Ok");
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new time is built on the selected day, not the current date, so the entry
                // stays in that day's row.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedTimeInMils);
                calendar.set(Calendar.HOUR_OF_DAY, dialog.getHour());
                calendar.set(Calendar.MINUTE, dialog.getMinute());
                // Seconds and milliseconds are filled from Utils.getRandomMs instead of being
                // zeroed.
                calendar.set(Calendar.SECOND, Utils.getRandomMs(1, 59));
                calendar.set(Calendar.MILLISECOND, Utils.getRandomMs(1, 1000));
                bgLogTime = calendar.getTimeInMillis();
                // The label is rebuilt from the picked hour and minute alone; Cancel leaves both
                // bgLogTime and the label unchanged.
                timeTv.setText(DateTimeUtils.getBgTimeInFormat(DateTimeUtils.getHourMinuteMillis(dialog.getHour(), dialog.getMinute())));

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
        // Plays a one-second bounce on the view.
        YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
    }

    private void setBgTitleText() {
        // The label shows "first-second" only when a sub-category is set, otherwise just the
        // first.
        if (!StringUtils.isNullOrEmpty(secondBgId))
            ((TextView) findViewById(R.id.selected_meal_type)).setText(firstBgId + "-" + secondBgId);
        else ((TextView) findViewById(R.id.selected_meal_type)).setText(firstBgId);
    }

    /**
     * Writes the edited list to the database in the background and reports success back on the
     * main thread.
     */
    private class EditBgController extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute removes it.
            showProgressDialog("Loading", false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean success = false;

            try {

                // bloodGlucose was taken from mBGList and edited in place, so this stores it back
                // at its position; when indexOf finds no match, the list is written unchanged.
                int index = mBGList.indexOf(bloodGlucose);
                if (index > -1) {
                    mBGList.set(index, bloodGlucose);
                }

                Gson gson = new Gson();
                // The stored column holds the encrypted JSON of the whole day's list, not a single
                // reading.
                String jsonList = gson.toJson(mBGList);
                jsonList = new Pbkdf2Encryptor().encrypt(jsonList, "YOUR_ENCRYPTION_KEY");
                Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);

                // Only an existing row for the day is updated; when none exists, nothing is
                // inserted and the task reports failure.
                BloodGlucoseDao bgExist = bgDao.queryForId(getBgSelectedTime());
                if (bgExist != null) {
                    BloodGlucoseDao bg = new BloodGlucoseDao(getBgSelectedTime(), jsonList, false);
                    bgDao.update(bg);
                    success = true;
                }
            } catch (Exception e) {
                // Any exception from serializing, encrypting or the database is logged and
                // reported as failure.
                Log.e("EditBgController", "Unable to update BG entry", e);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            removeProgressDialog();
            // On success, onBackPressed then starts the sync, sets its own result from the
            // launching extras plus data_obj, and finishes; that later result is the one the
            // caller receives.
            if (aBoolean) {
                showToast("Updated successfully");
                Intent intent = new Intent();
                intent.putExtra("bg_time_mills", getBgSelectedTime());
                intent.putExtra("edit_bg_instance", bloodGlucose);
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else showToast("Something went wrong to update BG");
        }
    }
}
