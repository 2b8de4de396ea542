/*
 * Shows a carbohydrate goal in grams on a meter widget and lets the user change and save it. The
 * goal comes from the "goals" argument or from updateGoalsData, and each meter selection writes
 * the picked value into mGoals. The save button switches the hosting SetGoalsActivity between edit
 * mode and view mode, and leaving edit mode hands mGoals to saveGoals. The meter is only enabled
 * in edit mode, and setUserVisibleHint makes the button text and meter state match the activity's
 * mode whenever the page becomes visible.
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
import com.zenrabex.wellbing.model.setgoal.CarboGoal;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.widgets.meter.MeterView;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

/**
 * Class to hold the UI and logic for setting the carbohydrate goal.
 */
public class CarboFragment extends BaseFragment implements MeterView.MeterListener,
        View.OnClickListener {

    /**
     * Static, so one flag is shared by every instance of this fragment.
     */
    private static boolean mIAmVisible = false;
    private TextView mCarboTextview;
    private NotifyingScrollView mNotifyingScrollView;

    /**
     * Stays null until goals are passed in or a meter value is first selected.
     */
    private SetGoal mGoals; // data to be set and saved

    public CarboFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setgoals_carbo,
                container, false);
        rootView.findViewById(R.id.saveBtn).setOnClickListener(this);
        mCarboTextview = (TextView) rootView.findViewById(R.id.carbo_tv);

        mNotifyingScrollView = ((NotifyingScrollView) rootView.findViewById(R.id.setgoals_carbo_scroll_view));

        // try to get passed goals.
        if (getArguments() != null) {
            mGoals = getArguments().getParcelable("goals");
        }

        // initialise the meter.
        MeterView meterView = new MeterView(getContext(), rootView, this);

        // Only the first value loaded into the meter is shown in this fragment.
        meterView.loadMeter(0, 500, 1, 0, 15, R.id.meter_list);
        int prevSavedVal = 0;
        if (mGoals != null) {
            // A missing carbs goal counts as 0, and the (int) cast drops any fraction of the
            // stored grams.
            prevSavedVal = (mGoals.getCarbsGoal() == null ? 0 : (int) mGoals.getCarbsGoal().getCarbsValueInGrams());
        }
        mCarboTextview.setText("" + prevSavedVal);
        meterView.loadDefaultCenterTOValue(prevSavedVal);
        // The meter starts disabled, so values cannot change until the user presses Edit Goals.
        rootView.findViewById(R.id.meter_list).setEnabled(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onValueSelected(int index, Object object) {
        // The meter value is a string; Integer.parseInt below throws if it is not a whole number.
        Meter meter = (Meter) object;
        mCarboTextview.setText(meter.getValue());

        CarboGoal carboGoal = null;
        if (mGoals != null) {
            carboGoal = mGoals.getCarbsGoal();
            if (carboGoal == null) {
                carboGoal = new CarboGoal();
            }
            carboGoal.setCarbsValueInGrams(Integer.parseInt(meter.getValue()));
        } else {
            // With no goals yet, a new SetGoal is created whose id is the host activity's selected
            // time.
            mGoals = new SetGoal();
            long id = ((HomeActivity) getActivity()).getSelectedTime();
            mGoals.setId(id);
            carboGoal = new CarboGoal();
            carboGoal.setCarbsValueInGrams(Integer.parseInt(meter.getValue()));
        }
        // Set in both branches, so a newly created CarboGoal is also attached to the goals.
        mGoals.setCarboGoal(carboGoal);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIAmVisible = isVisibleToUser;

        if (mIAmVisible) {
            Log.d("Visible", this + "this fragment is now visible");

            // Check the state.
            // If edit mode, make button save mode.
            // else make button edit mode.
            SetGoalsActivity setGoalsActivity = ((SetGoalsActivity) getActivity());
            // getActivity() and getView() can be null when the hint arrives before the fragment is
            // attached or its view exists, so both are checked.
            if (setGoalsActivity != null) {
                if (setGoalsActivity.isEditMode()) {
                    View v = getView();
                    if (v != null) {
                        Button b = (Button) v.findViewById(R.id.saveBtn);
                        b.setText("Save Goals");
                        View rootView = getView();
                        if (rootView != null) {
                            rootView.findViewById(R.id.meter_list).setEnabled(true);
                        }
                    }
                } else {
                    View v = getView();
                    if (v != null) {
                        Button b = (Button) v.findViewById(R.id.saveBtn);
                        b.setText("Edit Goals");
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
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.saveBtn:
                Button b = (Button) v;
                SetGoalsActivity setGoalsActivity = ((SetGoalsActivity) getActivity());
                // The branch depends on the button's own text, compared without regard to case, so
                // the texts set at this method and in setUserVisibleHint must stay "Edit Goals"
                // and "Save Goals".
                if (b.getText().toString().equalsIgnoreCase("edit goals")) {
                    // activate
                    setGoalsActivity.setEditMode(true);
                    b.setText("Save Goals");
                    View rootView = getView();
                    rootView.findViewById(R.id.meter_list).setEnabled(true);
                } else {
                    // de-activate the fragment.
                    // disable meter
                    setGoalsActivity.setEditMode(false);
                    b.setText("Edit Goals");
                    View rootView = getView();
                    rootView.findViewById(R.id.meter_list).setEnabled(false);

                    // save goals.
                    ((SetGoalsActivity) getActivity()).saveGoals(mGoals);
                }
                break;

        }
    }

    @Override
    public void updateGoalsData(SetGoal setGoal) {
        mGoals = setGoal;
        // onResume is called directly as the refresh step after the goals are replaced.
        onResume();//refresh the widget.
    }

    /**
     * method to fornm the object which is to be saved
     *
     * @return the carbohydrate goal.
     */
    public CarboGoal fillDataToBeSaved() {
        // Requires mGoals to be non-null, otherwise a NullPointerException is thrown.
        return mGoals.getCarbsGoal();
    }

}
