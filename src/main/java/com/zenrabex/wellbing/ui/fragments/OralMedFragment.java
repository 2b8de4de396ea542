/*
 * Drives a form for entering an oral medicine: its name (with autocomplete after two characters),
 * a start date, a repeat pattern, optional weekdays, a term length and one row per daily dose time
 * with a unit. When the fragment arguments carry a med_id, LoadMedController reads that row in the
 * background, decrypts its JSON with Pbkdf2Encryptor, parses it with Gson and prefills the
 * widgets; otherwise the fields start from setInitValues. Pressing the add button runs isValidForm
 * and then AddMedicineController, which rebuilds an AddMedicine from the widgets, schedules one
 * notification per dose time, encrypts the JSON and writes it with createOrUpdate. On success it
 * sets a preference flag, starts the SyncData service and finishes the host activity with
 * RESULT_OK. The fields mStartDate, mStartMedicineType and mNoOfDays hold the form state shared by
 * the pickers, the prefill path and the save path.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import android.widget.RelativeLayout;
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
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.autocomplete.DelayAutoCompleteTextView;
import com.zenrabex.wellbing.widgets.picker.MedicineDayPicker;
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
 * Handles clicks on the cards and the add button, the DateTimePicker callback, and ripple
 * completion on newly added time rows; onCreateView and getOneDayMedicineLayout wire all of these
 * to this instance.
 */
public class OralMedFragment extends BaseFragment implements View.OnClickListener, DateTimePicker.OnDateTimeSetListener, RippleView.OnRippleCompleteListener {

    // Key used to encrypt/decrypt the stored medicine JSON
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

    /**
     * Spinner positions map onto the stored start type. Position 0 stores the DAILY ordinal.
     * Position 1 stores the FIXED_DAYS ordinal and shows the weekday checkboxes. Any later
     * position p stores p - 1, which preFillMedValues turns back into p + 1; for example, position
     * 3 stores 2.
     */
    private String startTypeOptions[] = new String[]{"Daily", "Fixed days of the week", "Alternate day", "Every 3<sup><small>rd</small></sup> day", "Every 4<sup><small>th</small></sup> day", "Every 5<sup><small>th</small></sup> day", "Every 6<sup><small>th</small></sup> day"};
    /**
     * Position n builds n dose-time rows in onSelectedMedicineInOneDay, and preFillMedValues
     * selects position n for n stored times, so position 0 means no rows.
     */
    private String timesPerDayOptions[] = new String[]{"Select time", "Once a day", "Twice a day", "Three times a day", "Four times a day", "Five times a day"};
    private String data2[] = new String[]{"Long term", "Fixed Term"};

    private HowManyTakeAdapter startTypeAdapter, timesPerDayAdapter, adapter2;
    private Spinner mspinnerHowMany, mspinnerILLMed;
    private RelativeLayout mcardStart;
    private LinearLayout mInOneDayTakeMedicineLayout, mFixedDayLayout;
    private DelayAutoCompleteTextView medt;
    private View mcardHowMany, mcardIllTake, takeMview;
    private AppTextView mtxtDosage, mtxtStart;
    /**
     * mStartMedicineType holds the value described for the start-type spinner. mNoOfDays is -1
     * when no term length is chosen and otherwise holds the parsed day count.
     */
    private int mStartMedicineType, mNoOfDays;
    /**
     * Start day as midnight milliseconds; every dose notification time is this value plus the dose
     * hours and minutes.
     */
    private long mStartDate;
    private TextView mtxt;
    private Point mPoint;
    /**
     * Assigned from the load task's result, so it is null if loading failed.
     */
    private AddMedicine mMedToBeResumed;
    /**
     * -1 marks a new medicine. Any other value is the stored row id read from the "med_id"
     * argument, and it is used both to load that row and to overwrite it.
     */
    private long mMedId = -1;
    /**
     * Set by getScheduleTimeAndUnit when two rows show the same time, and cleared by isValidForm
     * after it shows the duplicate message.
     */
    private boolean isMedDuplicate = false;

    public OralMedFragment() {
        // Required empty public constructor
    }


    /**
     * Loads the stored medicine for mMedId off the UI thread, shows a progress dialog while it
     * runs, and hands the decoded result to preFillMedValues.
     */
    private class LoadMedController extends AsyncTask<Void, Void, AddMedicine> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please Wait..");
        }

        @SuppressWarnings("unchecked")
        protected AddMedicine doInBackground(Void... params2) {
            AddMedicine medicine = null;
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                // Any exception here is caught below and leaves the result null, including the
                // failure that follows when ORMLite's queryForId returns null for an unknown id.
                AddMedicineDao medicineDao = addMedicineDao.queryForId(mMedId);
                Type type = new TypeToken<AddMedicine>() {
                }.getType();
                Gson gson = new Gson();
                String jsonValue = medicineDao.getValue();
                // Stored values are encrypted JSON, so decryption with the same key used in
                // getAddMedicineJson must come before Gson parsing.
                jsonValue = new Pbkdf2Encryptor().decrypt(jsonValue, ENCRYPTION_KEY);
                medicine = gson.fromJson(jsonValue, type);
            } catch (Exception e) {
                Utils.log("Add Medicine", "Save is failed");
                e.printStackTrace();
            }
            return medicine;
        }

        protected void onPostExecute(AddMedicine saved) {
            super.onPostExecute(saved);
            if (saved != null) {
                showToast("Medicine Loaded, Ready To Resume");
            } else {
                showToast("Something went wrong");
            }
            // mMedToBeResumed is assigned even when the result is null, prefill runs only for a
            // non-null result, and the progress dialog is removed in both cases.
            mMedToBeResumed = saved;
            if (saved != null) {
                preFillMedValues(saved);
            }
            removeProgressDialog();
        }
    }


    /**
     * Writes the form as one AddMedicineDao row; the result is true only if no exception was
     * thrown up to and including createOrUpdate.
     */
    private class AddMedicineController extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Saving med details");
        }

        @SuppressWarnings("unchecked")
        protected Boolean doInBackground(Void... params2) {
            boolean isSaved = false;
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                AddMedicineDao medicineDao;
                // An existing id reloads its row and overwrites the start date and value in place,
                // so createOrUpdate updates that row. A new medicine uses the current time in
                // milliseconds as its id.
                if (mMedId != -1) {
                    medicineDao = addMedicineDao.queryForId(mMedId);
                    medicineDao.setId(mMedId);
                    medicineDao.setStartDate(mStartDate);
                    // getAddMedicineJson also schedules the notifications for this id, and that
                    // happens before the row is written below.
                    medicineDao.setValue(getAddMedicineJson(medicineDao.getId()));
                } else {
                    medicineDao = new AddMedicineDao();
                    medicineDao.setId(DateTimeUtils.getSystemCurrentTimeInMills());
                    medicineDao.setStartDate(mStartDate);
                    medicineDao.setValue(getAddMedicineJson(medicineDao.getId()));
                }

                // createOrUpdate inserts or updates by id, so saving an edited medicine keeps a
                // single row.
                addMedicineDao.createOrUpdate(medicineDao);
                isSaved = true;
            } catch (Exception e) {
                Utils.log("Add Medicine", "Save is failed");
                e.printStackTrace();
            }
            return isSaved;
        }

        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // On success it marks data as logged, starts the sync service, and then closes the
            // host activity with RESULT_OK so the caller can tell that a medicine was saved.
            if (saved) {
                showToast("Medicine added to your schedule successfully");
                AppPreference.putBoolean("data_logged", true, getContext());
                startSynchProcess();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                showToast("Something went wrong");
            }
            removeProgressDialog();
        }

        /**
         * Starts SyncData with the stored uuid and location, which default to an empty string and
         * "0,0", plus fixed request and sync type codes. Nothing is started when the fragment is
         * not attached.
         */
        private void startSynchProcess() {
            if (isAdded()) {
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


    /**
     * Builds a dose row for a stored time. Unlike rows from getOneDayMedicineLayout, this row
     * opens the time picker through a plain click listener rather than through ripple completion.
     */
    private View preFillOneDayMedicineLayout(MedicineTakingTime medicineTakingTime) {
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.layout_will_take_medicine_row, null);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTakenMedicineDialog(v);
            }
        });
        setTimeDataOnUi(rowView, medicineTakingTime.getHours(), medicineTakingTime.getMin(), medicineTakingTime.getUnit());
        return rowView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_med_oral, container, false);

        // With no arguments or no "med_id" key, mMedId stays -1 and the form opens empty.
        if (getArguments() != null) {
            mMedId = getArguments().getLong("med_id", -1);
        }

        mtxt = (TextView) rootView.findViewById(R.id.tx);
        medt = (DelayAutoCompleteTextView) rootView.findViewById(R.id.ed);
        mcardHowMany = rootView.findViewById(R.id.card_how_would_you_take_this_medicine_layout);
        mcardIllTake = rootView.findViewById(R.id.card_ill_will_take_this_medicine_layout);
        mcardStart = (RelativeLayout) rootView.findViewById(R.id.card_start_managing_this_medicine_from);
        mspinnerHowMany = (Spinner) rootView.findViewById(R.id.spinner_how_would_you_take_this_medicine);
        mspinnerILLMed = (Spinner) rootView.findViewById(R.id.spinner_ill_will_take_this_medicine);
        takeMview = rootView.findViewById(R.id.taking_medicine);

        // Suggestions start after two typed characters; picking one hides the keyboard and
        // replaces the text with the chosen string.
        medt.setThreshold(2);
        medt.setAdapter(new AutoCompleteAdaptor(getContext()));
        medt.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        medt.setLoadingIndicator((ProgressBar) rootView.findViewById(R.id.pb_loading_indicator));
        medt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                hideKeyboard();
                String str = (String) p.getItemAtPosition(pos);
                medt.setText(str);
            }
        });
        mtxtStart = (AppTextView) rootView.findViewById(R.id.txt_start_managing_this_medicine_from);
        mInOneDayTakeMedicineLayout = (LinearLayout) rootView.findViewById(R.id.one_day_take_medicine_layout);
        mFixedDayLayout = (LinearLayout) rootView.findViewById(R.id.fixed_day_layout);
        mFixedDayLayout.setVisibility(View.GONE);
        mcardHowMany.setOnClickListener(this);
        mcardIllTake.setOnClickListener(this);
        mcardStart.setOnClickListener(this);
        takeMview.setOnClickListener(this);
        rootView.findViewById(R.id.aad_medicine_btn).setOnClickListener(this);

        startTypeAdapter = new HowManyTakeAdapter(getContext(), startTypeOptions);
        mspinnerHowMany.setAdapter(startTypeAdapter);
        timesPerDayAdapter = new HowManyTakeAdapter(getContext(), timesPerDayOptions);
        mspinnerILLMed.setAdapter(timesPerDayAdapter);
        // Both spinners restyle the selected item's txt_how label with this font at size 14 on
        // every selection change, before acting on the position.
        Typeface type1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        mspinnerILLMed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((AppTextView) view.findViewById(R.id.txt_how)).setTextSize(14);
                ((AppTextView) view.findViewById(R.id.txt_how)).setTypeface(type1);
                onSelectedMedicineInOneDay(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mspinnerHowMany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((AppTextView) view.findViewById(R.id.txt_how)).setTextSize(14);
                ((AppTextView) view.findViewById(R.id.txt_how)).setTypeface(type1);
                onSelectedMedicineTime(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows the floating label mtxt with a bottom-up animation when text first appears, and
        // hides it with the reverse animation when the field empties. Visibility changes at
        // animation start when showing and at animation end when hiding, so the label stays
        // visible while it slides out.
        medt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int length = medt.getText().length();
                if (length > 0 && mtxt.getVisibility() == View.INVISIBLE) {
                    Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                            R.anim.bottom_up);
                    mtxt.startAnimation(bottomUp);
                    bottomUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mtxt.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                } else if (length <= 0) {
                    medt.setTypeface(null, Typeface.NORMAL);
                    Animation bottom = AnimationUtils.loadAnimation(getContext(),
                            R.anim.up_bottom);
                    mtxt.startAnimation(bottom);
                    bottom.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mtxt.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                medt.setTypeface(null, Typeface.NORMAL);
            }
        });

        // Defaults are set before the load task starts. A loaded medicine overwrites them, while a
        // new one keeps today's midnight, DAILY and no term.
        setInitValues();
        if (mMedId != -1) {
            new LoadMedController().execute();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard and then dispatches on the view id. The two cards
        // forward the click to their spinners, so tapping anywhere on a card opens its dropdown.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.card_start_managing_this_medicine_from:
                showStartMedicineDialog();
                break;
            case R.id.card_ill_will_take_this_medicine_layout:
                mspinnerILLMed.performClick();
                break;
            case R.id.card_how_would_you_take_this_medicine_layout:
                mspinnerHowMany.performClick();
                break;
            case R.id.taking_medicine:
                showMedicineDayPicker(v);
                break;
            case R.id.aad_medicine_btn:
                addMedicine();
                break;
        }

    }


    /**
     * Only logs the chosen date; no form state changes here.
     */
    @Override
    public void DateTimeSet(Date date) {
        DateTime mDateTime = new DateTime(date);
        Log.v("TEST_TAG", "Date and Time selected: " + mDateTime.getDateString());
    }

    private void showStartMedicineDialog() {

        // The picker is seeded with the start text currently shown. Only the three-argument
        // callback is acted on, and it updates mStartDate and the label through setStartMedicine.
        StartMedicineDatePicker dialog = StartMedicineDatePicker.newInstance(mtxtStart.getText().toString(), new StartMedicineDatePicker.onSetDateListener() {
            @Override
            public void onSetStartDate(int day, int month, int year) {
                setStartMedicine(day, month, year);
            }

            @Override
            public void onSetStartDate(int day, int month, int year, DialogFragment fragment) {

            }

            @Override
            public void onSetStartDate(int day, int month, int year, Bundle bundle) {

            }
        });
        dialog.show(getChildFragmentManager(), "sm_dialog");
    }

    /**
     * Rows are rebuilt from scratch when the count differs from the shown rows, so earlier
     * choices in them are lost when the count changes.
     */
    private void onSelectedMedicineInOneDay(int selectedIndex) {
        hideKeyboard();
        // Equal counts return early, which keeps the times already entered. This matters after
        // preFillMedValues builds n rows and then selects spinner position n: the resulting
        // selection callback finds n rows and leaves them alone.
        if (getSelectedTimeParentCount() == selectedIndex) return;
        if (selectedIndex == 0) {
            mInOneDayTakeMedicineLayout.removeAllViews();
        } else {
            mInOneDayTakeMedicineLayout.removeAllViews();
            // Position 3 adds three fresh rows in a cleared layout, each waiting for the user to
            // pick its time.
            for (int i = 1; i < selectedIndex + 1; i++)
                mInOneDayTakeMedicineLayout.addView(getOneDayMedicineLayout(i == selectedIndex ? true : false));
        }
    }

    private int getSelectedTimeParentCount() {
        return mInOneDayTakeMedicineLayout.getChildCount();
    }

    private View getOneDayMedicineLayout(boolean isLast) {
        // Fresh rows react through ripple completion, which ends up in onComplete.
        RippleView rowView = (RippleView) LayoutInflater.from(getContext()).inflate(R.layout.layout_will_take_medicine_row, null);
        rowView.setOnRippleCompleteListener(OralMedFragment.this);
        DateTimeUtils.getTimeFields(DateTimeUtils.getSystemCurrentTimeInMills());
        return rowView;
    }


    private void onSelectedMedicineTime(int selectedIndex) {
        hideKeyboard();
        // Compares labels rather than indexes; since all labels differ, only position 1 matches,
        // showing the weekday checkboxes and storing FIXED_DAYS.
        if (startTypeOptions[selectedIndex].equalsIgnoreCase(startTypeOptions[1])) {
            mFixedDayLayout.setVisibility(View.VISIBLE);
            mStartMedicineType = AppConstants.StartMedicineType.FIXED_DAYS.ordinal();
        } else {
            mFixedDayLayout.setVisibility(View.GONE);
            if (selectedIndex == 0) {
                mStartMedicineType = AppConstants.StartMedicineType.DAILY.ordinal();
            } else {
                // Position 2 stores 1 and position 6 stores 5; preFillMedValues adds 1 back when
                // restoring.
                mStartMedicineType = selectedIndex - 1;
            }
        }
    }

    private void setStartMedicine(int day, int month, int year) {
        Log.e("Well bing SM ", day + " " + month + " " + year);
        // The picked day becomes a midnight timestamp through DateTimeUtils, which later dose
        // offsets add hours and minutes to. Today's date is shown as "Today" and any other date as
        // dd/MM/yyyy.
        long timeInMils = DateTimeUtils.getMidNightMillis(year, month, day);
        mStartDate = timeInMils;
        if (!DateTimeUtils.isTodaysDate(timeInMils)) {
            mtxtStart.setText(DateTimeUtils.getFormattedDate(timeInMils, "dd/MM/yyyy"));
        } else {
            mtxtStart.setText("Today");
        }
    }

    private void openTakenMedicineDialog(View v) {
        String selectedTime = "";
        String unitValue = "";
        // Reads the row's current time and unit text to seed the picker; the callback writes the
        // picked values back into the same row view v.
        selectedTime = ((TextView) v.findViewById(R.id.timimg)).getText().toString();
        unitValue = ((TextView) v.findViewById(R.id.timimg_unit)).getText().toString();
        TakeMedicineTimePicker timePicker = TakeMedicineTimePicker.newInstance(new TakeMedicineTimePicker.onSetTimeListener() {
            @Override
            public void onSetMedicineTimeUnit(int hours, int min, String unit) {
                setTimeDataOnUi(v, hours, min, unit);
            }
        }, selectedTime, unitValue);
        timePicker.show(getChildFragmentManager(), "time_dialog");
    }

    /**
     * The unit is shown with a " Unit" suffix, as in "2 Unit"; getScheduleTimeAndUnit splits on
     * the space and keeps "2".
     */
    private void setTimeDataOnUi(View v, int hours, int min, String unit) {
        ((TextView) v.findViewById(R.id.timimg)).setText(DateTimeUtils.getTakenTimeInFormat(hours, min));
        ((TextView) v.findViewById(R.id.timimg_unit)).setText(unit + " Unit");
    }

    private void showMedicineDayPicker(View v) {
        String selectedText = "";
        String selectedDay = "";
        // Seeds the term picker from the row's current term and day texts. The callback updates
        // the labels and mNoOfDays: it sets -1 when no day count comes back and otherwise parses
        // text such as "14 Day(s)" to 14.
        selectedText = ((TextView) v.findViewById(R.id.term_tv)).getText().toString();
        selectedDay = ((TextView) v.findViewById(R.id.day_no_tv)).getText().toString();
        MedicineDayPicker dayPicker = new MedicineDayPicker(getContext(), new MedicineDayPicker.SelectedItemsListener() {
            @Override
            public void onSelectedTerms(String selectedItems, String days) {
                ((TextView) v.findViewById(R.id.term_tv)).setText(selectedItems);
                if (StringUtils.isNullOrEmpty(days)) {
                    v.findViewById(R.id.day_no_tv).setVisibility(View.GONE);
                    mNoOfDays = -1;
                } else {
                    v.findViewById(R.id.day_no_tv).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.day_no_tv)).setText(days);
                    mNoOfDays = getDaysValue(days);
                }
            }
        }, selectedText, selectedDay);
        dayPicker.showDialog(v);
    }

    private void setInitValues() {
        // Defaults for a new medicine: start today at midnight, follow the daily pattern, and have
        // no fixed term.
        mStartDate = DateTimeUtils.getTodayMidNightMillis();
        Log.d(OralMedFragment.class.getSimpleName(), "Time Without UTC [" + mStartDate + "]");
        mStartMedicineType = AppConstants.StartMedicineType.DAILY.ordinal();
        mNoOfDays = -1;
    }


    private void preFillSelectedMedicineInOneDay(ArrayList<MedicineTakingTime> medicineTakingTimes) {
        // Adds one row per stored time, in stored order, each showing its saved time and unit.
        mInOneDayTakeMedicineLayout.removeAllViews();
        for (int i = 0; i < medicineTakingTimes.size(); i++) {
            mInOneDayTakeMedicineLayout.addView(preFillOneDayMedicineLayout(medicineTakingTimes.get(i)));
        }
    }


    private void preFillMedValues(AddMedicine medicine) {
        medt.setText(medicine.getMedicineName());
        // The stored start date is split into calendar fields and passed to setStartMedicine,
        // which recomputes mStartDate and the label from them.
        mStartDate = medicine.getStartDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        setStartMedicine(day, month, year);
        // Restores the start-type spinner using the inverse of onSelectedMedicineTime's mapping.
        // If setSelection triggers that listener, it maps the position back to the same type.
        mStartMedicineType = medicine.getStartMedicineType();
        if (mStartMedicineType == AppConstants.StartMedicineType.DAILY.ordinal()) {
            mFixedDayLayout.setVisibility(View.GONE);
            mspinnerHowMany.setSelection(0);
        } else if (mStartMedicineType == AppConstants.StartMedicineType.FIXED_DAYS.ordinal()) {
            mFixedDayLayout.setVisibility(View.VISIBLE);
            mspinnerHowMany.setSelection(1);
            setFixedDayList(medicine.getFixedDays());
        } else {
            mFixedDayLayout.setVisibility(View.GONE);
            mspinnerHowMany.setSelection(mStartMedicineType + 1);
        }
        mNoOfDays = medicine.getNoOfDays();
        // Only a positive count restores the "Fixed Term" label and the day text; otherwise the
        // row keeps its layout defaults.
        if (mNoOfDays > 0) {
            ((TextView) takeMview.findViewById(R.id.term_tv)).setText("Fixed Term");
            ((TextView) takeMview.findViewById(R.id.day_no_tv)).setText(mNoOfDays + " Day(s)");
        }
        preFillSelectedMedicineInOneDay(medicine.getMedicineTakingTimes());
        // A stored list of n times selects spinner index n. For example, three times selects
        // index 3. An empty list selects 0.
        int dosageTime = medicine.getMedicineTakingTimes().size();
        mspinnerILLMed.setSelection(dosageTime);
    }

    /**
     * Checks in order that a name is present, that at least one weekday is chosen when the pattern
     * is fixed days, and that the time list is not empty. getScheduleTimeAndUnit returns an empty
     * list for no rows, a repeated time or an unset row, and the duplicate flag decides which
     * message shows. Returns true only when every check passes.
     */
    private boolean isValidForm() {
        if (StringUtils.isNullOrEmpty(medt.getText().toString())) {
            Toast.makeText(getContext(), "Please enter medicine name", Toast.LENGTH_LONG).show();
        } else if (mStartMedicineType == AppConstants.StartMedicineType.FIXED_DAYS.ordinal()
                && getFixedDaysList().size() == 0) {
            Toast.makeText(getContext(), "Please select at-least one fix day", Toast.LENGTH_LONG).show();
        } else if (getScheduleTimeAndUnit("", 0).size() == 0) {
            if (isMedDuplicate) {
                Toast.makeText(getContext(), "Please select different time for taking medicine", Toast.LENGTH_LONG).show();
                isMedDuplicate = false;
            } else {
                Toast.makeText(getContext(), "Please specify all the timings of taking this medicine", Toast.LENGTH_LONG).show();
            }
        } else return true;
        return false;
    }

    /**
     * Maps checked checkbox positions to day numbers: children 0 to 5 give 2 to 7, and child 6
     * gives 1. For example, checking children 0 and 6 yields [2, 1].
     */
    public ArrayList<Integer> getFixedDaysList() {
        final ArrayList<Integer> fixedDays = new ArrayList<>();
        for (int i = 0; i < mFixedDayLayout.getChildCount(); i++) {
            if (((CheckBox) mFixedDayLayout.getChildAt(i)).isChecked()) {
                if (i == 6) fixedDays.add(1);
                else fixedDays.add(i + 2);
            }
        }
        return fixedDays;
    }

    public void setFixedDayList(ArrayList<Integer> fixedDays) {
        // Only sets checks; a box that is already checked but not in the list stays checked.
        for (Integer fdIdx : fixedDays) {
            if (mFixedDayLayout != null) {
                // Inverse of the child index -> day mapping in getFixedDaysList
                int childIdx = fdIdx == 1 ? 6 : fdIdx - 2;
                ((CheckBox) (mFixedDayLayout.getChildAt(childIdx))).setChecked(true);
            }
        }
    }

    /**
     * Turns each dose row into a MedicineTakingTime tagged with the given name, id, row index,
     * oral type and mStartDate. A repeated time text, or a row whose time reads "select" in any
     * case, empties the list and stops the loop, so callers get either every row or none.
     * isValidForm calls it with an empty name and id 0 only to test for emptiness.
     */
    private ArrayList<MedicineTakingTime> getScheduleTimeAndUnit(String name, long id) {
        ArrayList<MedicineTakingTime> medicineTakingTimes = new ArrayList<>();
        int[] timeFields = null;
        HashMap<String, MedicineTakingTime> timeHashMap = new HashMap<>();

        for (int i = 0; i < mInOneDayTakeMedicineLayout.getChildCount(); i++) {
            String time = ((TextView) (mInOneDayTakeMedicineLayout.getChildAt(i).findViewById(R.id.timimg))).getText().toString();
            String unit = ((TextView) (mInOneDayTakeMedicineLayout.getChildAt(i).findViewById(R.id.timimg_unit))).getText().toString();
            MedicineTakingTime medicineTakingTime = new MedicineTakingTime();

            // The time text is the key, so two rows showing the same time count as duplicates
            // whatever their units are.
            if (timeHashMap.get(time) != null) {
                medicineTakingTimes.clear();
                isMedDuplicate = true;
                break;
            } else {
                timeHashMap.put(time,medicineTakingTime);
            }
            if (time.equalsIgnoreCase("select")) {
                medicineTakingTimes.clear();
                break;
            } else {
                timeHashMap.put(time,medicineTakingTime);
                // DateTimeUtils.getTimesFields supplies the hours at index 0 and the minutes at
                // index 1.
                timeFields = DateTimeUtils.getTimesFields(time);
                medicineTakingTime.setHours(timeFields[0]);
                medicineTakingTime.setMin(timeFields[1]);

                // A unit text of "2 Unit" stores "2", and an empty unit text defaults to "1".
                if (!StringUtils.isNullOrEmpty(unit)) {
                    String unitVal[] = unit.split(" ");
                    medicineTakingTime.setUnit(unitVal[0]);
                } else {
                    medicineTakingTime.setUnit("1");
                }
                medicineTakingTime.setmMedName(name);
                medicineTakingTime.setmMedId(id);
                medicineTakingTime.setIndex(i);
                medicineTakingTime.setMedType(AddMedicine.ORAL_MED);
                medicineTakingTime.setStartDate(mStartDate);
                medicineTakingTimes.add(medicineTakingTime);
            }
        }
        return medicineTakingTimes;
    }

    /**
     * Strips the " Day(s)" suffix and parses the rest, so "14 Day(s)" gives 14. Text that fails to
     * parse logs the exception and gives 1.
     */
    private int getDaysValue(String daysStr) {
        int days = 1;
        try {
            String daysText = daysStr.replace(" Day(s)", "");
            days = Integer.parseInt(daysText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * The save task runs only after validation passes; a failed check shows a toast and leaves the
     * form open.
     */
    private void addMedicine() {
        if (isValidForm()) {
            new AddMedicineController().execute();
        }
    }

    /**
     * The row is clicked programmatically first. Then a completed ripple on a view with id
     * select_time opens the time picker for that row.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        rippleView.performClick();
        switch (rippleView.getId()) {
            case R.id.select_time:
                openTakenMedicineDialog(rippleView);
                break;
        }
    }

    /**
     * Builds the AddMedicine from the current widgets and state, serializes it with Gson, and
     * schedules one notification per dose time. It returns the encrypted JSON, which
     * LoadMedController decrypts with the same key.
     */
    private String getAddMedicineJson(long id) {
        AddMedicine addMedicine = new AddMedicine();
        addMedicine.setStartDate(mStartDate);
        addMedicine.setMedType(AddMedicine.ORAL_MED);
        addMedicine.setFixedDays(getFixedDaysList());
        addMedicine.setMedicineName(medt.getText().toString());
        addMedicine.setMedicineTakingTimes(getScheduleTimeAndUnit(addMedicine.getMedicineName(), id));
        addMedicine.setNoOfDays(mNoOfDays);
        addMedicine.setStartMedicineType(mStartMedicineType);
        addMedicine.setSuspended(false);
        addMedicine.setLocalMedId(id);
        Gson gson = new Gson();
        String json = gson.toJson(addMedicine);
        Utils.log("Add medicine Json ", "length " + json.length());
        // Notification times follow the order of getMedicineTakingTimes, so idx equals the index
        // stored on each MedicineTakingTime.
        Long scTimes[] = timeToNotify(addMedicine);
        int idx = 0;
        for (long timeMillis : scTimes) {
            // A dose time already past moves forward one day at a time until it is in the future.
            // For example, with a start of today's midnight, an 08:00 dose and a current time of
            // 10:00, it is scheduled for 08:00 tomorrow.
            while (System.currentTimeMillis() > timeMillis) {
                Log.d("MedicineNotification", "Schedule Request in Past Add a Day and schedule [" + addMedicine.getMedicineName() + "]");
                timeMillis += 86400000L;
            }
            // Passes the medicine name, the adjusted time, the medicine id and the position idx to
            // ScheduleManager.
            ScheduleManager.getInstance(getContext()).scheduleMedicine(getContext(), addMedicine.getMedicineName(), timeMillis, id, idx);
            idx++;
        }

        return new Pbkdf2Encryptor().encrypt(json, ENCRYPTION_KEY);
    }

    /**
     * Each dose time is mStartDate plus its hours and minutes in milliseconds. For 08:30 that is
     * mStartDate + 28,800,000 + 1,800,000 = mStartDate + 30,600,000. An empty time list gives an
     * empty array.
     */
    private Long[] timeToNotify(AddMedicine addMedicine) {
        long msInHrs = (60 * 60 * 1000);
        long msInAMint = (60 * 1000);
        Long times[] = new Long[addMedicine.getMedicineTakingTimes().size()];
        int index = 0;
        for (MedicineTakingTime medicineTakingTime : addMedicine.getMedicineTakingTimes()) {
            // The int hours and minutes are multiplied by long constants, so each product is
            // computed as a long.
            times[index] = mStartDate + (medicineTakingTime.getHours() * msInHrs) + (medicineTakingTime.getMin() * msInAMint);
            index++;
        }
        return times;
    }

    /**
     * Does nothing unless the fragment is attached and some view currently has focus.
     */
    private void hideKeyboard() {
        if (isAdded()) {
            View v2 = getActivity().getCurrentFocus();
            if (v2 != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
