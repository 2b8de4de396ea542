/*
 * Shows and edits the activity goal in minutes through a meter and one button that toggles between
 * editing and saving. The start value comes from the "goals" argument if present, else from
 * AppUtils. Meter picks write into mGoals. The host's edit-mode flag sets the button label and
 * whether the meter is enabled, and a save click hands mGoals to the host.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.Meter;
import com.zenrabex.wellbing.model.setgoal.ActivityGoal;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.widgets.meter.MeterView;

public class ActivityFragment extends BaseFragment implements MeterView.MeterListener, View.OnClickListener {

    private SetGoal mGoals;
    private TextView activityTv;
    /**
     * Static, so the last visibility reported to any instance is shared by all of them; only
     * setUserVisibleHint writes and reads it.
     */
    private static boolean mIAmVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_setgoals_activity, container, false);

        rootView.findViewById(R.id.saveBtn).setOnClickListener(this);
        activityTv = (TextView) rootView.findViewById(R.id.activity_value_tv);
        Bundle b = getArguments();
        if (b != null) {
            mGoals = b.getParcelable("goals");
        }

        MeterView meterView = new MeterView(getContext(), rootView, this);
        meterView.loadMeter(5, 300, 1, 0, 15, R.id.meter_list);
        int prevSavedVal = AppUtils.getActivityValueInMins(getContext());
        // A goals argument overrides the AppUtils value, and a SetGoal with no activity goal
        // starts at 0.
        if (mGoals != null) {
            if (mGoals.getActivity() == null) {
                prevSavedVal = 0;
            } else {
                prevSavedVal = mGoals.getActivity().getActivityValInMints();
            }
        }
        // The label never shows less than 5, so a saved 0 or 3 displays 5, while the meter below
        // still gets the unclamped value.
        if (prevSavedVal < 5) {
            activityTv.setText("5");
        } else {
            activityTv.setText("" + prevSavedVal);
        }
        // The meter is centred on the saved value less 5, so a saved 30 passes 25.
        meterView.loadDefaultCenterTOValue(prevSavedVal - 5);
        // Starts disabled; only edit mode, set on visibility or by the button, enables it.
        rootView.findViewById(R.id.meter_list).setEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Copies the picked value into the label and mGoals. With no goals yet, a new SetGoal is keyed
     * by the host's selected time; otherwise its ActivityGoal is reused or created. A non-integer
     * value makes parseInt throw NumberFormatException.
     */
    @Override
    public void onValueSelected(int index, Object object) {
        Meter meter = (Meter) object;
        activityTv.setText(meter.getValue());

        ActivityGoal activityGoal = null;
        if (mGoals != null) {
            activityGoal = mGoals.getActivity();
            if (activityGoal == null) {
                activityGoal = new ActivityGoal();
            }
            activityGoal.setActivityValInMints(Integer.parseInt(meter.getValue()));
        } else {
            mGoals = new SetGoal();
            long id = ((HomeActivity) getActivity()).getSelectedTime();
            mGoals.setId(id);
            activityGoal = new ActivityGoal();
            activityGoal.setActivityValInMints(Integer.parseInt(meter.getValue()));
        }
        mGoals.setActivityGoal(activityGoal);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIAmVisible = isVisibleToUser;
        if (mIAmVisible) {

            Log.d("Visible", this + "this fragment is now visible");
            // The host can be null before attachment and the view null before onCreateView, so
            // both are checked before syncing label and meter to edit mode.
            SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
            if (setGoalsActivity != null) {
                if (setGoalsActivity.isEditMode()) {

                    View v = getView();
                    if (v != null) {
                        ((Button) v.findViewById(R.id.saveBtn)).setText("Save Goals");
                        View rootView = getView();
                        if (rootView != null) {

                            rootView.findViewById(R.id.meter_list).setEnabled(true);
                        }
                    }

                } else {
                    View v = getView();
                    if (v != null) {
                        ((Button) v.findViewById(R.id.saveBtn)).setText("Edit Goals");
                        View rootView = getView();
                        if (rootView != null) {

                            rootView.findViewById(R.id.meter_list).setEnabled(false);
                        }
                    }
                }
            }
        } else {

            Log.d("Visible", this + "this fragment is now invisible");
        }
    }

    @Override
    public void updateGoalsData(SetGoal setGoal) {
        mGoals = setGoal;
        onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.saveBtn:
                {
                    Button b = (Button) v;
                    SetGoalsActivity setGoalsActivity = (SetGoalsActivity) getActivity();
                    // The button toggles between entering edit mode and saving the goals
                    if (b.getText().toString().equalsIgnoreCase("edit goals")) {
                        setGoalsActivity.setEditMode(true);
                        b.setText("Save Goals");
                        View rootView = getView();
                        rootView.findViewById(R.id.meter_list).setEnabled(true);

                    } else {
                        setGoalsActivity.setEditMode(false);
                        b.setText("Edit Goals");
                        View rootView = getView();
                        rootView.findViewById(R.id.meter_list).setEnabled(false);
                        ((SetGoalsActivity) getActivity()).saveGoals(mGoals);

                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns null when mGoals has no activity goal; needs mGoals set by arguments,
     * updateGoalsData or a meter pick.
     */
    public ActivityGoal fillDataToBeSaved() {

        return mGoals.getActivity();
    }
}
