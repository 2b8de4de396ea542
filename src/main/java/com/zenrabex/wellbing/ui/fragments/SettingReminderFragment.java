/*
 * Shows and edits the medicine reminder settings: on or off, vibrate, the maximum reminder count
 * and the snooze minutes, all read from and written straight to AppPreference. setViewsData fills
 * the views from stored values when the view is created; each click then updates the preference
 * and the on-screen text at once, so there is no separate save step. Count and snooze changes are
 * refused with a toast while reminders are off, and snooze changes also need a stored count of at
 * least 2. After any click that is not refused, a count of 1 or less forces the snooze to 0.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.RepeatListener;
import com.zenrabex.wellbing.utils.AppPreference;

public class SettingReminderFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private TextView mRemOnOffText, mRemCountText, mSnoozeText, mRemTimesText, mRemSnoozeText;
    private LinearLayout mRemTimesll, mRemVibratell, mRemSnoozell;
    private ToggleButton mVibratetoggle, mRemToggle;
    /**
     * mRemCount mirrors "max_reminder"; mSnoozeTime is in minutes while "snooze_time" is stored in
     * milliseconds.
     */
    private int mRemCount, mSnoozeTime;

    public SettingReminderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_reminder,
                container, false);

        mSnoozeText = (TextView) rootView.findViewById(R.id.rem_snooze_count);
        mRemCountText = (TextView) rootView.findViewById(R.id.max_reminder);
        mRemOnOffText = (TextView) rootView.findViewById(R.id.reminder_toggle_txt);
        mRemTimesText = (TextView) rootView.findViewById(R.id.rem_times_text);
        mRemSnoozeText = (TextView) rootView.findViewById(R.id.rem_snooze_text);
        mRemTimesll = (LinearLayout) rootView.findViewById(R.id.rem_times_ll);
        mRemVibratell = (LinearLayout) rootView.findViewById(R.id.rem_vibrate_ll);
        mRemSnoozell = (LinearLayout) rootView.findViewById(R.id.rem_snooze_ll);
        rootView.findViewById(R.id.rem_snooze_decrease).setOnClickListener(this);
        rootView.findViewById(R.id.rem_snooze_increase).setOnClickListener(this);
        rootView.findViewById(R.id.max_rem_decrease).setOnClickListener(this);
        rootView.findViewById(R.id.max_rem_increase).setOnClickListener(this);

        // The four step buttons get this listener for touches as well as the fragment's click
        // handler.
        RepeatListener repeatListener = new RepeatListener(400, 100, this);

        rootView.findViewById(R.id.rem_snooze_decrease).setOnTouchListener(repeatListener);
        rootView.findViewById(R.id.rem_snooze_increase).setOnTouchListener(repeatListener);
        rootView.findViewById(R.id.max_rem_decrease).setOnTouchListener(repeatListener);
        rootView.findViewById(R.id.max_rem_increase).setOnTouchListener(repeatListener);

        mVibratetoggle = (ToggleButton) rootView.findViewById(R.id.vibrate_toggle);
        mRemToggle = (ToggleButton) rootView.findViewById(R.id.reminder_toggle);

        mVibratetoggle.setOnClickListener(this);
        mRemToggle.setOnClickListener(this);

        setViewsData(rootView);

        return rootView;
    }

    private void setViewsData(View v) {

        // Reminders default to off; the dependent rows are hidden with INVISIBLE, which keeps
        // their space in the layout.
        boolean reminderToggle = AppPreference.getBoolean("reminder_for_med", false, getContext());

        if (reminderToggle) {

            mRemToggle.setChecked(true);
            mRemOnOffText.setText("On");
            mRemTimesText.setVisibility(View.VISIBLE);
            mRemTimesll.setVisibility(View.VISIBLE);
            mRemSnoozeText.setVisibility(View.VISIBLE);
            mRemSnoozell.setVisibility(View.VISIBLE);
            mRemVibratell.setVisibility(View.VISIBLE);

        } else {

            mRemToggle.setChecked(false);
            mRemOnOffText.setText("Off");
            mRemTimesText.setVisibility(View.INVISIBLE);
            mRemTimesll.setVisibility(View.INVISIBLE);
            mRemSnoozeText.setVisibility(View.INVISIBLE);
            mRemSnoozell.setVisibility(View.INVISIBLE);
            mRemVibratell.setVisibility(View.INVISIBLE);

        }

        boolean isVibrate = AppPreference.getBoolean("vibrate", false, getContext());

        if (isVibrate) {
            ((TextView) v.findViewById(R.id.vibrate_status)).setText("On");
            mVibratetoggle.setChecked(true);
        } else {
            ((TextView) v.findViewById(R.id.vibrate_status)).setText("Off");
            mVibratetoggle.setChecked(false);
        }

        // Defaults to 1 reminder; the label pluralises only above 1, so 1 shows "1 time", 2 "2
        // times" and 0 "0 time".
        int maxRem = AppPreference.getInt("max_reminder", 1, getContext());
        mRemCountText.setText(""
                + maxRem + ((maxRem > 1) ? " times" : " time"));
        mRemCount = maxRem;

        // Defaults to 60000 ms, one minute; integer division drops partial minutes, e.g. 90000 ms
        // shows "1 min".
        long snoozeTime = AppPreference.getLong("snooze_time", 60000, getContext());
        int minutes = (int) (snoozeTime / 60000);
        mSnoozeText.setText(minutes + " min");
        mSnoozeTime = minutes;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.reminder_toggle:

                // The click has already flipped the toggle, so isChecked is the new state and
                // setChecked keeps it.
                if (((ToggleButton) view).isChecked()) {
                    ((ToggleButton) view).setChecked(true);
                    AppPreference.putBoolean("reminder_for_med", true, getContext());
                    mRemOnOffText.setText("On");
                    mRemTimesText.setVisibility(View.VISIBLE);
                    mRemTimesll.setVisibility(View.VISIBLE);
                    mRemSnoozeText.setVisibility(View.VISIBLE);
                    mRemSnoozell.setVisibility(View.VISIBLE);
                    mRemVibratell.setVisibility(View.VISIBLE);
                } else {

                    ((ToggleButton) view).setChecked(false);

                    AppPreference.putBoolean("reminder_for_med", false, getContext());

                    mRemOnOffText.setText("Off");
                    mRemTimesText.setVisibility(View.INVISIBLE);
                    mRemTimesll.setVisibility(View.INVISIBLE);
                    mRemSnoozeText.setVisibility(View.INVISIBLE);
                    mRemSnoozell.setVisibility(View.INVISIBLE);
                    mRemVibratell.setVisibility(View.INVISIBLE);
                }

                break;

            // Step buttons do nothing but warn while reminders are off; the early return also
            // skips the snooze reset at the end.
            case R.id.max_rem_decrease:

                boolean reminderToggle = AppPreference.getBoolean("reminder_for_med", false, getContext());

                if (!reminderToggle) {
                    showToast("Reminder for medicines is off");
                    return;
                }

                mRemCount--;

                // Clamped at 0, e.g. 1 becomes 0 and shows "0 time".
                if (mRemCount <= 0) {
                    mRemCount = 0;
                }

                mRemCountText.setText(""
                        + mRemCount + ((mRemCount > 1) ? " times" : " time"));
                AppPreference.putInt("max_reminder", mRemCount, getContext());
                break;

            case R.id.max_rem_increase:

                reminderToggle = AppPreference.getBoolean("reminder_for_med", false, getContext());

                if (!reminderToggle) {
                    showToast("Reminder for medicines is off");
                    return;
                }

                // No upper bound on the count.
                mRemCount++;
                mRemCountText.setText(""
                        + mRemCount + ((mRemCount > 1) ? " times" : " time"));

                AppPreference.putInt("max_reminder", mRemCount, getContext());

                break;

            case R.id.rem_snooze_decrease:

                reminderToggle = AppPreference.getBoolean("reminder_for_med", false, getContext());

                if (!reminderToggle) {
                    showToast("Reminder for medicines is off");
                    return;
                }

                // Reads the stored count rather than mRemCount, with default 0; both agree once
                // any count click has written it.
                int maxRem = AppPreference.getInt("max_reminder", 0, getContext());

                // A single reminder leaves nothing to snooze, and 0 means no reminder, so both
                // refuse the change.
                if (maxRem == 1) {
                    showToast("You have set reminder for only 1 time");
                    return;
                } else if (maxRem < 1) {
                    showToast("You have not set reminder");
                    return;
                }
                mSnoozeTime--;

                // Snooze stays at 0 minutes or more.
                if (mSnoozeTime <= 0) {
                    mSnoozeTime = 0;
                }

                mSnoozeText.setText(mSnoozeTime + " min");

                // Minutes are multiplied as an int and then widened to long, e.g. 5 minutes stores
                // 300000 ms.
                AppPreference.putLong("snooze_time", mSnoozeTime * 60000, getContext());
                break;

            case R.id.rem_snooze_increase:

                reminderToggle = AppPreference.getBoolean("reminder_for_med", false, getContext());

                if (!reminderToggle) {
                    showToast("Reminder for medicines is off");
                    return;
                }

                maxRem = AppPreference.getInt("max_reminder", 0, getContext());
                if (maxRem == 1) {
                    showToast("You have set reminder for only 1 time");
                    return;
                } else if (maxRem < 1) {
                    showToast("You have not set reminder");
                    return;
                }
                mSnoozeTime++;

                mSnoozeText.setText(mSnoozeTime + " min");
                AppPreference.putLong("snooze_time", mSnoozeTime * 60000, getContext());
                break;

            case R.id.vibrate_toggle:

                if (((ToggleButton) view).isChecked()) {
                    ((ToggleButton) view).setChecked(true);
                    AppPreference.putBoolean("vibrate", true, getContext());
                    // The fragment's root view, where the vibrate status text lives.
                    View v = getView();
                    ((TextView) v.findViewById(R.id.vibrate_status)).setText("On");
                } else {
                    ((ToggleButton) view).setChecked(false);
                    AppPreference.putBoolean("vibrate", false, getContext());
                    View v = getView();
                    ((TextView) v.findViewById(R.id.vibrate_status)).setText("Off");
                }
                break;

            default:
                break;
        }


        // a single reminder leaves nothing to snooze
        if (mRemCount <= 1) {

            mSnoozeTime = 0;
            mSnoozeText.setText(mSnoozeTime + " min");
            AppPreference.putLong("snooze_time", mSnoozeTime * 60000, getContext());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Forwards touches to onClick; returning false leaves the event unconsumed, so the view's
        // own touch handling still runs.
        onClick(view);
        return false;
    }
}
