/*
 * Builds the list of dose times due on a selected day (today by default) and records state changes
 * the user makes to those doses. A background load task reads every stored medicine record, or one
 * record by id, decrypts and parses its JSON, and keeps it only when its term and its day pattern
 * match the selected day. It then attaches a per-day dosage state row to each dose and sorts the
 * doses by time before filling the list adapter. When the adapter reports a change through save, a
 * second task writes the dose back into the encrypted medicine record and inserts or updates the
 * dosage state row. That task also marks the calendar day, re-arms the reminder alarm, starts the
 * sync service and reloads the list.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.listner.SaveTodaysMedUpdateListener;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.AddMedicationActivity;
import com.zenrabex.wellbing.ui.adapter.TodaysMedAdapter;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the adapter's save listener and the bottom button's click and ripple listener, so all
 * user actions come back through this fragment.
 */
public class TodaysMedFragment extends BaseFragment implements View.OnClickListener, SaveTodaysMedUpdateListener, RippleView.OnRippleCompleteListener {

    private ListView mListView;
    /**
     * When greater than 0, only the dose at mIndex of this medicine is loaded and the add button
     * is hidden; 0 or less means list mode over every medicine.
     */
    private long mMedId; // Param 1
    private int mIndex; // Param 2
    /**
     * Read from the scheduled_time argument with 0 as default; used to derive the day when
     * currentTime is missing, and when positive it overrides the day used for the day-pattern
     * check.
     */
    private long mRescTime; // Param 3
    /**
     * Passed unchanged to every TodaysMedAdapter this fragment creates.
     */
    private String mFrom;
    private View mNoMedFoundView;
    /**
     * Holds the most recent non-null load result, replaced on each reload.
     */
    private ArrayList<MedicineTakingTime> mList;

    public TodaysMedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.todays_med_view, container, false);
        // Consuming every touch keeps taps from passing through to views stacked beneath this
        // fragment's layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Bundle b = getArguments();
        buildTodaysMedUI(rootView, b);
        return rootView;
    }

    /**
     * Accepts a null rootView to rebuild on the fragment's current view; a null bundle keeps the
     * previously read fields, so a rebuild can reuse the earlier selection.
     */
    public void buildTodaysMedUI(View rootView, Bundle b) {
        if (rootView == null) {
            rootView = getView();
        }
        // Missing keys fall back to Bundle defaults (0 for the numbers, null for from), so a
        // bundle without med_id selects list mode.
        if (b != null) {
            mMedId = b.getLong("med_id");
            mIndex = b.getInt("med_index");
            mRescTime = b.getLong("scheduled_time", 0);
            mFrom = b.getString("from");
        }

        if (mMedId <= 0) { // No single medicine requested, so allow adding a new one
            // The ripple completion callback forwards to onClick, which opens the add-medicine
            // screen.
            RippleView rvLLMedBottom = ((RippleView) rootView.findViewById(R.id.ll_med_bottom_rv));
            rvLLMedBottom.setOnRippleCompleteListener(this);
        } else {
            rootView.findViewById(R.id.ll_med_bottom).setVisibility(View.GONE);
        }
        // The empty-state text view doubles as a loading message until the load task replaces its
        // text or hides it.
        mNoMedFoundView = rootView.findViewById(R.id.no_med_box_tv);
        ((AppTextView) mNoMedFoundView).setText("Building Your Today's Med View");

        mListView = (ListView) rootView.findViewById(R.id.listView);
        // The list gets an empty adapter at once; onPostExecute reuses it, and its null-result
        // branch relies on it being present.
        TodaysMedAdapter adapter = new TodaysMedAdapter(getContext(), null, this, mFrom);
        mListView.setAdapter(adapter);
        // An AsyncTask instance can run only once, so each load creates a new task.
        new TodaysMedController().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called after each saved update so the list shows the stored state; it reruns the same load
     * as buildTodaysMedUI without re-reading arguments.
     */
    public void refreshTodaysMed() {
        new TodaysMedController().execute();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_med_bottom:
                Intent intent = new Intent(getContext(), AddMedicationActivity.class);
                // Started through the host activity, so the result reaches the activity's
                // onActivityResult under ADD_MEDICINE_REQUEST_CODE rather than this fragment.
                getActivity().startActivityForResult(intent, Constants.ADD_MEDICINE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void save(long medId, int index, MedicineTakingTime mdkt) {
        new TodaysMedUpdateController(medId, index, mdkt).execute();
    }


    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.ll_med_bottom_rv:
                onClick(rippleView.findViewById(R.id.ll_med_bottom));
                break;
        }
    }

    /**
     * Loads the dose list for the selected day; the progress dialog it shows in onPreExecute is
     * removed in onPostExecute.
     */
    private class TodaysMedController extends AsyncTask<Void, Void, List<MedicineTakingTime>> {
        public TodaysMedController() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Updating");
        }

        /**
         * Returns null when the fragment is detached, an empty list when the helper is null or the
         * query fails, and otherwise the rows matching medicine, day and dose index.
         */
        private List<MedDosageStateDao> getStateObjectsForMed(long medId, long selectedDate, int idx) {
            List<MedDosageStateDao> list = null;
            if (TodaysMedFragment.this.isAdded()) {
                list = new ArrayList<>();
                try {
                    DatabaseHelper helper = getHelper();
                    if (helper != null) {
                        // Creating the table first keeps the query from failing before any state
                        // row has been written.
                        TableUtils.createTableIfNotExists(helper.getConnectionSource(), MedDosageStateDao.class);
                        Dao<MedDosageStateDao, Long> medStateDao = helper.getDao(MedDosageStateDao.class);
                        QueryBuilder<MedDosageStateDao, Long> qb = medStateDao.queryBuilder();
                        // A date of 0 or less falls back to today's midnight, so lookups never use
                        // a zero day key.
                        if (selectedDate <= 0) {
                            selectedDate = DateTimeUtils.getTodayMidNightMillis();
                        }
                        // The id column is compared with the day's millis, the same value the load
                        // task passes to the MedDosageStateDao constructor for new rows, so one
                        // row exists per medicine, day and dose index.
                        qb.where().eq("medicineId", medId).and().eq("id", selectedDate)
                                .and().eq("index", idx);
                        list = qb.query();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        protected List<MedicineTakingTime> doInBackground(Void... voids) {
            List<AddMedicineDao> list = new ArrayList<>();
            ArrayList<MedicineTakingTime> newList = new ArrayList<>();
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                if (mMedId <= 0) {
                    // In list mode an empty table ends the load early with null, which
                    // onPostExecute shows as the no-meds message.
                    list = addMedicineDao.queryForAll();
                    if (list == null || list.size() <= 0) {
                        return null;
                    }
                } else {
                    // queryForId can yield null for an unknown id; the null entry is then skipped
                    // by the check in the loop below.
                    AddMedicineDao medicineDao = addMedicineDao.queryForId(mMedId);
                    list.add(medicineDao);
                }
                Gson gson = new Gson();
                final ArrayList<AddMedicine> addMedicines = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AddMedicineDao medDao = list.get(i);
                    // Records whose stored value is null or empty are skipped without being
                    // parsed.
                    if (medDao != null && !StringUtils.isNullOrEmpty(medDao.getValue())) {
                        Type t = new TypeToken<AddMedicine>() {
                        }.getType();
                        String json = medDao.getValue();
                        Pbkdf2Encryptor decrypt = new Pbkdf2Encryptor();
                        // The stored value is ciphertext, so it is decrypted before Gson parses it
                        // into an AddMedicine.
                        json = decrypt.decrypt(json, "YOUR_ENCRYPTION_KEY");
                        AddMedicine addMedicine = gson.fromJson(json, t);
                        // A medicine is kept only when both checks pass: it is inside its term and
                        // the selected day matches its day pattern.
                        if (checkMedicineTermValidity(addMedicine)) {
                            if (checkIsCorrectDayToNotify(addMedicine, medDao)) {
                                addMedicines.add(addMedicine);
                            }
                        }
                    }
                }
                //Sort all medicines by type, keeping list order within the same type
                Collections.sort(addMedicines, new Comparator<AddMedicine>() {
                    @Override
                    public int compare(AddMedicine s1, AddMedicine s2) {
                        if (s1.getMedType() == s2.getMedType()) {
                            return 0;
                        } else if (s1.getMedType() != AddMedicine.ORAL_MED) {
                            return s2.getMedType() == AddMedicine.ORAL_MED ? 1 : 0;
                        } else {
                            return -1;
                        }
                    }
                });
                /**
                 * Initialization of Meds should be based on the selectedDate in order to show the state of date other than today
                 */
                long startDateMS = 0;
                // The selected day comes from the currentTime argument; when it is missing or not
                // positive, it becomes the midnight of mRescTime.
                if (getArguments() != null) {
                    startDateMS = getArguments().getLong("currentTime");
                }
                if (startDateMS <= 0) {
                    startDateMS = DateTimeUtils.getMidNightMsFromLongDate(mRescTime);
                }
                /* If medicine id is not 0 then get only a single object list */
                for (AddMedicine med : addMedicines) {
                    int size = med.getMedicineTakingTimes().size();
                    // In single-dose mode only the dose at mIndex is taken, and its state is
                    // looked up under that same index.
                    if (mMedId > 0) {
                        MedicineTakingTime mdkt = med.getMedicineTakingTimes().get(mIndex);

                        List<MedDosageStateDao> stateList = getStateObjectsForMed(med.getLocalMedId(), startDateMS, mIndex);
                        if (stateList != null && stateList.size() > 0) {
                            // A stored state row for the day wins; otherwise a fresh state keyed
                            // by the day's millis is attached.
                            mdkt.setDosageState(stateList.get(0));
                        } else {
                            mdkt.setDosageState(new MedDosageStateDao(startDateMS));
                        }
                        // Index and medicine id are set after the choice above, so a fresh state
                        // carries the key that the update task later uses to find or insert its
                        // row.
                        mdkt.getDosageState().index = mIndex;
                        mdkt.getDosageState().medicineId = (med.getLocalMedId());
                        newList.add(mdkt);
                    } else {
                        // In list mode every dose of the medicine gets its own state row, looked
                        // up by its position i.
                        for (int i = 0; i < size; i++) {
                            List<MedDosageStateDao> stateList = getStateObjectsForMed(med.getLocalMedId(), startDateMS, i);
                            MedicineTakingTime mdkt = med.getMedicineTakingTimes().get(i);
                            if (stateList != null && stateList.size() > 0) {
                                mdkt.setDosageState(stateList.get(0));
                            } else {
                                mdkt.setDosageState(new MedDosageStateDao(startDateMS));
                            }
                            mdkt.getDosageState().index = i;
                            mdkt.getDosageState().medicineId = (med.getLocalMedId());
                            // Adds the same object whose state was just set, so the state travels
                            // with the dose into the adapter.
                            newList.add(med.getMedicineTakingTimes().get(i));
                        }
                    }
                }
                // The final order is by type, then by time of day, using each dose's state to
                // detect rescheduling.
                sortOnDosageTime(newList);

            } catch (Exception e) {
                Utils.log("TodaysMed", "Fetching data is failed");
                e.printStackTrace();
            }
            return newList;
        }

        @Override
        protected void onPostExecute(List<MedicineTakingTime> doses) {
            super.onPostExecute(doses);
            if (TodaysMedFragment.this.isAdded()) {
                if (doses != null) {
                    // The cast holds because doInBackground returns either null or an ArrayList.
                    mList = (ArrayList<MedicineTakingTime>) doses;
                    TodaysMedAdapter medAdapter = (TodaysMedAdapter) (mListView.getAdapter());
                    // A new adapter is made only if the list somehow has none; otherwise the
                    // existing one is reused.
                    if (medAdapter == null) {
                        medAdapter = new TodaysMedAdapter(getContext(), mList, TodaysMedFragment.this, mFrom);
                    }
                    if (mList.size() > 0) {
                        medAdapter.setData(mList);
                        mListView.setAdapter(medAdapter);
                        medAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                        mNoMedFoundView.setVisibility(View.GONE);
                    } else {
                        ((AppTextView) mNoMedFoundView).setText("No Meds For Today");
                        mNoMedFoundView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    if (getContext() != null) {
                        // The refresh_todays_med preference is reset to false only after a
                        // non-null load, and in this branch the dialog is removed only while a
                        // context exists.
                        AppPreference.putBoolean("refresh_todays_med", false, getContext());
                        removeProgressDialog();
                    }
                } else {
                    removeProgressDialog();
                    // The adapter is assumed present here because buildTodaysMedUI always installs
                    // one before the task starts.
                    TodaysMedAdapter medAdapter = (TodaysMedAdapter) (mListView.getAdapter());
                    medAdapter.setData(null);
                    medAdapter.notifyDataSetChanged();

                    ((AppTextView) mNoMedFoundView).setText("No Meds For Today");
                    mNoMedFoundView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes one dose change: the medicine record, the per-day state row, the calendar day and the
     * reminder alarm, then reloads the list when done.
     */
    private class TodaysMedUpdateController extends AsyncTask<Void, Void, Void> {
        private long medId;
        private int idx;
        private MedicineTakingTime newMdk;

        public TodaysMedUpdateController(long id, int index, MedicineTakingTime mdk) {
            medId = id;
            idx = index;
            newMdk = mdk;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Updating");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // All three tables are created if absent, so the first update on a fresh database
                // does not fail.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);

                Dao<AddMedicineDao, Long> addMedicineDao = getHelper().getDao(AddMedicineDao.class);
                Dao<MedDosageStateDao, Long> medDosageDao = getHelper().getDao(MedDosageStateDao.class);

                // queryForId returning null would throw below; that and any other failure is
                // caught and logged, and the list is still reloaded in onPostExecute.
                AddMedicineDao medicineDao = addMedicineDao.queryForId(medId);

                Gson gson = new Gson();
                Type t = new TypeToken<AddMedicine>() {
                }.getType();
                String jsonValue = medicineDao.getValue();
                Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                AddMedicine medicine = gson.fromJson(jsonValue, t);
                ArrayList<MedicineTakingTime> mdktList = medicine.getMedicineTakingTimes();
                // Removing and reinserting at idx keeps the dose at its position. Only the fields
                // copied below change; everything else on the stored dose, such as its hours and
                // minutes, keeps its stored value.
                MedicineTakingTime oldMdkt = mdktList.remove(idx);
                oldMdkt.setState(newMdk.getState());
                oldMdkt.setIndex(newMdk.getIndex());
                oldMdkt.setTakenTime(newMdk.getTakenTime());
                oldMdkt.setSkippedTime(newMdk.getSkippedTime());
                oldMdkt.setRescheduledTime(newMdk.getRescheduledTime());
                oldMdkt.setMedType(newMdk.getMedType());
                oldMdkt.setmMedId(newMdk.getmMedId());
                oldMdkt.setInsulinPillsTaken(newMdk.getInsulinPillsTaken());
                mdktList.add(idx, oldMdkt);

                // The updated medicine is serialized, encrypted again and flagged as unsynced
                // before the record is written back.
                String json = gson.toJson(medicine);
                json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
                medicineDao.setValue(json);
                medicineDao.setSync(false);
                addMedicineDao.update(medicineDao); // Finally update with latest info.
                // After the update we should insert state data in local db
                /**
                 * Insert into Dosage State Table
                 */
                MedDosageStateDao medStateObj = newMdk.getDosageState();
                // The state row records the dose's planned hour and minute and the moment of this
                // change.
                medStateObj.hours = newMdk.getHours();
                medStateObj.mints = newMdk.getMin();
                medStateObj.lastUpdateTime = System.currentTimeMillis();


                QueryBuilder<MedDosageStateDao, Long> qb = medDosageDao.queryBuilder();
                // The same key triple used by the load task (medicine id, day id, dose index)
                // decides below whether to update a row or insert a new one.
                qb.where().eq("medicineId", medStateObj.medicineId).and().eq("id", medStateObj.getId()).and()
                        .eq("index", medStateObj.index);

                List<MedDosageStateDao> list = qb.query();

                // The day is derived exactly as in the load task, so the times written here fall
                // on the day being shown.
                long startDateMS = 0;
                if (getArguments() != null) {
                    startDateMS = getArguments().getLong("currentTime");
                }
                if (startDateMS <= 0) {
                    startDateMS = DateTimeUtils.getMidNightMsFromLongDate(mRescTime);
                }
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(startDateMS);

                // For the active state, the hour and minute are taken from its time and placed on
                // the selected day, and the other two times are set to -1. For example, taken at
                // 14:05 gives field[0] 14, which is above 12, so HOUR_OF_DAY 14 and MINUTE 5
                // produce that day at 14:05.
                if (medStateObj.state == MedicineTakingTime.TAKEN) {
                    int[] field = DateTimeUtils.getTimeFields(medStateObj.takenTime);
                    if (field[0] > 12) {
                        c.set(Calendar.HOUR_OF_DAY, field[0]);
                    } else {
                        // Calendar.HOUR sets the hour within the calendar's current AM or PM half,
                        // which is the morning half when c holds a midnight.
                        c.set(Calendar.HOUR, field[0]);
                    }
                    c.set(Calendar.MINUTE, field[1]);

                    medStateObj.takenTime = c.getTimeInMillis(); // Save time here ..
                    medStateObj.reschTime = -1;
                    medStateObj.skippedTime = -1;
                } else if (medStateObj.state == MedicineTakingTime.RESCHEDULED) {
                    int[] field = DateTimeUtils.getTimeFields(medStateObj.reschTime);
                    if (field[0] > 12) {
                        c.set(Calendar.HOUR_OF_DAY, field[0]);
                    } else {
                        c.set(Calendar.HOUR, field[0]);
                    }
                    c.set(Calendar.MINUTE, field[1]);

                    medStateObj.reschTime = c.getTimeInMillis(); // Save time here ..
                    medStateObj.takenTime = -1;
                    medStateObj.skippedTime = -1;
                } else if (medStateObj.state == MedicineTakingTime.SKIPPED) {
                    int[] field = DateTimeUtils.getTimeFields(medStateObj.skippedTime);
                    if (field[0] > 12) {
                        c.set(Calendar.HOUR_OF_DAY, field[0]);
                    } else {
                        c.set(Calendar.HOUR, field[0]);
                    }
                    c.set(Calendar.MINUTE, field[1]);

                    medStateObj.skippedTime = c.getTimeInMillis(); // Save time
                    medStateObj.reschTime = -1;
                    medStateObj.takenTime = -1;
                } else {
                    medStateObj.takenTime = -1;
                    medStateObj.reschTime = -1;
                    medStateObj.skippedTime = -1;
                }
                if (list.size() > 0) {
                    // Every column is rewritten and isSync is set to false so the sync service
                    // picks the row up again; the where clause matches the same key triple as the
                    // lookup.
                    UpdateBuilder<MedDosageStateDao, Long> updateBuilder = medDosageDao.updateBuilder();
                    updateBuilder.updateColumnValue("medicineId", medStateObj.medicineId);
                    updateBuilder.updateColumnValue("id", medStateObj.getId());
                    updateBuilder.updateColumnValue("index", medStateObj.index);
                    updateBuilder.updateColumnValue("state", medStateObj.state);
                    updateBuilder.updateColumnValue("skippedTime", medStateObj.skippedTime);
                    updateBuilder.updateColumnValue("takenTime", medStateObj.takenTime);
                    updateBuilder.updateColumnValue("reschTime", medStateObj.reschTime);
                    updateBuilder.updateColumnValue("hours", medStateObj.hours);
                    updateBuilder.updateColumnValue("mints", medStateObj.mints);
                    updateBuilder.updateColumnValue("unitsTaken", medStateObj.unitsTaken);
                    updateBuilder.updateColumnValue("isSync", false);
                    updateBuilder.updateColumnValue("lastUpdateTime", medStateObj.lastUpdateTime);
                    updateBuilder.where().eq("medicineId", medStateObj.medicineId).and().eq("id",
                            medStateObj.getId()).and().eq("index", medStateObj.index);
                    updateBuilder.update();
                } else { // Insert new state
                    // No row exists yet for this medicine, day and index, so the state object is
                    // inserted as is.
                    medDosageDao.create(medStateObj);
                }
                Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
                // The calendar row for the selected day is fetched by its millis key, or created
                // with that log time when absent.
                CalendarDao calDao = calendarDao.queryForId(startDateMS);
                if (calDao == null) {
                    calDao = new CalendarDao();
                    calDao.setLogTime(startDateMS);
                }
                // Status 1 is Taken and 3 is skipped
                if (medStateObj.state == MedicineTakingTime.TAKEN || medStateObj.state == MedicineTakingTime.SKIPPED) {
                    // Any other state clears the day's medication flag, even when other doses of
                    // the same day were recorded.
                    calDao.setMedication(true);
                } else {
                    calDao.setMedication(false);
                }
                calendarDao.createOrUpdate(calDao);

                // Both values are long, so the millisecond sums below cannot overflow int.
                long msInHrs = 60 * 60 * 1000;
                long msInAMint = 60 * 1000;

                if (newMdk.getState() == MedicineTakingTime.RESCHEDULED) {
                    // Determining a rescheduled time and then rescheduling a new medicine
                    ScheduleManager.getInstance(getContext()).cancelAlarm(getContext(), newMdk.getmMedId(), newMdk.getIndex());
                    ScheduleManager.getInstance(getContext()).scheduleMedicine(getContext(), newMdk.getmMedName(), newMdk.getRescheduledTime(), newMdk.getmMedId(), newMdk.getIndex());

                } else if (newMdk.getState() == MedicineTakingTime.TAKEN || newMdk.getState() == MedicineTakingTime.SKIPPED || newMdk.getState() == MedicineTakingTime.VIRGIN) {
                    ScheduleManager.getInstance(getContext()).cancelAlarm(getContext(), newMdk.getmMedId(), newMdk.getIndex());

                    long todayMs = DateTimeUtils.getTodayMidNightMillis();
                    // A dose that has been taken or skipped is next due tomorrow, so the base
                    // moves to tomorrow's midnight.
                    if (newMdk.getState() == MedicineTakingTime.SKIPPED || newMdk.getState() == MedicineTakingTime.TAKEN) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(todayMs);
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                        todayMs = cal.getTimeInMillis();
                    }
                    // For example, a taken 08:30 dose gives tomorrow's midnight plus 8 h and 30
                    // min. An untouched 08:30 dose at 10:00 falls in the past, so the check below
                    // moves it a day forward.
                    long medTime = todayMs + (newMdk.getHours() * msInHrs) + (newMdk.getMin() * msInAMint);
                    if (System.currentTimeMillis() > medTime) {
                        Log.d("MedicineNotification", "Schedule Request in Past Add a Day and schedule [" + newMdk.getmMedName() + "]");
                        medTime = medTime + (24 * 60 * 60 * 1000);
                    }
                    ScheduleManager.getInstance(getContext()).scheduleMedicine(getContext(), newMdk.getmMedName(), medTime, newMdk.getmMedId(), idx);
                    // For these states a sync is started here from the background thread, in
                    // addition to the one in onPostExecute.
                    startSynchProcess();
                }
            } catch (Exception e) {
                Utils.log("TodaysMed", "Fetching data is failed");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TodaysMedFragment.this.refreshTodaysMed();
            startSynchProcess();
            removeProgressDialog();
        }

        /**
         * Starts the sync service only while the fragment is attached, passing the stored uuid,
         * the stored location (default "0,0") and fixed request and sync type values.
         */
        private void startSynchProcess() {
            if (TodaysMedFragment.this.isAdded()) {
                Intent serviceIntent = new Intent(getContext(), SyncData.class);
                String uuid = AppPreference.getString("uuid", "", getContext());
                String location = AppPreference.getString("location", "0,0", getContext());
                serviceIntent.putExtra("uuid", uuid);
                serviceIntent.putExtra("location", location);
                serviceIntent.putExtra("reqType", 1);
                serviceIntent.putExtra("syncType", 8);
                getContext().startService(serviceIntent);

            }
        }
    }

    /**
     * Checks whether the medicine's term covers the selected day. The day is the currentTime
     * argument and falls back to today's midnight only when there are no arguments; suspended
     * medicines and those starting after that day return false.
     */
    private boolean checkMedicineTermValidity(AddMedicine medicine) {
        boolean isTodaysMed = false;
        long selectedDateMs = DateTimeUtils.getTodayMidNightMillis();
        if (getArguments() != null) {
            selectedDateMs = getArguments().getLong("currentTime");
        }
        if (medicine.isSuspended()) {
            Log.e(TodaysMedController.class.getSimpleName(), "Med Suspended [" + medicine.isSuspended() + "], Skip Noty");
        } else if (selectedDateMs > 0 && medicine.getStartDate() > selectedDateMs) { // for dashboard determine todays med
            Log.e(TodaysMedController.class.getSimpleName(), "Med Not for today or scheduled in future [" + medicine.getMedicineName() + "]");
        } else {
            // A day count of -1 means the term has no end.
            if (medicine.getNoOfDays() == -1) {
                isTodaysMed = true;
            } else {
                int numOfDays = medicine.getNoOfDays();
                // Whole days since the start; with a 5-day term, 4 days in gives 4 < 5 and is
                // valid, while 5 days in is expired. A negative count, as for a day of 0, passes
                // as valid.
                int days = (int) ((selectedDateMs - medicine.getStartDate()) / (1000 * 60 * 60 * 24));
                if (days >= numOfDays) {
                    Log.e(TodaysMedController.class.getSimpleName(), "Med Term Expired Time  Med Term Days [" + medicine.getNoOfDays() + "] Today is [" + days + "] day, Skip Noty");
                } else { // M.E.D term is valid so this medicine should be shown on Today's Med Dashboard
                    isTodaysMed = true;
                }
            }
        }
        return isTodaysMed;
    }

    /**
     * Checks if medicine is scheduled for the selected day
     *
     * @param medicine Medicine with all its parameters
     * @param dao         Medicine dao holding the start date
     * @return return true if medicine should be taken today and false if not
     */
    private boolean checkIsCorrectDayToNotify(AddMedicine medicine, AddMedicineDao dao) {
        // Checks the medicine's day pattern against the selected day. The day comes from the
        // currentTime argument and is replaced by mRescTime when that is positive. Daily always
        // matches; an unknown pattern returns false.
        int medicineStartType = medicine.getStartMedicineType();
        long lastTime = dao.getStartDate();
        long currentTime = DateTimeUtils.getTodayMidNightMillis();
        if (getArguments() != null) {
            currentTime = getArguments().getLong("currentTime");
        }
        if (mRescTime > 0) {
            currentTime = mRescTime;
        }

        if (medicineStartType == AppConstants.StartMedicineType.DAILY.ordinal()) {
            return true;
        } else if (medicineStartType == AppConstants.StartMedicineType.FIXED_DAYS.ordinal()) {
            // Fixed Days
            ArrayList<Integer> fixedDays = medicine.getFixedDays();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and fixedDays is matched
            // against those values.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // The int is boxed, so indexOf compares by value against the stored Integers.
            int index = fixedDays.indexOf(day);
            if (index != -1) {
                return true;
            } else { // Do nothing
                Log.d(TodaysMedController.class.getSimpleName(), "Med [" + medicine.getMedicineName() + "] Not your day today, skip noty");
            }
        } else if (medicineStartType == AppConstants.StartMedicineType.ALTERNATE_DAY.ordinal()) {
            // Matching is by the parity of calendar day numbers counted across years.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(dao.getStartDate());
            // Both instants become local day numbers, so a start day of 19000 matches days 19002
            // and 18998 but not 19001.
            int startDay = (int) localDay(c);
            c.setTimeInMillis(currentTime);
            int currentDay = (int) localDay(c);
            if (isAlternate(startDay, currentDay)) {
                Log.d(TodaysMedController.class.getSimpleName(), "Alternate Day found");
                return true;
            } else {// Do nothing
                Log.d(TodaysMedController.class.getSimpleName(), "Not An Scheduled Alternate Day");
            }
        } else if (medicineStartType == AppConstants.StartMedicineType.EVERY_3_DAYS.ordinal()) {
            // Every-N-day patterns use the record's start date as the first due day.
            if (isNDayDiff(lastTime, currentTime, 3, medicine.getMedicineName())) {
                return true;
            }
        } else if (medicineStartType == AppConstants.StartMedicineType.EVERY_4_DAYS.ordinal()) {
            if (isNDayDiff(lastTime, currentTime, 4, medicine.getMedicineName())) {
                return true;
            }
        } else if (medicineStartType == AppConstants.StartMedicineType.EVERY_5_DAYS.ordinal()) {
            if (isNDayDiff(lastTime, currentTime, 5, medicine.getMedicineName())) {
                return true;
            }
        } else if (medicineStartType == AppConstants.StartMedicineType.EVERY_6_DAYS.ordinal()) {
            if (isNDayDiff(lastTime, currentTime, 6, medicine.getMedicineName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares calendar day numbers counted across years, modulo dayDiff. For example, start day 10 and current day 16
     * with dayDiff 3 give 6 % 3 = 0, so it returns true. Java's % keeps the sign, so -3 % 3 is 0
     * and days before the start can match as well.
     */
    public boolean isNDayDiff(long time, long currentTime, int dayDiff, String medName) {
        Log.d(TodaysMedController.class.getSimpleName(), "Checking for Day Diff [" + dayDiff + "] for med [" + medName + "]");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int userDay = (int) localDay(c);
        c.setTimeInMillis(currentTime);
        int currentDay = (int) localDay(c);
        // A negative difference still gives remainder 0 on exact multiples, so earlier days spaced
        // by dayDiff also match.
        int diff = currentDay - userDay;
        int result = diff % dayDiff;
        Log.d(TodaysMedController.class.getSimpleName(), "Day Diff [" + (currentDay - userDay) + "] Result [" + result + "]");
        return result == 0;
    }

    /**
     * Turns an instant into a day count since the epoch in the calendar's zone by adding the zone
     * and DST offsets; for example, local midnight in UTC+2 is 7,200,000 ms before a UTC day
     * boundary, and adding the offset lands exactly on it.
     */
    private static long localDay(Calendar c) {
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        // Floor rather than truncation puts instants before the epoch on the lower day number.
        return (long) Math.floor(local / 86400000d);
    }

    /**
     * @param startDay   start date of the medicine
     * @param currentDay current day previously used
     * @return true if its the correct day to take this medicine or false if not
     */
    private boolean isAlternate(int startDay, int currentDay) {
        // For a negative odd day, Java's % gives -1, which is still non-zero, so the odd branch
        // handles negative day numbers correctly.
        if (startDay % 2 == 0) {
            return currentDay % 2 == 0;
        } else {
            return currentDay % 2 != 0;
        }
    }

    /**
     * Orders doses of the same medicine type by hour, then minute. Doses of different types
     * compare as 0, so the stable sort keeps the type order set earlier. Every dose must already
     * carry a dosage state, as the load task ensures.
     */
    public void sortOnDosageTime(ArrayList<MedicineTakingTime> mdktList) {
        Collections.sort(mdktList, new Comparator<MedicineTakingTime>() {
            @Override
            public int compare(MedicineTakingTime t1, MedicineTakingTime t2) {
                if (t1.getMedType() == t2.getMedType()) {
                    int t1Hrs = (t1.getHours() == 0) ? 0 : t1.getHours();
                    int t2Hrs = (t2.getHours() == 0) ? 0 : t2.getHours();
                    int t1Mints = (t1.getMin() == 0) ? 0 : t1.getMin();
                    int t2Mints = (t2.getMin() == 0) ? 0 : t2.getMin();

                    // Rescheduled doses are ordered by their rescheduled time
                    if (t1.getDosageState().state == MedicineTakingTime.RESCHEDULED) {
                        // The rescheduled instant is read in the device zone, so its local hour
                        // and minute replace the planned ones.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(t1.getRescheduledTime());
                        t1Hrs = c.get(Calendar.HOUR_OF_DAY);
                        t1Mints = c.get(Calendar.MINUTE);
                    }
                    if (t2.getDosageState().state == MedicineTakingTime.RESCHEDULED) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(t2.getRescheduledTime());
                        t2Hrs = c.get(Calendar.HOUR_OF_DAY);
                        t2Mints = c.get(Calendar.MINUTE);
                    }

                    if (t1Hrs < t2Hrs) { // 13:30 & 15:32
                        return -1;
                    } else if (t2Hrs < t1Hrs) { // 17:47 & 13:10
                        return 1;
                    } else if (t1Hrs == t2Hrs) {
                        if (t1Mints < t2Mints) { // 13:30 & 13:48
                            return -1;
                        } else if (t2Mints < t1Mints) { // 13:48 & 13:30
                            return 1;
                        }
                    }
                } else return 0;
                return 0;
            }
        });
    }

}
