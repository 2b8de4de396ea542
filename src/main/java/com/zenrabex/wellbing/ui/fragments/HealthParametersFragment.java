/*
 * Shows and edits a user's health goals: weight and waist through two MeterView scroll meters, and
 * blood pressure and four blood lipid values through SeekBars. Unit settings and goals come from
 * the "unit_settings" and "goals" arguments (or the update methods) and are shared in mSetting and
 * mGoals. onCreateView binds every control and leaves it disabled. onViewCreated then places each
 * control at its stored goal, and edit mode is switched through the host SetGoalsActivity, either
 * by the save button or when the page becomes visible. On save, the seek bar positions and texts
 * are written back into mGoals, while meter picks are written into mGoals as soon as they are
 * selected.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.Meter;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.HealthData;
import com.zenrabex.wellbing.model.healthdata.Lipids;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.widgets.meter.MeterView;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Health Parameters fragment class
 * 
 */
public class HealthParametersFragment extends BaseFragment implements
		MeterView.MeterListener, View.OnClickListener {
	/**
	 * Seek bars hold an offset from a fixed base, not the reading itself. For example, systolic
	 * progress 15 stands for 110 + 15 = 125 mmHg, and progress 0 means no goal is set.
	 */
	private SeekBar bpSystolicSeekBar;
	private SeekBar bpDiastolicSeekBar;
	private SeekBar cholestrolSeekBar;
	private SeekBar triglycerideSeekBar;
	private SeekBar hdlSeekBar;
	private SeekBar ldlSeekBar;
	/**
	 * These text views show the value being edited. For mmol/L lipids the text itself carries the
	 * value, and saveLipidsSeekBarData reads it back.
	 */
	private AppTextView bpSystolicSelectedVal;
	private AppTextView bpDiastolicSelectedVal;
	private AppTextView cholestrolSelectedVal;
	private AppTextView triglycerideSelectedVal;
	private AppTextView hdlSelectedVal;
	private AppTextView ldlSelectedVal;
	private AppTextView weightMeterSelectedVal;
	private AppTextView waistMeterSelectedVal;
	/**
	 * The fragment is passed as the MeterListener of both meters, so their selections arrive in
	 * onValueSelected.
	 */
	MeterView weightMeterView;
	MeterView waistMeterView;
	/**
	 * Goals being edited; every save path writes into its health goal. The save methods call
	 * mGoals.getHealthGoal() without a null check, so mGoals must be set before any save.
	 */
	private SetGoal mGoals;
	/**
	 * Unit settings. When null, each method falls back to kg, inch and mg/dl.
	 */
	private SettingUnit mSetting;
	/**
	 * Static, so the flag is shared by every instance of this class; only setUserVisibleHint
	 * writes it.
	 */
	private static boolean mIAmVisible = false;

	/**
	 * Inflates the layout, reads the arguments, sizes both meters by unit, binds the views and
	 * disables every input. The view is not yet attached to the fragment here, so goal values are
	 * applied later in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.fragment_setgoals_health_parameters, container, false);

		// Arguments are optional. Without them both fields stay null until updateSettingsData or
		// updateGoalsData sets them.
		if (getArguments() != null) {
			Bundle b = getArguments();
			mSetting = b.getParcelable("unit_settings");
			mGoals = b.getParcelable("goals");
		}

		// Load the Weight Meter View
		weightMeterView = new MeterView(getContext(), rootView, this);
		// Both meters get the same root view; loadMeter's last argument names the list each one
		// drives.
		waistMeterView = new MeterView(getContext(), rootView, this);

		// Weight range is 0–300 when the weight unit is "kg" or "kgs" (any case), and 0–550
		// otherwise, including when mSetting is null.
		if (mSetting != null
				&& (mSetting.getWeightUnit().equalsIgnoreCase("kg") || mSetting
						.getWeightUnit().equalsIgnoreCase("kgs"))) {
			weightMeterView.loadMeter(0, 300, 1, 0, 15, R.id.weight_meter_list);
		} else {
			weightMeterView.loadMeter(0, 550, 1, 0, 15, R.id.weight_meter_list);

			// The waist meter is also loaded in this branch, but the length-unit check below loads
			// it again, so the waist range always ends up set by the length unit.
			waistMeterView.loadMeter(0, 99, 1, 0, 15, R.id.waist_meter_list);
		}

		// Waist range is 0–300 for "cm" or "cms" (any case), and 0–99 otherwise, including when
		// mSetting is null.
		if (mSetting != null
				&& (mSetting.getLengthUnit().equalsIgnoreCase("cm") || mSetting
						.getLengthUnit().equalsIgnoreCase("cms"))) {
			waistMeterView
					.loadMeter(0, 300, 1, 0, 15, R.id.waist_meter_list);
		} else {
			waistMeterView.loadMeter(0, 99, 1, 0, 15, R.id.waist_meter_list);
		}

		// Seek bars for the two blood pressure values and the four lipid values.
		bpSystolicSeekBar = (SeekBar) rootView
				.findViewById(R.id.systolic_seek_bar);
		bpDiastolicSeekBar = (SeekBar) rootView
				.findViewById(R.id.diastolic_seek_bar);
		cholestrolSeekBar = (SeekBar) rootView
				.findViewById(R.id.cholestrol__seek_bar);
		triglycerideSeekBar = (SeekBar) rootView
				.findViewById(R.id.triglyceride__seek_bar);
		hdlSeekBar = (SeekBar) rootView.findViewById(R.id.hdl_seek_bar);
		ldlSeekBar = (SeekBar) rootView.findViewById(R.id.ldl_seek_bar);
		// Labels that show the value each seek bar stands for.
		bpSystolicSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.bpSystolicSelectedValue));
		bpDiastolicSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.bpDiastolicSelectedValue));

		cholestrolSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.cholestrolSelectedValue));
		triglycerideSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.triglycerideSelectedValue));
		hdlSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.hdlSelectedValue));
		ldlSelectedVal = ((AppTextView) rootView
				.findViewById(R.id.ldlSelectedValue));

		// Labels that show the selected weight and waist with their unit.
		weightMeterSelectedVal = (AppTextView) rootView
				.findViewById(R.id.weightMeterSelectedVal);
		waistMeterSelectedVal = (AppTextView) rootView
				.findViewById(R.id.waistMeterSelectedVal);

		// Clicks on the save button go to onClick, which also uses the button's label as the
		// edit-mode state.
		rootView.findViewById(R.id.saveBtn).setOnClickListener(this);

		// All inputs start disabled, so the goals are read-only until onClick or
		// setUserVisibleHint enables them.
		bpDiastolicSeekBar.setEnabled(false);
		bpSystolicSeekBar.setEnabled(false);
		cholestrolSeekBar.setEnabled(false);
		triglycerideSeekBar.setEnabled(false);
		hdlSeekBar.setEnabled(false);
		ldlSeekBar.setEnabled(false);
		rootView.findViewById(R.id.weight_meter_list).setEnabled(false);
		rootView.findViewById(R.id.waist_meter_list).setEnabled(false);

		return rootView;
	}

	/**
	 * The setters call getView(), which returns the root view only after onCreateView has
	 * returned. If they ran inside onCreateView, their null checks would make them do nothing.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each setter uses its own views and reads mGoals and mSetting directly. Each one sets the
		// initial progress before attaching its listener, so the initial position does not fire
		// the listener.
		setSystolicValue();
		setDiastolicValue();
		setCholestrolSeekBar();
		setTriglycerideSeekBar();
		setHdlSeekBar();
		setLdlSeekBar();
		setMeterViews();
	}

	/**
	 * Swaps in new unit settings. onResume only calls the superclass, so the new units are seen by
	 * later reads of mSetting, such as the seek bar listeners and the save methods.
	 */
	@Override
	public void updateSettingsData(SettingUnit settingUnit) {
		mSetting = settingUnit;
		onResume();
	}

	/**
	 * Swaps in new goals. Later reads, such as the save methods, work on this object.
	 */
	@Override
	public void updateGoalsData(SetGoal setGoal) {
		mGoals = setGoal;
		onResume();
	}

	/**
	 * Runs when the pager shows or hides this page. When the page is shown, it matches the button
	 * label and the enabled state of every input to the activity's edit mode.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored in the static field before the check, so a hide also resets it.
		mIAmVisible = isVisibleToUser;
		if (mIAmVisible) {
			Log.d("Visible", this + "this fragment is now visible");
			// Assumes the host is a SetGoalsActivity. getActivity() is null before the fragment is
			// attached, which the next check guards against.
			SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
			if (setGoalsActivity != null) {
				// Edit mode lives on the activity, so a mode switched on another page is applied
				// here when this page becomes visible.
				if (setGoalsActivity.isEditMode()) {
					// enable the seek bar
					View rootView = getView();
					// getView() is null before onCreateView, in which case the controls are left
					// unchanged.
					if (rootView != null) {
						((Button) rootView.findViewById(R.id.saveBtn))
								.setText("Save Goals");
						rootView.findViewById(R.id.waist_meter_list)
								.setEnabled(true);
						rootView.findViewById(R.id.weight_meter_list)
								.setEnabled(true);
						rootView.findViewById(R.id.systolic_seek_bar)
								.setEnabled(true);
						rootView.findViewById(R.id.diastolic_seek_bar)
								.setEnabled(true);
						rootView.findViewById(R.id.cholestrol__seek_bar)
								.setEnabled(true);
						rootView.findViewById(R.id.triglyceride__seek_bar)
								.setEnabled(true);
						rootView.findViewById(R.id.hdl_seek_bar).setEnabled(
								true);
						rootView.findViewById(R.id.ldl_seek_bar).setEnabled(
								true);
					}
				} else {
					// disable the seek bar
					View rootView = getView();
					// The same null guard applies when showing the read-only state.
					if (rootView != null) {
						((Button) rootView.findViewById(R.id.saveBtn))
								.setText("Edit Goals");
						rootView.findViewById(R.id.waist_meter_list)
								.setEnabled(false);
						rootView.findViewById(R.id.weight_meter_list)
								.setEnabled(false);
						rootView.findViewById(R.id.systolic_seek_bar)
								.setEnabled(false);
						rootView.findViewById(R.id.diastolic_seek_bar)
								.setEnabled(false);
						rootView.findViewById(R.id.cholestrol__seek_bar)
								.setEnabled(false);
						rootView.findViewById(R.id.triglyceride__seek_bar)
								.setEnabled(false);
						rootView.findViewById(R.id.hdl_seek_bar).setEnabled(
								false);
						rootView.findViewById(R.id.ldl_seek_bar).setEnabled(
								false);
					}
				}
			}
		} else {
			// Nothing but a log entry happens when the page is hidden.
			Log.d("Visible", this + "this fragment is now invisible");
		}
	}

	/**
	 * The button label is the state: "Edit Goals" (any case) enters edit mode, and any other label
	 * leaves edit mode and saves.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			Button b = (Button) v;
			SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
			// The labels compared here are the ones this class sets itself, "Save Goals" and "Edit
			// Goals".
			if (b.getText().toString().equalsIgnoreCase("edit goals")) {
				// Telling the activity lets other pages pick up the mode through
				// setUserVisibleHint.
				setGoalsActivity.setEditMode(true);
				b.setText("Save Goals");

				// getView() is used without a null check, which holds because a click can only
				// come from an inflated view.
				View rootView = getView();
				rootView.findViewById(R.id.waist_meter_list).setEnabled(true);
				rootView.findViewById(R.id.weight_meter_list).setEnabled(true);
				rootView.findViewById(R.id.systolic_seek_bar).setEnabled(true);
				rootView.findViewById(R.id.diastolic_seek_bar)
						.setEnabled(true);
				rootView.findViewById(R.id.cholestrol__seek_bar).setEnabled(
						true);
				rootView.findViewById(R.id.triglyceride__seek_bar).setEnabled(
						true);
				rootView.findViewById(R.id.hdl_seek_bar).setEnabled(true);
				rootView.findViewById(R.id.ldl_seek_bar).setEnabled(true);
			} else {
				// Leaving edit mode locks the inputs again and then saves.
				setGoalsActivity.setEditMode(false);
				b.setText("Edit Goals");

				View rootView = getView();
				rootView.findViewById(R.id.waist_meter_list).setEnabled(false);
				rootView.findViewById(R.id.weight_meter_list).setEnabled(false);
				rootView.findViewById(R.id.systolic_seek_bar).setEnabled(false);
				rootView.findViewById(R.id.diastolic_seek_bar).setEnabled(
						false);
				rootView.findViewById(R.id.cholestrol__seek_bar).setEnabled(
						false);
				rootView.findViewById(R.id.triglyceride__seek_bar).setEnabled(
						false);
				rootView.findViewById(R.id.hdl_seek_bar).setEnabled(false);
				rootView.findViewById(R.id.ldl_seek_bar).setEnabled(false);

				// The two save calls must run before saveGoals so mGoals holds the current seek
				// bar values. Weight and waist were already written when they were picked in
				// onValueSelected.
				saveBGSystolicDiastolicSeekBarData();
				saveLipidsSeekBarData();
				((SetGoalsActivity) getActivity()).saveGoals(mGoals);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Returns the health data from user input
	 */
	public HealthData fillDataToBeSaved() {
		// Writes the seek bar state into mGoals so the returned object matches the screen. Both
		// calls set a health goal on mGoals, so getHealthGoal() below has one to return.
		saveBGSystolicDiastolicSeekBarData();
		saveLipidsSeekBarData();

		// Empty placeholders make sure callers get a waist and a weight object even when no meter
		// value was ever picked.
		if (mGoals.getHealthGoal().getWaist() == null) {
			mGoals.getHealthGoal().setWaist(new Waist());
		}
		if (mGoals.getHealthGoal().getWeight() == null) {
			mGoals.getHealthGoal().setWeight(new Weight());
		}

		return mGoals.getHealthGoal();
	}

	/**
	 * Only delegates. The update methods above call it directly after replacing their field.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets the position of the meter view if value is present
	 */
	private void setMeterViews() {
		// "Kg" is used when no settings exist; otherwise the settings string is used as-is, both
		// for the check and for the label.
		String wtUnit = "Kg";
		if (mSetting != null) {
			wtUnit = mSetting.getWeightUnit();
		}
		// Stays 0 when the weight is missing or its text is not numeric, because the exception is
		// caught. A value of 0 is shown as "no goal set".
		int selectedValue = 0;
		try {
			DecimalFormat f = new DecimalFormat("#");
			if (wtUnit.equalsIgnoreCase("Kg")
					|| wtUnit.equalsIgnoreCase("kgs")) {
				// Stored weights are strings. intValue drops the fraction, so "72.8" becomes 72.
				Double d = Double.parseDouble(mGoals.getHealthGoal().getWeight()
						.getValueInKg());
				selectedValue = d.intValue();
			} else {
				Double d = Double.parseDouble(mGoals.getHealthGoal().getWeight()
						.getValueInLbs());
				selectedValue = d.intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		View rootView = getView();
		// A value of zero or below shows the "no goal" note and hides the value label.
		if (selectedValue <= 0) {
			rootView.findViewById(R.id.weight_no_goal_set).setVisibility(
					View.VISIBLE);
			weightMeterSelectedVal.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.weight_no_goal_set).setVisibility(
					View.GONE);
			weightMeterSelectedVal.setVisibility(View.VISIBLE);
			weightMeterSelectedVal.setText(selectedValue + " " + wtUnit);
		}

		// Centers the meter on the value; 0 centers it at the start of the range.
		weightMeterView.loadDefaultCenterTOValue(selectedValue);

		// The waist unit is "inch" when there are no settings or the length unit is "ft-inch". Any
		// other length unit is treated as "cms" here.
		String waistUnit = "inch";
		if (mSetting != null) {
			if (mSetting.getLengthUnit().equalsIgnoreCase("ft-inch")) {
				waistUnit = "inch";
			} else {
				waistUnit = "cms";
			}
		}
		int selectedValueWaist = 0;
		// Same pattern as weight: a missing waist or bad text leaves 0, and "32.5" inches becomes
		// 32.
		try {
			DecimalFormat f = new DecimalFormat("#");
			if (waistUnit.equalsIgnoreCase("inch")
					|| waistUnit.equalsIgnoreCase("ft-inch")) {
				Double d = Double.parseDouble(mGoals.getHealthGoal().getWaist()
						.getValueInInches());
				selectedValueWaist = d.intValue();
			} else {
				Double d = Double.parseDouble(mGoals.getHealthGoal().getWaist()
						.getValueInCms());
				selectedValueWaist = d.intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same zero-or-below rule decides between the "no goal" note and the value label.
		if (selectedValueWaist <= 0) {
			rootView.findViewById(R.id.waist_no_goal_set).setVisibility(
					View.VISIBLE);
			waistMeterSelectedVal.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.waist_no_goal_set).setVisibility(
					View.GONE);
			waistMeterSelectedVal.setVisibility(View.VISIBLE);
			waistMeterSelectedVal.setText(selectedValueWaist + " " + waistUnit);
		}
		waistMeterView.loadDefaultCenterTOValue(selectedValueWaist);
	}

	/**
	 * set systolic seekbar
	 */
	private void setSystolicValue() {
		// The unit is fixed to mmHg, so the mmHg block always runs.
		String systolicUnit = "mmHg";
		int selectedValue = 0;
		// Does nothing when the view does not exist yet.
		View rootView = getView();
		if (rootView != null) {

			if (systolicUnit.equalsIgnoreCase("mmHg")) {
				// Max 60 with base 110 gives a systolic range of 110–170 mmHg.
				int maxValueP = 60;

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getBloodPressure() != null) {
					// The stored systolic value is parsed as a whole number. Non-numeric text
					// throws a NumberFormatException, which is not caught here.
					selectedValue = Integer.parseInt(mGoals.getHealthGoal()
							.getBloodPressure().getSystolic());
					// Progress is the value minus the base. For example, 125 gives progress 15.
					bpSystolicSeekBar.setProgress(selectedValue - 110);
				} else {
					// With no stored pressure, the base 110 is shown, which is also the "no goal"
					// marker.
					selectedValue = 110;
				}

				bpSystolicSeekBar.setMax(maxValueP);
			}

			// 110 matches progress 0, so it counts as no goal and the unit label is hidden.
			if (selectedValue == 110) {
				rootView.findViewById(R.id.bp_sys_no_goal_set).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.bp_sys_unit_label_container)
						.setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.bp_sys_no_goal_set).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.bp_sys_unit_label_container)
						.setVisibility(View.VISIBLE);
			}
			bpSystolicSelectedVal.setText("" + selectedValue);

			// From here on, moving the bar shows p + 110. Progress 0 switches back to the "no
			// goal" note.
			bpSystolicSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {
							// fromUser is ignored, so changes made by code update the label the
							// same way as drags.
							bpSystolicSelectedVal.setText("" + (p + 110));

							View rootView = getView();
							if (rootView != null) {
								if (p == 0) {
									rootView.findViewById(
											R.id.bp_sys_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(
											R.id.bp_sys_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(
											R.id.bp_sys_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(
											R.id.bp_sys_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

		}
	}

	/**
	 * set diastolic seekbar
	 */
	private void setDiastolicValue() {
		// The unit is fixed, so the mmHg block always runs.
		String diastolicUnit = "mmHg";
		int selectedValue = 0;
		View rootView = getView();
		if (rootView != null) {

			if (diastolicUnit.equalsIgnoreCase("mmHg")) {
				// Max 40 with base 70 gives a diastolic range of 70–110 mmHg.
				int maxValueP = 40;

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getBloodPressure() != null) {
					// Parsed as a whole number. Non-numeric text throws and is not caught.
					selectedValue = Integer.parseInt(mGoals.getHealthGoal()
							.getBloodPressure().getDiastolic());
					// For example, a stored 80 gives progress 10.
					bpDiastolicSeekBar.setProgress(selectedValue - 70);
				} else {
					// With no stored pressure, the base 70 is shown, which counts as no goal.
					selectedValue = 70;
				}
				bpDiastolicSeekBar.setMax(maxValueP);
			}

			bpDiastolicSelectedVal.setText("" + selectedValue);
			// 70 matches progress 0, so the unit label is hidden and the "no goal" note shown.
			if (selectedValue == 70) {
				rootView.findViewById(R.id.bp_dias_no_goal_set).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.bp_dias_unit_label_container)
						.setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.bp_dias_no_goal_set).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.bp_dias_unit_label_container)
						.setVisibility(View.VISIBLE);
			}
			bpDiastolicSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {
							// The label is always p + 70, whether the change came from a drag or
							// from code.
							bpDiastolicSelectedVal.setText("" + (p + 70));

							View rootView = getView();
							if (rootView != null) {
								if (p == 0) {
									rootView.findViewById(R.id.bp_dias_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(R.id.bp_dias_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.bp_dias_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(R.id.bp_dias_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
		}

	}

	/**
	 * set cholestrol seekbar
	 */
	private void setCholestrolSeekBar() {
		// Any lipid unit other than "mg/dl" (any case) is handled on the mmol/L scale with one
		// decimal.
		String lipidUnit = "mg/dl";
		if (mSetting != null) {
			lipidUnit = mSetting.getLipidUnit();
		}
		View rootView = getView();
		if (rootView != null) {

			AppTextView unitView = (AppTextView) rootView
					.findViewById(R.id.ch_unit);

			// Locale.US keeps '.' as the decimal separator, so Float.parseFloat can read the
			// formatted text back, both here and in saveLipidsSeekBarData.
			final DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			float selectedValue = 0;

			if (lipidUnit.equalsIgnoreCase("mg/dl")) {
				// Max 194 with base 116 gives 116–310 mg/dl.
				int maxValueP = 194;
				cholestrolSeekBar.setMax(maxValueP);
				DecimalFormat d = new DecimalFormat("#");
				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					int val = Integer.parseInt(mGoals.getHealthGoal()
							.getLipids().getCholestrolValueInMgdl());
					// A stored 0 maps to the base, which is the "no goal" position.
					if (val == 0) {
						val = 116;
					}
					cholestrolSeekBar.setProgress(val - 116);
					selectedValue = val;
				} else {
					selectedValue = 116f;
				}

				// val is a whole number, so comparing exactly with 116f is reliable.
				if (selectedValue == 116f) {
					rootView.findViewById(R.id.ch_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.ch_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.ch_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.ch_unit_label_container)
							.setVisibility(View.VISIBLE);
				}

				// The "#" pattern shows a whole number, for example "200".
				cholestrolSelectedVal.setText(d.format(selectedValue));
			} else {

				// On the mmol/L scale each step is 0.1 from base 3, so max 50 gives 3.0–8.0.
				cholestrolSeekBar.setMax(50);

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					selectedValue = Float.parseFloat(mGoals.getHealthGoal()
							.getLipids().getCholestrolValueInMmol());
					if (selectedValue == 0) {
						selectedValue = 3;
					}

					// Rounds to one decimal by formatting and parsing again. For example, 4.26
					// becomes "4.3" and then 4.3.
					selectedValue = Float.parseFloat(df
							.format(selectedValue));

					// (4.3 − 3) × 10 gives progress 13. Math.round absorbs float error such as
					// 12.9999.
					int value = (int) Math.round((selectedValue - 3) * 10);
					cholestrolSeekBar.setProgress(value);

					// The tag remembers the last progress. The listener uses it to move the shown
					// value by the difference.
					cholestrolSeekBar.setTag(cholestrolSeekBar.getProgress());
					cholestrolSelectedVal.setText("" + selectedValue);
				} else {
					selectedValue = 3;
					cholestrolSelectedVal.setText(df
							.format(selectedValue));
				}

				// 3 is the base, so it counts as no goal.
				if (selectedValue == 3f) {
					rootView.findViewById(R.id.ch_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.ch_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.ch_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.ch_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			}

			// The unit label shows the settings string as-is.
			unitView.setText(lipidUnit);
			cholestrolSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {

							// The unit is read again on each change, so the listener follows the
							// current mSetting.
							String lipidUnit = "mg/dl";
							if (mSetting != null) {
								lipidUnit = mSetting.getLipidUnit();
							}
							if (lipidUnit.equalsIgnoreCase("mg/dl")) {
								// On the mg/dl scale the label is recomputed from p.
								cholestrolSelectedVal.setText("" + (p + 116));
							} else {
								// On the mmol/L scale the label is moved by the change from the
								// last progress, not recomputed from p. For example, tag 13, text
								// "4.3" and new p 15 give 4.3 + 0.2 = 4.5. A null tag counts as 0,
								// as happens when no lipids were stored and the text starts at
								// "3".
								Integer lastProgress = (Integer) seekBar
										.getTag();
								if (lastProgress == null) {
									lastProgress = 0;
								}
								seekBar.setTag(p);
								float tempCalc = Float
										.parseFloat(cholestrolSelectedVal
												.getText().toString());
								float temp = p / 10.0f;
								float lastProgressTemp = lastProgress / 10.0f;

								if (lastProgress > p) {
									tempCalc -= (lastProgressTemp - temp);
								} else if (lastProgress < p) {
									tempCalc += (temp - lastProgressTemp);
								} else {
									// Equal progress returns early, which also skips the
									// visibility update below.
									return;
								}

								cholestrolSelectedVal
										.setText(df.format(tempCalc));
							}
							View rootView = getView();
							if (rootView != null) {
								// Progress 0 is the base position and is shown as no goal.
								if (p == 0) {
									rootView.findViewById(R.id.ch_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(
											R.id.ch_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.ch_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(
											R.id.ch_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

		}
	}

	/**
	 * set triglyceride seekbar
	 */
	private void setTriglycerideSeekBar() {
		// Falls back to mg/dl without settings. Any other unit uses the mmol/L scale.
		String lipidUnit = "mg/dl";
		if (mSetting != null) {
			lipidUnit = mSetting.getLipidUnit();
		}

		float selectedValue = 0;

		View rootView = getView();
		if (rootView != null) {

			AppTextView unitView = (AppTextView) rootView.findViewById(R.id.trig_unit);

			if (lipidUnit.equalsIgnoreCase("mg/dl")) {
				// Max 355 with base 88 gives 88–443 mg/dl.
				int maxValueP = 355;
				triglycerideSeekBar.setMax(maxValueP);
				DecimalFormat d = new DecimalFormat("#");
				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					int val = Integer.parseInt(mGoals.getHealthGoal()
							.getLipids().getTriglycerIdeValueInMgdl());
					// A stored 0 maps to the base 88, which is the "no goal" position.
					if (val == 0) {
						val = 88;
					}
					triglycerideSeekBar.setProgress(val - 88);
					selectedValue = val;
				} else {
					selectedValue = 88f;
				}

				triglycerideSelectedVal.setText(d.format(selectedValue));

				if (selectedValue == 88f) {
					rootView.findViewById(R.id.trig_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.trig_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.trig_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.trig_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			} else {
				// Locale.US keeps '.' so the label text parses back as a float.
				DecimalFormat d = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

				// Steps of 0.1 from base 1 with max 40 give 1.0–5.0 mmol/L.
				triglycerideSeekBar.setMax(40);
				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					selectedValue = Float.parseFloat(mGoals.getHealthGoal()
							.getLipids().getTriglycerIdeValueInMmol());
					if (selectedValue == 0) {
						selectedValue = 1;
					}

					// Rounded to one decimal, then turned into progress. For example, 1.7 gives
					// round(0.7 × 10) = 7.
					selectedValue = Float.parseFloat(d
							.format(selectedValue));

					int value = (int) Math.round((selectedValue - 1) * 10);
					triglycerideSeekBar.setProgress(value);

					// The tag seeds the last-progress value used by the listener.
					triglycerideSeekBar.setTag(triglycerideSeekBar
							.getProgress());
					triglycerideSelectedVal.setText("" + selectedValue);
				} else {
					selectedValue = 1;
					triglycerideSelectedVal.setText(d
							.format(selectedValue));
				}
				// 1 is the base, so it counts as no goal.
				if (selectedValue == 1f) {
					rootView.findViewById(R.id.trig_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.trig_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.trig_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.trig_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			}

			unitView.setText(lipidUnit);
			// Formatter used by the listener for mmol/L labels. Locale.US keeps the text parseable
			// on the next change.
			final DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			triglycerideSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {

							String lipidUnit = "mg/dl";
							if (mSetting != null) {
								lipidUnit = mSetting.getLipidUnit();
							}
							if (lipidUnit.equalsIgnoreCase("mg/dl")) {
								triglycerideSelectedVal.setText("" + (p + 88));
							} else {
								// Same delta scheme as cholesterol. For example, text "1.7", tag 7
								// and new p 5 give 1.7 − 0.2 = 1.5.
								Integer lastProgress = (Integer) seekBar
										.getTag();
								if (lastProgress == null) {
									lastProgress = 0;
								}
								seekBar.setTag(p);
								float tempCalc = Float
										.parseFloat(triglycerideSelectedVal
												.getText().toString());
								float temp = p / 10.0f;
								float lastProgressTemp = lastProgress / 10.0f;

								if (lastProgress > p) {
									tempCalc -= (lastProgressTemp - temp);
								} else if (lastProgress < p) {
									tempCalc += (temp - lastProgressTemp);
								} else {
									// Unchanged progress leaves both the label and the visibility
									// as they are.
									return;
								}

								triglycerideSelectedVal
										.setText(df.format(tempCalc));
							}

							View rootView = getView();
							if (rootView != null) {
								// Progress 0 is the base position and is shown as no goal.
								if (p == 0) {
									rootView.findViewById(R.id.trig_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(
											R.id.trig_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.trig_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(
											R.id.trig_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

		}
	}

	/**
	 * set hdl seekbar
	 */
	private void setHdlSeekBar() {
		// Falls back to mg/dl without settings.
		String lipidUnit = "mg/dl";
		if (mSetting != null) {
			lipidUnit = mSetting.getLipidUnit();
		}

		float selectedValue = 0;
		View rootView = getView();
		if (rootView != null) {

			AppTextView unitView = (AppTextView) rootView.findViewById(R.id.hdl_unit);

			if (lipidUnit.equalsIgnoreCase("mg/dl")) {
				// Max 117 with base 38 gives 38–155 mg/dl.
				int maxValueP = 117;
				hdlSeekBar.setMax(maxValueP);
				DecimalFormat d = new DecimalFormat("#");

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					int val = Integer.parseInt(mGoals.getHealthGoal()
							.getLipids().getHdlValueInMgdl());

					// A stored 0 maps to the base 38, which is the "no goal" position.
					if (val == 0) {
						val = 38;
					}

					hdlSeekBar.setProgress(val - 38);
					selectedValue = val;
				} else {
					selectedValue = 38f;
				}
				hdlSelectedVal.setText(d.format(selectedValue));
				if (selectedValue == 38f) {
					rootView.findViewById(R.id.hdl_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.hdl_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.hdl_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.hdl_unit_label_container)
							.setVisibility(View.VISIBLE);

				}

			} else {
				DecimalFormat d = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

				// Max (int)(10 × 3.5) = 35 steps of 0.1 from base 0.5 give 0.5–4.0 mmol/L.
				double maxValueMmol = 3.5;
				hdlSeekBar.setMax((int) (10 * maxValueMmol));

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					selectedValue = Float.parseFloat(mGoals.getHealthGoal()
							.getLipids().getHdlValueInMmol());
					if (selectedValue == 0) {
						selectedValue = (float) 0.5;
					}

					selectedValue = Float.parseFloat(d
							.format(selectedValue));

					// For example, 1.2 gives round(0.7 × 10) = 7.
					int value = (int) Math.round((selectedValue - 0.5) * 10);
					hdlSeekBar.setProgress(value);

					hdlSeekBar.setTag(hdlSeekBar.getProgress());
					hdlSelectedVal.setText("" + selectedValue);
				} else {
					selectedValue = (float) 0.5;
					hdlSelectedVal.setText(d
							.format(selectedValue));
				}

				// 0.5 is exact in both float and double, so this comparison matches the base.
				if (selectedValue == 0.5) {
					rootView.findViewById(R.id.hdl_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.hdl_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.hdl_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.hdl_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			}

			unitView.setText(lipidUnit);
			// Locale.US formatter, so the label stays parseable by the next change and by the
			// save.
			final DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			hdlSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {
							String lipidUnit = "mg/dl";
							if (mSetting != null) {
								lipidUnit = mSetting.getLipidUnit();
							}
							if (lipidUnit.equalsIgnoreCase("mg/dl")) {
								hdlSelectedVal.setText("" + (p + 38));
							} else {
								// Delta scheme: the new label is the old label plus (p − last) /
								// 10, and the tag is updated to p.
								Integer lastProgress = (Integer) seekBar
										.getTag();
								if (lastProgress == null) {
									lastProgress = 0;
								}
								seekBar.setTag(p);
								float tempCalc = Float
										.parseFloat(hdlSelectedVal.getText()
												.toString());
								float temp = p / 10.0f;
								float lastProgressTemp = lastProgress / 10.0f;

								if (lastProgress > p) {
									tempCalc -= (lastProgressTemp - temp);
								} else if (lastProgress < p) {
									tempCalc += (temp - lastProgressTemp);
								} else {
									return;
								}

								hdlSelectedVal.setText(df.format(tempCalc));
							}
							View rootView = getView();
							if (rootView != null) {
								// Progress 0 is the base position and is shown as no goal.
								if (p == 0) {
									rootView.findViewById(R.id.hdl_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(
											R.id.hdl_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.hdl_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(
											R.id.hdl_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

		}
	}

	/**
	 * set ldl seekbar
	 */
	private void setLdlSeekBar() {
		// The mixed-case default still matches "mg/dl" because the comparison ignores case.
		String lipidUnit = "mg/dL";
		if (mSetting != null) {
			lipidUnit = mSetting.getLipidUnit();
		}

		
		float selectedValue = 0;
		View rootView = getView();
		if (rootView != null) {

			AppTextView unitView = (AppTextView) rootView.findViewById(R.id.ldl_unit);

			if (lipidUnit.equalsIgnoreCase("mg/dl")) {
				
				// Max 156 with base 38 gives 38–194 mg/dl.
				int maxValueP = 156;
				ldlSeekBar.setMax(maxValueP);
				DecimalFormat d = new DecimalFormat("#");

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					int val = Integer.parseInt(mGoals.getHealthGoal()
							.getLipids().getLdlvalueInMgdl());
					// A stored 0 maps to the base 38, which is the "no goal" position.
					if (val == 0) {
						val = 38;
					}
					ldlSeekBar.setProgress(val - 38);
					selectedValue = val;
				} else {
					selectedValue = 38f;
				}

				ldlSelectedVal.setText(d.format(selectedValue));
				if (selectedValue == 38f) {
					rootView.findViewById(R.id.ldl_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.ldl_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.ldl_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.ldl_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			} else {
				DecimalFormat d = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
				// Steps of 0.1 from base 1 with max 40 give 1.0–5.0 mmol/L.
				ldlSeekBar.setMax(40);

				if (mGoals != null && mGoals.getHealthGoal() != null
						&& mGoals.getHealthGoal().getLipids() != null) {
					selectedValue = Float.parseFloat(mGoals.getHealthGoal()
							.getLipids().getLdlValueInMmol());

					if (selectedValue == 0) {
						selectedValue = 1;
					}

					selectedValue = Float.parseFloat(d
							.format(selectedValue));

					// For example, 2.5 gives round(1.5 × 10) = 15.
					int value = (int) Math.round((selectedValue - 1) * 10);
					ldlSeekBar.setProgress(value);

					ldlSeekBar.setTag(ldlSeekBar.getProgress());
					ldlSelectedVal.setText("" + selectedValue);
				} else {
					selectedValue = 1;
					ldlSelectedVal.setText(d
							.format(selectedValue));
				}
				// 1 is the base, so it counts as no goal.
				if (selectedValue == 1f) {
					rootView.findViewById(R.id.ldl_no_goal_set).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.ldl_unit_label_container)
							.setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.ldl_no_goal_set).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.ldl_unit_label_container)
							.setVisibility(View.VISIBLE);
				}
			}

			unitView.setText(lipidUnit);
			final DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			ldlSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int p,
								boolean fromUser) {
							String lipidUnit = "mg/dl";
							if (mSetting != null) {
								lipidUnit = mSetting.getLipidUnit();
							}
							if (lipidUnit.equalsIgnoreCase("mg/dl")) {
								ldlSelectedVal.setText("" + (p + 38));
							} else {
								// Same delta scheme: the label moves by (p − last) / 10 and the
								// tag becomes p.
								Integer lastProgress = (Integer) seekBar
										.getTag();
								if (lastProgress == null) {
									lastProgress = 0;
								}
								seekBar.setTag(p);
								float tempCalc = Float
										.parseFloat(ldlSelectedVal.getText()
												.toString());
								float temp = p / 10.0f;
								float lastProgressTemp = lastProgress / 10.0f;

								if (lastProgress > p) {
									tempCalc -= (lastProgressTemp - temp);
								} else if (lastProgress < p) {
									tempCalc += (temp - lastProgressTemp);
								} else {
									return;
								}

								ldlSelectedVal.setText(df.format(tempCalc));
							}
							View rootView = getView();
							if (rootView != null) {
								// Progress 0 is the base position and is shown as no goal.
								if (p == 0) {
									rootView.findViewById(R.id.ldl_no_goal_set)
											.setVisibility(View.VISIBLE);
									rootView.findViewById(
											R.id.ldl_unit_label_container)
											.setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.ldl_no_goal_set)
											.setVisibility(View.GONE);
									rootView.findViewById(
											R.id.ldl_unit_label_container)
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

		}
	}

	/**
	 * Saves the BP systolic and diastolic seek bar values to the Goals object
	 */
	public void saveBGSystolicDiastolicSeekBarData() {
		// Values are rebuilt as progress plus base (110 systolic, 70 diastolic). Progress 0 saves
		// the base, which the setters read back as no goal.
		int systolicProgress = bpSystolicSeekBar.getProgress();
		int diastolicProgress = bpDiastolicSeekBar.getProgress();
		String bpUnit = "mmHg";

		// mGoals must be non-null. A missing health goal or blood pressure is created here and
		// attached below.
		HealthData hGoal = mGoals.getHealthGoal();
		if (hGoal == null) {
			hGoal = new HealthData();
		}
		BloodPressure bpGoal = hGoal.getBloodPressure();
		if (bpGoal == null) {
			bpGoal = new BloodPressure();
		}
		if (bpUnit.equalsIgnoreCase("mmHg")) {
			int systolicValue = systolicProgress + 110;
			int diastolicValue = diastolicProgress + 70;

			// Stored as strings, which the setters parse back with Integer.parseInt.
			bpGoal.setSystolic("" + systolicValue);
			bpGoal.setDiastolic("" + diastolicValue);
		}
		hGoal.setBloodPressure(bpGoal);
		mGoals.setHealthGoal(hGoal);

	}

	/**
	 * Saves the Lipids seek bar values to the Goals object
	 */
	public void saveLipidsSeekBarData() {
		// Values are read from the label text because the mmol/L scale keeps the value there. If
		// one parse fails, that field and any later ones stay 0.
		float chTextValue = 0, trigTextValue = 0, hdlTextValue = 0, ldlTextValue = 0;
		try {
			chTextValue = Float.parseFloat(cholestrolSelectedVal.getText()
					.toString());
			trigTextValue = Float.parseFloat(triglycerideSelectedVal.getText()
					.toString());
			hdlTextValue = Float.parseFloat(hdlSelectedVal.getText().toString());
			ldlTextValue = Float.parseFloat(ldlSelectedVal.getText().toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int cholestrolProgress = cholestrolSeekBar.getProgress();
		int triglycerideProgress = triglycerideSeekBar.getProgress();
		int hdlProgress = hdlSeekBar.getProgress();
		int ldlProgress = ldlSeekBar.getProgress();

		String lipidsUnit = "mg/dl";
		if (mSetting != null) {
			lipidsUnit = mSetting.getLipidUnit();
		}

		HealthData hGoal = mGoals.getHealthGoal();
		if (hGoal == null) {
			hGoal = new HealthData();
		}
		Lipids lipidGoal = hGoal.getLipids();

		if (lipidGoal == null) {
			lipidGoal = new Lipids();
		}

		// Progress 0 forces 0, so a "no goal" position is saved as 0. The setters map 0 back to
		// the base.
		if (cholestrolProgress == 0) {
			chTextValue = 0;
		}

		if (triglycerideProgress == 0) {
			trigTextValue = 0;
		}

		if (hdlProgress == 0) {
			hdlTextValue = 0;
		}

		if (ldlProgress == 0) {
			ldlTextValue = 0;
		}

		// On the mg/dl scale, whole mg/dl values are stored and mmol/L is derived by division:
		// cholesterol, HDL and LDL by 38.67, triglycerides by 88.57. For example, 200 mg/dl
		// cholesterol gives about 5.172 mmol/L.
		if (lipidsUnit.equalsIgnoreCase("mg/dl")) {
			DecimalFormat df = new DecimalFormat("#");

			lipidGoal.setCholestrolValueInMgdl(df.format(chTextValue));
			lipidGoal.setCholestrolValueInMmol("" + (chTextValue / 38.67));

			lipidGoal.setTriglycerIdeValueInMgdl(df.format(trigTextValue));
			lipidGoal.setTriglycerIdeValueInMmol("" + (trigTextValue / 88.57));

			lipidGoal.setHdlValueInMgdl(df.format(hdlTextValue));
			lipidGoal.setHdlValueInMmol("" + hdlTextValue / 38.67);

			lipidGoal.setLdlvalueInMgdl(df.format(ldlTextValue));
			lipidGoal.setLdlValueInMmol("" + ldlTextValue / 38.67);

		} else {
			// On the mmol/L scale, the float text is stored and mg/dl is derived by
			// multiplication, then formatted as a whole number. For example, 4.5 × 38.67 = 174.015
			// gives "174".
			DecimalFormat df = new DecimalFormat("#");

			lipidGoal.setCholestrolValueInMmol("" + chTextValue);
			lipidGoal.setCholestrolValueInMgdl(""
					+ df.format(chTextValue * 38.67));

			lipidGoal.setTriglycerIdeValueInMmol("" + trigTextValue);
			lipidGoal.setTriglycerIdeValueInMgdl(""
					+ df.format(trigTextValue * 88.57));

			lipidGoal.setHdlValueInMmol("" + hdlTextValue);
			lipidGoal.setHdlValueInMgdl("" + df.format(hdlTextValue * 38.67));

			lipidGoal.setLdlValueInMmol("" + ldlTextValue);
			lipidGoal.setLdlvalueInMgdl("" + df.format(ldlTextValue * 38.67));

		}

		// The updated lipids are attached to the health goal, and the health goal to mGoals.
		hGoal.setLipids(lipidGoal);
		mGoals.setHealthGoal(hGoal);

		// Log data to be saved
		Log.d("SetGoal", "lipid goal updated");
	}

	/**
	 * MeterView callback. The object is a Meter, and its layout id tells the weight meter from the
	 * waist meter.
	 */
	@Override
	public void onValueSelected(int index, Object object) {
		Meter meter = (Meter) object;
		View rootview = getView();
		switch (meter.getLayoutId()) {
		case R.id.weight_meter_list:
			// Same unit fallback as setMeterViews: "Kg" without settings, otherwise the settings
			// string.
			String wtUnit = "Kg";
			if (mSetting != null) {
				wtUnit = mSetting.getWeightUnit();
			}
			try {
				// Zero or below shows the "no goal" note. Non-numeric values are caught and
				// treated the same way.
				if (Integer.parseInt(meter.getValue()) <= 0) {
					rootview.findViewById(R.id.weight_no_goal_set)
							.setVisibility(View.VISIBLE);
					weightMeterSelectedVal.setVisibility(View.GONE);
				} else {
					rootview.findViewById(R.id.weight_no_goal_set)
							.setVisibility(View.GONE);
					weightMeterSelectedVal.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				rootview.findViewById(R.id.weight_no_goal_set).setVisibility(
						View.VISIBLE);
				weightMeterSelectedVal.setVisibility(View.GONE);
			}
			// The label text is set even when the label is hidden.
			weightMeterSelectedVal.setText(meter.getValue() + " " + wtUnit);

			// Set the value in the goals Weight
			HealthData hGoal = mGoals.getHealthGoal();
			// A missing health goal or weight is created here and attached below, so a pick always
			// lands in mGoals.
			if (hGoal == null) {
				hGoal = new HealthData();
			}
			Weight wtGoal = hGoal.getWeight();
			if (wtGoal == null) {
				wtGoal = new Weight();
			}
			// Stores the picked unit and derives the other with 2.20462. For example, 70 kg gives
			// about 154.32 lbs. Here parseInt is outside the try, so a non-numeric value throws.
			if (wtUnit.equalsIgnoreCase("Kg") || wtUnit.equalsIgnoreCase("kgs")) {
				wtGoal.setValueInKg("" + meter.getValue());
				wtGoal.setValueInLbs(""
						+ ((Integer.parseInt(meter.getValue())) * 2.20462));
			} else {
				wtGoal.setValueInLbs("" + meter.getValue());
				wtGoal.setValueInKg(""
						+ ((Integer.parseInt(meter.getValue())) / 2.20462));
			}
			hGoal.setWeight(wtGoal);
			mGoals.setHealthGoal(hGoal);

			break;
		case R.id.waist_meter_list:
			// Same rule as setMeterViews: "inch" unless a length unit other than "ft-inch" is set,
			// in which case "cms".
			String waistUnit = "inch";
			if (mSetting != null) {
				if (mSetting.getLengthUnit().equalsIgnoreCase("ft-inch")) {
					waistUnit = "inch";
				} else {
					waistUnit = "cms";
				}
			}
			try {
				// Zero or below, or a non-numeric value, shows the "no goal" note for waist.
				if (Integer.parseInt(meter.getValue()) <= 0) {
					rootview.findViewById(R.id.waist_no_goal_set)
							.setVisibility(View.VISIBLE);
					waistMeterSelectedVal.setVisibility(View.GONE);
				} else {
					rootview.findViewById(R.id.waist_no_goal_set)
							.setVisibility(View.GONE);
					waistMeterSelectedVal.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				rootview.findViewById(R.id.waist_no_goal_set).setVisibility(
						View.VISIBLE);
				waistMeterSelectedVal.setVisibility(View.GONE);
			}

			waistMeterSelectedVal.setText(meter.getValue() + " " + waistUnit);

			// Set the value in the goals Waist
			HealthData h1Goal = mGoals.getHealthGoal();
			// A missing health goal or waist is created here and attached below.
			if (h1Goal == null) {
				h1Goal = new HealthData();
			}
			Waist wsGoal = h1Goal.getWaist();
			if (wsGoal == null) {
				wsGoal = new Waist();
			}
			// Inches to cm uses 2.54 and cm to inches uses 0.39. For example, 32 inches gives
			// 81.28 cm, and 80 cm gives about 31.2 inches.
			if (waistUnit.equalsIgnoreCase("inch")) {
				wsGoal.setValueInInches("" + meter.getValue());
				wsGoal.setValueInCms(""
						+ ((Integer.parseInt(meter.getValue())) * 2.54));
			} else {
				wsGoal.setValueInCms("" + meter.getValue());
				wsGoal.setValueInInches(""
						+ ((Integer.parseInt(meter.getValue())) * 0.39));
			}
			h1Goal.setWaist(wsGoal);
			mGoals.setHealthGoal(h1Goal);
			break;

		default:
			break;
		}

	}

}
