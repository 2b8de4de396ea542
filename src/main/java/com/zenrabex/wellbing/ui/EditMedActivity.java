/*
 * Lets the user change the taking times and units of one medicine received as the "med" parcelable
 * extra, then hands it back to the caller. onCreate selects the spinner entry matching the saved
 * number of times, which fires the listener once to build one row per time, and then locks the
 * spinner. Tapping a row opens TakeMedicineTimePicker, whose result is written back into that row.
 * Saving reads the rows back through getScheduleTimeAndUnit and finishes with RESULT_OK,
 * rejections are explained by toast using the shared isMedDuplicate flag, and back finishes with
 * RESULT_CANCELED.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.ui.adapter.HowManyTakeAdapter;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.picker.TakeMedicineTimePicker;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EditMedActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Spinner labels whose index equals the number of doses per day; index 0 is the prompt, so
     * three saved times select "Three times a day" at index 3.
     */
    private String[] timeOptions = {
            "Select time",
            "Once a day",
            "Twice a day",
            "Three times a day", "Four times a day", "Five times a day"};

    /**
     * Set by getScheduleTimeAndUnit when two rows show the same time, then read and cleared by
     * onClick to choose which toast explains the rejected save.
     */
    private boolean isMedDuplicate = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_med);
        initActionBar();
        AddMedicine med = getIntent().getParcelableExtra("med");

        setActionBarTitle("Edit " + med.getMedicineName());
        final HowManyTakeAdapter adapter = new HowManyTakeAdapter(this, timeOptions);

        final Spinner medTimeSpinner = ((Spinner) findViewById(R.id.med_time));
        medTimeSpinner.setAdapter(adapter);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        findViewById(R.id.save_med).setOnClickListener(this);

        if (med != null) {
            ArrayList<MedicineTakingTime> medTimes = med.getMedicineTakingTimes();
            int timesPerDay = med.getMedicineTakingTimes().size();
            // A medicine with no saved times keeps index 0, the prompt, so no rows are built.
            if (timesPerDay <= 0)
                timesPerDay = 0;

            // setSelection below triggers this callback; it styles the selected label, builds the
            // rows, then detaches itself so later selection events cannot rebuild the rows and
            // discard edits.
            medTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((AppTextView) view.findViewById(R.id.txt_how)).setTextSize(16);
                    ((AppTextView) view.findViewById(R.id.txt_how)).setTypeface(typeface);
                    if (position > 0) // will get index postion 1,2,3,4,5 for times select
                        onSelectedMedicineInOneDay(position, medTimes);
                    medTimeSpinner.setOnItemSelectedListener(null);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Two saved times select index 2 and the listener builds two rows; disabling the
            // spinner keeps the row count equal to the saved list size, which
            // getScheduleTimeAndUnit relies on when pairing rows with list entries.
            medTimeSpinner.setSelection(timesPerDay);
            medTimeSpinner.setEnabled(false);
        }


    }

    /**
     * Clears the container and adds selectedIndex rows: saved times fill the first rows, and extra
     * rows get 00:00 with unit "1", which setTimeDataOnUi leaves showing the layout's own text.
     * Index 3 with two saved times gives two filled rows and one default row.
     */
    private void onSelectedMedicineInOneDay(int selectedIndex, ArrayList<MedicineTakingTime> medTimes) {
        LinearLayout mInOneDayTakeMedicineLayout = ((LinearLayout) findViewById(R.id.one_day_take_medicine_layout));
        if (selectedIndex == 0) {
            mInOneDayTakeMedicineLayout.removeAllViews();
        } else {
            mInOneDayTakeMedicineLayout.removeAllViews();
            for (int i = 0; i < selectedIndex; i++) {
                if (i < medTimes.size()) {
                    MedicineTakingTime medTime = medTimes.get(i);
                    mInOneDayTakeMedicineLayout.addView(getOneDayMedicineLayout(medTime.getHours(), medTime.getMin(), medTime.getUnit()));
                } else {
                    mInOneDayTakeMedicineLayout.addView(getOneDayMedicineLayout(0, 0, "1"));
                }
            }

        }
    }

    /**
     * The click handler passes the picker the unit given here, not whatever unit the row shows
     * after a later edit.
     */
    private View getOneDayMedicineLayout(int hrs, int min, final String unit) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_will_take_medicine_row, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTakenMedicineDialog(view, unit);

            }
        });

        setTimeDataOnUi(view, hrs, min, unit);
        return view;
    }

    /**
     * Starts the picker from the time text currently on the row and writes the chosen hour, minute
     * and unit back into that same row view.
     */
    private void openTakenMedicineDialog(final View v, String unitVal) {
        String selectedTime = ((TextView) v.findViewById(R.id.timimg)).getText().toString();
        ((TextView) v.findViewById(R.id.timimg_unit)).getText().toString();

        TakeMedicineTimePicker timePicker = TakeMedicineTimePicker.newInstance(new TakeMedicineTimePicker.onSetTimeListener() {

            @Override
            public void onSetMedicineTimeUnit(int hour, int minute, String unit) {


                setTimeDataOnUi(v, hour, minute, unit);

            }
        }, selectedTime, unitVal);
        timePicker.show(getSupportFragmentManager(), "time_dialog");
    }

    /**
     * Shows the time and unit on the row; a 00:00 time leaves the row unchanged.
     */
    private void setTimeDataOnUi(View v, int hour, int minute, String unit) {
        // The " Unit" suffix added here is stripped by getScheduleTimeAndUnit, which keeps only
        // the text before the first space.
        if (hour != 0 || minute != 0) {
            ((TextView) v.findViewById(R.id.timimg)).setText(DateTimeUtils.getTakenTimeInFormat(hour, minute));
            ((TextView) v.findViewById(R.id.timimg_unit)).setText(unit + " Unit");
        }
    }

    /**
     * Rebuilds the container with exactly one row per entry in medTimes, unlike
     * onSelectedMedicineInOneDay, which works from a chosen count.
     */
    private void preFillSelectedMedicineInOneDay(ArrayList<MedicineTakingTime> medTimes) {
        LinearLayout mInOneDayTakeMedicineLayout = ((LinearLayout) findViewById(R.id.one_day_take_medicine_layout));
        mInOneDayTakeMedicineLayout.removeAllViews();
        for (int i = 0; i < medTimes.size(); i++) {
            mInOneDayTakeMedicineLayout.addView(preFillOneDayMedicineLayout(medTimes.get(i)));

        }
    }

    private View preFillOneDayMedicineLayout(final MedicineTakingTime medicineTakingTime)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_will_take_medicine_row,null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTakenMedicineDialog(view, medicineTakingTime.getUnit());

            }
        });

        setTimeDataOnUi(view,medicineTakingTime.getHours(),medicineTakingTime.getMin(),medicineTakingTime.getUnit());
        return view;
    }

    /**
     * Get time and unit
     */
    private ArrayList<MedicineTakingTime> getScheduleTimeAndUnit(String name, long id, ArrayList<MedicineTakingTime> medTimes) {
        // Walks the rows in order, pairing row i with medTimes.get(i) and overwriting that
        // object's hours, minutes and unit in place, so medTimes must be at least as long as the
        // row count. Any duplicate or unchosen row empties the result, which callers treat as
        // rejection.
        LinearLayout mInOneDayTakeMedicineLayout = ((LinearLayout) findViewById(R.id.one_day_take_medicine_layout));
        AddMedicine med = getIntent().getParcelableExtra("med");
        ArrayList<MedicineTakingTime> medicineTakingTimes = new ArrayList<>();
        HashMap<String, MedicineTakingTime> timeHashMap = new HashMap<>();
        for (int i = 0; i < mInOneDayTakeMedicineLayout.getChildCount(); i++) {
            String time = ((TextView) mInOneDayTakeMedicineLayout.getChildAt(i).findViewById(R.id.timimg)).getText().toString();
            String unit = ((TextView) mInOneDayTakeMedicineLayout.getChildAt(i).findViewById(R.id.timimg_unit)).getText().toString();
            MedicineTakingTime medicineTakingTime = (medTimes.get(i));
            if (medicineTakingTime != null) {
                // Duplicates are found by displayed time text, so two rows showing the same
                // formatted time reject the whole save.
                if (timeHashMap.get(time) != null) {
                    medicineTakingTimes.clear();
                    isMedDuplicate = true;
                    return medicineTakingTimes;
                } else {
                    timeHashMap.put(time, medicineTakingTime);
                    // A row whose time text is exactly "select", ignoring case, counts as
                    // unchosen; isMedDuplicate stays false, so onClick shows the choose-a-time
                    // toast.
                    if (time.equalsIgnoreCase("select")) {
                        medicineTakingTimes.clear();
                        return medicineTakingTimes;
                    }

                    timeHashMap.put(time, medicineTakingTime);
                    int[] times = DateTimeUtils.getTimesFields(time);
                    medicineTakingTime.setHours(times[0]);
                    medicineTakingTime.setMin(times[1]);

                    // A unit text of "2 Unit" is stored as "2"; a blank unit becomes "1".
                    if (!StringUtils.isNullOrEmpty(unit)) {
                        medicineTakingTime.setUnit(unit.split(" ")[0]);
                    } else {
                        medicineTakingTime.setUnit("1");
                    }

                    medicineTakingTimes.add(medicineTakingTime);

                }

            }
        }
        return medicineTakingTimes;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow behaves as back and returns a cancelled result; every item is
            // reported as handled.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_med:
                AddMedicine med = getIntent().getParcelableExtra("med");
                ArrayList<MedicineTakingTime> medTimes = getScheduleTimeAndUnit(med.getMedicineName(), med.getLocalMedId(),med.getMedicineTakingTimes());
                // An empty list means the rows were rejected; otherwise the parsed times replace
                // the medicine's list and it returns under the same "med" key.
                if (medTimes.size() != 0) {
                    if (med != null) {
                        med.setMedicineTakingTimes(medTimes);
                    }
                    Intent i = new Intent();
                    i.putExtra("med", med);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    if (isMedDuplicate) {
                        Toast.makeText(this, "Please select different time for taking medicine", Toast.LENGTH_LONG).show();
                        // Clearing the flag lets the next failed save that is not a duplicate show
                        // the other message.
                        isMedDuplicate = false;
                    } else {
                        Toast.makeText(this, "Please select medicine taking time", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
