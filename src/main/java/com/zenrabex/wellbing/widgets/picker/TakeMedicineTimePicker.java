/*
 * Shows an untitled dialog where the user picks a 24-hour time and a unit amount that moves in
 * steps of 0.5, then reports both to a listener. newInstance stores the listener, the starting
 * time and the unit text in static fields, so every instance shares whatever was passed last.
 * onCreate and then onCreateView read those fields. setInit then fills the picker and the counter
 * from them. Cancel and Done fire through RippleView completion, which is forwarded to onClick and
 * routed by view id.
 */
package com.zenrabex.wellbing.widgets.picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.utils.DateTimeUtils;

public class TakeMedicineTimePicker extends DialogFragment implements
		View.OnClickListener, RippleView.OnRippleCompleteListener {

	/**
	 * Shared by every instance; Done skips the callback when it is null.
	 */
	private static onSetTimeListener mListener;

	private TimePicker mTimePicker;
	private TextView mCounterTv;

	private static String mUnitString;
	private static String mSelectedTime;

	/**
	 * The current amount. It starts at 0.5, changes only in steps of 0.5, and the minus button
	 * keeps it at 0.5 or more.
	 */
	private float unit = 0.5f;

	public static TakeMedicineTimePicker newInstance(onSetTimeListener listener,
			String selectedTime, String selectedUnit) {
		TakeMedicineTimePicker f = new TakeMedicineTimePicker();
		mListener = listener;
		mSelectedTime = selectedTime;
		mUnitString = selectedUnit;
		return f;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Parsing the raw text fails for values like "1.5 Unit", which gives 0.5 here;
			// setUnitValue parses again after removing the suffix.
			unit = Float.parseFloat(mUnitString);

		} catch (Exception ex) {
			ex.printStackTrace();
			unit = 0.5f;
		}

		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);

	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_take_medicine_dialog,
				container, false);

		mTimePicker = (TimePicker) view
				.findViewById(R.id.sm_time_picker);
		mTimePicker.setIs24HourView(true);

		mCounterTv = (TextView) view.findViewById(R.id.txt_unit_counter);

		((RippleView) view.findViewById(R.id.txt_med_pop_Cancel))
				.setOnRippleCompleteListener(this);
		((RippleView) view.findViewById(R.id.txt_med_pop_Done))
				.setOnRippleCompleteListener(this);

		view.findViewById(R.id.img_minus).setOnClickListener(this);
		view.findViewById(R.id.img_plus).setOnClickListener(this);

        setCancelable(false);

        // This must run after the views are looked up, because it writes to mTimePicker and
        // mCounterTv.
        setInit();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_med_pop_Cancel:
			dismiss();
			break;
		// The dialog closes first, then reports the picker's hour and minute and the amount as
		// text, e.g. "1.5".
		case R.id.txt_med_pop_Done:
			dismiss();
			if (mListener != null) {
				mListener.onSetMedicineTimeUnit(mTimePicker.getCurrentHour(),
						mTimePicker.getCurrentMinute(), "" + unit);
			}
			break;

		case R.id.img_plus:
		case R.id.img_minus:
			setUnitCounterValue(v.getId());
			break;
		default:
			break;
		}
	}

	private void setUnitCounterValue(int id) {
		switch (id) {
		case R.id.img_minus:
			// Halves are exact in float, so 1.0 goes to 0.5, and 0.5 stays 0.5 with the text
			// unchanged.
			if (unit > 0.5) {
				unit = (float) (unit - 0.5);
				mCounterTv.setText(unit + " Unit");
			}
			break;
		case R.id.img_plus:
			// There is no upper limit.
			unit = (float) (unit + 0.5);
			mCounterTv.setText(unit + " Unit");
			break;

		default:
			break;
		}
	}

	public interface onSetTimeListener {
		public void onSetMedicineTimeUnit(int hour, int minute, String unit);
	}

	public interface onSetDateListener {
		public void onSetStartDate(int year, int month, int day);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		onClick(rippleView);

	}

	private void setInit(){
        setTimePickerValue();
        setUnitValue();
    }

    // set selected time to the time picker
    private void setTimePickerValue() {

        // A null value, "now" or "select" (in any letter case) leaves the picker at its default
        // time.
        if (mSelectedTime != null && ! mSelectedTime.equalsIgnoreCase("now")
                && ! mSelectedTime.equalsIgnoreCase("select")) {

            int[] time = DateTimeUtils.getTimesFields(mSelectedTime);

            mTimePicker.setCurrentHour(time[0]);
            mTimePicker.setCurrentMinute(time[1]);
        }

	}

    // set selected unit value
    private void setUnitValue(){

        try {
            // "2.0 Unit" becomes 2.0. A null string throws, which gives 0.5.
            String unitText = mUnitString.replace(" Unit", "");

            unit = Float.parseFloat(unitText);
        } catch (Exception e) {
            unit = 0.5f;
            e.printStackTrace();
        }

        mCounterTv.setText(unit + " Unit");

    }

}
