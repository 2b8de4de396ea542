/*
 * Shows one day of the user's logs on the home page and opens the logging screens for that day.
 * The chosen day lives in HomeActivity as midnight millis; refresh reads it, updates the date bar
 * and starts DayController, which loads that day's blood glucose, carbohydrate and activity rows
 * through readDay off the main thread. Its result becomes mBgList, the list that the adapter, the
 * editor launch and DeleteBgController all work from, and its totals fill the carbohydrate and
 * activity lines. Blood glucose rows are drawn by fillBgRows when the adapter reports a change,
 * and a return from a launched screen or a finished delete runs refresh again.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.listner.BloodGlucoseListener;
import com.zenrabex.wellbing.listner.CurrentDateListener;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.BloodGlucoseActivity;
import com.zenrabex.wellbing.ui.CarbohydrateActivity;
import com.zenrabex.wellbing.ui.EditBGEntryActivity;
import com.zenrabex.wellbing.ui.HealthDataActivity;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.MedicationActivity;
import com.zenrabex.wellbing.ui.PhysicalActivity;
import com.zenrabex.wellbing.ui.adapter.BgReadingAdapter;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Home page: the day chosen with the date bar (HomeActivity keeps it), the health tip, that day's
 * blood glucose readings with edit and delete, the day's carbohydrate and activity totals, and the
 * ways to the logging screens.
 */
public class HomeFragment extends BaseFragment implements BloodGlucoseListener, CurrentDateListener, View.OnClickListener {

    /**
     * Key given to Pbkdf2Encryptor both when day rows are read and when a reading is deleted, so
     * the two have to match.
     */
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    /**
     * Request code for the screens without their own code; onActivityResult refreshes whatever
     * code comes back.
     */
    private static final int LOG_REQUEST_CODE = 1040;

    /**
     * Unit settings from the "unit_settings" argument or from updateSettingsData; handed to the
     * glucose, health and edit screens.
     */
    private SettingUnit mSettingUnit;
    /**
     * The shown day's readings; null until the first DayController finishes, after which an empty
     * list replaces a day with none.
     */
    private ArrayList<BloodGlucose> mBgList;
    private BgReadingAdapter mBgAdapter;
    private LinearLayout mBgContainer;
    private BroadcastReceiver mUpdateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Arguments are optional; without them mSettingUnit stays null until updateSettingsData
        // gives one.
        if (getArguments() != null) {
            mSettingUnit = getArguments().getParcelable("unit_settings");
        }
        // All seven share onClick, which tells them apart by id.
        int[] clickable = {R.id.home_prev_day, R.id.home_next_day, R.id.home_log_bg, R.id.home_log_carbs,
                R.id.home_log_activity, R.id.home_log_health, R.id.home_log_med};
        for (int id : clickable) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        mBgContainer = (LinearLayout) rootView.findViewById(R.id.home_bg_list);
        // mBgList may still be null here; the adapter gets the day's list from setBgList in
        // DayController.
        mBgAdapter = new BgReadingAdapter(getContext(), this, mBgList);
        // The readings sit inside the page's scroll view, so the adapter's rows are laid into a
        // plain container and laid again whenever the adapter reports a change.
        mBgAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillBgRows();
            }
        });
        // Created once per view and registered only between onResume and onPause, so tip updates
        // appear only while the page is visible.
        mUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "update-tips" brings a new tip; the sync messages may follow a login restore.
                showHealthTip();
            }
        };
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom bar belongs to the host activity; scrolling the page slides it off by up to
        // the bottom bar height and back.
        int footerTranslation = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        View footerView = getActivity().findViewById(R.id.bottombar);
        QuickReturnScrollViewOnScrollChangedListener scrollChangedListener = new QuickReturnScrollViewOnScrollChangedListener.Builder(
                QuickReturnViewType.FOOTER).footer(footerView).minFooterTranslation(footerTranslation).build();
        NotifyingScrollView scrollView = (NotifyingScrollView) view.findViewById(R.id.home_scroll_view);
        scrollView.setOnScrollChangedListener(scrollChangedListener);
        scrollView.setOverScrollEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the "update" action only; the tip is also shown here directly, since
        // broadcasts sent while paused are not received.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateReceiver, new IntentFilter("update"));
        showHealthTip();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateReceiver);
    }

    /**
     * The host keeps the chosen day so that its drawer and the goal screens use the same day.
     */
    @Override
    public long getSelectedTime() {
        // The cast fails if the host is not a HomeActivity; each use of the day on this page goes
        // through here.
        return ((HomeActivity) getActivity()).getSelectedTime();
    }

    /**
     * The date is cut to its midnight millis, the same value readDay and DeleteBgController use as
     * the day row's id.
     */
    @Override
    public void onCurrentDateSelected(Date currentDate) {
        ((HomeActivity) getActivity()).setSelectedTime(DateTimeUtils.getDateMidNightMillis(currentDate));
        refresh();
    }

    @Override
    public void updateSettingsData(SettingUnit setting) {
        if (setting != null) {
            mSettingUnit = setting;
        }
        refresh();
    }

    /**
     * Shows the chosen day and reads its entries again.
     */
    public void refresh() {
        View root = getView();
        // Needed because refresh runs from async results and activity results that may arrive
        // after the view is gone.
        if (root == null) {
            return;
        }
        // The next-day arrow is made INVISIBLE rather than GONE when the day is today, so it keeps
        // its space and the date label does not shift.
        long day = getSelectedTime();
        String date = DateTimeUtils.isTodaysDate(day) ? "Today" : DateTimeUtils.getFormattedDate(day, "EEE, dd MMM yyyy");
        ((AppTextView) root.findViewById(R.id.home_date_tv)).setText(date);
        // Days after today cannot be chosen.
        root.findViewById(R.id.home_next_day).setVisibility(DateTimeUtils.isTodaysDate(day) ? View.INVISIBLE : View.VISIBLE);
        new DayController(day).execute();
    }

    private void showHealthTip() {
        View root = getView();
        if (root == null) {
            return;
        }
        // The tip is stored as JSON text under "health_tip"; an empty or missing value hides the
        // card.
        String tipJson = AppPreference.getString("health_tip", "", getContext());
        View tipCard = root.findViewById(R.id.home_tip_card);
        if (StringUtils.isNullOrEmpty(tipJson)) {
            tipCard.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject tip = new JSONObject(tipJson);
            // optString gives an empty string for a missing key, so a tip without a title gets
            // "Health Tip" and one without text shows blank.
            String title = tip.optString("title");
            ((AppTextView) root.findViewById(R.id.home_tip_title)).setText(StringUtils.isNullOrEmpty(title) ? "Health Tip" : title);
            ((AppTextView) root.findViewById(R.id.home_tip_text)).setText(tip.optString("tip"));
            tipCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Text that isn't valid JSON hides the card instead of failing.
            tipCard.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the adapter's rows into the container, reusing the rows already there so that the
     * adapter's menu slide animations run on them.
     */
    private void fillBgRows() {
        if (getView() == null) {
            return;
        }
        // Example: with 3 rows shown and 2 readings, rows 0 and 1 are rebound in place and the
        // third is removed; with 2 shown and 4 readings, rows 2 and 3 are built from null and
        // appended.
        int count = mBgAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = (i < mBgContainer.getChildCount()) ? mBgContainer.getChildAt(i) : null;
            View row = mBgAdapter.getView(i, old, mBgContainer);
            if (old == null) {
                mBgContainer.addView(row);
            }
        }
        if (mBgContainer.getChildCount() > count) {
            mBgContainer.removeViews(count, mBgContainer.getChildCount() - count);
        }
        // The empty message follows the count, so it shows for a day with no readings and after
        // the last one is deleted.
        getView().findViewById(R.id.home_no_bg).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Prev and next move the day by one calendar day, so month and year ends roll over, e.g. 1
        // March back gives the last day of February.
        long day = getSelectedTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        Intent intent;
        int requestCode = LOG_REQUEST_CODE;
        switch (v.getId()) {
            case R.id.home_prev_day:
                calendar.add(Calendar.DATE, -1);
                onCurrentDateSelected(calendar.getTime());
                // Day changes return early and launch nothing.
                return;
            case R.id.home_next_day:
                calendar.add(Calendar.DATE, 1);
                onCurrentDateSelected(calendar.getTime());
                return;
            case R.id.home_log_bg:
                intent = new Intent(getContext(), BloodGlucoseActivity.class);
                intent.putExtra("units_settings", mSettingUnit);
                break;
            case R.id.home_log_carbs:
                intent = new Intent(getContext(), CarbohydrateActivity.class);
                break;
            case R.id.home_log_activity:
                intent = new Intent(getContext(), PhysicalActivity.class);
                break;
            case R.id.home_log_health:
                intent = new Intent(getContext(), HealthDataActivity.class);
                intent.putExtra("units_settings", mSettingUnit);
                // The health and medication screens use their own request codes; the others share
                // LOG_REQUEST_CODE.
                requestCode = AppConstants.HEALTH_REQUEST_CODE;
                break;
            case R.id.home_log_med:
                intent = new Intent(getContext(), MedicationActivity.class);
                requestCode = AppConstants.MED_REQ_CODE;
                break;
            default:
                return;
        }
        // Each logging screen receives the chosen day under "bg_time_mills", not the current time.
        intent.putExtra("bg_time_mills", day);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every logging screen has saved (or not) by the time it returns; the day is read again.
        refresh();
    }

    @Override
    public void onBgOperation(int operation, int position, Object o) {
        // Operations come from the blood glucose adapter's rows; position is the row's index in
        // mBgList.
        switch (operation) {
            case BG_EDIT:
                // The editor rewrites the whole day, so it gets the day's list and the index.
                Intent intent = new Intent(getContext(), EditBGEntryActivity.class);
                intent.putParcelableArrayListExtra("edit_bg_instance", mBgList);
                intent.putExtra("bg_edit_instance_idx", position);
                intent.putExtra("bg_time_mills", getSelectedTime());
                intent.putExtra("unit_settings", mSettingUnit);
                startActivityForResult(intent, LOG_REQUEST_CODE);
                break;
            case BG_DELETE:
                // Deleting runs off the main thread and refreshes the page when done.
                new DeleteBgController(position).execute();
                break;
        }
    }

    /**
     * Reads the day's blood glucose list and totals its carbohydrates and activity minutes.
     */
    private class DayController extends AsyncTask<Void, Void, Void> {
        private long mDay;
        /**
         * Each list stays null if its row is missing or empty, or if an earlier read in
         * doInBackground threw.
         */
        private ArrayList<BloodGlucose> mReadings;
        private ArrayList<Carbs> mCarbs;
        private ArrayList<ActivityPhysical> mActivities;

        DayController(long day) {
            mDay = day;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The three reads share one try, so an exception stops the rest and their totals
                // show as none logged.
                mReadings = readDay(BloodGlucoseDao.class, mDay, new TypeToken<ArrayList<BloodGlucose>>() {
                }.getType());
                mCarbs = readDay(CarbsDao.class, mDay, new TypeToken<ArrayList<Carbs>>() {
                }.getType());
                mActivities = readDay(ActivityDao.class, mDay, new TypeToken<ArrayList<ActivityPhysical>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            View root = getView();
            if (root == null) {
                return;
            }
            mBgList = (mReadings == null) ? new ArrayList<BloodGlucose>() : mReadings;
            mBgAdapter.setBgList(mBgList);

            String carbsText = Constants.NO_CARBS_LOGGED_MSG;
            if (mCarbs != null && mCarbs.size() > 0) {
                // Example: readings "30.5" and "45" add to 75.5 and show as "76 grams in 2 meals";
                // a text that doesn't parse adds 0.
                float grams = 0;
                for (Carbs carbs : mCarbs) {
                    grams += parse(carbs.getCarbsReading());
                }
                carbsText = Math.round(grams) + " grams in " + mCarbs.size() + (mCarbs.size() > 1 ? " meals" : " meal");
            }
            ((AppTextView) root.findViewById(R.id.home_carbs_tv)).setText(carbsText);

            String activityText = Constants.NO_ACTIVITIES_LOGGED_MSG;
            if (mActivities != null && mActivities.size() > 0) {
                // Minutes are totalled the same way; one activity of "20" shows "20 mins in 1
                // activity".
                float minutes = 0;
                for (ActivityPhysical activity : mActivities) {
                    minutes += parse(activity.getDuration());
                }
                activityText = Math.round(minutes) + " mins in " + mActivities.size() + (mActivities.size() > 1 ? " activities" : " activity");
            }
            ((AppTextView) root.findViewById(R.id.home_activity_tv)).setText(activityText);
        }

        /**
         * Returns 0 for null or non-numeric text, so one bad entry doesn't stop the total.
         */
        private float parse(String value) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * A day row holds the encrypted JSON list of that day's entries.
     */
    private <T> ArrayList<T> readDay(Class clss, long day, Type type) throws Exception {
        // Creating the table when absent lets a first run find no row and return null instead of
        // failing.
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clss);
        Dao dao = getHelper().getDao(clss);
        // The day's midnight millis is the row id, so one row holds a whole day of one kind of
        // entry.
        BaseDao row = (BaseDao) dao.queryForId(day);
        if (row == null || StringUtils.isNullOrEmpty(row.getValue())) {
            return null;
        }
        String json = new Pbkdf2Encryptor().decrypt(row.getValue(), ENCRYPTION_KEY);
        // Unchecked: the caller's type token decides the element type of the returned list.
        return new Gson().fromJson(json, type);
    }

    /**
     * Removes the reading from the day row, which leaves the row unsynced, and queues its server
     * id in "bg_id" for RecurringSynch to delete.
     */
    private class DeleteBgController extends AsyncTask<Void, Void, Void> {
        private int mPosition;
        private long mDay;

        DeleteBgController(int position) {
            mPosition = position;
            // The day is taken when the delete is created, so changing days before it runs still
            // writes the day the reading came from.
            mDay = getSelectedTime();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Works on a copy so the shown list only changes when refresh reads the day again.
                ArrayList<BloodGlucose> list = new ArrayList<>(mBgList);
                BloodGlucose removed = list.remove(mPosition);
                // A reading without a positive server id is only removed from the day row.
                if (removed.getServerId() > 0) {
                    Set<String> pending = AppPreference.getStringSet("bg_id", new HashSet<String>(), getContext());
                    pending.add(String.valueOf(removed.getServerId()));
                    AppPreference.putStringSet("bg_id", pending, getContext());
                }
                String json = new Pbkdf2Encryptor().encrypt(new Gson().toJson(list), ENCRYPTION_KEY);
                Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);
                // update replaces the whole day row with the encrypted remaining list under the
                // same day id.
                bgDao.update(new BloodGlucoseDao(mDay, json, false));
            } catch (Exception e) {
                // Errors are only printed; onPostExecute still refreshes.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloading the day lets the adapter and fillBgRows show the list as stored.
            refresh();
        }
    }
}
