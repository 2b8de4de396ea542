/*
 * Collects an insulin name, a start date and a set of daily taking times, then saves them as one
 * encrypted JSON record and schedules one reminder per time. Times come either from the checked
 * boxes in three event-based groups or from a number of time rows chosen in a spinner;
 * mInsulinAtType decides which source getScheduleTimeAndUnit reads at save time. When a "med_id"
 * argument is given, LoadMedController first reads, decrypts and parses the stored record, and
 * preFillMedValues puts it back on the form. Saving goes through isValidForm, then
 * AddMedicineController, which builds the record in getAddMedicineJson, stores it, starts a sync
 * service and finishes the host activity with RESULT_OK.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.datepicker.DateTime;
import com.zenrabex.wellbing.datepicker.DateTimePicker;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.adapter.AutoCompleteAdaptor;
import com.zenrabex.wellbing.ui.adapter.HowManyTakeAdapter;
import com.zenrabex.wellbing.ui.dialog.DosageDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.autocomplete.DelayAutoCompleteTextView;
import com.zenrabex.wellbing.widgets.picker.StartMedicineDatePicker;
import com.zenrabex.wellbing.widgets.picker.TakeMedicineTimePicker;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the listener for the insulin-at radio group, the start-date card and save button clicks,
 * the date-time picker callback and the ripple completion of each time row.
 */
public class InsulinFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, DateTimePicker.OnDateTimeSetListener, RippleView.OnRippleCompleteListener {

    private View rootView;
    private DosageDialog mDosageDlg;
    private RadioGroup mInsulinAtRg;

    private DelayAutoCompleteTextView mInsulinName;

    private Spinner mInADaySpinner;
    private HowManyTakeAdapter howManyTakeAdapter;
    private LinearLayout mInOneDayTakeMedicineLayout;
    /**
     * Ordinal of AppConstants.InsulinAtType. EVENT_BASED means the checkbox groups are read; any
     * other value means the spinner's time rows are read.
     */
    private int mInsulinAtType;

    // Start Medicine For
    private LinearLayout mcardStartMedicine;

    /**
     * Midnight of the chosen start day in epoch millis. timeToNotify adds each taking time's hours
     * and minutes to it.
     */
    private long mStartDate;
    private AppTextView mStartInsulinText;
    private int[] selectedEventBased;

    private LinearLayout mEbRgFirst;
    private LinearLayout mEbRgSecond;
    private LinearLayout mEbRgThird;
    /**
     * While any of these three flags is true, onCheckedChanged returns at once and ignores radio
     * changes.
     */
    private boolean isClearingFirst;
    private boolean isClearingSecond;
    private boolean isClearingThird;
    /**
     * -1 means a new record; any other value is the id of an existing record that is loaded at
     * start and updated on save.
     */
    private long mMedId = -1;
    private TextView mtxt;
    private AddMedicine mMedToBeResumed;

    /**
     * Set by getScheduleTimeAndUnit when two rows share a time; isValidForm reads it to pick its
     * message and then resets it.
     */
    private boolean mIsMedTimeDuplicate = false;

    /**
     * The spinner position equals the number of time rows it asks for. Position 0 asks for none.
     */
    private String[] howManyTimesInDayArray = {"Select time", "Once a day", "Twice a day", "Three times a day",
            "Four times a day", "Five times a day"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_med_insulin, container, false);
        // Without arguments mMedId stays -1 and the fragment adds a new record.
        if (getArguments() != null) {
            mMedId = getArguments().getLong("med_id", -1);
        }

        mtxt = (TextView) rootView.findViewById(R.id.tx);
        mInsulinName = (DelayAutoCompleteTextView) rootView.findViewById(R.id.ed);
        mcardStartMedicine = (LinearLayout) rootView.findViewById(R.id.card_insulin_start_medicine);
        mStartInsulinText = (AppTextView) rootView.findViewById(R.id.start_text_view);
        mInsulinAtRg = (RadioGroup) rootView.findViewById(R.id.radio_insulin_at);
        mEbRgFirst = (LinearLayout) rootView.findViewById(R.id.eb_first_rg);
        mEbRgSecond = (LinearLayout) rootView.findViewById(R.id.eb_second_rg);
        mEbRgThird = (LinearLayout) rootView.findViewById(R.id.eb_third_rg);
        // The listener is attached in a posted Runnable, so check changes made before the view's
        // message queue runs it do not reach onCheckedChanged.
        mInsulinAtRg.post(new Runnable() {
            @Override
            public void run() {
                mInsulinAtRg.setOnCheckedChangeListener(InsulinFragment.this);
            }
        });

        mInADaySpinner = (Spinner) rootView.findViewById(R.id.spinner_in_a_day);

        mcardStartMedicine.setOnClickListener(this);

        // Suggestions are requested only once at least two characters are typed.
        mInsulinName.setThreshold(2);
        mInsulinName.setAdapter(new AutoCompleteAdaptor(getContext()));
        mInsulinName.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        mInsulinName.setLoadingIndicator(
                (ProgressBar) rootView.findViewById(R.id.pb_loading_indicator));
        mInsulinName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a suggestion replaces the typed text with the full name and closes the
                // keyboard.
                String medName = (String) adapterView.getItemAtPosition(position);
                mInsulinName.setText(medName);
                hideKeyboard();
            }
        });

        mInsulinName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change makes the name bold; afterTextChanged turns it back to normal
                // once the field is empty.
                mInsulinName.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The floating label mtxt slides up and shows when text appears while it is
                // hidden. It slides down and hides when the field empties; it becomes invisible
                // only when that animation ends. Text typed while the label is already visible
                // changes nothing.
                int size = mInsulinName.getText().length();
                if (size > 0 && mtxt.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
                    mtxt.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mtxt.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });

                } else if (size <= 0) {
                    mInsulinName.setTypeface(null, Typeface.NORMAL);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_bottom);
                    mtxt.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mtxt.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        View saveButton = rootView.findViewById(R.id.save_insulin_btn);
        saveButton.setOnClickListener(this);
        // Defaults are set before the optional load. LoadMedController finishes later on the UI
        // thread, so its values overwrite these defaults.
        setHowManyTimesInADayUI();
        setInitValues();
        if (mMedId != -1)
            new LoadMedController().execute();
        return rootView;
    }

    private void setInitValues() {
        // A new record starts today and uses event-based timing until the user or a loaded record
        // changes it.
        mStartDate = DateTimeUtils.getTodayMidNightMillis();
        mInsulinAtType = AppConstants.InsulinAtType.EVENT_BASED.ordinal();

        // Event based Default values
        selectedEventBased = AppConstants.MORNING;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any dialog opens or a save starts.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.card_insulin_start_medicine:
                showStartMedicineDialog();
                break;

            case R.id.save_insulin_btn:
                addInsulin();
                break;
        }
    }

    @Override
    public void DateTimeSet(Date date) {
        // The selected date is only logged here; the start date is set through
        // showStartMedicineDialog instead.
        DateTime mDateTime = new DateTime(date);
        Log.v("TEST_TAG", "Date and Time selected: " + mDateTime.getDateString());
    }

    private void showStartMedicineDialog() {
        hideKeyboard();
        // The current label text ("Today" or a dd/MM/yyyy date) is passed in so the picker can
        // open on the shown date. Only the three-argument callback acts.
        StartMedicineDatePicker picker = StartMedicineDatePicker.newInstance(mStartInsulinText.getText().toString(), new StartMedicineDatePicker.onSetDateListener() {
            @Override
            public void onSetStartDate(int day, int month, int year) {
                setStartMedicine(day, month, year);
            }

            @Override
            public void onSetStartDate(int day, int month, int year, DialogFragment self) {

            }

            @Override
            public void onSetStartDate(int day, int month, int year, Bundle self) {

            }
        });
        picker.show(getChildFragmentManager(), "sm_dialog");
    }

    /**
     * Stores the chosen day as midnight millis and updates the label. For example, a date other
     * than today shows as dd/MM/yyyy, and today's date shows as "Today".
     */
    private void setStartMedicine(int day, int month, int year) {
        Log.e("Well bing SM ", day + " " + month + " " + year);
        long timeInMils = DateTimeUtils.getMidNightMillis(year, month, day);
        mStartDate = timeInMils;
        if (!DateTimeUtils.isTodaysDate(timeInMils))
            mStartInsulinText.setText(DateTimeUtils.getFormattedDate(timeInMils, "dd/MM/yyyy"));
        else
            mStartInsulinText.setText("Today");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Radio changes are ignored while any clearing flag is set.
        if (isClearingFirst || isClearingSecond || isClearingThird)
            return;

        hideKeyboard();
        switch (group.getId()) {

            case R.id.radio_insulin_at:
                checkAtInsulinRb(checkedId);
                break;

        }
    }

    /**
     * Any id other than rg_specific_time is treated as event-based. The call also shows one layout
     * and hides the other, so the visible section always matches mInsulinAtType.
     */
    private void checkAtInsulinRb(int id) {
        if (id == R.id.rg_specific_time) {
            rootView.findViewById(R.id.event_base_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.take_medicine_in_a_day_layout).setVisibility(View.VISIBLE);
            mInsulinAtType = AppConstants.InsulinAtType.SPECIFIC_TIME_IN_DAY.ordinal();
        } else {
            rootView.findViewById(R.id.event_base_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.take_medicine_in_a_day_layout).setVisibility(View.GONE);
            mInsulinAtType = AppConstants.InsulinAtType.EVENT_BASED.ordinal();
        }
    }

    private void setHowManyTimesInADayUI() {
        mInOneDayTakeMedicineLayout = (LinearLayout) rootView.findViewById(R.id.one_day_take_medicine_layout);

        // The bold font is loaded once here and captured by the listener, so it is not reloaded on
        // every selection.
        final Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");

        howManyTakeAdapter = new HowManyTakeAdapter(getContext(), howManyTimesInDayArray);
        mInADaySpinner.setAdapter(howManyTakeAdapter);
        mInADaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                ((AppTextView) view.findViewById(R.id.txt_how)).setTextSize(16);
                ((AppTextView) view.findViewById(R.id.txt_how)).setTypeface(type);
                // The font and size are applied to the selected item's view each time a selection
                // is made; then the rows are rebuilt for the chosen count.
                onSelectedMedicineInOneDay(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void onSelectedMedicineInOneDay(int selectedIndex) {
        // Rows that already match the selected count, such as prefilled ones, are kept.
        if (mInOneDayTakeMedicineLayout.getChildCount() == selectedIndex)
            return;
        // Position 0 ("Select time") clears every row. With no rows in specific-time mode, the
        // form later fails validation.
        if (selectedIndex == 0) {
            mInOneDayTakeMedicineLayout.removeAllViews();
        } else {

            // Other positions rebuild from scratch. For example, choosing "Three times a day"
            // (position 3) drops every old row and inflates three new empty rows, so earlier
            // picked times are lost.
            mInOneDayTakeMedicineLayout.removeAllViews();
            for (int i = 1; i < selectedIndex + 1; i++) {
                mInOneDayTakeMedicineLayout.addView(getOneDayMedicineLayout(i == selectedIndex));
            }
        }
    }

    /**
     * Each row is a RippleView whose ripple completion goes to onComplete, which opens the time
     * picker for that row.
     */
    private View getOneDayMedicineLayout(boolean isLast) {
        RippleView view = (RippleView) LayoutInflater.from(getContext()).inflate(R.layout.layout_will_take_medicine_row, null);
        view.setOnRippleCompleteListener(this);
        return view;
    }

    /**
     * The row's current time and unit text are passed to the picker as its starting values. The
     * picker's result is written back into the same row, so each row holds its own time and unit.
     */
    private void openTakenMedicineDialog(final View v) {
        String selectedTime = ((TextView) v.findViewById(R.id.timimg)).getText().toString();
        String unitValue = ((TextView) v.findViewById(R.id.timimg_unit)).getText().toString();

        TakeMedicineTimePicker picker = TakeMedicineTimePicker.newInstance(new TakeMedicineTimePicker.onSetTimeListener() {
            @Override
            public void onSetMedicineTimeUnit(int hour, int minute, String unit) {
                setTimeDataOnUi(v, hour, minute, unit);
            }
        }, selectedTime, unitValue);
        picker.show(getChildFragmentManager(), "time_dialog");
    }

    /**
     * The unit is shown with a " Unit" suffix. getSpecificMedicineTakingTime splits on the space
     * and keeps the first token, so a unit of "4" shows as "4 Unit" and is read back as "4".
     */
    private void setTimeDataOnUi(View v, int hour, int minute, String unit) {
        ((TextView) v.findViewById(R.id.timimg)).setText(DateTimeUtils.getTakenTimeInFormat(hour, minute));
        ((TextView) v.findViewById(R.id.timimg_unit)).setText(unit + " Unit");
    }

    private void addInsulin() {
        // Only a form that passes validation starts the background save.
        if (isValidForm())
            new AddMedicineController().execute();
    }

    /**
     * Check validation
     */

    private boolean isValidForm() {
        // The schedule is built with an empty name and id 0 only to test it. An empty list means a
        // missing name, an unset row, a duplicate time, no rows, or no checked box in event-based
        // mode.
        boolean valid = false;
        if (StringUtils.isNullOrEmpty(mInsulinName.getText().toString())) {
            Toast.makeText(getContext(), "Please enter insulin name.", Toast.LENGTH_SHORT).show();
        } else if (getScheduleTimeAndUnit("", 0).size() == 0) {
            // A duplicate time gets its own longer message; every other empty case is reported as
            // missing timings.
            if (mIsMedTimeDuplicate) {
                Toast.makeText(getContext(), "Please select different time for taking medicine", Toast.LENGTH_LONG).show();
                mIsMedTimeDuplicate = false;
            } else
                Toast.makeText(getContext(), "Please specify all the timings of taking this medicine", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * Get schedule data to save
     */
    private ArrayList<MedicineTakingTime> getScheduleTimeAndUnit(String name, long id) {
        // In specific-time mode, one unset row or one repeated time empties the whole list, so the
        // caller sees a single failure value: an empty list.
        ArrayList<MedicineTakingTime> medicineTakingTimes = new ArrayList<>();

        mIsMedTimeDuplicate = false;
        if (mInsulinAtType != AppConstants.InsulinAtType.EVENT_BASED.ordinal()) {

            HashMap<String, MedicineTakingTime> timeHashMap = new HashMap<>();

            for (int i = 0; i < mInOneDayTakeMedicineLayout.getChildCount(); i++) {
                MedicineTakingTime mdkt = getSpecificMedicineTakingTime(i, name, id);
                if (mdkt == null) {
                    medicineTakingTimes.clear();
                    break;
                }

                // Times are keyed as hours + ":" + minutes. For example, two rows set to 8:00 both
                // produce "8:0" and trigger the duplicate case.
                String time = mdkt.getHours() + ":" + mdkt.getMin();
                if (timeHashMap.get(time) != null) {
                    medicineTakingTimes.clear();
                    mIsMedTimeDuplicate = true;
                    break;
                } else {
                    timeHashMap.put(time, mdkt);
                }
                timeHashMap.put(time, mdkt);
                // Each entry's index is its row position, and it carries the shared start date.
                mdkt.setIndex(i);
                mdkt.setStartDate(mStartDate);
                medicineTakingTimes.add(mdkt);
            }
        } else {
            // In event-based mode the three groups are read in order, and each later group's
            // indexes start at the count collected so far. For example, two boxes checked in the
            // first group get 0 and 1, so the second group starts at 2.
            int index = 0;
            medicineTakingTimes.addAll(getEventBaseMedicineTakingTime(mEbRgFirst, name, id, index));

            index = (medicineTakingTimes.size() > 1) ? medicineTakingTimes.size() : medicineTakingTimes.size();

            medicineTakingTimes.addAll(getEventBaseMedicineTakingTime(mEbRgSecond, name, id, index));

            index = (medicineTakingTimes.size() > 1) ? medicineTakingTimes.size() : medicineTakingTimes.size();

            medicineTakingTimes.addAll(getEventBaseMedicineTakingTime(mEbRgThird, name, id, index));
        }
        return medicineTakingTimes;
    }

    /**
     * Get Specific Time for medicine taking
     */
    private MedicineTakingTime getSpecificMedicineTakingTime(int i, String name, long id) {
        // The row's shown time and unit text are the only source of its values. A row whose time
        // reads "select", in any letter case, is treated as not yet set.
        String time = ((TextView) mInOneDayTakeMedicineLayout.getChildAt(i)
                .findViewById(R.id.timimg)).getText().toString();
        String unit = ((TextView) mInOneDayTakeMedicineLayout.getChildAt(i)
                .findViewById(R.id.timimg_unit)).getText().toString();
        MedicineTakingTime mdkt;
        if (time.equalsIgnoreCase("select")) {
            mdkt = null;
        } else {
            mdkt = new MedicineTakingTime();
            // getTimesFields turns the shown text into hour at [0] and minute at [1].
            int[] t = DateTimeUtils.getTimesFields(time);
            mdkt.setHours(t[0]);
            mdkt.setMin(t[1]);
            mdkt.setmMedName(name);
            mdkt.setmMedId(id);
            mdkt.setMedType(AddMedicine.INSULIN_MED);
            // A row with no unit text defaults to one unit.
            if (!StringUtils.isNullOrEmpty(unit)) {
                String[] unitVal = unit.split(" ");
                mdkt.setUnit(unitVal[0]);
            } else {
                mdkt.setUnit("1");
            }
        }
        return mdkt;
    }

    /**
     * Get Event based time for taking medicine
     */
    private ArrayList<MedicineTakingTime> getEventBaseMedicineTakingTime(LinearLayout linearLayout, String name, long id, int index) {
        // Every child of the layout is cast to CheckBox, so these layouts must hold only
        // CheckBoxes. A checked box's label is stored as the event type and also picks the time
        // through getEventBaseTime.
        ArrayList<MedicineTakingTime> list = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            CheckBox checkBox = ((CheckBox) linearLayout.getChildAt(i));
            if (checkBox.isChecked()) {
                MedicineTakingTime medicineTakingTime = new MedicineTakingTime();
                medicineTakingTime.setInsulinEventType(checkBox.getText().toString());
                int[] t = getEventBaseTime(checkBox.getText().toString());
                medicineTakingTime.setHours(t[0]);
                medicineTakingTime.setMin(t[1]);
                medicineTakingTime.setmMedName(name);
                medicineTakingTime.setmMedId(id);
                medicineTakingTime.setIndex(index);
                medicineTakingTime.setMedType(AddMedicine.INSULIN_MED);
                // Event-based entries always use a unit of "1" and share the start date. index
                // increases only for checked boxes, so the indexes have no gaps.
                medicineTakingTime.setUnit("1");
                medicineTakingTime.setStartDate(mStartDate);
                list.add(medicineTakingTime);
                index++;
            }
        }
        return list;
    }

    /**
     * Reverses getEventBaseTime when a record is loaded: each stored event name checks its box.
     * Any name that matches none of the five listed labels checks the bed-time box. Each entry
     * must carry an event name, because equalsIgnoreCase is called on it.
     */
    private void setEventBaseTime(ArrayList<MedicineTakingTime> mdktList) {
        for (MedicineTakingTime mdkt : mdktList) {
            String eventName = mdkt.getInsulinEventType();
            if (eventName.equalsIgnoreCase("Morning")) {
                ((CheckBox) rootView.findViewById(R.id.eb_morning)).setChecked(true);
            } else if (eventName.equalsIgnoreCase("Before Breakfast")) {
                ((CheckBox) rootView.findViewById(R.id.eb_before_breakfast)).setChecked(true);
            } else if (eventName.equalsIgnoreCase("Before Lunch")) {
                ((CheckBox) rootView.findViewById(R.id.eb_before_lunch)).setChecked(true);
            } else if (eventName.equalsIgnoreCase("Evening")) {
                ((CheckBox) rootView.findViewById(R.id.eb_evening)).setChecked(true);
            } else if (eventName.equalsIgnoreCase("Before Dinner")) {
                ((CheckBox) rootView.findViewById(R.id.rb_before_dinner)).setChecked(true);
            } else {
                ((CheckBox) rootView.findViewById(R.id.eb_bed_time)).setChecked(true);
            }
        }
    }

    /**
     * Maps a box label to its AppConstants time pair without regard to letter case. Any unmatched
     * label gets BED_TIME.
     */
    private int[] getEventBaseTime(String eventName) {
        return (eventName.equalsIgnoreCase("Morning")) ? AppConstants.MORNING :
                (eventName.equalsIgnoreCase("Before Breakfast")) ? AppConstants.BEFORE_BREAK_FAST :
                        (eventName.equalsIgnoreCase("Before Lunch")) ? AppConstants.BEFORE_LUNCH :
                                (eventName.equalsIgnoreCase("Evening")) ? AppConstants.EVENING :
                                        (eventName.equalsIgnoreCase("Before Dinner")) ? AppConstants.BEFORE_DINNER :
                                                AppConstants.BED_TIME;
    }

    //prefill data in case of medicine resume
    private void preFillMedValues(AddMedicine medicine) {
        mInsulinName.setText(medicine.getMedicineName());

        // The stored start date is split into Calendar fields and passed through setStartMedicine,
        // so mStartDate and the label are both rebuilt from those fields.
        mStartDate = medicine.getStartDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mStartDate);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        setStartMedicine(day, month, year);

        mInsulinAtType = medicine.getInsulinTimeType();
        if (mInsulinAtType == AppConstants.InsulinAtType.EVENT_BASED.ordinal()) {
            // checkAtInsulinRb is also called directly, so the visible section and mInsulinAtType
            // are set even if the radio listener does not act on this change.
            mInsulinAtRg.clearCheck();
            mInsulinAtRg.check(R.id.rg_event_base);
            checkAtInsulinRb(R.id.rg_event_base);
            setEventBaseTime(medicine.getMedicineTakingTimes());
        } else {
            mInsulinAtRg.clearCheck();
            mInsulinAtRg.check(R.id.rg_specific_time);
            checkAtInsulinRb(R.id.rg_specific_time);
            // The rows are filled before the spinner is moved. setSelection(count) then reaches
            // onSelectedMedicineInOneDay, which sees a matching child count and keeps the filled
            // rows. For example, three saved times give three rows and position 3.
            preFillSelectedMedicineInOneDay(medicine.getMedicineTakingTimes());

            int dosageTime = medicine.getMedicineTakingTimes().size();

            mInADaySpinner.setSelection(dosageTime);
        }
    }

    // get Dosage layout with prefill values
    private void preFillSelectedMedicineInOneDay(ArrayList<MedicineTakingTime> mdktList) {

        mInOneDayTakeMedicineLayout.removeAllViews();
        for (int i = 0; i < mdktList.size(); i++) {
            mInOneDayTakeMedicineLayout.addView(preFillOneDayMedicineLayout(mdktList.get(i)));
        }
    }

    // get layout to set prefill dosage
    private View preFillOneDayMedicineLayout(MedicineTakingTime mdkt) {

        // A filled row is given a plain click listener rather than the ripple callback, but it
        // opens the same time picker.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_will_take_medicine_row, null);
        setTimeDataOnUi(view, mdkt.getHours(), mdkt.getMin(), mdkt.getUnit());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTakenMedicineDialog(v);
            }
        });
        return view;
    }

    private void setSpecificTimeView(ArrayList<MedicineTakingTime> mdktList) {

        if (null != mdktList) {
            for (MedicineTakingTime mdkt : mdktList) {
            }
        }

    }

    private String getAddMedicineJson(long id) {
        // Builds the record from the current form and calls getScheduleTimeAndUnit again, this
        // time with the real name and id, so every taking time carries the record's id.
        AddMedicine addMedicine = new AddMedicine();
        addMedicine.setStartDate(mStartDate);
        addMedicine.setMedicineName(mInsulinName.getText().toString());

        addMedicine.setMedicineTakingTimes(getScheduleTimeAndUnit(addMedicine.getMedicineName(), id));
        addMedicine.setMedType(AddMedicine.INSULIN_MED);
        addMedicine.setInsulinTimeType(mInsulinAtType);
        addMedicine.setSuspended(false);
        addMedicine.setLocalMedId(id);

        Gson gson = new Gson();
        String json = gson.toJson(addMedicine);
        Utils.log("Add Insulin Json ", "length " + json.length());

        // Reminders are scheduled here, before the caller stores the record. Each one gets the
        // record id and its position in the list.
        Long[] msTimes = timeToNotify(addMedicine);
        int idx = 0;
        for (Long notifyTime : msTimes) {
            // Check if current time is past the notification time
            while (System.currentTimeMillis() > notifyTime) {
                // then add 24 hrs to notify time
                Log.d("MedicineNotification", "Schedule Request in Past Add a Day and schedule [" + addMedicine.getMedicineName() + "]");
                notifyTime = notifyTime + (1000L * 60 * 60 * 24);
            }
            // Schedule the notification
            ScheduleManager.getInstance(getContext()).scheduleMedicine(getContext(),
                    addMedicine.getMedicineName(), notifyTime, id, idx);
            idx++;
        }
        // The JSON is stored encrypted. LoadMedController decrypts it with the same key string, so
        // the two strings must match or loading fails.
        return new Pbkdf2Encryptor().encrypt(json, "YOUR_ENCRYPTION_KEY");
    }

    // Calculation time in millisecond for scheduling medicines for today and after that
    private Long[] timeToNotify(AddMedicine addMedicine) {
        // Each time is mStartDate plus hours times 3,600,000 plus minutes times 60,000. For
        // example, 7:30 adds 25,200,000 + 1,800,000 = 27,000,000 ms. The result keeps the list's
        // order.
        final long msInHrs = 1000l * 60l * 60l;
        final long msInAMint = 1000l * 60l;

        Long[] times = new Long[addMedicine.getMedicineTakingTimes().size()];
        int index = 0;
        for (MedicineTakingTime mdkt : addMedicine.getMedicineTakingTimes()) {
            times[index] = mStartDate + mdkt.getHours() * msInHrs + mdkt.getMin() * msInAMint;
            index++;
        }
        return times;
    }

    private void hideKeyboard() {
        // The isAdded check skips the work when the fragment is no longer attached, since
        // getActivity would then have no window to use.
        if (isAdded()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The click is forwarded first; the time picker opens only when the ripple view's id is
        // R.id.select_time.
        rippleView.performClick();
        switch (rippleView.getId()) {

            case R.id.select_time:
                openTakenMedicineDialog(rippleView);
                break;
        }

    }

    /*
     * Async task to add medicine
     * */

    private class AddMedicineController extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Saving insulin details");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                // This is how, a reference of DAO object can be done
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                AddMedicineDao medicineDao;
                // Update path: queryForId returns null for a missing id, and the
                // NullPointerException this causes is caught, so the save reports failure.
                if (mMedId != -1) {
                    medicineDao = addMedicineDao.queryForId(mMedId);
                    medicineDao.setId(mMedId);
                    medicineDao.setStartDate(mStartDate);
                    medicineDao.setValue(getAddMedicineJson(medicineDao.getId()));
                } else {
                    medicineDao = new AddMedicineDao();
                    // A new record's id is the current time in millis. That value is also the
                    // local medicine id inside the JSON and the id passed to the reminder
                    // scheduler.
                    medicineDao.setId(DateTimeUtils.getSystemCurrentTimeInMills());
                    medicineDao.setStartDate(mStartDate);
                    medicineDao.setValue(getAddMedicineJson(medicineDao.getId()));
                }
                // createOrUpdate covers both paths: it inserts a new id and replaces the stored
                // row for an existing one.
                addMedicineDao.createOrUpdate(medicineDao);
                success = true;
            } catch (Exception e) {
                Utils.log("Add Medicine", "Save is failed");
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the "data_logged" preference is set, a sync is started and the activity
            // closes with RESULT_OK. The progress dialog is removed in both outcomes.
            if (aBoolean) {
                showToast("Medicine added to your schedule successfully");
                // mark that data has been logged
                AppPreference.putBoolean("data_logged", true, getContext());

                startSynchProcess();

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else
                showToast("Something went wrong");
            removeProgressDialog();
        }

        private void startSynchProcess() {
            if (isAdded()) {
                // The sync request sends the stored uuid and location, which defaults to "0,0",
                // plus fixed request and sync type numbers.
                Intent serviceIntent = new Intent(getContext(), SyncData.class);
                String uuid = AppPreference.getString("uuid", "", getContext());
                String location = AppPreference.getString("location", "0,0", getContext());
                serviceIntent.putExtra("uuid", uuid);
                serviceIntent.putExtra("location", location);
                serviceIntent.putExtra("reqType", 1);
                serviceIntent.putExtra("syncType", 7);
                getContext().startService(serviceIntent);
            }
        }
    }

    /*
     * Async task to load medicine
     * */

    private class LoadMedController extends AsyncTask<Void, Void, AddMedicine> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please Wait..");
        }

        @Override
        protected AddMedicine doInBackground(Void... params) {
            AddMedicine addMedicine = null;
            // Any failure, including a missing row, whose null value fails on getValue, is caught
            // and leaves the result null.
            try {
                // This is how, a reference of DAO object can be done
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                AddMedicineDao medicineDao = addMedicineDao.queryForId(mMedId);
                Type t = new TypeToken<AddMedicine>() {
                }.getType();
                Gson gson = new Gson();
                String jsonValue = medicineDao.getValue();
                jsonValue = new Pbkdf2Encryptor().decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                addMedicine = gson.fromJson(jsonValue, t);
            } catch (Exception e) {
                Utils.log("Add Medicine", "Save is failed");
                e.printStackTrace();
            }
            return addMedicine;
        }

        @Override
        protected void onPostExecute(AddMedicine medicine) {
            super.onPostExecute(medicine);
            if (medicine != null)
                showToast("Medicine Loaded, Ready To Resume");
            else
                showToast("Something went wrong");

            // The loaded record, or null, is kept. The form is prefilled only when loading
            // succeeded.
            mMedToBeResumed = medicine;
            if (medicine != null)
                preFillMedValues(medicine);
            removeProgressDialog();
        }
    }
}
