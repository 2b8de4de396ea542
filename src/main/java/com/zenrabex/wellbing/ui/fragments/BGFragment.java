/*
 * Shows and edits four blood glucose goals: an HbA1c value, a pre-meal range, a post-meal value
 * and a bedtime range, each as a bar plus a text label in the units from the SettingUnit. The
 * arguments supply the units and the SetGoal model, and onResume and the two update methods draw
 * that model onto the bars. The bar listeners keep the labels in step as the user drags. The save
 * button also toggles the edit mode of SetGoalsActivity: leaving edit mode reads the bars and
 * labels back into mGoals, storing each goal in both units, and hands it to the activity. The
 * HbA1c percent label and the post-meal mmol label move by progress deltas kept in each bar's tag,
 * so each label and its tag must describe the same position.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.setgoal.BedTimeGoal;
import com.zenrabex.wellbing.model.setgoal.BgGoal;
import com.zenrabex.wellbing.model.setgoal.HbaicGoal;
import com.zenrabex.wellbing.model.setgoal.PostMealGoal;
import com.zenrabex.wellbing.model.setgoal.PreMealGoal;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.widgets.RangeSeekBar;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Acts as its own click, seek bar and range bar listener; each callback checks the view id and
 * passes the event to a handler for one goal.
 */
public class BGFragment extends BaseFragment implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so every instance of this fragment shares it, and it holds whatever the most recent
     * setUserVisibleHint call passed.
     */
    private static boolean mIAmVisible;
    private TextView mHbA1CTv, mPreMealUnitTv, mPreMealRangeValue, mBedTimeRangeValue, mBedTimeUnitTv, mPostMealRangeValue, mPostMealUnitTv;
    private NotifyingScrollView mNotifyingScrollView;

    /**
     * Goal model that the bars display and the save methods fill in; updateGoalsData replaces it
     * whole, and onClick hands it to the activity on save.
     */
    private SetGoal mGoals;
    /**
     * Chosen HbA1c and BG units. When null, HbA1c falls back to percent, and the BG unit falls
     * back to an empty string or to AppUtils.getSettingBgUnit, depending on the method.
     */
    private SettingUnit mSetting;
    /**
     * Bars captured once in onCreateView; fillDataToBeSaved reads the two range bars through these
     * fields, while the render and change methods look the views up again through getView().
     */
    private SeekBar hba1cSeekBar;
    private SeekBar postMealSeekBar;
    private RangeSeekBar preMealSeekBar, bedTimeSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without attaching, as a fragment view must be; the framework adds it to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_setgoals_bg, container, false);

        hba1cSeekBar = (SeekBar) rootView.findViewById(R.id.habaic_seek_bar);
        bedTimeSeekBar = (RangeSeekBar) rootView.findViewById(R.id.rangebar_bedtime);
        preMealSeekBar = (RangeSeekBar) rootView.findViewById(R.id.rangebar_premeal);
        postMealSeekBar = (SeekBar) rootView.findViewById(R.id.rangebar_postmeal);
        mPreMealUnitTv= (TextView) rootView.findViewById(R.id.pre_meal_unit);
        mPreMealRangeValue= (TextView) rootView.findViewById(R.id.pre_meal_range_value);
        mBedTimeRangeValue= (TextView) rootView.findViewById(R.id.bed_time_range_tv);
        mBedTimeUnitTv= (TextView) rootView.findViewById(R.id.bed_time_unit_tv);
        mPostMealRangeValue= (TextView) rootView.findViewById(R.id.bg_post_meal_value);
        mPostMealUnitTv= (TextView) rootView.findViewById(R.id.bg_post_meal_unit);
        mNotifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.setgoals_bg_scroll_view);

        mHbA1CTv = (TextView) rootView.findViewById(R.id.hbaic_tv);


        // The save button is the only click source that onClick handles.
        rootView.findViewById(R.id.saveBtn).setOnClickListener(this);
        // getArguments() must not be null, since getParcelable is called on it directly; later
        // changes to units or goals arrive through updateSettingsData and updateGoalsData.
        Bundle b = getArguments();
        mSetting = b.getParcelable("unit_settings");
        mGoals = b.getParcelable("goals");
        // Saving writes into mGoals, so without goals it starts from an empty set.
        if (mGoals == null) {
            mGoals = new SetGoal();
        }
        return rootView;

    }

    /**
     * Redraws all four goals each time the fragment resumes, and the update methods call it again
     * after replacing units or goals. Each setter does nothing until the view exists and attaches
     * its listener only at its end, so on the first pass its programmatic setProgress calls reach
     * no listener of this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHBA1CValue();
        setPreMealSeekBar();
        setPostMealSeekBar();
        setBedTimeSeekBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Positions the HbA1c bar and label from mGoals in the current HbA1c unit. In the first
     * HBA1C_UNIT unit the bar works in tenths: its max is (max - min) * 10 and its progress is
     * (value - min) * 10, so a goal 1.5 above the minimum gives progress 15. In the other unit the
     * bar steps by whole numbers, with progress equal to value - min. A progress of 0, or no
     * stored goal, shows the no-goal text in place of the unit label.
     */
    private void setHBA1CValue() {
        View rootView = getView();

        if (rootView != null) {

            String currentHBA1CUnit = "%";
            if (mSetting != null) {
                currentHBA1CUnit = mSetting.getHba1cUnit();
            }
            float selectedValue;
            int value;

            // One optional decimal, matching the tenths step of the percent bar; parseShownValue
            // reads the label back with the same pattern.
            DecimalFormat d = new DecimalFormat("#.#");

            SeekBar hbSeekBar = (SeekBar) rootView.findViewById(R.id.habaic_seek_bar);
            if (currentHBA1CUnit.equalsIgnoreCase(AppConstants.HBA1C_UNIT[0])) {
                // % value
                int maxValueP = AppConstants.HBA1C_PERCENTAGE_MIN_MAX[1] - AppConstants.HBA1C_PERCENTAGE_MIN_MAX[0];
                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getHba1c() != null) {
                    selectedValue = mGoals.getBg().getHba1c().getSelectedValueInPercentage();
                    // The cast truncates, so a value that falls between two tenths drops to the
                    // lower tenth.
                    value = (int) ((selectedValue - AppConstants.HBA1C_PERCENTAGE_MIN_MAX[0]) * 10);
                    hbSeekBar.setProgress(value);
                    // Records the position from which the change handler measures its next delta;
                    // it is read back from the bar, so the tag matches whatever progress the bar
                    // actually holds.
                    hbSeekBar.setTag(hbSeekBar.getProgress());

                    if (hbSeekBar.getProgress() == 0) {
                        rootView.findViewById(R.id.unit_label_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.unit_label_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.GONE);
                    }
                } else {
                    // With no stored goal the label shows the range minimum, and the bar's
                    // progress is left where it was.
                    selectedValue = AppConstants.HBA1C_PERCENTAGE_MIN_MAX[0];
                    rootView.findViewById(R.id.unit_label_container).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.VISIBLE);
                }
                AppTextView appTextView = (AppTextView) rootView.findViewById(R.id.hbaic_tv);
                appTextView.setText(d.format(selectedValue));
                hbSeekBar.setMax(maxValueP * 10);
            } else {
                //mmol/l
                int maxValueMmol = AppConstants.HBA1C_MM_OL_MIN_MAX[1] - AppConstants.HBA1C_MM_OL_MIN_MAX[0];
                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getHba1c() != null) {
                    // The mmol goal is truncated to a whole number because this bar steps by one
                    // unit.
                    selectedValue = ((int) (mGoals.getBg().getHba1c().getSelectedValueInMmol()));

                    // Here the no-goal state is judged on the value itself, equal to the minimum,
                    // not on the bar's progress.
                    if (selectedValue == AppConstants.HBA1C_MM_OL_MIN_MAX[0]) {
                        rootView.findViewById(R.id.unit_label_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.unit_label_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.GONE);
                    }
                } else {
                    selectedValue = AppConstants.HBA1C_MM_OL_MIN_MAX[0];
                    rootView.findViewById(R.id.unit_label_container).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hb_no_goal_set).setVisibility(View.VISIBLE);
                }
                // Unlike the percent branch, this branch sets no tag, because the mmol change
                // handler computes the label straight from progress.
                hbSeekBar.setProgress((int) (selectedValue - AppConstants.HBA1C_MM_OL_MIN_MAX[0]));
                hbSeekBar.setMax(maxValueMmol);
                ((AppTextView) rootView.findViewById(R.id.hbaic_tv)).setText("" + (int) selectedValue);
            }

            ((AppTextView) rootView.findViewById(R.id.hba1c_unit)).setText(currentHBA1CUnit);
            // Bars are read-only unless the activity is in edit mode.
            hbSeekBar.setEnabled(isActivityInEditMode());
            hbSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Sets up the pre-meal range bar from mGoals in the current BG unit: mg/dL values and limits
     * when the unit equals BG_UNIT[0], mmol otherwise. With no stored goal, both thumbs sit on the
     * minimum. The formatted strings make the final no-goal decision: if min and max format alike,
     * the range counts as unset, overriding the visibility set inside the branches.
     */
    private void setPreMealSeekBar() {
        View rootView = getView();

        if (rootView != null) {

            String savedBGUnit = "";
            if (mSetting != null) {
                savedBGUnit = mSetting.getBgUnit();
            }

            float minValue, maxValue, selectedMinValue, selectedMaxValue;

            AppTextView preMealUnitTv = (AppTextView) rootView.findViewById(R.id.pre_meal_unit);
            AppTextView preMealRangeTv = (AppTextView) rootView.findViewById(R.id.pre_meal_range_value);
            RangeSeekBar preMealSeekBar = (RangeSeekBar) rootView.findViewById(R.id.rangebar_premeal);
            AppTextView noGoalSetTextView = (AppTextView) rootView.findViewById(R.id.pre_meal_no_goal_set);

            LinearLayout unitsContainer = (LinearLayout) rootView.findViewById(R.id.pre_meal_unit_label_container);

            preMealUnitTv.setText(savedBGUnit);

            // Called before the limits and selection are applied again, since this method runs
            // again on every resume and update.
            preMealSeekBar.resetSelectedValues();

            // The unit match ignores case; any unit other than BG_UNIT[0] is handled as mmol.
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);

            if (isMgDlUnit) {
                minValue = AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[0];
                maxValue = AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[1];

                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getPreMeal() != null) {
                    selectedMinValue = mGoals.getBg().getPreMeal().getMinValueInMgdl();
                    selectedMaxValue = mGoals.getBg().getPreMeal().getMaxValueInMgdl();
                    noGoalSetTextView.setVisibility(View.GONE);
                    unitsContainer.setVisibility(View.VISIBLE);
                } else {
                    minValue = AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[0];
                    maxValue = AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[1];
                    selectedMinValue = minValue;
                    selectedMaxValue = minValue;
                    noGoalSetTextView.setVisibility(View.VISIBLE);
                    unitsContainer.setVisibility(View.GONE);
                }
            } else {
                //m mol
                minValue = AppConstants.PRE_MEAL_MM_OL_BG_MIN_MAX[0];
                maxValue = AppConstants.PRE_MEAL_MM_OL_BG_MIN_MAX[1];
                selectedMinValue = minValue;
                selectedMaxValue = minValue;

                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getPreMeal() != null) {
                    selectedMinValue = mGoals.getBg().getPreMeal().getMinValueInMmol();
                    selectedMaxValue = mGoals.getBg().getPreMeal().getMaxValueInMmol();
                    noGoalSetTextView.setVisibility(View.GONE);
                    unitsContainer.setVisibility(View.VISIBLE);
                } else {
                    noGoalSetTextView.setVisibility(View.VISIBLE);
                    unitsContainer.setVisibility(View.GONE);
                }
            }

            // The selected values passed next are in the same unit as these limits; both switch
            // together when the unit setting changes.
            preMealSeekBar.setRangeValues(minValue, maxValue);
            preMealSeekBar.setSelectedMinValue(selectedMinValue);
            preMealSeekBar.setSelectedMaxValue(selectedMaxValue);
            preMealSeekBar.setNotifyWhileDragging(true);

            String strMin = AppUtils.bGValueFormat(selectedMinValue, isMgDlUnit);
            String strMax = AppUtils.bGValueFormat(selectedMaxValue, isMgDlUnit);

            // The comparison uses the formatted text, so two values that differ only beyond the
            // shown precision count as equal and therefore as no goal.
            if (strMin.equalsIgnoreCase(strMax)) {
                noGoalSetTextView.setVisibility(View.VISIBLE);
                unitsContainer.setVisibility(View.GONE);
            } else {
                noGoalSetTextView.setVisibility(View.GONE);
                unitsContainer.setVisibility(View.VISIBLE);
            }

            preMealRangeTv.setText(strMin + "-" + strMax);
            preMealSeekBar.setEnabled(isActivityInEditMode());
            preMealSeekBar.setOnRangeSeekBarChangeListener(this);
        }
    }

    /**
     * Same scheme as the pre-meal bar, applied to the bedtime range, with two differences. The BG
     * unit falls back to AppUtils.getSettingBgUnit when no settings were passed. The no-goal state
     * is decided only by comparing the formatted min and max.
     */
    private void setBedTimeSeekBar() {
        View rootView = getView();

        if (rootView != null) {

            // Bedtime falls back to the unit stored by AppUtils, unlike the pre-meal and post-meal
            // bars, which fall back to an empty unit string.
            String savedBGUnit = AppUtils.getSettingBgUnit(getContext());
            if (mSetting != null) {
                savedBGUnit = mSetting.getBgUnit();
            }

            float minValue, selectedMinValue, selectedMaxValue, maxValue;

            AppTextView bedTimeUnitTv = (AppTextView) rootView.findViewById(R.id.bed_time_unit_tv);
            AppTextView bedTimeRangeTv = (AppTextView) rootView.findViewById(R.id.bed_time_range_tv);
            RangeSeekBar bedTimeSeekBar = (RangeSeekBar) rootView.findViewById(R.id.rangebar_bedtime);
            View noGoalSet = rootView.findViewById(R.id.bed_time_no_goal_set);
            LinearLayout unitContainer = (LinearLayout) rootView.findViewById(R.id.bed_time_unit_label_container);
            bedTimeUnitTv.setText(savedBGUnit);

            bedTimeSeekBar.resetSelectedValues();
            bedTimeSeekBar.setNotifyWhileDragging(true);
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);

            // Both thumbs start on the minimum and move only when a bedtime goal is stored.
            if (isMgDlUnit) {
                minValue = AppConstants.BED_TIME_MG_DL_BG_MIN_MAX[0];
                selectedMinValue = minValue;
                selectedMaxValue = minValue;
                maxValue = AppConstants.BED_TIME_MG_DL_BG_MIN_MAX[1];

                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getBedTime() != null) {
                    selectedMinValue = mGoals.getBg().getBedTime().getMinValueInMgdl();
                    selectedMaxValue = mGoals.getBg().getBedTime().getMaxValueInMgdl();
                }
            } else {
                minValue = AppConstants.BED_TIME_MM_OL_BG_MIN_MAX[0];
                selectedMinValue = minValue;
                selectedMaxValue = minValue;
                maxValue = AppConstants.BED_TIME_MM_OL_BG_MIN_MAX[1];

                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getBedTime() != null) {
                    selectedMinValue = mGoals.getBg().getBedTime().getMinValueInMmol();
                    selectedMaxValue = mGoals.getBg().getBedTime().getMaxValueInMmol();
                }
            }

            bedTimeSeekBar.setRangeValues(minValue, maxValue);
            bedTimeSeekBar.setSelectedMinValue(selectedMinValue);
            bedTimeSeekBar.setSelectedMaxValue(selectedMaxValue);

            String minVal = AppUtils.bGValueFormat(selectedMinValue, isMgDlUnit);
            String maxVal = AppUtils.bGValueFormat(selectedMaxValue, isMgDlUnit);

            if (minVal.equalsIgnoreCase(maxVal)) {
                noGoalSet.setVisibility(View.VISIBLE);
                unitContainer.setVisibility(View.GONE);
            } else {
                noGoalSet.setVisibility(View.GONE);
                unitContainer.setVisibility(View.VISIBLE);
            }

            bedTimeRangeTv.setText(minVal + "-" + maxVal);
            bedTimeSeekBar.setEnabled(isActivityInEditMode());
            bedTimeSeekBar.setOnRangeSeekBarChangeListener(this);
        }
    }

    /**
     * Positions the single post-meal bar. In mg/dL it steps by whole units, with progress value -
     * min. In mmol it steps by tenths, with max (max - min) * 10 and progress (value - min) * 10.
     * Only the mmol branch stores the progress in the tag, because only its change handler works
     * from deltas. The label shows the stored value formatted by bGValueFormat, or the minimum
     * when no goal is stored.
     */
    private void setPostMealSeekBar() {

        View v = getView();
        if (v != null) {
            String savedBGUnit = "";
            if (mSetting != null) {
                savedBGUnit = mSetting.getBgUnit();
            }

            AppTextView postMealValue = (AppTextView) v.findViewById(R.id.bg_post_meal_value);
            AppTextView postMealUnit = (AppTextView) v.findViewById(R.id.bg_post_meal_unit);
            View noGoalText = v.findViewById(R.id.pm_no_goal_set);
            LinearLayout grpContainer = (LinearLayout) v.findViewById(R.id.post_meal_unit_label_container);

            SeekBar postMealBar = (SeekBar) v.findViewById(R.id.rangebar_postmeal);
            postMealUnit.setText(savedBGUnit);
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);
            int maxValueMgdl;
            int value;
            float selectedValue;
            if (isMgDlUnit) {
                maxValueMgdl = AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[1] - AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[0];
                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getPostMeal() != null) {
                    // Truncated to whole mg/dL to match the bar's one-unit step.
                    selectedValue = (int) (mGoals.getBg().getPostMeal().getSelectedValueInMgdl());
                    value = (int) (selectedValue - AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[0]);
                    postMealBar.setProgress(value);
                    // Progress 0 means the goal sits on the minimum, which is shown as no goal.
                    if (postMealBar.getProgress() == 0) {
                        noGoalText.setVisibility(View.VISIBLE);
                        grpContainer.setVisibility(View.GONE);
                    } else {
                        noGoalText.setVisibility(View.GONE);
                        grpContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedValue = AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[0];
                    noGoalText.setVisibility(View.VISIBLE);
                    grpContainer.setVisibility(View.GONE);
                }
                postMealBar.setMax(maxValueMgdl);
            } else {
                //mmol
                int maxValueMmol = AppConstants.POST_MEAL_MM_OL_BG_MIN_MAX[1] - AppConstants.POST_MEAL_MM_OL_BG_MIN_MAX[0];

                if (mGoals != null && mGoals.getBg() != null && mGoals.getBg().getPostMeal() != null) {
                    selectedValue = mGoals.getBg().getPostMeal().getSelectedValueInMmol();
                    // For example, a goal 2.3 above the mmol minimum gives progress 23.
                    value = (int) ((selectedValue - AppConstants.POST_MEAL_MM_OL_BG_MIN_MAX[0]) * 10);
                    postMealBar.setProgress(value);
                    postMealBar.setTag(postMealBar.getProgress());
                    if (postMealBar.getProgress() == 0) {
                        noGoalText.setVisibility(View.VISIBLE);
                        grpContainer.setVisibility(View.GONE);
                    } else {
                        noGoalText.setVisibility(View.GONE);
                        grpContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedValue = AppConstants.POST_MEAL_MM_OL_BG_MIN_MAX[0];
                    noGoalText.setVisibility(View.VISIBLE);
                    grpContainer.setVisibility(View.GONE);
                }

                postMealBar.setMax(maxValueMmol * 10);
            }

            postMealValue.setText(AppUtils.bGValueFormat(selectedValue, isMgDlUnit));
            postMealBar.setEnabled(isActivityInEditMode());
            postMealBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * On becoming visible, applies the activity's current edit mode to the button text and to the
     * enabled state of the four bars. This keeps this page in line with a mode that may have
     * changed while it was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIAmVisible = isVisibleToUser;

        if (mIAmVisible) {
            //this fragment just become visible
            Log.d("Visible", this + "this fragment is now visible");
            // The cast requires the host to be a SetGoalsActivity; before attachment getActivity()
            // is null and this block is skipped.
            SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();

            if (setGoalsActivity != null) {
                if (setGoalsActivity.isEditMode()) {
                    //save mode
                    View rootView = getView();
                    // Before onCreateView has run there is no view; onResume later sets the
                    // enabled state through isActivityInEditMode instead.
                    if (rootView != null) {
                        Button saveBtn = (Button) rootView.findViewById(R.id.saveBtn);
                        // The button text also serves as the mode flag that onClick reads, so
                        // these labels must match the strings tested there.
                        saveBtn.setText("Save Goals");

                        rootView.findViewById(R.id.habaic_seek_bar).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_postmeal).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_premeal).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_bedtime).setEnabled(true);
                    }
                } else {
                    //edit mode
                    View rootView = getView();
                    if (rootView != null) {
                        Button saveBtn = (Button) rootView.findViewById(R.id.saveBtn);
                        saveBtn.setText("Edit Goals");

                        rootView.findViewById(R.id.habaic_seek_bar).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_postmeal).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_premeal).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_bedtime).setEnabled(false);
                    }
                }
            }

        } else {
            Log.d("Visible", this + "this fragment is now invisible");
        }
    }

    /**
     * Toggles edit mode, using the button's own label as the state. A label equal to "edit goals",
     * ignoring case, enters edit mode and enables the bars. Any other label leaves edit mode,
     * disables the bars, collects the goals into mGoals and asks the activity to save them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                Button b = (Button) view;

                SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
                if (setGoalsActivity != null) {
                    if (b.getText().toString().equalsIgnoreCase("edit goals")) {
                        setGoalsActivity.setEditMode(true);
                        b.setText("Save Goals");
                        // getView() is relied on to be non-null here, since the click comes from a
                        // view inside it.
                        View rootView = getView();
                        rootView.findViewById(R.id.habaic_seek_bar).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_postmeal).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_premeal).setEnabled(true);
                        rootView.findViewById(R.id.rangebar_bedtime).setEnabled(true);
                    } else {
                        setGoalsActivity.setEditMode(false);
                        b.setText("Edit Goals");
                        View rootView = getView();
                        rootView.findViewById(R.id.habaic_seek_bar).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_postmeal).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_premeal).setEnabled(false);
                        rootView.findViewById(R.id.rangebar_bedtime).setEnabled(false);

                        // Collects after the bars are disabled. The HbA1c and post-meal values are
                        // taken from their labels, and the pre-meal and bedtime values from the
                        // range bars.
                        fillDataToBeSaved();
                        ((SetGoalsActivity) getActivity()).saveGoals(mGoals);
                    }
                }
                break;
        }
    }

    /**
     * Requires mGoals and the bar fields set in onCreateView to be non-null; a missing mSetting
     * counts as the default units. It writes every BG goal back into mGoals and returns the
     * resulting BgGoal.
     */
    public BgGoal fillDataToBeSaved() {

        // HbA1c runs first because, when the view exists, it puts a BgGoal on mGoals if none is
        // there; saveBgGoals depends on that because it never sets the BgGoal back itself.
        saveHBA1CSeekBarData();

        float minValue = preMealSeekBar.getSelectedMinValue().floatValue();
        float maxValue = preMealSeekBar.getSelectedMaxValue().floatValue();
        // Type 0 is pre-meal and type 1 is bedtime; post-meal is stored from its label by
        // savePostMealGoal, not through type 2.
        saveBgGoals(minValue, maxValue, 0);

        minValue = bedTimeSeekBar.getSelectedMinValue().floatValue();
        maxValue = bedTimeSeekBar.getSelectedMaxValue().floatValue();
        saveBgGoals(minValue, maxValue, 1);

        savePostMealGoal();

        return mGoals.getBg();
    }

    /**
     * Stores the HbA1c goal in both units, taking the value from the shown label, not from the
     * bar's progress. In percent, the label's tenths are kept as the percent value and the
     * converted mmol value is rounded to a whole number. In mmol, the label's whole number is kept
     * and converted to percent. A label that fails to parse is stored as 0, and nothing is
     * attached when the view is gone.
     */
    public void saveHBA1CSeekBarData() {
        hba1cSeekBar.getProgress();
        String hba1cUnit = mSetting != null ? mSetting.getHba1cUnit() : "%";

        BgGoal bgGoal = mGoals.getBg();
        if (bgGoal == null) {
            bgGoal = new BgGoal();
        }

        HbaicGoal hba1cGoal = bgGoal.getHba1c();
        if (hba1cGoal == null) {
            hba1cGoal = new HbaicGoal();
        }

        View rootView = getView();
        if (rootView != null) {
            AppTextView hbTv = (AppTextView) rootView.findViewById(R.id.hbaic_tv);

            if (hba1cUnit.equalsIgnoreCase(AppConstants.HBA1C_UNIT[0])) {
                float val = 0;
                try {
                    val = parseShownValue(hbTv.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Pattern "#" formats without decimals, using DecimalFormat's default HALF_EVEN
                // rounding, so 52.5 becomes "52" and 53.5 becomes "54"; parseInt then reads that
                // whole number.
                DecimalFormat df = new DecimalFormat("#");

                double mmol = AppUtils.convertHBA1CPercentageToMMOL(val);
                int formattedVal = Integer.parseInt(df.format(mmol));

                hba1cGoal.setSelectedValueInPercentage(val);
                hba1cGoal.setSelectedValueInMmol(formattedVal);
            } else {
                int val=0;
                try {
                    val = Integer.parseInt(hbTv.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                double percentage = AppUtils.convertHBA1CMMOLToPercentage(val);
                hba1cGoal.setSelectedValueInPercentage((float)percentage);
                hba1cGoal.setSelectedValueInMmol(val);
            }

            // Setting both links even when the objects already existed makes any newly created
            // goal reachable from mGoals.
            bgGoal.setHba1c(hba1cGoal);
            mGoals.setBg(bgGoal);
        }
    }

    /**
     * Writes a min-max goal into the current BgGoal in both units: the given values are read as
     * the current BG unit, stored unchanged, and converted with AppUtils for the other unit.
     * goalType 0 selects pre-meal, 1 bedtime and 2 post-meal; any other value changes nothing. The
     * BgGoal is modified but never set on mGoals, so when mGoals holds none the result is lost.
     */
    public void saveBgGoals(float minValue, float maxValue, int goalType) {
        String savedBGUnit = mSetting != null ? mSetting.getBgUnit() : "";

        BgGoal bgGoal = mGoals.getBg();
        if (bgGoal == null) {
            bgGoal = new BgGoal();
        }


        PreMealGoal pmg = null;
        PostMealGoal postMg = null;
        BedTimeGoal bedGoal = null;

        if (goalType == 0) {
            pmg = bgGoal.getPreMeal();
            if (pmg == null) {
                pmg = new PreMealGoal();
            }

            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);

            if (isMgDlUnit) {
                pmg.setMaxValueInMgdl(maxValue);
                pmg.setMinValueInMgdl(minValue);
                pmg.setMaxValueInMmol(AppUtils.convertMGDLToMMOl(maxValue));
                pmg.setMinValueInMmol(AppUtils.convertMGDLToMMOl(minValue));
            } else {
                pmg.setMaxValueInMmol(maxValue);
                pmg.setMinValueInMmol(minValue);
                pmg.setMaxValueInMgdl(AppUtils.convertMMOLToMGDL(maxValue));
                pmg.setMinValueInMgdl(AppUtils.convertMMOLToMGDL(minValue));
            }

        } else if (goalType == 1) {
            bedGoal = bgGoal.getBedTime();
            if (bedGoal == null) {
                bedGoal = new BedTimeGoal();
            }
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);

            if (isMgDlUnit) {
                bedGoal.setMaxValueInMgdl(maxValue);
                bedGoal.setMinValueInMgdl(minValue);
                bedGoal.setMaxValueInMmol(AppUtils.convertMGDLToMMOl(maxValue));
                bedGoal.setMinValueInMmol(AppUtils.convertMGDLToMMOl(minValue));
            } else {
                bedGoal.setMaxValueInMmol(maxValue);
                bedGoal.setMinValueInMmol(minValue);
                bedGoal.setMaxValueInMgdl(AppUtils.convertMMOLToMGDL(maxValue));
                bedGoal.setMinValueInMgdl(AppUtils.convertMMOLToMGDL(minValue));
            }
        } else if (goalType == 2) {
            postMg = bgGoal.getPostMeal();

            if (postMg == null) {
                postMg = new PostMealGoal();
            }

            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);

            if (isMgDlUnit) {
                postMg.setMaxValueInMgdl(maxValue);
                postMg.setMinValueInMgdl(minValue);
                postMg.setMaxValueInMmol(AppUtils.convertMGDLToMMOl(maxValue));
                postMg.setMinValueInMmol(AppUtils.convertMGDLToMMOl(minValue));
            } else {
                postMg.setMaxValueInMmol(maxValue);
                postMg.setMinValueInMmol(minValue);
                postMg.setMaxValueInMgdl(AppUtils.convertMMOLToMGDL(maxValue));
                postMg.setMinValueInMgdl(AppUtils.convertMMOLToMGDL(minValue));

            }

        }

        // Linking after the branch covers goals created above, which would otherwise not be
        // reachable from the BgGoal.
        if (goalType == 0) {
            bgGoal.setPreMeal(pmg);
        } else if (goalType == 1) {
            bgGoal.setBedTime(bedGoal);
        } else if (goalType == 2) {
            bgGoal.setPostMeal(postMg);
        }
    }

    /**
     * Stores the post-meal goal in both units from the shown label, creating and attaching the
     * BgGoal and PostMealGoal as needed. In mg/dL the label is read as an int; in mmol it goes
     * through parseShownValue. A label that fails to parse is stored as 0, and the goal is
     * attached only when the view exists.
     */
    private void savePostMealGoal() {
        postMealSeekBar.getProgress();

        String savedBGUnit = mSetting != null ? mSetting.getBgUnit() : "";

        if (mGoals.getBg() == null) {
            BgGoal bg = new BgGoal();
            mGoals.setBg(bg);
        }

        PostMealGoal postMealGoal = mGoals.getBg().getPostMeal();
        if (postMealGoal == null) {
            postMealGoal = new PostMealGoal();
        }

        View rootView = getView();
        if (rootView != null) {
            AppTextView postTv = (AppTextView) rootView.findViewById(R.id.bg_post_meal_value);
            if (savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
                //mg/dl
                int val=0;
                try {
                    // The mg/dL change handler writes the label as a whole-number sum, which
                    // parseInt accepts; text with a decimal point would instead land in the catch
                    // and be stored as 0.
                    val = Integer.parseInt(postTv.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                new DecimalFormat("#");

                postMealGoal.setSelectedValueInMgdl(val);
                postMealGoal.setSelectedValueInMmol(AppUtils.convertMGDLToMMOl(val));

            } else {
                float val = 0;
                //mmol
                try {
                    val = parseShownValue(postTv.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                postMealGoal.setSelectedValueInMgdl(AppUtils.convertMMOLToMGDL(val));
                postMealGoal.setSelectedValueInMmol(val);

            }
            mGoals.getBg().setPostMeal(postMealGoal);
        }
    }

    /**
     * Replaces the units and redraws every goal through onResume; the stored goal values stay the
     * same and are only shown in the new units.
     */
    @Override
    public void updateSettingsData(SettingUnit settingUnit) {
        mSetting = settingUnit;
        onResume();
    }

    /**
     * Replaces the whole goal model, so later saves write into the new object; onResume then
     * redraws the bars from it, and each render method treats a null mGoals as no goals.
     */
    @Override
    public void updateGoalsData(SetGoal setGoal) {
        mGoals = setGoal;
        onResume();
    }

    /**
     * Routes both plain seek bars by id. This fires for programmatic setProgress calls as well as
     * for drags, and neither handler uses fromUser.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.habaic_seek_bar) {

            handleHbA1cSeekBarChange(seekBar, progress, fromUser);

        } else if (seekBar.getId() == R.id.rangebar_postmeal) {
            handlePostMealSeekBarChange(seekBar, progress, fromUser);
        }
    }

    /**
     * Touch start and stop need no handling; the labels update from onProgressChanged alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Updates the pre-meal text as the range moves; the values must be Float, as the casts
     * require. When both values format alike, the no-goal text shows and the range text keeps its
     * previous value; otherwise the new range is written. On every change the unit label is reset
     * to a fixed mg/dL or mmol/l text, not to the settings string.
     */
    private void handlePreMealRangeBarChange(RangeSeekBar seekBar, Object minValue, Object maxValue) {
        View rootView = getView();
        if (rootView != null) {
            AppTextView rangeSeekBarValue = (AppTextView) rootView.findViewById(R.id.pre_meal_range_value);

            AppTextView textView = (AppTextView) rootView.findViewById(R.id.pre_meal_unit);
            View noGoalSetTextView = rootView.findViewById(R.id.pre_meal_no_goal_set);
            LinearLayout unitsContainer = (LinearLayout) rootView.findViewById(R.id.pre_meal_unit_label_container);

            String savedBGUnit = mSetting != null ? mSetting.getBgUnit() : "";
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);
            if (isMgDlUnit) {
                textView.setText("mg/dL");
            } else {
                textView.setText("mmol/l");
            }

            String minValueStr = AppUtils.bGValueFormat((Float) minValue, isMgDlUnit);
            String maxValueStr = AppUtils.bGValueFormat((Float) maxValue, isMgDlUnit);

            if (minValueStr.equalsIgnoreCase(maxValueStr)) {
                noGoalSetTextView.setVisibility(View.VISIBLE);
                unitsContainer.setVisibility(View.GONE);
            } else {
                rangeSeekBarValue.setText(minValueStr + "-" + maxValueStr);
                noGoalSetTextView.setVisibility(View.GONE);
                unitsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In mg/dL the label is simply minimum + progress. In mmol the label moves by the change in
     * progress since the last call, read from the tag in tenths. For example, with a tag of 12, a
     * new progress of 15 and a label of 5.2, the label becomes 5.2 + (1.5 - 1.2) = 5.5.
     */
    private void handlePostMealSeekBarChange(SeekBar seekBar, int progress, boolean fromUser) {

        DecimalFormat d = new DecimalFormat("#.#");

        String savedBGUnit = mSetting != null ? mSetting.getBgUnit() : "";
        View v = getView();
        if (v != null) {
            AppTextView postMealValue = (AppTextView) v.findViewById(R.id.bg_post_meal_value);
            if (savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0])) {
                // mg/dl

                postMealValue.setText("" + (AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[0] + progress));

            } else {
                //mmol seek bar

                Integer lastProgress = (Integer) seekBar.getTag();
                // A bar whose tag was never set counts as starting at progress 0.
                if (lastProgress == null) {
                    lastProgress = 0;
                }

                // Updated before the unchanged-progress return below, so the next call measures
                // from this progress.
                seekBar.setTag(progress);

                // The running value comes from the label, so the label and the tag must describe
                // the same position; setPostMealSeekBar sets both when it draws the bar.
                float tempCalc = parseShownValue(postMealValue.getText().toString());

                float temp = progress / (float) 10;
                float lastProgressTemp = lastProgress / (float) 10;

                if (lastProgress > progress) {
                    //decrement
                    tempCalc -= (lastProgressTemp - temp);
                } else if (lastProgress < progress) {
                    tempCalc += (temp - lastProgressTemp);
                } else {
                    // Unchanged progress leaves the label and the no-goal state untouched.
                    return;
                }

                ((AppTextView) v.findViewById(R.id.bg_post_meal_unit)).setText(savedBGUnit);
                // Formatting to one decimal drops the float drift that adds up over many small
                // steps, since the next call reads back the rounded text.
                postMealValue.setText(d.format(tempCalc));
            }

            // Progress 0 means the bar is at its minimum, which is shown as no goal in either
            // unit.
            if (progress == 0) {
                v.findViewById(R.id.post_meal_unit_label_container).setVisibility(View.GONE);
                v.findViewById(R.id.pm_no_goal_set).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.post_meal_unit_label_container).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pm_no_goal_set).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Uses the same delta scheme as the mmol post-meal handler, applied to percent tenths: the tag
     * holds the previous progress, and the label shifts by (progress - last) / 10. For example,
     * last 20, progress 25 and label 6.0 give 6.5. In mmol the label is just minimum + progress.
     * Progress 0 switches to the no-goal text.
     */
    private void handleHbA1cSeekBarChange(SeekBar seekBar, int progress, boolean fromUser) {
        DecimalFormat d = new DecimalFormat("#.#");

        String hba1cUnit = "%";
        if (mSetting != null) {
            hba1cUnit = mSetting.getHba1cUnit();
        }
        // Get current HBA1C unit
        if (hba1cUnit.equalsIgnoreCase(AppConstants.HBA1C_UNIT[0])) {

            Integer lastProgress = (Integer) seekBar.getTag();
            if (lastProgress == null) {
                lastProgress = 0;
            }

            View v = getView();
            if (v == null) {
                return;
            }

            Log.d("HBSeekBar", "current progress [" + progress + "] last progress [" + lastProgress + "]");
            // Stored before the unchanged-progress return below, so the next call measures from
            // this progress.
            seekBar.setTag(progress);

            float tempCalc = parseShownValue(((AppTextView) v.findViewById(R.id.hbaic_tv)).getText().toString());

            float temp = progress / (float) 10;
            float lastProgressTemp = lastProgress / (float) 10;

            if (lastProgress > progress) {
                //decrement
                tempCalc -= (lastProgressTemp - temp);
            } else if (lastProgress < progress) {
                tempCalc += (temp - lastProgressTemp);
            } else {
                // Unchanged progress leaves the label as it is.
                return;
            }

            Log.d("HBSeekBar", "Temp Calc [" + tempCalc + "] Temp [" + temp + "]");

            ((AppTextView) v.findViewById(R.id.hba1c_unit)).setText(hba1cUnit);
            ((AppTextView) v.findViewById(R.id.hbaic_tv)).setText(d.format(tempCalc));
        } else {
            View v = getView();
            if (v != null) {
                ((AppTextView) v.findViewById(R.id.hba1c_unit)).setText(hba1cUnit);
                ((AppTextView) v.findViewById(R.id.hbaic_tv)).setText("" + (progress +
                        AppConstants.HBA1C_MM_OL_MIN_MAX[0]));
            }
        }

        if (progress == 0) {
            //No goal set
            View v = getView();
            v.findViewById(R.id.unit_label_container).setVisibility(View.GONE);
            v.findViewById(R.id.hb_no_goal_set).setVisibility(View.VISIBLE);
        } else {
            View v = getView();
            v.findViewById(R.id.unit_label_container).setVisibility(View.VISIBLE);
            v.findViewById(R.id.hb_no_goal_set).setVisibility(View.GONE);
        }
    }

    private void handleBedTimeRangeBarChange(RangeSeekBar seekBar, Object minValue, Object maxValue) {
        View rootView = getView();
        if (rootView != null) {
            AppTextView rangeSeekBarValue = (AppTextView) rootView.findViewById(R.id.bed_time_range_tv);

            AppTextView textView = (AppTextView) rootView.findViewById(R.id.bed_time_unit_tv);
            View noGoalSetTextView = rootView.findViewById(R.id.bed_time_no_goal_set);
            LinearLayout unitsContainer = (LinearLayout) rootView.findViewById(R.id.bed_time_unit_label_container);

            String savedBGUnit = mSetting != null ? mSetting.getBgUnit() : AppUtils.getSettingBgUnit(getContext());
            boolean isMgDlUnit = savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0]);
            if (isMgDlUnit) {
                textView.setText("mg/dL");
            } else {
                textView.setText("mmol/l");
            }

            String minValueStr = AppUtils.bGValueFormat((Float) minValue, isMgDlUnit);
            String maxValueStr = AppUtils.bGValueFormat((Float) maxValue, isMgDlUnit);

            if (minValueStr.equalsIgnoreCase(maxValueStr)) {
                noGoalSetTextView.setVisibility(View.VISIBLE);
                unitsContainer.setVisibility(View.GONE);
            } else {
                rangeSeekBarValue.setText(minValueStr + "-" + maxValueStr);
                noGoalSetTextView.setVisibility(View.GONE);
                unitsContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * False when the fragment is detached or the host is not in edit mode; the render methods use
     * it to enable or disable the bars.
     */
    private boolean isActivityInEditMode() {
        SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
        return setGoalsActivity != null && setGoalsActivity.isEditMode();
    }

    /**
     * Reads a label with the same "#.#" pattern that wrote it, so the default locale's decimal
     * separator is understood; it parses the leading number and ignores any trailing text. Text
     * that DecimalFormat cannot parse falls back to Float.parseFloat, whose NumberFormatException
     * is not caught here. The save methods catch it and store 0, while the change handlers let it
     * propagate.
     */
    private float parseShownValue(String text) {
        try {
            return new DecimalFormat("#.#").parse(text).floatValue();
        } catch (ParseException ex) {
            return Float.parseFloat(text);
        }
    }

    /**
     * Routes range bar changes by id; changes from any other id are ignored.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar seekBar, Object minValue, Object maxValue) {
        if (seekBar.getId() == R.id.rangebar_premeal) {
            handlePreMealRangeBarChange(seekBar, minValue, maxValue);
        } else if (seekBar.getId() == R.id.rangebar_bedtime) {
            handleBedTimeRangeBarChange(seekBar, minValue, maxValue);
        }
    }
}
