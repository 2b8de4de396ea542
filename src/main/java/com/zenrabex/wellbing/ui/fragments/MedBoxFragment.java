/*
 * Shows the user's stored medicines in a list and runs delete, suspend, resume and edit actions on
 * them in background tasks against ORMLite tables. Each stored row keeps the whole medicine as
 * Gson JSON encrypted with Pbkdf2Encryptor, so every task decrypts before reading and re-encrypts
 * before writing. Row actions arrive through onMedboxOperation, which starts a
 * MedBoxListController, or a RefreshController for edits. The controller's onPostExecute rebuilds
 * the list through onUpdateUiFromDb and then passes the change to the SyncData service. Dose
 * alarms are cancelled or rescheduled through ScheduleManager inside those tasks, and the
 * "refresh_todays_med" preference is raised after each change.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.listner.MedboxListener;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.AddMedicationActivity;
import com.zenrabex.wellbing.ui.EditMedActivity;
import com.zenrabex.wellbing.ui.MedicationActivity;
import com.zenrabex.wellbing.ui.adapter.MedBoxAdapter;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedBoxFragment extends BaseFragment implements View.OnClickListener, MedboxListener, RippleView.OnRippleCompleteListener {

    private ListView mlist;
    private TextView mEmpty;
    private LinearLayout mAddMedication;
    private MedBoxAdapter mAdapter;
    /**
     * Written on the background thread during a delete and read afterwards by startSynchProcess on
     * the main thread, which sends it as "server_id". Each delete overwrites it, and it may stay 0
     * when neither the item nor the stored JSON carries a server id.
     */
    private long mDeletedMedId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_medication_med_box, container, false);
        mlist = (ListView) rootView.findViewById(R.id.med_box_list_view);
        mEmpty = (TextView) rootView.findViewById(R.id.no_med_box_tv);
        // The list starts hidden with the empty label shown until the first fetch finishes and
        // onUpdateUiFromDb switches the two.
        mlist.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mAddMedication = (LinearLayout) rootView.findViewById(R.id.ll_med_bottom);
        RippleView addMedBottomRv = (RippleView) rootView.findViewById(R.id.ll_med_bottom_rv);
        // The listener goes on the ripple view, so the add action runs only after the ripple
        // animation completes, through onComplete, which forwards to onClick.
        addMedBottomRv.setOnRippleCompleteListener(this);
        // Runs on every view creation; the rows appear later, when the task's onPostExecute runs.
        fetchMedBoxDataFromDB();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_med_bottom:
                Intent intent = new Intent(getContext(), AddMedicationActivity.class);
                // The request code lets onActivityResult recognise the add screen's result and
                // reload the list on RESULT_OK.
                startActivityForResult(intent, Constants.ADD_MEDICINE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }


    /**
     * One task per user action, selected by event. The position constructor serves list, delete,
     * suspend and resume, with -1 when no row is involved. The AddMedicine constructor serves
     * MEDBOX_EDIT. doInBackground returns the rows read after the change, and onPostExecute
     * redraws and syncs from them.
     */
    private class MedBoxListController extends AsyncTask<Void, Void, List<AddMedicineDao>> {
        private int event;
        private int index;
        private long mMedId = -1;
        private byte mMedType = -1;
        private AddMedicine mMedEdited;
        /**
         * Set only after an edited medicine is written, so onPostExecute shows the success toast
         * only in that case.
         */
        private boolean mEditSaved;

        public MedBoxListController(int event, int index) {
            this.event = event;
            this.index = index;
        }

        public MedBoxListController(int event, AddMedicine med) {
            this.event = event;
            this.mMedEdited = med;
        }

        @Override
        protected List<AddMedicineDao> doInBackground(Void... voids) {
            List<AddMedicineDao> medBoxList = new ArrayList<AddMedicineDao>();
            // Without a database helper an empty list is returned, so onPostExecute shows the
            // empty label and still calls startSynchProcess for the event.
            if (getHelper() == null) {
                return medBoxList;
            }
            // Any database, decryption or JSON failure below is caught by the outer catch.
            // Whatever medBoxList holds at that point is returned: the empty list if the failure
            // came before a query.
            try {
                switch (event) {
                    // delete
                    case MEDBOX_MED_DELETE:
                        // Both tables are ensured because a delete removes rows from each of them.
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                                AddMedicineDao.class);
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                                MedDosageStateDao.class);
                        Dao<AddMedicineDao, Long> medBoxDao = getHelper()
                                .getDao(AddMedicineDao.class);
                        Dao<MedDosageStateDao, Long> medDosageDao = getHelper().getDao(MedDosageStateDao.class);
                        // The row is found by its position in the adapter currently shown, so
                        // index must still point at the row the user acted on.
                        AddMedicine med = (AddMedicine) mlist.getAdapter().getItem(index);
                        if (med != null) {
                            mDeletedMedId = med.getServerId();
                            // The in-memory server id is preferred. When it is zero or negative,
                            // the stored JSON's "server_id" is read instead. optLong yields 0 if
                            // the key is absent, and a parse failure leaves the earlier value.
                            if (mDeletedMedId <= 0) {
                                AddMedicineDao medDao = medBoxDao.queryForId(med.getLocalMedId());
                                String jsonValue = medDao.getValue();
                                Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                                jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                                try {
                                    JSONObject medObj = new JSONObject(jsonValue);
                                    mDeletedMedId = medObj.optLong("server_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The medicine row is removed by its local id, and then every
                            // dosage-state row whose medicineId matches that id, so no state rows
                            // are left for a removed medicine.
                            DeleteBuilder<AddMedicineDao, Long> deleteBuilder = medBoxDao.deleteBuilder();
                            deleteBuilder.where().eq("id", med.getLocalMedId());
                            deleteBuilder.delete();

                            DeleteBuilder<MedDosageStateDao, Long> dmsDeleteBuilder = medDosageDao.deleteBuilder();
                            dmsDeleteBuilder.where().eq("medicineId", med.getLocalMedId());
                            dmsDeleteBuilder.delete();
                        }
                        // The remaining rows are re-read so the list is redrawn without the
                        // deleted medicine.
                        medBoxList = medBoxDao.queryForAll();
                        AppPreference.putBoolean("refresh_todays_med", true, getContext());
                        break;
                    // fetch
                    case MEDBOX_LIST:
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                                AddMedicineDao.class);
                        Dao<AddMedicineDao, Long> medBoxDaoT = getHelper()
                                .getDao(AddMedicineDao.class);
                        medBoxList = medBoxDaoT.queryForAll();
                        break;
                    // suspend / resume
                    case MEDBOX_MED_SUSPEND:
                    case MEDBOX_MED_RESUME:
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                                AddMedicineDao.class);
                        Dao<AddMedicineDao, Long> medBoxSusDao = getHelper()
                                .getDao(AddMedicineDao.class);

                        AddMedicine med1 = (AddMedicine) mlist.getAdapter().getItem(index);

                        if (med1 != null) {
                            AddMedicineDao medDao = medBoxSusDao.queryForId(med1.getLocalMedId());
                            String jsonValue = medDao.getValue();

                            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                            // Decrypt Data , because whole json data is encrypted with AppKey
                            jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                            try {
                                JSONObject medObj = new JSONObject(jsonValue);
                                // The stored JSON's server id replaces the in-memory one, so the
                                // object serialised below carries it. If parsing fails, the item's
                                // own value stays.
                                long serverId = medObj.optLong("server_id");
                                med1.setServerId(serverId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (event == MEDBOX_MED_RESUME) {
                                med1.setSuspended(false);
                            } else {
                                med1.setSuspended(true);
                            }

                            // The row to overwrite is taken by the same position in a fresh
                            // queryForAll. index must therefore select the same medicine in this
                            // list as in the adapter.
                            medBoxList = medBoxSusDao.queryForAll();
                            AddMedicineDao medDaoO = medBoxList.get(index);

                            Gson gson = new Gson();
                            String jsonString = gson.toJson(med1);

                            // The key matches the one used for decryption everywhere in this
                            // class, so onUpdateUiFromDb can read the row back. createOrUpdate
                            // overwrites the existing row because medDaoO keeps its id.
                            String encryptedValue = encryptor.encrypt(jsonString, "YOUR_ENCRYPTION_KEY");

                            medDaoO.setValue(encryptedValue);
                            medBoxSusDao.createOrUpdate(medDaoO);

                            // The cancel loop passes positions 0..n-1, the same numbers restartMed
                            // gives each dose, so it addresses the alarms restartMed created.
                            if (event == MEDBOX_MED_RESUME) {
                                //resume the Medicine ;
                                restartMed(med1);
                            } else {
                                // Suspending cancels the dose alarms, while resuming (event 3)
                                // schedules all doses again.
                                for (int i = 0; i < med1.getMedicineTakingTimes().size(); i++)
                                    ScheduleManager.getInstance(getContext()).cancelAlarm(getContext(), med1.getLocalMedId(), i);
                            }
                        }
                        // Raised even when no medicine was found at index.
                        AppPreference.putBoolean("refresh_todays_med", true, getContext());
                        break;


                    // edited medicine
                    case MEDBOX_EDIT:
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                                AddMedicineDao.class);
                        Dao<AddMedicineDao, Long> addMedicineDao = getHelper()
                                .getDao(AddMedicineDao.class);
                        // Without an edited medicine nothing is written, mEditSaved stays false,
                        // and an empty list is returned, so the list shows as empty.
                        if (mMedEdited != null) {
                            Gson gson = new Gson();
                            AddMedicineDao medDaoO = addMedicineDao.queryForId(mMedEdited.getLocalMedId());
                            // Encrypt With Security Key 
                            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                            // The edit time is stamped before serialisation so that the stored
                            // JSON carries it.
                            mMedEdited.setLastUpdateTime(System.currentTimeMillis());
                            String jsonString = gson.toJson(mMedEdited);
                            String encryptedValue = encryptor.encrypt(jsonString, "YOUR_ENCRYPTION_KEY");
                            medDaoO.setValue(encryptedValue);
                            // The row's sync flag is cleared. startSynchProcess then starts the
                            // service for this event with syncType 7.
                            medDaoO.setSync(false);
                            addMedicineDao.createOrUpdate(medDaoO);
                            mEditSaved = true;

                            // now Restart this medicine, unless it is suspended: its alarms
                            // stay off until it is resumed.
                            if (!mMedEdited.isSuspended()) {
                                restartMed(mMedEdited);
                            }

                            medBoxList = addMedicineDao.queryForAll();
                        }
                        AppPreference.putBoolean("refresh_todays_med", true, getContext());
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                Utils.log("BG", "Fetching data is failed");
                e.printStackTrace();
            }
            return medBoxList;
        }

        @Override
        protected void onPostExecute(List<AddMedicineDao> medBoxDaos) {
            super.onPostExecute(medBoxDaos);
            // Both branches redraw the list; the only difference is the toast for a saved edit.
            if (mEditSaved && event == MEDBOX_EDIT) {
                showToast("Med Edited successfully");
                onUpdateUiFromDb(medBoxDaos,event);
            } else {
                onUpdateUiFromDb(medBoxDaos,event);
            }
            // Runs for every event. startSynchProcess starts nothing for MEDBOX_LIST because
            // syncType stays -1 in that case.
            startSynchProcess(event);
        }

        /**
         * Builds one timestamp per taking time, in list order, by adding hours and minutes to the
         * midnight value DateTimeUtils returns for now. Example: a dose at 08:30 gives midnight +
         * 8×3,600,000 + 30×60,000 = midnight + 30,600,000 ms.
         */
        private Long[] timeToNotify(AddMedicine addMedicine) {
            long msInHrs = 60 * 60 * 1000;
            long msInAMint = 60 * 1000;
            Long[] times = new Long[addMedicine.getMedicineTakingTimes().size()];
            int index = 0;
            long time = DateTimeUtils.getMidNightMsFromLongDate(System.currentTimeMillis());
            for (MedicineTakingTime mdkt : addMedicine.getMedicineTakingTimes()) {
                times[index] = (mdkt.getHours() * msInHrs) + time + (mdkt.getMin() * msInAMint);
                index++;
            }

            return times;
        }

        /**
         * Schedules one alarm per taking time. A time already passed today is moved forward
         * 86,400,000 ms, one day. For example, an 08:00 dose handled at 09:15 is scheduled for
         * 08:00 tomorrow. Each alarm gets its position idx, the number the suspend loop cancels
         * by.
         */
        private void restartMed(AddMedicine med) {

            Long[] msTimes = timeToNotify(med);
            int idx = 0;
            for (long l : msTimes) {
                if (System.currentTimeMillis() > l) {
                    Log.d(MedBoxFragment.class.getSimpleName(), "Schedule Request in Past Add a Day and schedule [" + med.getMedicineName() + "]");
                    l = l + 86400000L;
                }
                ScheduleManager.getInstance(getContext()).scheduleMedicine(getContext(), med.getMedicineName(), l, med.getLocalMedId(), idx);
                idx++;
            }
        }
    }


    /**
     * Returns early when detached, because the views are updated and the activity is cast to
     * MedicationActivity. Each row is decrypted and parsed into AddMedicine. For a medicine with a
     * fixed term (noOfDays not -1), days is the whole number of days from startDate to the
     * activity's selected time, truncated by integer division. With noOfDays 10, a 9.5-day gap
     * gives 9 and the medicine stays active, while 10.2 gives 10 and it is marked suspended. That
     * mark is set only on the displayed copy and is never written to the database.
     */
    private void onUpdateUiFromDb(List<AddMedicineDao> medBoxDaos, int event) {
        if (getActivity() == null) {
            return;
        }
        Gson gson = new Gson();

        ArrayList<AddMedicine> addMedArray = new ArrayList<AddMedicine>();
        for (int noOfMed = 0; noOfMed < medBoxDaos.size(); noOfMed++) {
            AddMedicineDao medDao = medBoxDaos.get(noOfMed);
            Type medType = new TypeToken<AddMedicine>() {
            }.getType();

            String jsonValue = medDao.getValue();

            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
            // Decrypt Data , because whole json data is encrypted with AppKey
            jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
            AddMedicine addMedicine = gson.fromJson(jsonValue, medType);
            int noOfDays = addMedicine.getNoOfDays();
            if (noOfDays != -1) {
                long calTime = ((MedicationActivity) getActivity()).getSelectedTime();
                long startDate = addMedicine.getStartDate();
                long diff = calTime - startDate;
                int days = (int) (diff / 86400000L);
                if (days >= noOfDays) {
                    Log.e("MedBoxFragment", "Med Term Expired" +
                            " Time  Med Term Days [" + addMedicine.getNoOfDays() + "] Today is [" + days + "] day, Skip Noty");
                    addMedicine.setSuspended(true);
                }
            }

            addMedArray.add(addMedicine);
        }
        if (addMedArray.size() > 0) {
            mlist.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            // Finally Adopt the list
            mAdapter = new MedBoxAdapter(getContext(), addMedArray, this);
            mlist.setAdapter(mAdapter);
        } else {
            mlist.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Public entry point for reloading the list; it runs the same background fetch as view
     * creation.
     */
    public void refreshMedBox() {
        fetchMedBoxDataFromDB();
    }

    private void fetchMedBoxDataFromDB() {
        MedBoxListController medBoxListController = new MedBoxListController(MEDBOX_LIST, -1);
        medBoxListController.execute();
    }


    @Override
    public void onMedboxOperation(int event, int position, Object object) {
        switch (event) {
            case MEDBOX_MED_DELETE:
                MedBoxListController medBoxListController = new MedBoxListController(MEDBOX_MED_DELETE, position);
                medBoxListController.execute();
                break;
            case MEDBOX_MED_SUSPEND:
                new MedBoxListController(MEDBOX_MED_SUSPEND, position).execute();
                break;
            case MEDBOX_MED_RESUME:
                handleResumeAction(position);
                break;
            case MEDBOX_EDIT:
                // This is the adapter's own object, which RefreshController then fills in and
                // passes to the edit screen.
                AddMedicine med = (AddMedicine) mlist.getAdapter().getItem(position);
                RefreshController refreshController = new RefreshController(med);
                refreshController.execute();
                break;
        }
    }

    private void handleResumeAction(int position) {
        MedBoxListController medBoxListController = new MedBoxListController(MEDBOX_MED_RESUME, position);
        medBoxListController.execute();
    }


    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.ll_med_bottom_rv:
                // The ripple view's subtree is searched for the add layout, and onClick matches
                // only on its id to open the add screen.
                onClick(rippleView.findViewById(R.id.ll_med_bottom));
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen returns the changed medicine as the parcelable "med". The MEDBOX_EDIT
        // task stores it, reschedules its alarms unless it is suspended, and redraws the list.
        if (requestCode == Constants.EDIT_MEDICINE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                AddMedicine addMedicine = data.getParcelableExtra("med");
                //Reschedule & Update DB
                if (addMedicine != null) {
                    MedBoxListController medBoxListController = new MedBoxListController(MEDBOX_EDIT, addMedicine);
                    medBoxListController.execute();
                }
            }
        } else if (requestCode == Constants.ADD_MEDICINE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is raised on the main thread before the reload. The reload runs only
                // while the fragment still has a view to draw into.
                AppPreference.putBoolean("refresh_todays_med", true, getContext());
                View rootView = getView();
                if (rootView != null) {
                    MedBoxListController medBoxListController = new MedBoxListController(MEDBOX_LIST, -1);
                    medBoxListController.execute();
                }
            }
        }
    }

    /**
     * Works only while the fragment is attached. uuid and location come from preferences, with
     * defaults "" and "0,0". Edit, resume and suspend send syncType 7 and reqType 1. Delete sends
     * syncType 14, reqType 4 and the deleted server id. Any other event leaves syncType at -1, and
     * no service is started.
     */
    private void startSynchProcess(int event) {

        if (isAdded()) {
            Intent serviceIntent = new Intent(getContext(), SyncData.class);
            String uuid = AppPreference.getString("uuid", "", getContext());
            String location = AppPreference.getString("location", "0,0", getContext());
            serviceIntent.putExtra("uuid", uuid);
            serviceIntent.putExtra("location", location);
            int syncType = -1;
            switch (event) {
                case MEDBOX_EDIT:
                case MEDBOX_MED_RESUME:
                case MEDBOX_MED_SUSPEND:
                    syncType = 7;
                    serviceIntent.putExtra("reqType", 1);
                    break;
                case MEDBOX_MED_DELETE:
                    syncType = 14;
                    serviceIntent.putExtra("server_id", mDeletedMedId);
                    serviceIntent.putExtra("reqType", 4);
                    break;
            }
            serviceIntent.putExtra("syncType", syncType);
            if (syncType != -1) {
                getContext().startService(serviceIntent);
            }
        }
    }

    /**
     * The background step decrypts the stored JSON of the medicine about to be edited. It copies
     * the medicine's server id, and each taking time's "med_taking_time_id", into the in-memory
     * object. It always returns null, so onPostExecute ignores its argument.
     */
    private class RefreshController extends AsyncTask<Void, Void, List<AddMedicineDao>> {

        private final AddMedicine mMedEdited;

        public RefreshController(AddMedicine editMed) {
            this.mMedEdited = editMed;
        }

        @Override
        protected void onPostExecute(List<AddMedicineDao> addMedicineDaoList) {
            if (mMedEdited != null) {
                ArrayList<MedicineTakingTime> mdktList = mMedEdited.getMedicineTakingTimes();
                // Nothing opens when the medicine has no taking times.
                if (mdktList != null && mdktList.size() > 0) {
                    MedicineTakingTime mdkt = mdktList.get(0);
                    // An insulin medicine whose first taking time has an insulin event type is
                    // shown in a non-editable dialog. Any other medicine opens EditMedActivity,
                    // whose result comes back to onActivityResult.
                    if (mMedEdited.getMedType() == AddMedicine.INSULIN_MED &&
                            !StringUtils.isNullOrEmpty(mdkt.getInsulinEventType())) {
                        MedBoxDialog medBoxDialog = new MedBoxDialog(getContext(), "Edit " + mMedEdited.getMedicineName(),
                                getContext().getResources().getString(R.string.insulin_event_edit_msg),
                                MedBoxDialog.BUILD_NON_EDITABLE_INSULIN_VIEW);
                        medBoxDialog.show();
                    } else {
                        Intent intent = new Intent(getContext(), EditMedActivity.class);
                        intent.putExtra("med", mMedEdited);
                        startActivityForResult(intent, Constants.EDIT_MEDICINE_REQUEST_CODE);
                    }
                }
            }
        }

        @Override
        protected List<AddMedicineDao> doInBackground(Void... params) {
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                        AddMedicineDao.class);
                Dao<AddMedicineDao, Long> addMedicineDao = getHelper()
                        .getDao(AddMedicineDao.class);
                if (mMedEdited != null) {
                    AddMedicineDao medDaoO = addMedicineDao.queryForId(mMedEdited.getLocalMedId());
                    String jsonValue = medDaoO.getValue();

                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    String oldJsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                    try {
                        JSONObject medObj = new JSONObject(oldJsonValue);
                        long serverId = medObj.optLong("server_id");
                        JSONArray takingTimes = medObj.optJSONArray("medicineTakingTimes");
                        // Entry i of the stored array gives its id to entry i of the edited list,
                        // so the two lists must line up by position. The medicine's own id is set
                        // only after the loop, so a failure inside the loop leaves it unchanged.
                        for (int i = 0; takingTimes != null && i < takingTimes.length(); i++) {
                            long mdktServerId = takingTimes.optJSONObject(i).optLong("med_taking_time_id");
                            MedicineTakingTime mdktAdd = mMedEdited.getMedicineTakingTimes().get(i);
                            mdktAdd.setServerId(mdktServerId);
                        }
                        mMedEdited.setServerId(serverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
