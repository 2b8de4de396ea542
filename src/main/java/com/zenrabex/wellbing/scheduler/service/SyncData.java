package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.constants.AppConstants;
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
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the local changes of one kind right after a screen saved them. Extras: uuid, location,
 * reqType (1 POST, 3 PUT, 4 DELETE), syncType (1 settings, 2 profile, 3 blood glucose, 4 goals,
 * 5 carbs, 6 activity, 7 medication, 8 dosage, 9 weight, 10 waist, 11 HbA1c, 12 lipids, 13 blood
 * pressure, 14 delete the medication given by server_id).
 *
 * The unsynced rows (sync=false) of that kind are decrypted and sent with the common envelope to
 * the kind's path on AppConstants' host. Readings go as {"log":[{"<group_api key>":[...]}]} and the
 * reply is read like the group_api reply: each confirmed record gets its server id and its row is
 * marked synced. Settings and profile go as data.settings to /v1/settings/ and data.profile to the
 * profile path.
 * Rows a failed request leaves unsynced are sent again by the next run or by RecurringSynch.
 */
public class SyncData extends IntentService implements Response.ErrorListener, Response.Listener<Object> {

	private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
	private DatabaseHelper databaseHelper = null;
	private final Object monitor = new Object();
	private boolean mReplied;
	private JSONObject mResponse;

	public SyncData() {
		super("SyncData");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int reqType = intent.getIntExtra("reqType", 1);
		int syncType = intent.getIntExtra("syncType", -1);
		String userId = AppPreference.getString("user_id", "", this);
		if (StringUtils.isNullOrEmpty(userId)) {
			return;
		}
		int method = (reqType == 3) ? Request.Method.PUT : (reqType == 4) ? Request.Method.DELETE : Request.Method.POST;
		String host = AppConstants.PROTOCOL + AppConstants.HOST + ":" + AppConstants.PORT;
		try {
			JSONObject body = buildEnvelope(intent);
			switch (syncType) {
				case 1:
					// AppConstants names no settings path, so /v1/settings/{user id} is used.
					syncUserData(SettingsUnitDao.class, "settings", host + "/v1/settings/" + userId, method, body);
					break;
				case 2:
					syncUserData(UsersDao.class, "profile", host + AppConstants.PROFILE_API + userId, method, body);
					break;
				case 3:
					syncReadings(BloodGlucoseDao.class, null, "bloodglucose", host + AppConstants.BG_LOG_API + userId + "/", method, body);
					break;
				case 4:
					syncGoals(host + AppConstants.GOAL_API + userId + "/", method, body);
					break;
				case 5:
					syncReadings(CarbsDao.class, null, "carbohydrate", host + AppConstants.CARBO_LOG_API + userId + "/", method, body);
					break;
				case 6:
					syncReadings(ActivityDao.class, null, "activity", host + AppConstants.ACT_LOG_API + userId + "/", method, body);
					break;
				case 7:
					syncMedication(host + AppConstants.MED_LOG_API + userId + "/", method, body);
					break;
				case 8:
					syncDosage(host + AppConstants.MED_DOSAGE_LOG_API + userId + "/", method, body);
					break;
				case 9:
					syncReadings(WeightDao.class, null, "weight", host + AppConstants.WEIGHT_LOG_API + userId + "/", method, body);
					break;
				case 10:
					syncReadings(WaistDao.class, null, "waist", host + AppConstants.WAIST_LOG_API + userId + "/", method, body);
					break;
				case 11:
					syncReadings(Hba1cDao.class, null, "hba1c", host + AppConstants.HB_LOG_API + userId + "/", method, body);
					break;
				case 12:
					syncLipids(host + AppConstants.LIPID_LOG_API + userId + "/", method, body);
					break;
				case 13:
					// Blood pressure lives in the day's health data object under "bloodPressure".
					syncReadings(HealthDataDao.class, "bloodPressure", "bp", host + AppConstants.BP_LOG_API + userId + "/", method, body);
					break;
				case 14:
					deleteMedication(intent.getLongExtra("server_id", 0), host + AppConstants.MED_LOG_API + userId + "/", method, body);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject buildEnvelope(Intent intent) throws Exception {
		JSONObject body = new JSONObject();
		body.put("DEVICE-UUID", intent.getStringExtra("uuid"));
		body.put("format", "JSON");
		body.put("lang", "EN");
		body.put("region", "IN");
		body.put("wellbeingappid", "YOUR_APP_ID");
		body.put("wellbeingappkey", "YOUR_APP_KEY");
		body.put("devicemodel", Devices.getDeviceName());
		body.put("osversion", Build.VERSION.RELEASE);
		body.put("location", intent.getStringExtra("location"));
		body.put("timeZone", Utils.getCurrentTimezoneOffset());
		body.put("wellbeingauthcode", "2.0");
		return body;
	}

	/**
	 * Puts the records under key in {"log":[{key: records}]} and sends them. Returns the reply, or
	 * null when nothing was pending or the request failed.
	 */
	private JSONObject sendLog(String key, Object records, String url, int method, JSONObject body) throws Exception {
		JSONObject entry = new JSONObject();
		entry.put(key, records);
		JSONArray log = new JSONArray();
		log.put(entry);
		body.put("log", log);
		return send(method, url, body);
	}

	/**
	 * Queues the request and blocks this worker thread until a Volley callback has stored the
	 * reply. The monitor is held while queueing, so a fast reply cannot notify before the wait.
	 */
	private JSONObject send(int method, String url, JSONObject body) throws InterruptedException {
		Log.d(getClass().getSimpleName(), "Sync [" + url + "] method [" + method + "]");
		VolleyRequest request = new VolleyRequest(method, VolleyRequest.ContentType.JSON, url, body.toString(), this, this, this);
		synchronized (monitor) {
			mReplied = false;
			mResponse = null;
			VolleySingleton.getInstance(this).addToRequestQueue(request);
			while (!mReplied) {
				monitor.wait();
			}
		}
		return mResponse;
	}

	@Override
	public void onResponse(Object response) {
		synchronized (monitor) {
			mResponse = (JSONObject) response;
			mReplied = true;
			monitor.notifyAll();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d(getClass().getSimpleName(), "Sync failed :: " + error.getMessage());
		synchronized (monitor) {
			mResponse = null;
			mReplied = true;
			monitor.notifyAll();
		}
	}

	/**
	 * Settings (row 0 of SettingsUnitDao) or the profile (row 0 of UsersDao), sent as data.key.
	 */
	private void syncUserData(Class clss, String key, String url, int method, JSONObject body) throws Exception {
		Dao dao = getDao(clss);
		List<BaseDao> pending = dao.queryBuilder().where().eq("sync", new SelectArg(false)).query();
		if (pending == null || pending.isEmpty() || StringUtils.isNullOrEmpty(pending.get(0).getValue())) {
			return;
		}
		BaseDao row = pending.get(0);
		JSONObject data = new JSONObject();
		data.put(key, new JSONObject(decrypt(row.getValue())));
		body.put("data", data);
		if (send(method, url, body) != null) {
			row = (BaseDao) dao.queryForId(row.getId());
			if (row != null) {
				row.setSync(true);
				dao.update(row);
			}
		}
	}

	/**
	 * Readings kept as one encrypted JSON array per day (arrayKey null), or as an array inside the
	 * day's object (arrayKey names it).
	 */
	private void syncReadings(Class clss, String arrayKey, String key, String url, int method, JSONObject body) throws Exception {
		JSONArray readings = pendingReadings(clss, arrayKey);
		if (readings.length() == 0) {
			return;
		}
		JSONObject resp = sendLog(key, readings, url, method, body);
		JSONObject result = firstResult(resp);
		if (result != null) {
			markReadings(result.optJSONArray(key), clss, arrayKey);
		}
	}

	private void syncLipids(String url, int method, JSONObject body) throws Exception {
		JSONObject lipid = new JSONObject();
		putIfAny(lipid, "cholestrol", pendingReadings(CholestrolDao.class, null));
		putIfAny(lipid, "trig", pendingReadings(TrigDao.class, null));
		putIfAny(lipid, "hdl", pendingReadings(HdlDao.class, null));
		putIfAny(lipid, "ldl", pendingReadings(LdlDao.class, null));
		if (lipid.length() == 0) {
			return;
		}
		JSONObject result = firstResult(sendLog("lipid", lipid, url, method, body));
		if (result != null && result.optJSONObject("lipid") != null) {
			JSONObject status = result.optJSONObject("lipid");
			markReadings(status.optJSONArray("cholestrol"), CholestrolDao.class, null);
			markReadings(status.optJSONArray("trig"), TrigDao.class, null);
			markReadings(status.optJSONArray("hdl"), HdlDao.class, null);
			markReadings(status.optJSONArray("ldl"), LdlDao.class, null);
		}
	}

	private void putIfAny(JSONObject target, String key, JSONArray array) throws Exception {
		if (array.length() > 0) {
			target.put(key, array);
		}
	}

	/**
	 * Goal rows hold one object each, keyed by the goal day's midnight.
	 */
	private void syncGoals(String url, int method, JSONObject body) throws Exception {
		JSONArray goals = pendingObjects(GoalDao.class);
		if (goals.length() == 0) {
			return;
		}
		JSONObject result = firstResult(sendLog("goal", goals, url, method, body));
		JSONArray status = (result == null) ? null : result.optJSONArray("goal");
		Dao dao = getDao(GoalDao.class);
		for (int i = 0; status != null && i < status.length(); i++) {
			JSONObject item = status.optJSONObject(i);
			if (item == null || !item.optBoolean("is_synced")) {
				continue;
			}
			BaseDao row = (BaseDao) dao.queryForId(DateTimeUtils.getMidNightMsFromLongDate(item.optLong("client_id")));
			if (row == null) {
				continue;
			}
			JSONObject goal = new JSONObject(decrypt(row.getValue()));
			goal.put("server_id", item.optLong("server_id"));
			row.setValue(encrypt(goal.toString()));
			row.setSync(true);
			dao.update(row);
		}
	}

	/**
	 * Medicine rows hold one object each, keyed by the medicine's local id. The reply also gives
	 * the server ids of the dose times, in the order of medicineTakingTimes.
	 */
	private void syncMedication(String url, int method, JSONObject body) throws Exception {
		JSONArray meds = pendingObjects(AddMedicineDao.class);
		if (meds.length() == 0) {
			return;
		}
		JSONObject resp = sendLog("medication", meds, url, method, body);
		JSONArray data = (resp == null) ? null : resp.optJSONArray("data");
		Dao<AddMedicineDao, Long> dao = getDao(AddMedicineDao.class);
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject result = data.optJSONObject(i);
			JSONArray status = (result == null) ? null : result.optJSONArray("medication");
			for (int j = 0; status != null && j < status.length(); j++) {
				JSONObject item = status.optJSONObject(j);
				if (item == null) {
					continue;
				}
				AddMedicineDao row = dao.queryForId(item.optLong("client_id"));
				if (row == null) {
					continue;
				}
				JSONObject med = new JSONObject(decrypt(row.getValue()));
				med.put("server_id", item.optLong("server_id"));
				med.put("sync", true);
				JSONArray timeIds = item.optJSONArray("medicine_taking_time_id");
				JSONArray times = med.optJSONArray("medicineTakingTimes");
				for (int k = 0; timeIds != null && times != null && k < times.length() && k < timeIds.length(); k++) {
					JSONObject time = times.optJSONObject(k);
					if (time != null) {
						time.put("med_taking_time_id", timeIds.optLong(k));
					}
				}
				row.setValue(encrypt(med.toString()));
				row.setSync(true);
				dao.update(row);
			}
		}
	}

	/**
	 * Dose states are stored unencrypted and matched back on medicineId, id and index.
	 */
	private void syncDosage(String url, int method, JSONObject body) throws Exception {
		Dao<MedDosageStateDao, Long> dao = getDao(MedDosageStateDao.class);
		List<MedDosageStateDao> pending = dao.queryBuilder().where().eq("isSync", new SelectArg(false)).query();
		if (pending == null || pending.isEmpty()) {
			return;
		}
		Gson gson = new Gson();
		JSONArray dosage = new JSONArray();
		for (MedDosageStateDao state : pending) {
			dosage.put(new JSONObject(gson.toJson(state)));
		}
		JSONObject resp = sendLog("dosage", dosage, url, method, body);
		JSONArray data = (resp == null) ? null : resp.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject result = data.optJSONObject(i);
			JSONArray status = (result == null) ? null : result.optJSONArray("dosage");
			for (int j = 0; status != null && j < status.length(); j++) {
				JSONObject item = status.optJSONObject(j);
				if (item == null) {
					continue;
				}
				UpdateBuilder<MedDosageStateDao, Long> updateBuilder = dao.updateBuilder();
				updateBuilder.updateColumnValue("isSync", new SelectArg(true));
				updateBuilder.updateColumnValue("serverId", new SelectArg(item.optLong("server_id")));
				updateBuilder.where().eq("medicineId", new SelectArg(item.optLong("medicineId"))).and()
						.eq("id", new SelectArg(item.optLong("client_id"))).and().eq("index", new SelectArg(item.optLong("index")));
				updateBuilder.update();
			}
		}
	}

	/**
	 * The medicine row is already gone locally. Its server id waits in the "med_id" set that
	 * RecurringSynch also sends, and leaves it once the server has accepted the delete.
	 */
	private void deleteMedication(long serverId, String url, int method, JSONObject body) throws Exception {
		if (serverId <= 0) {
			return;
		}
		String id = String.valueOf(serverId);
		Set<String> pending = AppPreference.getStringSet("med_id", new HashSet<String>(), this);
		pending.add(id);
		AppPreference.putStringSet("med_id", pending, this);
		JSONArray ids = new JSONArray();
		ids.put(id);
		// The id goes in the path as well as in the body.
		if (sendLog("medication", ids, url + id + "/", method, body) != null) {
			pending = AppPreference.getStringSet("med_id", new HashSet<String>(), this);
			pending.remove(id);
			AppPreference.putStringSet("med_id", pending, this);
		}
	}

	/**
	 * All readings of the unsynced day rows, in one flat array. DecimalFormat members ("mgDl",
	 * "mmol" objects) are left out, as RecurringSynch does.
	 */
	private JSONArray pendingReadings(Class clss, String arrayKey) throws Exception {
		List<BaseDao> pending = getDao(clss).queryBuilder().where().eq("sync", new SelectArg(false)).query();
		JSONArray readings = new JSONArray();
		for (int i = 0; pending != null && i < pending.size(); i++) {
			String json = pending.get(i).getValue();
			if (StringUtils.isNullOrEmpty(json)) {
				continue;
			}
			json = decrypt(json);
			JSONArray day = (arrayKey == null) ? new JSONArray(json) : new JSONObject(json).optJSONArray(arrayKey);
			for (int j = 0; day != null && j < day.length(); j++) {
				JSONObject reading = day.optJSONObject(j);
				if (reading == null) {
					continue;
				}
				if (reading.optJSONObject("mgDl") != null) {
					reading.remove("mgDl");
				}
				if (reading.optJSONObject("mmol") != null) {
					reading.remove("mmol");
				}
				readings.put(reading);
			}
		}
		return readings;
	}

	private JSONArray pendingObjects(Class clss) throws Exception {
		List<BaseDao> pending = getDao(clss).queryBuilder().where().eq("sync", new SelectArg(false)).query();
		JSONArray objects = new JSONArray();
		for (int i = 0; pending != null && i < pending.size(); i++) {
			String json = pending.get(i).getValue();
			if (!StringUtils.isNullOrEmpty(json)) {
				objects.put(new JSONObject(decrypt(json)));
			}
		}
		return objects;
	}

	/**
	 * The midnights of the days that hold a reading the server reported as not synced; such a
	 * day's row stays unsynced. RecurringSynch and CheckSynchDataService read the same replies.
	 */
	static Set<Object> rejectedDays(JSONArray status) {
		Set<Object> rejectedDays = new HashSet<Object>();
		for (int i = 0; status != null && i < status.length(); i++) {
			JSONObject item = status.optJSONObject(i);
			if (item != null && !item.optBoolean("is_synced")) {
				rejectedDays.add(DateTimeUtils.getMidNightMsFromLongDate(item.optLong("client_id")));
			}
		}
		return rejectedDays;
	}

	/**
	 * Writes each confirmed server id into its reading, found by client_id in the row of that
	 * reading's day, and marks the row synced unless the server reported a reading of that day as
	 * not synced.
	 */
	private void markReadings(JSONArray status, Class clss, String arrayKey) throws Exception {
		Dao dao = getDao(clss);
		Set<Object> rejectedDays = rejectedDays(status);
		for (int i = 0; status != null && i < status.length(); i++) {
			JSONObject item = status.optJSONObject(i);
			if (item == null || !item.optBoolean("is_synced")) {
				continue;
			}
			long clientId = item.optLong("client_id");
			BaseDao row = (BaseDao) dao.queryForId(DateTimeUtils.getMidNightMsFromLongDate(clientId));
			if (row == null) {
				continue;
			}
			String json = decrypt(row.getValue());
			JSONObject holder = (arrayKey == null) ? null : new JSONObject(json);
			JSONArray day = (holder == null) ? new JSONArray(json) : holder.optJSONArray(arrayKey);
			for (int j = 0; day != null && j < day.length(); j++) {
				JSONObject reading = day.optJSONObject(j);
				if (reading != null && reading.optLong("id", -1) == clientId) {
					reading.put("server_id", item.optLong("server_id"));
				}
			}
			row.setValue(encrypt(holder == null ? day.toString() : holder.toString()));
			row.setSync(!rejectedDays.contains(DateTimeUtils.getMidNightMsFromLongDate(clientId)));
			dao.update(row);
		}
	}

	/**
	 * Per-kind results are read from the first element of the reply's "data", as group_api does.
	 */
	private JSONObject firstResult(JSONObject resp) {
		JSONArray data = (resp == null) ? null : resp.optJSONArray("data");
		return (data == null) ? null : data.optJSONObject(0);
	}

	private String decrypt(String value) {
		return new Pbkdf2Encryptor().decrypt(value, ENCRYPTION_KEY);
	}

	private String encrypt(String value) {
		return new Pbkdf2Encryptor().encrypt(value, ENCRYPTION_KEY);
	}

	private Dao getDao(Class clss) throws Exception {
		TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clss);
		return getHelper().getDao(clss);
	}

	protected DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
}
