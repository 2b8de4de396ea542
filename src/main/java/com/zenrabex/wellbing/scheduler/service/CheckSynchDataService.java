/*
 * Runs as an IntentService job that checks local health records for pending sync work and
 * broadcasts whether a sync indicator should show. onHandleIntent first assembles a delete request
 * from id sets kept in AppPreference. If any set holds ids, it broadcasts show_sync true and
 * stops. Otherwise it builds a post body from the rows of each listed table whose sync flag is
 * false, decrypting each row's stored JSON and merging entries per category, then broadcasts
 * whether any category had data. Separate update methods read a server response and write back
 * server ids and sync flags, re-encrypting the stored JSON. All database access goes through one
 * lazily obtained ORMLite helper that onDestroy releases.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.splunk.mint.Mint;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intents are handled one at a time on the IntentService worker thread, so the instance fields
 * below are written and read without locking inside a single onHandleIntent call.
 */
public class CheckSynchDataService extends IntentService {

    /**
     * Passed as the sync type for the delete phase; buildDeleteRequest stores it in mSynchType.
     */
    public static final int DELETE_ALL = 100;
    /**
     * Stored in mSynchType by buildPostRequests when the post phase starts.
     */
    public static final int POST_ALL = 101;
    /**
     * Set by getHelper on first use and cleared in onDestroy; null means no helper reference is
     * held.
     */
    private DatabaseHelper databaseHelper = null;
    private final Object monitor = new Object();
    /**
     * Reset to false at the start of each intent.
     */
    private boolean mNetworkErrorInSynch = false;

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public CheckSynchDataService() {
        super("CheckSynchDataService");
    }

    public CheckSynchDataService(String name) {
        super("CheckSynchDataService");
    }

    /**
     * Kept so sendMessage can write to the intent currently being handled; each new intent
     * overwrites it.
     */
    private Intent mIntent;

    /**
     * Runs the two phases in order: delete first, post only when there is nothing to delete.
     * Example: if bg_id holds ids, show_sync is true and no table is read. If the sets are empty
     * and only weight rows are pending, the post phase returns true and show_sync is again true.
     * With neither, show_sync is false.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d(getClass().getSimpleName(), "New Intent Received");
        mIntent = intent;

        try {
            mNetworkErrorInSynch = false;
            // buildDeleteRequest catches its own exceptions and returns false, so a failure here
            // falls through to the post phase instead of ending the intent.
            boolean wait = buildRequest(DELETE_ALL, intent);
            if (wait) {
                sendMessage(true);
                return;
            }
            // Like the delete step, buildPostRequests turns any exception into false, which
            // broadcasts show_sync false.
            wait = buildPostRequests(intent);
            if (wait) {
                sendMessage(true);
            } else {
                sendMessage(false);
            }
        } catch (InterruptedException e) {
            Log.d(getClass().getSimpleName(), "Awaken now.");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
        Log.d(getClass().getSimpleName(), "Exiting now.");
    }

    /**
     * Sends a local broadcast with action update, so only receivers registered through
     * LocalBroadcastManager in this app process get it.
     */
    private void sendMessage(boolean showSync) {
        Log.d(getClass().getSimpleName(), "Broadcasting message");
        Intent intent = new Intent("update");
        intent.putExtra("message", "synch_update");
        // This flag is set on the received intent kept in mIntent, not on the broadcast intent
        // built above.
        mIntent.putExtra("check_for_synch", false);
        intent.putExtra("show_sync", showSync);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Last sync type set by a build step: DELETE_ALL during the delete phase and POST_ALL during
     * the post phase.
     */
    private int mSynchType;

    private int mWaitingSync;

    /**
     * @param body request body that receives the log entries
     * @return true if there is data to post.
     * @throws Exception
     */
    private boolean postRequest(JSONObject body) throws Exception {
        // Every section is built before the body is touched, so an exception from any builder
        // propagates out before any log is attached.
        JSONArray bgArray = buildPostRequestForObject(BloodGlucoseDao.class);
        JSONArray actArray = buildPostRequestForObject(ActivityDao.class);
        JSONArray carbsArray = buildPostRequestForObject(CarbsDao.class);
        JSONArray hbArray = buildPostRequestForObject(Hba1cDao.class);
        JSONArray bpArray = buildPostRequestForObject(HealthDataDao.class);
        JSONArray waistArray = buildPostRequestForObject(WaistDao.class);
        JSONArray weightArray = buildPostRequestForObject(WeightDao.class);
        JSONArray medArray = buildPostRequestForMed();
        JSONArray medDosageArray = buildPostRequestForMedDosage();
        JSONObject lipidObject = buildPostRequestForLipid();
        JSONArray goals = buildPostRequestForGoals();

        // The body carries a one-element log array whose single object holds one key per category.
        JSONArray log = new JSONArray();
        body.put("log", log);
        JSONObject logObj = new JSONObject();
        log.put(logObj);

        // JSONObject.put with a null value removes the key, so a category whose builder returned
        // null adds nothing here.
        logObj.put("bloodglucose", bgArray);
        logObj.put("activity", actArray);
        logObj.put("carbohydrate", carbsArray);
        logObj.put("hba1c", hbArray);
        logObj.put("bp", bpArray);
        logObj.put("waist", waistArray);
        logObj.put("weight", weightArray);
        logObj.put("medication", medArray);
        logObj.put("dosage", medDosageArray);
        logObj.put("lipid", lipidObject);
        logObj.put("goal", goals);

        boolean postData;
        // Counts only categories whose builder returned non-null; pending weight rows alone give
        // length 1 and a true result. A builder can still return an empty but non-null array, for
        // instance goals whose values are all empty, and that also counts.
        if (logObj.length() > 0) {
            postData = true;
        } else {
            Log.d(getClass().getSimpleName(), "Nothing to post");
            postData = false;
        }

        return postData;
    }

    /**
     * Collects unsynced rows of the four lipid tables into one object keyed cholestrol, trig, hdl
     * and ldl. Each row stores an encrypted JSON array of entries, and concatArray merges all rows
     * of a table into one array.
     */
    private JSONObject buildPostRequestForLipid() throws Exception {
        try {
            if (getHelper() == null)
                return null;
            // Creating the tables first lets the queries below run on a database where a table has
            // not been made yet, returning empty lists instead of failing.
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);

            Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(CholestrolDao.class);
            Dao<TrigDao, Long> trigDaos = getHelper().getDao(TrigDao.class);
            Dao<HdlDao, Long> hdlDaos = getHelper().getDao(HdlDao.class);
            Dao<LdlDao, Long> ldlDaos = getHelper().getDao(LdlDao.class);

            List<CholestrolDao> cholestrolDaoList = cholestrolDaos.queryBuilder().where().eq("sync", false).query();
            List<TrigDao> trigDaoList = trigDaos.queryBuilder().where().eq("sync", false).query();
            List<HdlDao> hdlDaoList = hdlDaos.queryBuilder().where().eq("sync", false).query();
            List<LdlDao> ldlDaoList = ldlDaos.queryBuilder().where().eq("sync", false).query();

            JSONArray rowArrays;
            JSONArray mergedArray;

            JSONObject lipid = new JSONObject();

            // A table with no pending rows contributes no key. Unlike buildPostRequestForObject,
            // rows here are decrypted without checking for an empty value.
            if (cholestrolDaoList != null && cholestrolDaoList.size() > 0) {
                rowArrays = new JSONArray();
                for (CholestrolDao dao : cholestrolDaoList) {
                    if (!dao.isSync()) {
                        String jsonValue = dao.getValue();
                        Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                        jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                        JSONArray rowEntries = new JSONArray(jsonValue);
                        rowArrays.put(rowEntries);
                    }
                }
                // E.g. two pending rows holding [a, b] and [c] merge into [a, b, c], with the mgDl
                // and mmol objects removed from each entry.
                mergedArray = concatArray(rowArrays);
                lipid.put("cholestrol", mergedArray);
            }

            if (trigDaoList != null && trigDaoList.size() > 0) {
                rowArrays = new JSONArray();
                for (TrigDao dao : trigDaoList) {
                    if (!dao.isSync()) {
                        String jsonValue = dao.getValue();
                        Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                        jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                        JSONArray rowEntries = new JSONArray(jsonValue);
                        rowArrays.put(rowEntries);
                    }
                }
                mergedArray = concatArray(rowArrays);
                lipid.put("trig", mergedArray);
            }

            if (hdlDaoList != null && hdlDaoList.size() > 0) {
                rowArrays = new JSONArray();
                for (HdlDao dao : hdlDaoList) {
                    if (!dao.isSync()) {
                        String jsonValue = dao.getValue();
                        Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                        jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                        JSONArray rowEntries = new JSONArray(jsonValue);
                        rowArrays.put(rowEntries);
                    }
                }
                mergedArray = concatArray(rowArrays);
                lipid.put("hdl", mergedArray);
            }

            if (ldlDaoList != null && ldlDaoList.size() > 0) {
                rowArrays = new JSONArray();
                for (LdlDao dao : ldlDaoList) {
                    if (!dao.isSync()) {
                        String jsonValue = dao.getValue();
                        Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                        jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                        JSONArray rowEntries = new JSONArray(jsonValue);
                        rowArrays.put(rowEntries);
                    }
                }
                mergedArray = concatArray(rowArrays);
                lipid.put("ldl", mergedArray);
            }
            // Returning null when no table had rows lets postRequest leave out the lipid key
            // altogether.
            if (lipid.length() == 0) {
                lipid = null;
            }
            return lipid;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decrypts each pending goal row into one JSON object and returns them as an array, or null
     * when no row has sync false. Rows with a null or empty value are skipped, so the array can be
     * empty though non-null.
     */
    private JSONArray buildPostRequestForGoals() throws Exception {
        JSONArray goalsArray = null;
        if (getHelper() == null)
            return null;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
        Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);
        List<GoalDao> pendingGoalsList = goalDao.queryBuilder().where().eq("sync", false).query();
        if (pendingGoalsList != null && pendingGoalsList.size() > 0) {
            goalsArray = new JSONArray();
            for (GoalDao dao : pendingGoalsList) {
                if (!dao.isSync() && !StringUtils.isNullOrEmpty(dao.getValue())) {
                    String jsonValue = dao.getValue();
                    Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                    jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                    // setValue changes only the loaded row object; nothing in this method writes
                    // it back to the table, so the stored value stays encrypted.
                    dao.setValue(jsonValue);
                    JSONObject goal = new JSONObject(jsonValue);
                    goalsArray.put(goal);
                }
            }
        }

        return goalsArray;
    }

    /**
     * Shared builder for tables whose rows extend BaseDao. The raw Class is used both to create
     * the table and to fetch its DAO, and each row's decrypted value is expected to be a JSON
     * array of entries. Returns null when there are no pending rows or when none of them yielded
     * entries.
     */
    private JSONArray buildPostRequestForObject(Class clss) throws Exception {
        if (getHelper() == null)
            return null;
        JSONArray array = null;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clss);
        Dao base = getHelper().getDao(clss);
        // The raw Dao gives an unchecked list whose elements are cast to BaseDao during iteration,
        // so clss must map to a BaseDao subclass or the loop fails with a ClassCastException.
        List<BaseDao> pendingRows = base.queryBuilder().where().eq("sync", false).query();
        if (pendingRows != null && pendingRows.size() > 0) {
            JSONArray rowArrays = new JSONArray();
            for (BaseDao dao : pendingRows) {
                if (!dao.isSync() && !StringUtils.isNullOrEmpty(dao.getValue())) {
                    String jsonValue = dao.getValue();
                    Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                    jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                    JSONArray rowEntries;
                    if (clss == HealthDataDao.class) {
                        // Health data is stored as an object; only its blood pressure entries are posted
                        JSONObject bpObject = new JSONObject(jsonValue);
                        // A stored object without a bloodPressure array is skipped rather than
                        // failing.
                        JSONArray bpArray = bpObject.optJSONArray("bloodPressure");
                        if (bpArray != null)
                            rowArrays.put(bpArray);
                    } else {
                        rowEntries = new JSONArray(jsonValue);
                        rowArrays.put(rowEntries);
                    }
                }
            }

            // Guarding on length keeps the result null, not an empty array, when every row was
            // skipped, e.g. when all values are empty.
            if (rowArrays.length() > 0)
                array = concatArray(rowArrays);
        }
        return array;
    }


    /**
     * Method for updating sync status of lipid entries inside lipid DB.
     *
     * @param resp - json object for response received.
     * @throws Exception
     */
    private void updateLipidStatus(JSONObject resp) throws Exception {
        Log.d(getClass().getSimpleName(), "Update Synch Status for Lipid");
        // A response without data leaves every lipid row unchanged.
        if (resp == null || resp.opt("data") == null)
            return;

        if (getHelper() == null)
            return;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);

        Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(CholestrolDao.class);
        Dao<TrigDao, Long> trigDaos = getHelper().getDao(TrigDao.class);
        Dao<HdlDao, Long> hdlDaos = getHelper().getDao(HdlDao.class);
        Dao<LdlDao, Long> ldlDaos = getHelper().getDao(LdlDao.class);

        JSONArray data = resp.optJSONArray("data");
        if (data == null)
            return;

        // Only the first element of data is read; lipid statuses in any later element are not
        // looked at.
        JSONObject jsonObject = data.optJSONObject(0);
        if (jsonObject == null)
            return;

        jsonObject = jsonObject.optJSONObject("lipid");
        if (jsonObject == null) {
            Log.d(getClass().getSimpleName(), "No Lipid In response");
            return;
        }
        JSONArray ch = jsonObject.optJSONArray("cholestrol");

        JSONArray trig = jsonObject.optJSONArray("trig");


        JSONArray hdl = jsonObject.optJSONArray("hdl");

        JSONArray ldl = jsonObject.optJSONArray("ldl");


        // One encryptor instance is shared by all four tables, which are updated in a fixed order.
        // An exception in one table stops the tables after it.
        Pbkdf2Encryptor decryptEncrypt = new Pbkdf2Encryptor();
        updateStatusForLipid(ch, cholestrolDaos, decryptEncrypt);
        updateStatusForLipid(trig, trigDaos, decryptEncrypt);
        updateStatusForLipid(hdl, hdlDaos, decryptEncrypt);
        updateStatusForLipid(ldl, ldlDaos, decryptEncrypt);
    }

    /**
     * Applies the server's per-entry results to one lipid table. Each entry's client_id is its
     * local id, and the row holding that entry is keyed by the midnight value of the id's day, so
     * several entries of one day share a row. Only response entries with is_synced true are
     * written.
     */
    private void updateStatusForLipid(JSONArray ch, Dao dao, Pbkdf2Encryptor decryptEncrypt) throws Exception {
        Log.d(getClass().getSimpleName(), "Update Synch Status for " + dao.getDataClass().getSimpleName());
        if (ch != null && ch.length() > 0) {
            JSONObject chl;
            String json;
            // Computed once from the whole response array before the loop, then checked per row.
            // The set holds Object, and contains(dayMidnight) boxes a Long, so it only matches
            // elements that are Long values.
            Set<Object> rejectedDays = SyncData.rejectedDays(ch);
            for (int i = 0; i < ch.length(); i++) {
                chl = ch.optJSONObject(i);
                if (chl == null)
                    continue;
                try {
                    boolean synched = chl.optBoolean("is_synced", false);
                    if (synched) {
                        long serverId = chl.optLong("server_id");
                        long client = chl.optLong("client_id");
                        long dayMidnight = DateTimeUtils.getMidNightMsFromLongDate(client);
                        // If there is no row for that day, the entry is skipped.
                        BaseDao baseDao = (BaseDao) dao.queryForId(dayMidnight);
                        if (baseDao == null)
                            continue;
                        json = baseDao.getValue();
                        json = decryptEncrypt.decrypt(json, "YOUR_ENCRYPTION_KEY");
                        JSONArray jsonArray = new JSONArray(json);

                        // Only the first entry whose id equals client_id gets server_id. The whole
                        // array is then re-encrypted and saved even when no entry matched.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject chObj = jsonArray.optJSONObject(j);
                            if (chObj == null)
                                continue;
                            long id = chObj.optLong("id", -1);
                            if (id == client) {
                                chObj.put("server_id", serverId);
                                Log.d(getClass().getSimpleName(), "Server id [" + serverId + "] " +
                                        "updated for id [" + id + "]");
                                break;
                            }
                        }
                        json = jsonArray.toString();
                        json = decryptEncrypt.encrypt(json, "YOUR_ENCRYPTION_KEY");
                        baseDao.setValue(json);
                        // The row flag covers the whole stored array, so the row stays pending
                        // when the server reported any entry of that day as not synced.
                        baseDao.setSync(!rejectedDays.contains(dayMidnight));
                        dao.update(baseDao);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String jsonData = chl.toString();
                    Mint.logExceptionMessage("lipid_synch_key", jsonData, ex);
                    throw ex;
                }
            }
        }
    }

    /**
     * Each pending medicine row decrypts to one JSON object that is added whole; returns null when
     * no row has sync false. Empty values are not skipped here, unlike in the goal and generic
     * builders.
     */
    private JSONArray buildPostRequestForMed() throws Exception {
        JSONArray medArray = null;
        if (getHelper() == null)
            return null;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
        Dao<AddMedicineDao, Long> medDao = getHelper().getDao(AddMedicineDao.class);
        List<AddMedicineDao> pendingMeds = medDao.queryBuilder().where().eq("sync", false).query();
        if (pendingMeds != null && pendingMeds.size() > 0) {
            medArray = new JSONArray();
            for (AddMedicineDao dao : pendingMeds) {
                if (!dao.isSync()) {
                    String jsonValue = dao.getValue();
                    Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
                    jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                    JSONObject medicine = new JSONObject(jsonValue);
                    medArray.put(medicine);
                }
            }
        }
        return medArray;
    }


    /**
     * Method for updating booleans of medication inside medication DB.
     *
     * @param resp - json object for response received.
     * @throws Exception
     */
    private void updateMedSynchStatus(JSONObject resp) throws Exception {
        Log.d(getClass().getSimpleName(), "Update Synch Status for Med");
        try {
            // Unlike the lipid update, every element of data is scanned for a medication array.
            if (resp == null || resp.opt("data") == null)
                return;

            if (getHelper() == null)
                return;
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
            Dao<AddMedicineDao, Long> addMedicineDaos = getHelper().getDao(AddMedicineDao.class);

            JSONArray data = resp.optJSONArray("data");
            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
            JSONObject jsonObject;
            JSONArray medicationStatuses;

            JSONObject medicationStatus;
            for (int i = 0; i < data.length(); i++) {

                jsonObject = data.optJSONObject(i);
                if (jsonObject == null)
                    continue;
                medicationStatuses = jsonObject.optJSONArray("medication");

                for (int j = 0; medicationStatuses != null && j < medicationStatuses.length(); j++) {
                    medicationStatus = medicationStatuses.optJSONObject(j);
                    if (medicationStatus == null)
                        continue;
                    long serverId = medicationStatus.optLong("server_id");
                    long clientId = medicationStatus.optLong("client_id");
                    JSONArray takingTimeServerIds = medicationStatus.optJSONArray("medicine_taking_time_id");
                    // client_id is the medicine row's primary key; a status for a row that is not
                    // present is ignored.
                    AddMedicineDao medDao = addMedicineDaos.queryForId(clientId);
                    if (medDao != null) {
                        String json = medDao.getValue();
                        json = encryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");
                        JSONObject medJson = new JSONObject(json);
                        // server_id and sync are written into the stored JSON, and setSync also
                        // sets the row flag that the build query filters on.
                        medJson.put("server_id", serverId);
                        medJson.put("sync", true);
                        JSONArray jsonArray = medJson.optJSONArray("medicineTakingTimes");
                        if (jsonArray != null) {
                            JSONObject takingTime;
                            for (int k = 0; k < jsonArray.length(); k++) {
                                takingTime = jsonArray.optJSONObject(k);
                                // Server ids are paired with taking times by position. With three
                                // taking times and ids [11, 12], the third taking time gets
                                // optLong(2), which is 0 because index 2 is absent. An empty or
                                // missing id array leaves every taking time unchanged.
                                if (takingTime != null && takingTimeServerIds != null && takingTimeServerIds.length() > 0) {
                                    long takingTimeId = takingTimeServerIds.optLong(k);
                                    takingTime.put("med_taking_time_id", takingTimeId);
                                }
                            }
                        }
                        json = medJson.toString();
                        json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
                        medDao.setValue(json);
                        medDao.setSync(true);
                        addMedicineDaos.update(medDao);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Method for updating sync status of medication dosages inside dosage DB.
     *
     * @param resp - json object for response received.
     * @throws Exception
     */
    private void updateMedDosageStatus(JSONObject resp) throws Exception {
        Log.d(getClass().getSimpleName(), "Update Synch Status for Med Dosage");
        if (resp == null || resp.opt("data") == null)
            return;

        if (getHelper() == null)
            return;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
        Dao<MedDosageStateDao, Long> medDosageStateDaos = getHelper().getDao(MedDosageStateDao.class);

        JSONArray data = resp.optJSONArray("data");
        JSONObject jsonObject;
        JSONArray dosageStatuses;

        JSONObject dosageStatus;
        for (int i = 0; i < data.length(); i++) {

            jsonObject = data.optJSONObject(i);
            if (jsonObject == null)
                continue;
            dosageStatuses = jsonObject.optJSONArray("dosage");

            for (int j = 0; dosageStatuses != null && j < dosageStatuses.length(); j++) {
                dosageStatus = dosageStatuses.optJSONObject(j);
                if (dosageStatus == null)
                    continue;
                long serverId = dosageStatus.optLong("server_id");
                long clientId = dosageStatus.optLong("client_id");
                // A dosage row is identified by medicineId, id and index together, not by id
                // alone.
                long index = dosageStatus.optLong("index");
                long medId = dosageStatus.optLong("medicineId");

                DateTimeUtils.getMidNightMsFromLongDate(clientId);
                QueryBuilder<MedDosageStateDao, Long> qb = medDosageStateDaos.queryBuilder();
                qb.where().eq("medicineId", medId).and().eq("id", clientId).and().eq("index", index);
                List<MedDosageStateDao> list = qb.query();
                // The query only checks that a match exists. The update then sets isSync and
                // serverId on every row matching the same three values, and also writes those
                // three columns back with the values they already hold.
                if (list.size() > 0) {
                    UpdateBuilder<MedDosageStateDao, Long> updateBuilder = medDosageStateDaos.updateBuilder();
                    updateBuilder.updateColumnValue("medicineId", medId);
                    updateBuilder.updateColumnValue("id", clientId);
                    updateBuilder.updateColumnValue("index", index);
                    updateBuilder.updateColumnValue("isSync", true);
                    updateBuilder.updateColumnValue("serverId", serverId);
                    updateBuilder.where().eq("medicineId", medId).and().eq("id", clientId).and().eq("index", index);
                    updateBuilder.update();
                }
            }
        }
    }

    /**
     * Dosage rows are selected by their isSync column and serialized with Gson straight from the
     * entity, with no decryption. The posted field names are therefore whatever Gson produces from
     * the class fields.
     */
    private JSONArray buildPostRequestForMedDosage() throws Exception {
        JSONArray dosageArray = null;
        if (getHelper() == null)
            return null;
        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
        Dao<MedDosageStateDao, Long> dosageDao = getHelper().getDao(MedDosageStateDao.class);
        List<MedDosageStateDao> medDosageStateDaos = dosageDao.queryBuilder().where().eq("isSync", false).query();
        if (medDosageStateDaos != null && medDosageStateDaos.size() > 0) {
            dosageArray = new JSONArray();
            JSONObject dosageJson;
            String json;
            Gson gson = new Gson();
            for (MedDosageStateDao dao : medDosageStateDaos) {
                if (!dao.isSync) {
                    json = gson.toJson(dao);
                    dosageJson = new JSONObject(json);
                    dosageArray.put(dosageJson);
                }
            }
        }
        return dosageArray;
    }


    /**
     * Build the delete sync request
     *
     * @param synchType
     * @param intent
     * @return true if there is data to delete
     * @throws Exception
     */
    private boolean buildRequest(int synchType, Intent intent) throws Exception {
        // The sync type reaches buildDeleteRequest unchanged; onHandleIntent passes DELETE_ALL.
        return buildDeleteRequest(synchType, intent);
    }

    /**
     * Releases the helper reference only if getHelper took one during this service's life, which
     * keeps OpenHelperManager's reference count balanced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Lazily obtains the shared ORMLite helper. Every builder and update method calls this and
     * treats a null result as nothing to do.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }


    /*******************************
     * Build JSON For POST Sync to Server
     *****************************/
    private boolean buildPostRequests(Intent intent) {
        // The body carries device and request fields, with uuid and location read from the intent
        // extras. A missing extra gives null, and JSONObject.put then leaves that key out.
        JSONObject body = new JSONObject();
        boolean postRequest;
        try {
            String gmtOffset = Utils.getCurrentTimezoneOffset();
            body.put("DEVICE-UUID", intent.getStringExtra("uuid"));
            body.put("format", "JSON");
            body.put("lang", "EN");
            body.put("region", "IN");
            body.put("wellbeingappid", "YOUR_APP_ID");
            body.put("wellbeingappkey", "YOUR_APP_KEY");
            body.put("devicemodel", Devices.getDeviceName());
            body.put("osversion", Build.VERSION.RELEASE);
            body.put("location", intent.getStringExtra("location"));
            body.put("timeZone", gmtOffset);
            body.put("wellbeingauthcode", "2.0");
            // mSynchType switches to POST_ALL before the data sections are collected.
            mSynchType = POST_ALL;
            postRequest = postRequest(body);
        } catch (Exception ex) {
            ex.printStackTrace();
            postRequest = false;
        }
        return postRequest;
    }


    /*******************************
     * Build JSON For DELETE  Sync to Server
     *****************************/
    private boolean buildDeleteRequest(int syncType, Intent intent) {
        // Builds the same header fields as buildPostRequests. A failure here returns false and
        // lets the post phase run.
        JSONObject body = new JSONObject();
        boolean buildDeleteAllRequest;
        try {
            String gmtOffset = Utils.getCurrentTimezoneOffset();
            body.put("DEVICE-UUID", intent.getStringExtra("uuid"));
            body.put("format", "JSON");
            body.put("lang", "EN");
            body.put("region", "IN");
            body.put("wellbeingappid", "YOUR_APP_ID");
            body.put("wellbeingappkey", "YOUR_APP_KEY");
            body.put("devicemodel", Devices.getDeviceName());
            body.put("osversion", Build.VERSION.RELEASE);
            body.put("location", intent.getStringExtra("location"));
            body.put("timeZone", gmtOffset);
            body.put("wellbeingauthcode", "2.0");
            mSynchType = syncType;
            buildDeleteAllRequest = buildDeleteAllRequest(body);
        } catch (Exception ex) {
            ex.printStackTrace();
            buildDeleteAllRequest = false;
        }
        return buildDeleteAllRequest;
    }

    /**
     * Reads the id sets stored in AppPreference for each category and returns true when at least
     * one is non-empty. The null default means a missing preference is treated like an empty set.
     */
    private boolean buildDeleteAllRequest(JSONObject body) throws Exception {
        Log.d(getClass().getSimpleName(), "Build Delete for All");

        Set<String> bgList = AppPreference.getStringSet("bg_id", null, getApplicationContext());
        Set<String> carbList = AppPreference.getStringSet("carbo_id", null, getApplicationContext());
        Set<String> actList = AppPreference.getStringSet("act_id", null, getApplicationContext());
        Set<String> hbList = AppPreference.getStringSet("hb_id", null, getApplicationContext());
        Set<String> waistList = AppPreference.getStringSet("waist_id", null, getApplicationContext());
        Set<String> weightList = AppPreference.getStringSet("weight_id", null, getApplicationContext());
        Set<String> bpList = AppPreference.getStringSet("bp_id", null, getApplicationContext());
        Set<String> medList = AppPreference.getStringSet("med_id", null, getApplicationContext());
        // The lipid set is read with the service itself as context and under the key lipid.
        Set<String> lipidList = AppPreference.getStringSet("lipid", null, this);

        JSONArray log = new JSONArray();
        JSONObject logObj = new JSONObject();
        log.put(logObj);


        // Keys are added in this order, but the result depends only on whether any key was added.
        buildDeleteObject(logObj, bgList, "bloodglucose");
        buildDeleteObject(logObj, carbList, "carbohydrate");
        buildDeleteObject(logObj, actList, "activity");
        buildDeleteObject(logObj, hbList, "hba1c");
        buildDeleteObject(logObj, lipidList, "lipid");
        buildDeleteObject(logObj, waistList, "waist");
        buildDeleteObject(logObj, weightList, "weight");
        buildDeleteObject(logObj, medList, "medication");
        buildDeleteObject(logObj, bpList, "bp");
        //check if any key exists
        boolean buildDeleteAllRequest;
        // buildDeleteObject adds a key only for a non-empty set, so a length above zero means some
        // category has ids to delete.
        if (logObj.length() > 0) {
            buildDeleteAllRequest = true;
        } else {
            Log.d(getClass().getSimpleName(), "Nothing to Synch in Delete");
            buildDeleteAllRequest = false;
        }

        return buildDeleteAllRequest;
    }

    /**
     * Copies the ids of one set into an array under the given key; a null or empty set adds
     * nothing. The set's iteration order decides the array order.
     */
    private void buildDeleteObject(JSONObject parent, Set<String> keySet, String key) throws Exception {
        if (keySet == null)
            return;
        JSONArray array = new JSONArray();
        for (String id : keySet) {
            array.put(id);
        }

        if (array.length() > 0) {
            parent.put(key, array);
        }
    }

    /**
     * Flattens an array of arrays into one array, dropping the "mgDl" and "mmol" objects of each entry.
     */
    private JSONArray concatArray(JSONArray arrs)
            throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray arr;
        for (int i = 0; i < arrs.length(); i++) {
            // getJSONArray throws JSONException when an element of arrs is not an array, and the
            // callers let that exception propagate.
            arr = arrs.getJSONArray(i);
            for (int j = 0; j < arr.length(); j++) {
                JSONObject jsonObject = arr.optJSONObject(j);
                // optJSONObject returns null for a missing key or a non-object value, so only
                // object-valued mgDl and mmol keys are removed. For example, an entry {v, mgDl:
                // {...}} is passed on as {v}.
                JSONObject mgdl = jsonObject.optJSONObject("mgDl");
                if (mgdl != null) {
                    jsonObject.remove("mgDl");
                }
                JSONObject mmol = jsonObject.optJSONObject("mmol");
                if (mmol != null) {
                    jsonObject.remove("mmol");
                }
                // arr.get(j) is the same object edited above, so the removals are made in place on
                // the decrypted entry before it is added.
                result.put(arr.get(j));
            }
        }
        return result;
    }


}
