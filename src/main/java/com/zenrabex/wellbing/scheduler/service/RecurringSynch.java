/*
 * Uploads locally stored health records in two phases on the IntentService worker thread. The
 * first phase is a DELETE carrying server ids queued for removal in preferences. The second is a
 * POST of every row still flagged unsynced. Each phase sends one JSON body of shared device fields
 * plus a "log" array through Volley, and the worker blocks on a shared monitor until the reply or
 * error callback wakes it. The DELETE reply drops confirmed ids and starts the POST from inside
 * the callback, so one wait can span both requests, and mSynchType tells the callback which phase
 * replied. A check-only intent builds bodies without sending them, and every run ends with a local
 * "update" broadcast.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * The service is its own Volley success and error listener, so replies to both requests arrive in
 * onResponse or onErrorResponse of this instance.
 */
public class RecurringSynch extends IntentService implements Response.ErrorListener, Response.Listener<Object> {

	/**
	 * Phase codes kept in mSynchType; onResponse uses them to tell a DELETE reply from a POST
	 * reply.
	 */
	public static final int			DELETE_ALL					= 100;
	public static final int			POST_ALL					= 101;
	private int						mWaitingSync;
	/**
	 * Acquired lazily by getHelper and released in onDestroy; null means this instance holds no
	 * helper.
	 */
	private DatabaseHelper			databaseHelper				= null;
	/**
	 * The worker thread waits on this object and the callbacks notify it; both sides must hold it,
	 * and the worker's wait releases it so a callback can enter.
	 */
	private final Object			monitor						= new Object();
	/**
	 * Written by onErrorResponse and reset at the start of each intent; sendSyncComplete stores
	 * and broadcasts it.
	 */
	private boolean					mNetworkErrorInSynch		= false;
	/**
	 * Which request is in flight, DELETE_ALL or POST_ALL; set just before each request is queued.
	 */
	private int						mSynchType;
	/**
	 * The intent being handled, kept so the builders and the callbacks can read its extras (uuid,
	 * location, check_for_synch) while the worker is blocked.
	 */
	private Intent					mIntent;

	public RecurringSynch() {

		super("RecurringSynch");

	}

	/**
	 * The name argument is not passed on; both constructors name the worker thread
	 * "RecurringSynch".
	 */
	public RecurringSynch(final String name) {

		super("RecurringSynch");

	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.d(getClass().getSimpleName(), "New Intent Received");
		// Stored before any request is built, because postRequest, buildDeleteAllRequest and
		// onResponse read the check flag and extras from mIntent rather than from a parameter.
		mIntent = intent;
		try {

			// Cleared per intent so an error from an earlier run is not reported for this one.
			mNetworkErrorInSynch = false;
			// The request is sent while holding the monitor, so a reply cannot notify before the
			// wait below has begun.
			// A check-only run queues no request, so it has no reply to wait for.
			final boolean isOnlyCheck = intent.getBooleanExtra("check_for_synch", false);
			synchronized (monitor) {
				// The delete phase goes first; when it queues a request, the post phase is started
				// later from onResponse, not here.
				boolean wait = buildRequest(DELETE_ALL, intent);
				if (wait) {
					Log.d(getClass().getSimpleName(), "Going in wait");
					if (!isOnlyCheck) {
						// Released by notifyAll in either callback. When the DELETE reply queues a
						// POST, onResponse returns without notifying, so this wait lasts through
						// both requests.
						monitor.wait();
					}
				} else {
					// Reached only when the delete phase has nothing to send, so the POST, or in
					// check mode its check, is the only step of this run.
					wait = buildPostRequests(intent);
					if (wait && !isOnlyCheck) {
						Log.d(getClass().getSimpleName(), "Going in wait");
						monitor.wait();
					}
				}
			}
		} catch (final InterruptedException e) {
			Log.d(getClass().getSimpleName(), "Awaken now.");
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
		Log.d(getClass().getSimpleName(), "Exiting now.");
		// Reached after success, error, interruption or a caught exception, so each handled intent
		// ends with exactly one broadcast.
		sendSyncComplete();
	}

	private void sendSyncComplete() {
		Log.d(getClass().getSimpleName(), "Broadcasting message");
		// Sent through LocalBroadcastManager, so only receivers registered in this process for
		// action "update" get it.
		final Intent intent = new Intent("update");
		// add data
		intent.putExtra("message", "synch_done");
		intent.putExtra("synch_done", true);
		intent.putExtra("error_in_sync", mNetworkErrorInSynch);
		// Clears the check flag on the kept intent object, so later reads of mIntent no longer see
		// check mode.
		mIntent.putExtra("check_for_synch", false);
		// The outcome is also written to preferences under the same keys as the broadcast extras.
		AppPreference.putBoolean("synch_done", true, getApplicationContext());
		AppPreference.putBoolean("error_in_sync", mNetworkErrorInSynch, getApplicationContext());

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Builds one "log" entry that maps each category to its unsynced records, then queues a POST
	 * unless the intent only asks for a check. Returns true when a request was queued, or, in
	 * check mode, when there is something to send. Outside check mode the caller then waits for
	 * the reply.
	 */
	private boolean postRequest(final JSONObject body)
			throws Exception {
		// Each builder returns null when its table has no unsynced rows. JSONObject.put with a
		// null value leaves the key out, so index ends up holding only categories with data, and
		// index.length() counts them.
		JSONArray bgArray = buildPostRequestForObject(BloodGlucoseDao.class);
		JSONArray actArray = buildPostRequestForObject(ActivityDao.class);
		JSONArray carbsArray = buildPostRequestForObject(CarbsDao.class);
		JSONArray hbArray = buildPostRequestForObject(Hba1cDao.class);
		JSONArray bpArray = buildPostRequestForObject(HealthDataDao.class);
		JSONArray waistArray = buildPostRequestForObject(WaistDao.class);
		JSONArray weightArray = buildPostRequestForObject(WeightDao.class);
		// Medication rows each hold one JSON object rather than a per-day array, hence the
		// separate builder.
		JSONArray medArray = buildPostRequestForMed();
		// Dosage rows are not decrypted; they are serialised field by field with Gson.
		JSONArray medDosageArray = buildPostRequestForMedDosage();
		// Lipid is an object keyed by the four lipid tables rather than an array, and is null when
		// all four are empty.
		JSONObject lipidObject = buildPostRequestForLipid();
		JSONArray goals  = buildPostRequestForGoals();
		final JSONArray log = new JSONArray();
		// The body is filled in place, so the caller's object holds "log" even when nothing is
		// sent.
		body.put("log", log);
		final JSONObject index = new JSONObject();
		log.put(index);
		index.put("bloodglucose", bgArray);
		index.put("activity", actArray);
		index.put("carbohydrate", carbsArray);
		index.put("hba1c", hbArray);
		index.put("bp", bpArray);
		index.put("waist", waistArray);
		index.put("weight", weightArray);
		index.put("medication", medArray);
		index.put("dosage", medDosageArray);
		index.put("lipid", lipidObject);
		index.put("goal", goals);

		boolean posted = false;
		final boolean isOnlyCheck = mIntent.getBooleanExtra("check_for_synch", false);
		// Example: two unsynced weight rows and nothing else give index {"weight":[...]} with
		// length 1, so a POST is queued; with no pending rows anywhere index stays empty and
		// nothing is sent.
		if (index.length() > 0 && !isOnlyCheck) {
			final String userId = AppPreference.getString("user_id", "", this);
			// Without a stored user id no URL is formed, so posted stays false and onHandleIntent
			// does not wait.
			if (StringUtils.isNullOrEmpty(userId)) {
				return posted;
			}
			final String url = "https://app.sync-service.example/v1/group_api/" + userId + "/";
			// The service is passed as both listeners, so the reply lands in onResponse, which
			// routes it by mSynchType, already POST_ALL here.
			final VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST, VolleyRequest.ContentType.JSON,
					url, body.toString(), this, this, this);
			VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
			Log.d(getClass().getSimpleName(), "Post URL:: [" + url + "] Method is [" + jsObjRequest.getMethod() + "]");
			Log.d(getClass().getSimpleName(), body.toString());
			posted = true;
		} else {
			Log.d(getClass().getSimpleName(), "Nothing to post");
			// Check mode reports pending data through the return value without sending anything.
			if (index.length() > 0 && isOnlyCheck) {
				posted = true;
			}
		}
		return posted;
	}

	private JSONObject buildPostRequestForLipid() throws Exception {
		// Rows come from four tables, each giving one key in the result: cholestrol, trig, hdl and
		// ldl.
		JSONObject lipid = null;
		try {
			if (getHelper() == null) {
				return null;
			}
			// Tables are created if absent so the queries below do not fail on a fresh database.
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);
			final Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(CholestrolDao.class);
			final Dao<TrigDao, Long> trigDaos = getHelper().getDao(TrigDao.class);
			final Dao<HdlDao, Long> hdlDaos = getHelper().getDao(HdlDao.class);
			final Dao<LdlDao, Long> ldlDaos = getHelper().getDao(LdlDao.class);
			final List<CholestrolDao> cholestrolDaoList = cholestrolDaos.queryBuilder().where().eq("sync", false).query();
			final List<TrigDao> trigDaoList = trigDaos.queryBuilder().where().eq("sync", false).query();
			final List<HdlDao> hdlDaoList = hdlDaos.queryBuilder().where().eq("sync", false).query();
			final List<LdlDao> ldlDaoList = ldlDaos.queryBuilder().where().eq("sync", false).query();
			lipid = new JSONObject();
			// Each row's value decrypts to a JSON array of that row's readings; the arrays are
			// collected and then flattened, so two rows of 2 and 3 readings give one array of 5.
			if (cholestrolDaoList != null && cholestrolDaoList.size() > 0) {
				JSONArray rowArrays = new JSONArray();
				for (final CholestrolDao dao : cholestrolDaoList) {
					// The query already filters on sync false; this re-check skips any row whose
					// flag reads true.
					if (dao.isSync()) {
						continue;
					}
					String jsonValue = dao.getValue();
					final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					final JSONArray rowEntries = new JSONArray(jsonValue);
					rowArrays.put(rowEntries);
				}
				final JSONArray merged = concatArray(rowArrays);
				lipid.put("cholestrol", merged);
			}
			if (trigDaoList != null && trigDaoList.size() > 0) {
				JSONArray rowArrays = new JSONArray();
				for (final TrigDao dao : trigDaoList) {
					if (dao.isSync()) {
						continue;
					}
					String jsonValue = dao.getValue();
					final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					final JSONArray rowEntries = new JSONArray(jsonValue);
					rowArrays.put(rowEntries);
				}
				final JSONArray merged = concatArray(rowArrays);
				lipid.put("trig", merged);
			}
			if (hdlDaoList != null && hdlDaoList.size() > 0) {
				JSONArray rowArrays = new JSONArray();
				for (final HdlDao dao : hdlDaoList) {
					if (dao.isSync()) {
						continue;
					}
					String jsonValue = dao.getValue();
					final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					final JSONArray rowEntries = new JSONArray(jsonValue);
					rowArrays.put(rowEntries);
				}

				final JSONArray merged = concatArray(rowArrays);
				lipid.put("hdl", merged);
			}
			if (ldlDaoList != null && ldlDaoList.size() > 0) {
				JSONArray rowArrays = new JSONArray();
				for (final LdlDao dao : ldlDaoList) {
					if (dao.isSync()) {
						continue;
					}
					String jsonValue = dao.getValue();
					final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					final JSONArray rowEntries = new JSONArray(jsonValue);
					rowArrays.put(rowEntries);
				}
				final JSONArray merged = concatArray(rowArrays);
				lipid.put("ldl", merged);
			}
			// An empty object becomes null so postRequest leaves out the "lipid" key.
			if (lipid.length() == 0) {
				lipid = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lipid;
	}

	private JSONArray buildPostRequestForGoals()  throws Exception {
		if (getHelper() == null) {
			return null;
		}
		TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
		final Dao<GoalDao, Long> goalDao = getHelper().getDao(GoalDao.class);
		// Each goal row decrypts to a single JSON object, which is added to the result as it
		// stands.
		final List<GoalDao> pendingGoalsList = goalDao.queryBuilder().where().eq("sync", false).query();
		// Stays null when no goal row is pending; if every pending row is skipped, an empty array
		// is returned instead, and postRequest still adds it as a "goal" key.
		JSONArray goalsArray = null;
		if (pendingGoalsList != null && pendingGoalsList.size() > 0) {
			goalsArray = new JSONArray();
			for (final GoalDao dao : pendingGoalsList) {
				if (dao.isSync() || StringUtils.isNullOrEmpty(dao.getValue())) {
					continue;
				}
				String jsonValue = dao.getValue();
				final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
				jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				// The decrypted text replaces the value only on the loaded object; this method
				// does not write it back to the table.
				dao.setValue(jsonValue);
				final JSONObject goal = new JSONObject(jsonValue);
				goalsArray.put(goal);
			}
		}
		return goalsArray;
	}

	private JSONArray buildPostRequestForObject(final Class clss) throws Exception {
		if (getHelper() == null) {
			return null;
		}
		// clss is one of the per-day entity classes whose rows extend BaseDao; the unchecked list
		// type below relies on that.
		TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clss);
		final Dao base = getHelper().getDao(clss);
		final List<BaseDao> pendingRows = base.queryBuilder().where().eq("sync", false).query();
		JSONArray array = null;
		if (pendingRows != null && pendingRows.size() > 0) {
			JSONArray rowArrays = new JSONArray();
			for (final BaseDao dao : pendingRows) {
				// Rows with a null or empty value are skipped along with already-synced ones.
				if (dao.isSync() || StringUtils.isNullOrEmpty(dao.getValue())) {
					continue;
				}
				String jsonValue = dao.getValue();
				final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
				jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
				// A health data row holds an object; only its "bloodPressure" array is sent, and a
				// row without one contributes nothing.
				if (clss == HealthDataDao.class) {
					JSONObject healthData = new JSONObject(jsonValue);
					final JSONArray bloodPressure = healthData.optJSONArray("bloodPressure");
					if (bloodPressure != null) {
						rowArrays.put(bloodPressure);
					}
				} else {
					final JSONArray rowEntries = new JSONArray(jsonValue);
					rowArrays.put(rowEntries);
				}
			}
			// Null rather than an empty array when no row yielded content, so the category is left
			// out of the body.
			if (rowArrays.length() > 0) {
				array = concatArray(rowArrays);
			}
		}
		return array;

	}

	/**
	 * Only the first element of "data" is read, and within it the "lipid" object; each of its four
	 * arrays is matched against its own table.
	 */
	private void updateLipidStatus(final JSONObject resp) throws Exception {
		Log.d(getClass().getSimpleName(), "Update Synch Status for Lipid");
		if (resp != null && resp.opt("data") != null && getHelper() != null) {
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);
			final Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(CholestrolDao.class);
			final Dao<TrigDao, Long> trigDaos = getHelper().getDao(TrigDao.class);
			final Dao<HdlDao, Long> hdlDaos = getHelper().getDao(HdlDao.class);
			final Dao<LdlDao, Long> ldlDaos = getHelper().getDao(LdlDao.class);
			final JSONArray data = resp.optJSONArray("data");
			if (data != null) {
				JSONObject jsonObject = data.optJSONObject(0);
				if (jsonObject != null) {
					jsonObject = jsonObject.optJSONObject("lipid");
					if (jsonObject != null) {
						final JSONArray ch = jsonObject.optJSONArray("cholestrol");
						final JSONArray trig = jsonObject.optJSONArray("trig");
						final JSONArray hdl = jsonObject.optJSONArray("hdl");
						final JSONArray ldl = jsonObject.optJSONArray("ldl");
						final Pbkdf2Encryptor decryptEncrypt = new Pbkdf2Encryptor();
						// Calls run in this order, and the first exception stops the rest: a
						// failure in cholestrol leaves trig, hdl and ldl unmarked.
						updateStatusForLipid(ch, cholestrolDaos, decryptEncrypt);
						updateStatusForLipid(trig, trigDaos, decryptEncrypt);
						updateStatusForLipid(hdl, hdlDaos, decryptEncrypt);
						updateStatusForLipid(ldl, ldlDaos, decryptEncrypt);
					} else {
						Log.d(getClass().getSimpleName(), "No Lipid In response");
					}
				}
			}
		}
	}

	/**
	 * Looks up the row holding a confirmed reading and writes the server id into that reading
	 * inside the decrypted array. The row is re-encrypted and flagged synced unless the server
	 * reported a reading of that day as not synced. Any failure is
	 * logged with the offending entry and rethrown, which stops the remaining lipid updates.
	 */
	private void updateStatusForLipid(final JSONArray ch, final Dao dao, final Pbkdf2Encryptor decryptEncrypt) throws Exception {
		Log.d(getClass().getSimpleName(), "Update Synch Status for " + dao.getDataClass().getSimpleName());
		if (ch != null && ch.length() > 0) {
			// Built once from the whole reply array before any row changes, so every entry is
			// checked against the same set of days.
			final Set<Object> rejectedDays = SyncData.rejectedDays(ch);
			for (int i = 0; i < ch.length(); i++) {
				final JSONObject chl = ch.optJSONObject(i);
				if (chl == null) {
					continue;
				}
				try {
					// Entries not marked is_synced leave their row untouched.
					final boolean synched = chl.optBoolean("is_synced", false);
					if (synched) {
						final long serverId = chl.optLong("server_id");
						final long client = chl.optLong("client_id");
						// The client id is treated as a millisecond timestamp; its midnight is the
						// primary key of that day's row, so readings of the same day share one
						// row.
						final long dayMidnight = DateTimeUtils.getMidNightMsFromLongDate(client);
						final BaseDao baseDao = (BaseDao) dao.queryForId(dayMidnight);
						if (baseDao == null) {
							continue;
						}
						String json = baseDao.getValue();
						json = decryptEncrypt.decrypt(json, "YOUR_ENCRYPTION_KEY");
						final JSONArray jsonArray = new JSONArray(json);
						for (int j = 0; j < jsonArray.length(); j++) {
							final JSONObject chObj = jsonArray.optJSONObject(j);
							if (chObj == null) {
								continue;
							}
							final long id = chObj.optLong("id", -1);
							// Only the first reading with a matching id receives the server id.
							if (id == client) {
								chObj.put("server_id", serverId);
								Log.d(getClass().getSimpleName(), "Server id [" + serverId + "] " + "updated for id [" + id + "]");
								break;
							}
						}
						json = jsonArray.toString();
						json = decryptEncrypt.encrypt(json, "YOUR_ENCRYPTION_KEY");
						baseDao.setValue(json);
						// A day listed as rejected keeps its row unsynced, so the row is sent
						// again on the next POST even though this reading now carries a server id.
						baseDao.setSync(!rejectedDays.contains(dayMidnight));
						dao.update(baseDao);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					final String jsonData = chl.toString();
					Mint.logExceptionMessage("lipid_synch_key", jsonData, ex);
					throw ex;
				}
			}
		}
	}

	/**
	 * Each pending medication row decrypts to one JSON object, appended as it stands; the result
	 * is null only when no row is pending.
	 */
	private JSONArray buildPostRequestForMed() throws Exception {
		JSONArray medArray = null;
		if (getHelper() != null) {
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
			final Dao<AddMedicineDao, Long> medDao = getHelper().getDao(AddMedicineDao.class);
			final List<AddMedicineDao> pendingMeds = medDao.queryBuilder().where().eq("sync", false).query();
			if (pendingMeds != null && pendingMeds.size() > 0) {
				medArray = new JSONArray();
				for (final AddMedicineDao dao : pendingMeds) {
					if (dao.isSync()) {
						continue;
					}
					String jsonValue = dao.getValue();
					final Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					final JSONObject medicine = new JSONObject(jsonValue);
					medArray.put(medicine);
				}

			}
		}
		return medArray;

	}

	/**
	 * Walks every element of "data", not just the first, and every medication status inside each.
	 */
	private void updateMedSynchStatus(final JSONObject resp) throws Exception {
		Log.d(getClass().getSimpleName(), "Update Synch Status for Med");
		try {
			if (resp != null && resp.opt("data") != null && getHelper() != null) {
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
				final Dao<AddMedicineDao, Long> addMedicineDaos = getHelper().getDao(AddMedicineDao.class);
				final JSONArray data = resp.optJSONArray("data");
				JSONObject jsonObject;
				JSONObject medicationStatus;
				JSONObject takingTime;
				JSONArray medicationStatuses;
				JSONArray jsonArray;
				final Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
				for (int i = 0; i < data.length(); i++) {
					jsonObject = data.optJSONObject(i);
					if (jsonObject == null) {
						continue;
					}
					medicationStatuses = jsonObject.optJSONArray("medication");
					for (int j = 0; medicationStatuses != null && j < medicationStatuses.length(); j++) {
						medicationStatus = medicationStatuses.optJSONObject(j);
						if (medicationStatus == null) {
							continue;
						}
						final long serverId = medicationStatus.optLong("server_id");
						final long clientId = medicationStatus.optLong("client_id");
						final JSONArray takingTimeServerIds = medicationStatus.optJSONArray("medicine_taking_time_id");
						// Medication rows are keyed by the client id itself, not by a day midnight
						// as the reading tables are.
						final AddMedicineDao medDao = addMedicineDaos.queryForId(clientId);
						if (medDao == null) {
							continue;
						}
						String json = medDao.getValue();
						json = encryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");
						final JSONObject medJson = new JSONObject(json);
						medJson.put("server_id", serverId);
						// The synced state is recorded both inside the stored JSON and on the
						// row's sync column.
						medJson.put("sync", true);
						jsonArray = medJson.optJSONArray("medicineTakingTimes");
						if (jsonArray != null) {
							for (int k = 0; k < jsonArray.length(); k++) {
								takingTime = jsonArray.optJSONObject(k);
								// Server taking-time ids are matched to medicineTakingTimes by
								// position; optLong returns 0 past the end, so three local times
								// and two ids give the third time 0.
								if (takingTime == null || takingTimeServerIds == null || takingTimeServerIds.length() <= 0) {
									continue;
								}
								final long takingTimeId = takingTimeServerIds.optLong(k);
								takingTime.put("med_taking_time_id", takingTimeId);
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

	private void updateMedDosageStatus(final JSONObject resp) throws Exception {
		Log.d(getClass().getSimpleName(), "Update Synch Status for Med Dosage");
		if (resp != null && resp.opt("data") != null && getHelper() != null) {
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
			final Dao<MedDosageStateDao, Long> medDosageStateDaos = getHelper().getDao(MedDosageStateDao.class);
			final JSONArray data = resp.optJSONArray("data");
			JSONObject jsonObject;
			JSONObject dosageStatus;
			JSONArray dosageStatuses;
			for (int i = 0; i < data.length(); i++) {
				jsonObject = data.optJSONObject(i);
				if (jsonObject == null) {
					continue;
				}
				dosageStatuses = jsonObject.optJSONArray("dosage");
				for (int j = 0; dosageStatuses != null && j < dosageStatuses.length(); j++) {
					dosageStatus = dosageStatuses.optJSONObject(j);
					if (dosageStatus == null) {
						continue;
					}
					final long serverId = dosageStatus.optLong("server_id");
					final long clientId = dosageStatus.optLong("client_id");
					final long index = dosageStatus.optLong("index");
					final long medId = dosageStatus.optLong("medicineId");
					DateTimeUtils.getMidNightMsFromLongDate(clientId);
					final QueryBuilder<MedDosageStateDao, Long> qb = medDosageStateDaos.queryBuilder();
					// A dosage state is identified by medicine id, its own id and its index
					// together; all three must match.
					qb.where().eq("medicineId", medId).and().eq("id", clientId).and().eq("index", index);
					final List<MedDosageStateDao> list = qb.query();
					// Statuses with no matching row are ignored.
					if (list.size() > 0) {
						// The three match columns are rewritten with the values they already hold;
						// the effective change is isSync true plus the server id.
						final UpdateBuilder<MedDosageStateDao, Long> updateBuilder = medDosageStateDaos.updateBuilder();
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
	}

	private JSONArray buildPostRequestForMedDosage() throws Exception {
		JSONArray dosageArray = null;
		if (getHelper() != null) {
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
			final Dao<MedDosageStateDao, Long> dosageDao = getHelper().getDao(MedDosageStateDao.class);
			// Dosage rows use the column isSync rather than sync as the other tables do.
			final List<MedDosageStateDao> medDosageStateDaos = dosageDao.queryBuilder().where().eq("isSync", false).query();
			if (medDosageStateDaos != null && medDosageStateDaos.size() > 0) {
				dosageArray = new JSONArray();
				final Gson gson = new Gson();
				for (final MedDosageStateDao dao : medDosageStateDaos) {
					if (dao.isSync) {
						continue;
					}
					// Gson serialises the entity's fields directly into the request, so renaming a
					// field changes the payload the server receives.
					final String json = gson.toJson(dao);
					final JSONObject dosageJson = new JSONObject(json);
					dosageArray.put(dosageJson);
				}
			}
		}
		return dosageArray;
	}

	private boolean buildRequest(final int synchType, final Intent intent)
			throws Exception {
		// Only a delete request is built here; synchType becomes mSynchType for routing the reply.
		return buildDeleteRequest(synchType, intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released only if this instance acquired one, matching the single
		// acquisition in getHelper.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	protected DatabaseHelper getHelper() {
		// Acquired once per service instance and reused by every builder and status update,
		// including those run from the Volley callbacks.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private boolean buildPostRequests(final Intent intent) {
		final JSONObject body = new JSONObject();
		boolean postRequest = false;
		try {
			// Common device fields, the same as in the delete body; only the "log" part differs.
			final String gmtOffset = Utils.getCurrentTimezoneOffset();
			body.put("DEVICE-UUID", intent.getStringExtra("uuid"));
			body.put("format", "JSON");
			body.put("lang", "EN");
			body.put("region", "IN");
			body.put("wellbeingappid", "<APP_ID>");
			body.put("wellbeingappkey", "<APP_KEY>");
			body.put("devicemodel", Devices.getDeviceName());
			body.put("osversion", Build.VERSION.RELEASE);
			body.put("location", intent.getStringExtra("location"));
			body.put("timeZone", gmtOffset);
			body.put("wellbeingauthcode", "2.0");
			// Set before postRequest queues the request, so onResponse treats the reply as a POST
			// reply.
			mSynchType = POST_ALL;
			postRequest = postRequest(body);
		} catch (final Exception e) {
			// A failure while building is logged and reported as false, so the worker does not
			// wait and onResponse notifies instead of expecting a POST reply.
			e.printStackTrace();
		}
		return postRequest;
	}

	private boolean buildDeleteRequest(final int syncType, final Intent intent) {
		final JSONObject body = new JSONObject();
		boolean buildDeleteAllRequest = false;
		try {
			final String gmtOffset = Utils.getCurrentTimezoneOffset();
			body.put("DEVICE-UUID", intent.getStringExtra("uuid"));
			body.put("format", "JSON");
			body.put("lang", "EN");
			body.put("region", "IN");
			body.put("wellbeingappid", "<APP_ID>");
			body.put("wellbeingappkey", "<APP_KEY>");
			body.put("devicemodel", Devices.getDeviceName());
			body.put("osversion", Build.VERSION.RELEASE);
			body.put("location", intent.getStringExtra("location"));
			body.put("timeZone", gmtOffset);
			body.put("wellbeingauthcode", "2.0");
			// Set before the request is queued, so onResponse handles the reply as a deletion
			// reply.
			mSynchType = syncType;
			buildDeleteAllRequest = buildDeleteAllRequest(body);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return buildDeleteAllRequest;
	}

	private boolean buildDeleteAllRequest(final JSONObject body) throws Exception {

		Log.d(getClass().getSimpleName(), "Build Delete for All");
		// Each set holds server ids queued for deletion in one category; a missing set reads as
		// null and that category is left out.
		final Set<String> bgList = AppPreference.getStringSet("bg_id", null, getApplicationContext());
		final Set<String> carbList = AppPreference.getStringSet("carbo_id", null, getApplicationContext());
		final Set<String> actList = AppPreference.getStringSet("act_id", null, getApplicationContext());
		final Set<String> hbList = AppPreference.getStringSet("hb_id", null, getApplicationContext());
		final Set<String> waistList = AppPreference.getStringSet("waist_id", null, getApplicationContext());
		final Set<String> weightList = AppPreference.getStringSet("weight_id", null, getApplicationContext());
		final Set<String> bpList = AppPreference.getStringSet("bp_id", null, getApplicationContext());
		final Set<String> medList = AppPreference.getStringSet("med_id", null, getApplicationContext());
		// One set covers deletions for all four lipid tables.
		final Set<String> lipidList = AppPreference.getStringSet("lipid", null, this);

		final JSONArray log = new JSONArray();
		final JSONObject index = new JSONObject();
		log.put(index);

		buildDeleteObject(index, bgList, "bloodglucose");
		buildDeleteObject(index, carbList, "carbohydrate");
		buildDeleteObject(index, actList, "activity");
		buildDeleteObject(index, hbList, "hba1c");
		buildDeleteObject(index, lipidList, "lipid");
		buildDeleteObject(index, waistList, "waist");
		buildDeleteObject(index, weightList, "weight");
		buildDeleteObject(index, medList, "medication");
		buildDeleteObject(index, bpList, "bp");
		boolean posted = false;
		final boolean isOnlyCheck = mIntent.getBooleanExtra("check_for_synch", false);
		if (index.length() > 0 && !isOnlyCheck) {
			// "log" is attached only when a request is actually sent.
			body.put("log", log);
			final String userId = AppPreference.getString("user_id", "", this);
			final String url = "https://app.sync-service.example/v1/group_api/" + userId + "/";
			final VolleyRequest jsObjRequest = new VolleyRequest(
					Request.Method.DELETE, VolleyRequest.ContentType.JSON, url, body.toString(), this, this, this);
			VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
			Log.d(getClass().getSimpleName(), "DELETE URL:: [" + url + "] Method is [" + jsObjRequest.getMethod() + "]");
			Log.d(getClass().getSimpleName(), body.toString());
			posted = true;
		} else {
			Log.d(getClass().getSimpleName(), "Nothing to Synch in Delete");
			if (index.length() > 0 && isOnlyCheck) {
				posted = true;
			}
		}
		return posted;
	}

	/**
	 * Copies the ids into a JSON array under key; a null or empty set adds nothing, so
	 * index.length() counts only categories with ids. Example: bg_id holding "12" and "15" gives
	 * "bloodglucose" with those two ids.
	 */
	private void buildDeleteObject(final JSONObject index, final Set<String> keySet, final String key) throws Exception {
		if (keySet != null) {
			final JSONArray array = new JSONArray();
			for (final String id : keySet) {
				array.put(id);
			}
			if (array.length() > 0) {
				index.put(key, array);
			}
		}
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		Log.d(getClass().getSimpleName(), "Error Recieved :: " + error.getMessage());
		// The body is logged only when the server answered; timeouts and connection failures carry
		// no networkResponse.
		if (error.networkResponse != null) {
			Log.d(getClass().getSimpleName(), "Error" + new String(error.networkResponse.data));
		}
		try {
			// Set before notifying so the woken worker broadcasts it. An error in the DELETE phase
			// ends the run without a POST.
			mNetworkErrorInSynch = true;
			synchronized (monitor) {
				Log.d(getClass().getSimpleName(), "Error: Notify In Wait thread");
				monitor.notifyAll();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResponse(final Object response) {
		Log.d(getClass().getSimpleName(), "Response Received");
		Log.d(getClass().getSimpleName(), response.toString());
		// A DELETE reply first clears confirmed ids, then starts the POST phase from this
		// callback.
		if (mSynchType == DELETE_ALL) {
			updateDeletionStatus((JSONObject) response);
			final boolean wait = buildPostRequests(mIntent);
			// When a POST was queued, the worker is left waiting so that it wakes only on the POST
			// reply; otherwise it is notified below.
			if (wait) {
				mSynchType = POST_ALL;
				return;
            }
        } else if (mSynchType == POST_ALL) {
            try {
                // Errors while storing server ids are only logged; the worker is still notified.
                updatePostStatus((JSONObject) response);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
		}
		try {
			synchronized (monitor) {
				Log.d(getClass().getSimpleName(), "Success: Notify In Wait thread");
				monitor.notifyAll();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

	}

	private void updatePostStatus(final JSONObject response) throws Exception {
		if (response != null && getHelper() != null) {
			final JSONArray data = response.optJSONArray("data");
			if (data != null) {
				final JSONObject dataObj = data.optJSONObject(0);
				if (dataObj != null) {
					// Only data[0] is read. Tables are updated in a fixed order: reading tables,
					// blood pressure, lipid, medication, dosage, goal, and an exception in one
					// skips all that follow.
					JSONArray jsonArray = dataObj.optJSONArray("bloodglucose");
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), BloodGlucoseDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ActivityDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CarbsDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), Hba1cDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WaistDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WeightDao.class);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
					final Dao bgDao = getHelper().getDao(BloodGlucoseDao.class);
					final Dao carbDao = getHelper().getDao(CarbsDao.class);
					final Dao activityDao = getHelper().getDao(ActivityDao.class);
					final Dao hbDao = getHelper().getDao(Hba1cDao.class);
					final Dao waistDao = getHelper().getDao(WaistDao.class);
					final Dao weightDao = getHelper().getDao(WeightDao.class);
					final Dao goalDao = getHelper().getDao(GoalDao.class);
					updateObject(jsonArray, bgDao);

					jsonArray = dataObj.optJSONArray("activity");
					updateObject(jsonArray, activityDao);

					jsonArray = dataObj.optJSONArray("carbohydrate");
					updateObject(jsonArray, carbDao);

					jsonArray = dataObj.optJSONArray("hba1c");
					updateObject(jsonArray, hbDao);

					jsonArray = dataObj.optJSONArray("waist");
					updateObject(jsonArray, waistDao);
					jsonArray = dataObj.optJSONArray("weight");
					updateObject(jsonArray, weightDao);
					TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HealthDataDao.class);
					// Blood pressure confirmations are matched against health data rows, whose
					// "bloodPressure" array updateInDb edits inside the stored object.
					updateObject(dataObj.optJSONArray("bp"), getHelper().getDao(HealthDataDao.class));
					updateLipidStatus(response);
					updateMedSynchStatus(response);
					updateMedDosageStatus(response);
					jsonArray = dataObj.optJSONArray("goal");
					updateObject(jsonArray, goalDao);
				}
			}
		}
	}

	private void updateObject(final JSONArray jsonArray, final Dao dao) throws Exception {
		if (jsonArray != null && jsonArray.length() > 0) {
			final Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
			// Built once from the full reply array and shared by every updateInDb call below.
			final Set<Object> rejectedDays = SyncData.rejectedDays(jsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = jsonArray.optJSONObject(i);
				// Entries without is_synced true are skipped; each confirmed entry updates the
				// single row holding its day.
				if (jsonObject == null || !jsonObject.optBoolean("is_synced")) {
					continue;
				}
				final long serverId = jsonObject.optLong("server_id");
				final long clientId = jsonObject.optLong("client_id");
				updateInDb(clientId, serverId, dao, encryptor, rejectedDays);
			}
		}
	}

	/**
	 * Goal rows are single objects and take server_id at the top level. The other tables hold
	 * arrays, and server_id goes only onto the reading whose "id" equals clientId; such a row is
	 * flagged synced unless it is in rejectedDays. Both are stored re-encrypted.
	 */
	private int updateInDb(final long clientId, final long serverId, final Dao dao, final Pbkdf2Encryptor encryptor, final Set<Object> rejectedDays) throws Exception {
		// The client id maps to its day's midnight, which is the row key; a missing row returns 0
		// and nothing changes.
		final long dayMidnight = DateTimeUtils.getMidNightMsFromLongDate(clientId);
		final BaseDao baseDao = (BaseDao) dao.queryForId(dayMidnight);
		if (baseDao == null) {
			return 0;
		}

		String jsonValue = baseDao.getValue();
		jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
		if (dao.getDataClass() == GoalDao.class) {
			final JSONObject jsonObject = new JSONObject(jsonValue);
			jsonObject.put("server_id", serverId);
			final String json = jsonObject.toString();
			Log.d(getClass().getSimpleName(), "Updated  Goal, length " + json.length());
			baseDao.setValue(encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY"));
			// Goal rows are marked synced without consulting rejectedDays.
			baseDao.setSync(true);
		} else {
			// A health data row holds an object whose "bloodPressure" array is what was sent as "bp".
			final JSONObject holder = dao.getDataClass() == HealthDataDao.class ? new JSONObject(jsonValue) : null;
			final JSONArray jsonArray = holder == null ? new JSONArray(jsonValue) : holder.optJSONArray("bloodPressure");

			for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
				final JSONObject reading = jsonArray.optJSONObject(j);
				if (reading == null) {
					continue;
				}
				// getLong throws if a reading lacks "id", which aborts this update and the ones
				// after it in updatePostStatus.
				final long savedId = reading.getLong("id");
				// Every reading with a matching id is updated, not only the first.
				if (savedId == clientId) {
					reading.put("server_id", serverId);
				}
			}
			final String json = holder == null ? jsonArray.toString() : holder.toString();
			Log.d(getClass().getSimpleName(), "Updated, length " + json.length());
			baseDao.setValue(encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY"));
			baseDao.setSync(!rejectedDays.contains(dayMidnight));
		}
		// Returns the row count reported by the ORMLite update.
		return dao.update(baseDao);
	}

	private void updateDeletionStatus(final JSONObject resp) {
		if (resp != null && resp.optJSONArray("data") != null) {
			final JSONArray array = resp.optJSONArray("data");
			// Every element of "data" is processed, and a failure in one is caught so later
			// elements still run.
			for (int i = 0; array != null && i < array.length(); i++) {
				try {

					final JSONObject jsonObject = array.optJSONObject(i);
					if (jsonObject == null) {
						continue;
					}
					// Each reply category maps back to the preference key its ids were read from
					// in buildDeleteAllRequest.
					JSONArray updateArray = jsonObject.optJSONArray("medication");
					updateDeleteForTables(updateArray, "med_id");
					updateArray = jsonObject.optJSONArray("bloodglucose");
					updateDeleteForTables(updateArray, "bg_id");
					updateArray = jsonObject.optJSONArray("activity");
					updateDeleteForTables(updateArray, "act_id");
					updateArray = jsonObject.optJSONArray("hba1c");
					updateDeleteForTables(updateArray, "hb_id");
					updateArray = jsonObject.optJSONArray("carbohydrate");
					updateDeleteForTables(updateArray, "carbo_id");
					updateArray = jsonObject.optJSONArray("lipid");
					updateDeleteForTables(updateArray, "lipid");
					updateArray = jsonObject.optJSONArray("waist");
					updateDeleteForTables(updateArray, "waist_id");
					updateArray = jsonObject.optJSONArray("weight");
					updateDeleteForTables(updateArray, "weight_id");
					updateArray = jsonObject.optJSONArray("bp");
					updateDeleteForTables(updateArray, "bp_id");

				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void updateDeleteForTables(final JSONArray array, final String key) {
		// Ids are compared as strings: a server_id of 42 in the reply becomes "42" and removes
		// "42" from the set.
		final Set<String> keySet = AppPreference.getStringSet(key, null, this);
		for (int i = 0; array != null && i < array.length(); i++) {
			final JSONObject update = array.optJSONObject(i);
			if (update == null) {
				continue;
			}
			final boolean isSynched = update.optBoolean("is_synced");
			if (isSynched) {
				final String id = update.optString("server_id");
				if (keySet != null && keySet.contains(id)) {
					keySet.remove(id);
				}
			}
		}
		// The set is written back whenever it exists, even if no id matched; a category with no
		// stored set is left untouched.
		if (keySet != null)
			AppPreference.putStringSet(key, keySet, this);
	}

	/**
	 * Flattens an array of arrays into one array, dropping object-valued "mgDl" and "mmol" from
	 * each reading in place. Example: [[a,b],[c]] gives [a,b,c].
	 */
	private JSONArray concatArray(final JSONArray arrs) throws JSONException {
		final JSONArray result = new JSONArray();
		for (int i = 0; i < arrs.length(); i++) {
			final JSONArray arr = arrs.getJSONArray(i);
			for (int j = 0; j < arr.length(); j++) {
				JSONObject jsonObject = arr.optJSONObject(j);
				// Only object values are removed; a plain value stored under those keys stays.
				JSONObject mgdl = jsonObject.optJSONObject("mgDl");
				if (mgdl != null) {
					jsonObject.remove("mgDl");
				}
				JSONObject mmol = jsonObject.optJSONObject("mmol");
				if (mmol != null) {
					jsonObject.remove("mmol");
				}
				// arr.get(j) is the same object just edited, so the removals appear in the result.
				result.put(arr.get(j));
			}

		}
		return result;
	}
}
