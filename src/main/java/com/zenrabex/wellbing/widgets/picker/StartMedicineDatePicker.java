/*
 * Dialog fragment for picking a start date with a DatePicker and Cancel and Done ripples. Each
 * newInstance overload writes its arguments into static fields. onCreateView reads them to set the
 * title, subtitle and icon, and setInit reads them to preset the date, so the latest newInstance
 * call decides what any instance shows. Done closes the dialog and sends the date to the listener
 * twice, first through the three-argument overload and then through the Bundle overload.
 */
package com.zenrabex.wellbing.widgets.picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;

public class StartMedicineDatePicker extends DialogFragment implements
		View.OnClickListener, RippleView.OnRippleCompleteListener {

	/**
	 * Static, so every newInstance call replaces it for all instances.
	 */
	private static onSetDateListener mListener;
	private static String mSelectedDateText, mTitle;
	/**
	 * mShowIconTitle starts true; the shorter newInstance overloads reset it to true and the
	 * five-argument newInstance sets it.
	 */
	private static boolean mShowSubTitle, mShowIconTitle = true;

	private DatePicker mDatePicker;

	public static StartMedicineDatePicker newInstance(String selectedDateText, onSetDateListener listener) {
		StartMedicineDatePicker f = new StartMedicineDatePicker();
		mListener = listener;
		mSelectedDateText = selectedDateText;
		mTitle = "";
		mShowSubTitle = true;
		mShowIconTitle = true;
		return f;
	}

	public static StartMedicineDatePicker newInstance(String selectedDateText, onSetDateListener listener, String title, boolean showSubTitle) {
		StartMedicineDatePicker f = new StartMedicineDatePicker();
		mListener = listener;
		mSelectedDateText = selectedDateText;
		mTitle = title;
		mShowSubTitle = showSubTitle;
		mShowIconTitle = true;
		return f;
	}

	public static StartMedicineDatePicker newInstance(String selectedDateText, onSetDateListener listener, String title, boolean showSubTitle, boolean showTitleIcon) {
		StartMedicineDatePicker f = new StartMedicineDatePicker();
		mListener = listener;
		mSelectedDateText = selectedDateText;
		mTitle = title;
		mShowSubTitle = showSubTitle;
		mShowIconTitle = showTitleIcon;
		return f;
	}

	int mNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layoyt_start_medicine_dialog,
				container, false);

		// A null or empty title leaves the layout's own title text.
		if (!StringUtils.isNullOrEmpty(mTitle)) {
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			tvTitle.setText(mTitle);
		}

		if (mShowSubTitle) {
			view.findViewById(R.id.sub_title).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.sub_title).setVisibility(View.GONE);
		}

		if (mShowIconTitle) {
			view.findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.title_icon).setVisibility(View.GONE);
		}

		mDatePicker = (DatePicker) view.findViewById(R.id.sm_date_picker);

		((RippleView) view.findViewById(R.id.txt_med_pop_Cancel)).setOnRippleCompleteListener(this);
		((RippleView) view.findViewById(R.id.txt_med_pop_Done)).setOnRippleCompleteListener(this);
		// Back presses and outside taps do not close the dialog, so only Cancel and Done do.
		setCancelable(false);
		setInit();
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.txt_med_pop_Cancel:

				dismiss();
				break;

			case R.id.txt_med_pop_Done:
				dismiss();
				// getArguments is null unless a caller attached a bundle with setArguments; it is
				// passed on unchanged.
				Bundle b = getArguments();

				if (mListener != null) {
					// The month is zero-based, as DatePicker returns it, unlike the one-based
					// month setInit reads.
					mListener.onSetStartDate(mDatePicker.getDayOfMonth(),
							mDatePicker.getMonth(), mDatePicker.getYear());
					mListener.onSetStartDate(mDatePicker.getDayOfMonth(),
							mDatePicker.getMonth(), mDatePicker.getYear(), b);
				}
				break;
		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		// The ripple ids match the switch cases, so the ripple itself is passed on.
		onClick(rippleView);
	}

	private void setInit() {

		// "today" (any case) or no text, after the process was restored, keeps the picker's
		// initial date. Any other text must be readable by getDateFields.
		if (mSelectedDateText != null && !mSelectedDateText.equalsIgnoreCase("today")) {
			int date[] = DateTimeUtils.getDateFields(mSelectedDateText);
			// getDateFields is read as day, month, year with a one-based month. The month is
			// lowered by one for DatePicker, and the order is reversed to suit updateDate's year,
			// month, day.
			mDatePicker.updateDate(date[2], date[1] - 1, date[0]);
		}
	}

	public interface onSetDateListener {

		void onSetStartDate(int day, int month, int year);

		void onSetStartDate(int day, int month, int year, Bundle b);

		void onSetStartDate(int day, int month, int year, DialogFragment dialog);
	}
}
