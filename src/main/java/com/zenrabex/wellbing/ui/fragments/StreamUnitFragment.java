/*
 * Shows one month of stream cards and handles their Edit and Delete actions. build() sets a fresh
 * StreamListAdapter, wrapped in a StreamEndLessAdaptor, as the list's adapter, starting from
 * getDayAfterMonth(). It runs from onViewCreated, after any edit screen returns, and after a
 * delete finishes. Edit casts the card's model by card type and starts the matching logging screen
 * for a result. Delete runs DeleteController on a background thread: it decrypts the day row,
 * drops the entry, encrypts the row again, flags it unsynced and adds the entry's server id to a
 * preference set named per kind.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.listner.CardOverflowListener;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.StreamBaseModel;
import com.zenrabex.wellbing.model.StreamUnit;
import com.zenrabex.wellbing.model.healthdata.BaseModel;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Hba1c;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.ui.CarbohydrateActivity;
import com.zenrabex.wellbing.ui.EditBGEntryActivity;
import com.zenrabex.wellbing.ui.HealthDataActivity;
import com.zenrabex.wellbing.ui.MedicationActivity;
import com.zenrabex.wellbing.ui.PhysicalActivity;
import com.zenrabex.wellbing.ui.StreamUnitActivity;
import com.zenrabex.wellbing.ui.adapter.StreamEndLessAdaptor;
import com.zenrabex.wellbing.ui.adapter.StreamListAdapter;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One month of the stream ("stream_month_and_year" is "Mon,Year"), newest day first. The days are
 * read page by page by StreamEndLessAdaptor into a StreamListAdapter. The cards' Edit opens the
 * entry's logging screen and Delete removes the entry from its day row and queues its server id
 * for deletion by RecurringSynch.
 */
public class StreamUnitFragment extends BaseFragment implements CardOverflowListener {

    /**
     * The same key must be used by readBgDay and removeEntry, because a row that removeEntry
     * encrypts is later decrypted by readBgDay and by the rebuilt list.
     */
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    /**
     * Passed to the list adapter and forwarded to the BG and health-data edit screens; build()
     * reloads it from the arguments whenever they still hold one.
     */
    private SettingUnit mSettingUnit;
    /**
     * Split on ',' into a month name and a year in getDayAfterMonth; the name is looked up in
     * StreamUnitActivity.monthsArr.
     */
    private String mMonthYear;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream_unit, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mSettingUnit = args.getParcelable("unit_settings");
            mMonthYear = args.getString("stream_month_and_year");
            // Without this flag mFetchData is left as it is, and build() returns at once while it
            // is false.
            if (args.getBoolean("fetch_data", false)) {
                mFetchData = true;
            }
        }
        mListView = (ListView) rootView.findViewById(R.id.stream_list_view);
        // Scrolling down the cards slides the home bottom bar away, scrolling up brings it back.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible row at the last change; comparing it with the new one tells the scroll
            // direction.
            private int mLastFirst = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // isAdded() guards getActivity(), which is null once the fragment is detached; a
                // host without a bottombar view leaves footer null, and the listener then does
                // nothing.
                View footer = isAdded() ? getActivity().findViewById(R.id.bottombar) : null;
                // Acting only when the first visible row changes stops the animation from
                // restarting on every callback while the same row stays on top.
                if (footer != null && firstVisibleItem != mLastFirst) {
                    // If the first visible row goes from 3 to 5, the bar moves down by its own
                    // height, off screen; if it then goes back to 4, translationY returns to 0.
                    footer.animate().translationY(firstVisibleItem > mLastFirst ? footer.getHeight() : 0).setDuration(200);
                    mLastFirst = firstVisibleItem;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager marks the shown month before its view exists, so that month loads here.
        build();
    }

    /**
     * (Re)loads the month from its last day, when this is the month the pager shows.
     */
    @Override
    public void build() {
        // mListView only exists once onCreateView has run, and calls from onActivityResult or
        // DeleteController can arrive while no view exists.
        if (getView() == null || !mFetchData) {
            return;
        }
        if (getArguments() != null && getArguments().getParcelable("unit_settings") != null) {
            mSettingUnit = getArguments().getParcelable("unit_settings");
        }
        // A new empty adapter each time means a reload never keeps cards from an earlier read.
        StreamListAdapter listAdapter = new StreamListAdapter(getActivity(), this, new ArrayList<StreamUnit>(), mSettingUnit);
        // The loader steps back one day before each read, so it starts from the day after the
        // month's last day, or from tomorrow in the current month.
        long start = getDayAfterMonth();
        // Setting a new adapter replaces the old one, so each build() restarts paging from the top
        // of the month.
        mListView.setAdapter(new StreamEndLessAdaptor(this, getActivity(), listAdapter, mMonthYear,
                R.layout.row_stream_pending, start, start, false, false));
    }

    /**
     * For a past month, this gives midnight on the first day of the next month; a December label
     * rolls into January of the next year through add. For the current month, that first day lies
     * after tomorrow, so the min returns tomorrow's midnight.
     */
    private long getDayAfterMonth() {
        Calendar calendar = Calendar.getInstance();
        // Starting from today's midnight keeps every result at zero time of day, the same form as
        // the midnight day ids the rows use.
        calendar.setTimeInMillis(DateTimeUtils.getTodayMidNightMillis());
        calendar.add(Calendar.DATE, 1);
        long tomorrow = calendar.getTimeInMillis();
        // A missing label, or one without a ',', falls back to tomorrow instead of failing on
        // split.
        if (mMonthYear == null || !mMonthYear.contains(",")) {
            return tomorrow;
        }
        String[] monthYear = mMonthYear.split(",");
        // The year part must be an integer, or parseInt throws and build() fails.
        calendar.set(Calendar.YEAR, Integer.parseInt(monthYear[1]));
        // Day 1 is valid in every month; a day such as 31, left over from today, would roll a
        // 30-day month over into the next one.
        calendar.set(Calendar.DATE, 1);
        // indexOf gives Calendar's zero-based month only when monthsArr lists the names in
        // calendar order; a name that is not found gives -1, which a lenient Calendar reads as
        // December of the year before.
        calendar.set(Calendar.MONTH, StreamUnitActivity.monthsArr.indexOf(monthYear[0]));
        calendar.add(Calendar.MONTH, 1);
        // The min caps the current month, and any later one, at tomorrow.
        return Math.min(calendar.getTimeInMillis(), tomorrow);
    }

    @Override
    public void onOverflowOperation(int operation, int position, Object o) {
        // The cast assumes the adapter passes the card's StreamUnit as o.
        StreamUnit unit = (StreamUnit) o;
        // Any operation other than EDIT or DELETE is ignored.
        if (operation == EDIT) {
            editEntry(unit);
        } else if (operation == DELETE) {
            // The delete runs on an AsyncTask because it decrypts, rewrites and saves a database
            // row.
            new DeleteController(unit).execute();
        }
    }

    /**
     * Opens the logging screen of the card's kind for the card's day, with the entry to edit.
     */
    private void editEntry(StreamUnit unit) {
        StreamBaseModel model = unit.getStreamBaseModel();
        // The selected time is used as the day row id (readBgDay queries by it) and is also sent
        // to the screen as bg_time_mills.
        long day = model.getSelectedTime();
        Intent intent;
        HealthDataLogging healthData = new HealthDataLogging();
        // The card type picks both the model's cast and the screen to open; type 5 and any value
        // not listed return without opening anything.
        switch (unit.getCardType()) {
            case 1:
                // The BG editor rewrites the whole day, so it gets the day's list and the index.
                ArrayList<BloodGlucose> dayList = readBgDay(day);
                // The loop keeps the last match; index stays -1 when the row is missing, fails to
                // read (readBgDay returns null) or no longer holds the entry, and then nothing
                // opens.
                int index = -1;
                for (int i = 0; dayList != null && i < dayList.size(); i++) {
                    if (dayList.get(i).getId() == ((BloodGlucose) model).getId()) {
                        index = i;
                    }
                }
                if (index < 0) {
                    return;
                }
                intent = new Intent(getContext(), EditBGEntryActivity.class);
                intent.putParcelableArrayListExtra("edit_bg_instance", dayList);
                intent.putExtra("bg_edit_instance_idx", index);
                intent.putExtra("unit_settings", mSettingUnit);
                break;
            case 2:
                intent = new Intent(getContext(), CarbohydrateActivity.class);
                intent.putExtra("edit_carbs_from_stream_instance", (Carbs) model);
                break;
            case 3:
                intent = new Intent(getContext(), PhysicalActivity.class);
                intent.putExtra("edit_activity_physical_from_stream_instance", (ActivityPhysical) model);
                break;
            // The medication screen receives only the day and the request code, not the entry.
            case 4:
                intent = new Intent(getContext(), MedicationActivity.class);
                break;
            case 6:
                // HbA1c, blood pressure, weight and waist cards wrap their single model in a
                // one-item list inside a new HealthDataLogging, the type the health-data edit
                // extra takes; the lipid card (8) already is one.
                ArrayList<Hba1c> hba1c = new ArrayList<>();
                hba1c.add((Hba1c) model);
                healthData.setHba1c(hba1c);
                intent = healthDataIntent(6, healthData);
                break;
            case 7:
                ArrayList<BloodPressure> bp = new ArrayList<>();
                bp.add((BloodPressure) model);
                healthData.setBloodPressure(bp);
                intent = healthDataIntent(7, healthData);
                break;
            case 8:
                intent = healthDataIntent(8, (HealthDataLogging) model);
                break;
            case 9:
                ArrayList<Weight> weight = new ArrayList<>();
                weight.add((Weight) model);
                healthData.setWeight(weight);
                intent = healthDataIntent(9, healthData);
                break;
            case 10:
                ArrayList<Waist> waist = new ArrayList<>();
                waist.add((Waist) model);
                healthData.setWaist(waist);
                intent = healthDataIntent(10, healthData);
                break;
            default:
                return;
        }
        intent.putExtra("bg_time_mills", day);
        // The card type doubles as the request code; onActivityResult rebuilds for any code and
        // any result, a cancel included.
        startActivityForResult(intent, unit.getCardType());
    }

    private Intent healthDataIntent(int mode, HealthDataLogging editObject) {
        Intent intent = new Intent(getContext(), HealthDataActivity.class);
        // The extra key here is "units_settings", while the BG screen gets "unit_settings".
        intent.putExtra("units_settings", mSettingUnit);
        intent.putExtra("mode", mode);
        intent.putExtra("edit_hd_from_stream_instance", editObject);
        return intent;
    }

    /**
     * Returns the day's decrypted BG list, or null when the row is missing or any step throws.
     */
    private ArrayList<BloodGlucose> readBgDay(long day) {
        try {
            // Creating the table first lets a query run on a database where the table was never
            // made.
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), BloodGlucoseDao.class);
            Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);
            BloodGlucoseDao row = bgDao.queryForId(day);
            if (row != null) {
                String json = new Pbkdf2Encryptor().decrypt(row.getValue(), ENCRYPTION_KEY);
                // The TypeToken keeps the element type, so Gson builds BloodGlucose objects rather
                // than generic maps.
                return new Gson().fromJson(json, new TypeToken<ArrayList<BloodGlucose>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screens save before they return, so the month is read again.
        build();
    }

    /**
     * Removes the card's entry from its day row (which makes the row unsynced) and adds the
     * entry's server id to the pending-delete set that RecurringSynch sends.
     */
    private class DeleteController extends AsyncTask<Void, Void, Void> {
        private StreamUnit mUnit;

        DeleteController(StreamUnit unit) {
            mUnit = unit;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StreamBaseModel model = mUnit.getStreamBaseModel();
            long day = model.getSelectedTime();
            try {
                // Medication cards (4) and types not listed change nothing; an exception is only
                // printed, and onPostExecute still rebuilds the list.
                switch (mUnit.getCardType()) {
                    case 1:
                        // The last argument names the preference set of server ids waiting for
                        // deletion; all four lipid tables share "lipid".
                        removeEntry(BloodGlucoseDao.class, null, day, ((BloodGlucose) model).getId(), "bg_id");
                        break;
                    case 2:
                        removeEntry(CarbsDao.class, null, day, ((Carbs) model).getId(), "carbo_id");
                        break;
                    case 3:
                        removeEntry(ActivityDao.class, null, day, ((ActivityPhysical) model).getId(), "act_id");
                        break;
                    case 6:
                        removeEntry(Hba1cDao.class, null, day, ((BaseModel) model).getId(), "hb_id");
                        break;
                    case 7:
                        // Blood pressure sits in the shared health-data day row under
                        // "bloodPressure", so only that array is replaced and the row's other keys
                        // stay.
                        removeEntry(HealthDataDao.class, "bloodPressure", day, ((BaseModel) model).getId(), "bp_id");
                        break;
                    case 8:
                        HealthDataLogging lipids = (HealthDataLogging) model;
                        // Only the first entry of each non-null lipid list is removed, each from
                        // its own table's row for the day.
                        if (lipids.getCholestrols() != null)
                            removeEntry(CholestrolDao.class, null, day, lipids.getCholestrols().get(0).getId(), "lipid");
                        if (lipids.getTrigs() != null)
                            removeEntry(TrigDao.class, null, day, lipids.getTrigs().get(0).getId(), "lipid");
                        if (lipids.getHdls() != null)
                            removeEntry(HdlDao.class, null, day, lipids.getHdls().get(0).getId(), "lipid");
                        if (lipids.getLdls() != null)
                            removeEntry(LdlDao.class, null, day, lipids.getLdls().get(0).getId(), "lipid");
                        break;
                    case 9:
                        removeEntry(WeightDao.class, null, day, ((BaseModel) model).getId(), "weight_id");
                        break;
                    case 10:
                        removeEntry(WaistDao.class, null, day, ((BaseModel) model).getId(), "waist_id");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The day row holds a JSON array of entries, or (arrayKey given) an object holding it.
         */
        private void removeEntry(Class clss, String arrayKey, long day, long entryId, String pendingKey) throws Exception {
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clss);
            Dao dao = getHelper().getDao(clss);
            // Rows are keyed by the day's midnight; with no row for that day there is nothing to
            // remove.
            BaseDao row = (BaseDao) dao.queryForId(day);
            if (row == null) {
                return;
            }
            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
            String json = encryptor.decrypt(row.getValue(), ENCRYPTION_KEY);
            // With an arrayKey the row is a JSON object and only that key's array is replaced;
            // without one, the row itself is the array.
            JSONObject holder = (arrayKey == null) ? null : new JSONObject(json);
            // optJSONArray gives null for a missing key; the loop then keeps nothing, and an empty
            // array is written under the key.
            JSONArray entries = (holder == null) ? new JSONArray(json) : holder.optJSONArray(arrayKey);
            JSONArray kept = new JSONArray();
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Every element with a matching id is dropped, so duplicates go together; optLong
                // gives 0 for a missing id.
                if (entry != null && entry.optLong("id") == entryId) {
                    long serverId = entry.optLong("server_id");
                    // An entry whose server_id is missing or 0 is simply dropped, with no id added
                    // to the pending set.
                    if (serverId > 0) {
                        // getStringSet hands back a copy, so both the add and the put are needed
                        // for the change to be stored; a repeated id is kept once.
                        Set<String> pending = AppPreference.getStringSet(pendingKey, new HashSet<String>(), getContext());
                        pending.add(String.valueOf(serverId));
                        AppPreference.putStringSet(pendingKey, pending, getContext());
                    }
                } else {
                    // opt keeps elements that are not objects as well.
                    kept.put(entries.opt(i));
                }
            }
            if (holder != null) {
                holder.put(arrayKey, kept);
            }
            row.setValue(encryptor.encrypt(holder == null ? kept.toString() : holder.toString(), ENCRYPTION_KEY));
            // Flags the rewritten row as changed since its last sync.
            row.setSync(false);
            dao.update(row);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The task can finish after the fragment is detached; isAdded() keeps build() from
            // using a missing activity.
            if (isAdded()) {
                build();
            }
        }
    }
}
