/*
 * Feeds an endless-scrolling health stream with logged entries grouped by day, reading backwards
 * one day at a time from the local ORMLite database and asking the server when local days run out.
 * The EndlessAdapter calls cacheInBackground on a worker thread, which runs doInBackground to step
 * a day window back with changeDates, decrypt and Gson-parse each table's rows into a map keyed by
 * day and record type, and flatten the result into StreamUnit rows that appendCachedData hands to
 * the wrapped StreamListAdapter. When an empty day lies at or before the stored "data_date", the
 * worker sends a Volley POST and blocks on monitor. onResponse stores the reply encrypted per day,
 * moves the day window and notifies, and onErrorResponse also notifies. The worker thread and
 * these callbacks share mStartDate, mEndDate, mResponseFromServer and noFurtherDataOnServer.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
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
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.model.StreamBaseMedModel;
import com.zenrabex.wellbing.model.StreamBaseModel;
import com.zenrabex.wellbing.model.StreamUnit;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Cholestrol;
import com.zenrabex.wellbing.model.healthdata.Hba1c;
import com.zenrabex.wellbing.model.healthdata.Hdl;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Ldl;
import com.zenrabex.wellbing.model.healthdata.Trig;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.ui.StreamUnitActivity;
import com.zenrabex.wellbing.ui.fragments.StreamUnitFragment;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.Utils;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter of stream class
 */
public class StreamEndLessAdaptor extends EndlessAdapter implements Response.ErrorListener, Response.Listener<Object> {
	/**
	 * Fixed part of the server query string, kept across all instances. The empty string means it
	 * has not been built yet; buildGetRequest builds it on its first call and reuses it
	 * afterwards.
	 */
	private static String GET_STATIC_PARAM = "";
	/**
	 * Set by onResponse when a reply holds fewer than 15 entries. After that, cacheInBackground
	 * returns false without reading, which ends the endless loading.
	 */
	private boolean noFurtherDataOnServer = false;
	/**
	 * Set by onResponse after it has stored a reply and moved the window. doInBackground reads it
	 * to keep that window for its next pass instead of stepping a day back, and then clears it and
	 * ends its loop.
	 */
	private boolean mResponseFromServer = false;
	/**
	 * Spinner animation built only by the full constructor. It makes a full turn every 600 ms
	 * around the view's centre and restarts forever. The other constructors leave it null.
	 */
	private RotateAnimation rotate = null;
	private View pendingView = null;
	/**
	 * Source of the database helper. When it is null, doInBackground returns null and onResponse
	 * stores nothing.
	 */
	private StreamUnitFragment mFrag;
	/**
	 * Month and year joined by a comma. The month part is looked up in
	 * StreamUnitActivity.monthsArr and the year part is parsed as an int, so it must hold digits
	 * only.
	 */
	private String mMonthYear;
	/**
	 * Lock that the worker waits on while a server request is outstanding. Every path of
	 * onResponse that handles a stream reply, and every error, calls notifyAll on it.
	 */
	private Object monitor = new Object();
	/**
	 * Handshake flag between the two phases. cacheInBackground sets it when it built a page, and
	 * appendCachedData appends only then and clears it afterwards.
	 */
	boolean mIsDataPresent = false;
	/**
	 * Page of rows built by the latest successful cacheInBackground: a header row for each day
	 * followed by that day's entries, newest first.
	 */
	ArrayList<StreamUnit> mList = null;
	/**
	 * Start of the day window being read, a midnight in milliseconds. The value 0 makes
	 * changeDates begin at today's midnight.
	 */
	private long mStartDate;
	/**
	 * End of the day window. Normally 23:59:59.999 of the same day as mStartDate, but after a
	 * server reply it is the previous window start.
	 */
	private long mEndDate;

	/**
	 * The constructors leave the fragment, month and window unset. cacheInBackground parses
	 * mMonthYear, which only the last constructor assigns, so that constructor is the one that
	 * supports loading.
	 */
	public StreamEndLessAdaptor(Context context, ListAdapter wrapped,
			int pendingResource, boolean keepOnAppending) {
		super(context, wrapped, pendingResource, keepOnAppending);
	}

	public StreamEndLessAdaptor(ListAdapter wrapped) {
		super(wrapped);
	}

	public StreamEndLessAdaptor(ListAdapter wrapped, boolean keepOnAppending) {
		super(wrapped, keepOnAppending);
	}

	/**
	 * Stores the fragment, the month label and the starting window, and builds the spinner. Both
	 * server flags start false whatever the later arguments hold, so a new adapter begins by
	 * reading locally.
	 */
	public StreamEndLessAdaptor(StreamUnitFragment fragment, Context context,
			ListAdapter wrapped, String fragmentMonthyear, int pendingResource, long mStartDate, long mEndDate, boolean dataFurtherFromServer, boolean responseFromServer) {
		super(context, wrapped, pendingResource);
		mFrag = fragment;
		rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		mMonthYear = fragmentMonthyear;
		this.mStartDate = mStartDate;
		this.mEndDate = mEndDate;
		// Resetting here means the first load always walks the local tables before any server
		// request.
		this.noFurtherDataOnServer = false;
		this.mResponseFromServer = false;
	}

	/**
	 * Runs on the EndlessAdapter background thread. A true result tells the adapter that rows were
	 * cached, so it calls appendCachedData and keeps its pending row. A false result ends loading.
	 * Loading continues only while the window start is still after the first instant of the month,
	 * the server has not run dry, and doInBackground returns a non-empty map.
	 */
	protected boolean cacheInBackground() throws Exception {
		boolean res = true;
		long[] monthStartEnd = getStartAndEndDateOfCurrentMonth();
		mIsDataPresent = false;
		// Strict comparison. Once the window start has reached the month's first midnight (for
		// example, the window begins exactly on the 1st at 00:00), no further page is loaded.
		if (mStartDate > monthStartEnd[0]) {
			if (!noFurtherDataOnServer) {
				// Passing true lets doInBackground step one day back from the last window, unless
				// a server reply has just set the window itself.
				HashMap<String, HashMap<String, ArrayList>> map = doInBackground(mStartDate, mEndDate, true);
				if (map != null && map.size() > 0) {
					mList = genStreamResultArrayList(map);
					mIsDataPresent = true;
				} else {
					mIsDataPresent = false;
					res = false;
				}
			} else {
				res = false;
			}
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Runs after a true cacheInBackground. The wrapped adapter must be a StreamListAdapter,
	 * because the cast would fail otherwise.
	 */
	protected void appendCachedData() {
		Log.d("Stream", "Append Data");
		if (mIsDataPresent) {
			((StreamListAdapter) getWrappedAdapter()).appendData(mList);
		}
		// Cleared even when nothing was appended, so the same page is never appended a second
		// time.
		mIsDataPresent = false;
	}

	/**
	 * Turns the day map into list rows. Each non-empty day gives one header row with cardType 0
	 * and the day key as its text, followed by that day's entries of every type merged and sorted
	 * newest first. Days are walked from the largest key down. Keys are decimal millisecond
	 * strings, and keys of equal digit count sort as strings the same way they sort as numbers.
	 */
	private ArrayList<StreamUnit> genStreamResultArrayList(HashMap<String, HashMap<String, ArrayList>> mainHM) {
		ArrayList<StreamUnit> finalResltAL = new ArrayList<>();
		List<String> sortedKeys = new ArrayList<String>(mainHM.keySet());
		Collections.sort(sortedKeys);
		for(int i = sortedKeys.size(); i > 0; i-- ) {
			String dateStr = sortedKeys.get(i - 1);
			// Days whose sub-map is empty still have a key (doInBackground adds the key even when
			// decryption yields nothing), and this check keeps them from getting a lone header.
			if(mainHM.get(dateStr).size() > 0) {

				StreamUnit mObje = new StreamUnit(0, dateStr, "", "", "");
				Log.d("***", "0  " + mObje.getDateHeaderText());
				finalResltAL.add(mObje);
				HashMap<String, ArrayList> subHM = mainHM.get(dateStr);

				if(subHM != null) {
					ArrayList<StreamBaseModel> streamBaseModelArrayList = new ArrayList<>();

					// Only these nine type keys are merged. The "hd" key carries the combined
					// lipid entries built in doInBackground.
					if(subHM.get("stream_hash_object_type_bg") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_bg"));
					if(subHM.get("stream_hash_object_type_carbs") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_carbs"));
					if(subHM.get("stream_hash_object_type_activity") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_activity"));
					if(subHM.get("stream_hash_object_type_medicine") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_medicine"));

					if(subHM.get("stream_hash_object_type_bp") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_bp"));
					if(subHM.get("stream_hash_object_type_hba1c") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_hba1c"));
					if(subHM.get("stream_hash_object_type_hd") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_hd"));
					if(subHM.get("stream_hash_object_type_weight") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_weight"));
					if(subHM.get("stream_hash_object_type_waist") != null)
						streamBaseModelArrayList.addAll((ArrayList<? extends StreamBaseModel>) subHM.get("stream_hash_object_type_waist"));

					// After this sort, entries of different types are interleaved purely by their
					// last update time.
					Collections.sort(streamBaseModelArrayList, new StreamBaseModelComparator());

					for(StreamBaseModel streamBaseModel : streamBaseModelArrayList) {

						Log.d("***", "" + streamBaseModel.getClassIdentifierString() + "  " + (streamBaseModel.getLastUpdateTime()));

						StreamUnit mObj = new StreamUnit();

						// Picks the card layout from the type tag set in doInBackground: bg 1,
						// carbs 2, activity 3, medicine 4, hba1c 6, bp 7, lipids 8, weight 9,
						// waist 10. A tag outside these leaves the card type as StreamUnit's
						// no-argument constructor set it.
						if(streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_bg"))  {
							mObj.setCardType(1);

						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_activity")) {
							mObj.setCardType(3);

						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_carbs")) {
							mObj.setCardType(2);

						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_medicine")) {
							mObj.setCardType(4);
						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_hba1c")) {
							mObj.setCardType(6);
						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_bp")) {
							mObj.setCardType(7);
						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_hd")) {
							mObj.setCardType(8);
						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_weight")) {
							mObj.setCardType(9);
						} else if (streamBaseModel.getClassIdentifierString().equalsIgnoreCase("stream_hash_object_type_waist")) {
							mObj.setCardType(10);
						}
						mObj.setStreamBaseModel(streamBaseModel);
						finalResltAL.add(mObj);
					}
				}
			}
		}
		return finalResltAL;
	}

	@Override
	public void onResponse(Object resp) {
		if (resp == null) return;
		// The reply is assumed to be a JSONObject. Any other type throws ClassCastException here,
		// which is outside the try block below.
		JSONObject response = (JSONObject) resp;
		Log.e("", response.toString());
		String url = response.optString("uri");
		if (url.indexOf("/v1/stream_get/") != -1) {
			try {
				if (mFrag != null) {
					JSONObject data = response.optJSONObject("data");

					// optJSONArray returns null for a missing key, so each absent section is
					// simply skipped below.
					JSONArray bg = data.optJSONArray("blood_glucose");
					JSONArray carbohydrate = data.optJSONArray("carbohydrate");
					JSONArray activity = data.optJSONArray("activity");
					JSONArray goal = data.optJSONArray("goal");
					JSONArray medication = data.optJSONArray("medication");
					JSONArray hba1c = data.optJSONArray("hba1c");
					JSONArray bp = data.optJSONArray("bp");
					JSONArray weight = data.optJSONArray("weight");
					JSONArray waist = data.optJSONArray("waist");
					JSONArray dosage = data.optJSONArray("dosage");
					JSONObject lipid = data.optJSONObject("lipid");
					Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
					int count = 0;
					// The tables are created before any DAO writes. A fresh install can therefore
					// receive data for types the user has never logged locally.
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), BloodGlucoseDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), CarbsDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), ActivityDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), GoalDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), AddMedicineDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), Hba1cDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), HealthDataDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), WeightDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), WaistDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), MedDosageStateDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), TrigDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), CholestrolDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), HdlDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), LdlDao.class);
					TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), CalendarDao.class);

					// count adds up the entries per section toward the 15-entry threshold. Goal
					// and medication entries are stored but not counted.
					if (bg != null) {
						Log.d("Login", "Bg :: " + bg.toString());
						Dao<BloodGlucoseDao, Long> bgDao = mFrag.getHelper().getDao(BloodGlucoseDao.class);
						saveDataObjects(bg, encryptor, bgDao);
						count += bg.length();
					}
					if (carbohydrate != null) {
						Log.d("Login", "Carbs :: " + carbohydrate.toString());
						Dao<CarbsDao, Long> carbsDaos = mFrag.getHelper().getDao(CarbsDao.class);
						saveDataObjects(carbohydrate, encryptor, carbsDaos);
						count += carbohydrate.length();
					}
					if (activity != null) {
						Log.d("Login", "Act :: " + activity.toString());
						Dao<ActivityDao, Long> activityDaos = mFrag.getHelper().getDao(ActivityDao.class);
						saveDataObjects(activity, encryptor, activityDaos);
						count += activity.length();
					}
					if (goal != null) {
						Log.d("Login", "Goal :: " + goal.toString());
						Dao<GoalDao, Long> goalDaos = mFrag.getHelper().getDao(GoalDao.class);
						// Goals are stored one row per goal id rather than grouped by day.
						saveGoal(goal, encryptor, goalDaos);
					}
					if (medication != null) {
						Log.d("Login", "medic :: " + medication.toString());
						Dao<AddMedicineDao, Long> medicineDaos = mFrag.getHelper().getDao(AddMedicineDao.class);
						saveMedObject(medication, encryptor, medicineDaos);
					}
					if (hba1c != null) {
						Log.d("Login", "Hb :: " + hba1c.toString());
						Dao<Hba1cDao, Long> hba1cDaos = mFrag.getHelper().getDao(Hba1cDao.class);
						saveDataObjects(hba1c, encryptor, hba1cDaos);
						count += hba1c.length();
					}
					if (bp != null) {
						Log.d("Login", "Bp :: " + bp.toString());
						Dao<HealthDataDao, Long> healthDataDaos = mFrag.getHelper().getDao(HealthDataDao.class);
						// Blood pressure goes through saveBpObject because its rows are wrapped in
						// a {"bloodPressure": [...]} object, unlike the plain arrays that
						// saveDataObjects writes.
						saveBpObject(bp, encryptor, healthDataDaos);

						count += bp.length();
					}
					if (weight != null) {
						Log.d("Login", "Weight :: " + weight.toString());
						Dao<WeightDao, Long> weightDaos = mFrag.getHelper().getDao(WeightDao.class);
						saveDataObjects(weight, encryptor, weightDaos);
						count += weight.length();
					}
					if (waist != null) {
						Log.d("Login", "Waist :: " + waist.toString());
						Dao<WaistDao, Long> waistDaos = mFrag.getHelper().getDao(WaistDao.class);
						saveDataObjects(waist, encryptor, waistDaos);
						count += waist.length();
					}
					if (dosage != null) {
						Log.d("Login", "dosage :: " + dosage.toString());
						Dao<MedDosageStateDao, Long> dosageDaos = mFrag.getHelper().getDao(MedDosageStateDao.class);
						saveDosage(dosage, encryptor, dosageDaos);
						count += dosage.length();
					}
					// The four lipid arrays add their largest length to count, not their sum. For
					// example, 3 triglyceride, 5 HDL and 2 LDL entries add 5. This matches
					// doInBackground, which merges lipid readings into one entry per position.
					if (lipid != null) {

						Log.d("Login", "Lipids :: " + lipid.toString());

						JSONArray trig = lipid.optJSONArray("triglycer");
						JSONArray ch = lipid.optJSONArray("cholestrol");
						JSONArray hdl = lipid.optJSONArray("hdl");
						JSONArray ldl = lipid.optJSONArray("ldl");

						int lipidCount = 0;

						if (trig != null) {
							Dao<TrigDao, Long> trigDaos = mFrag.getHelper().getDao(TrigDao.class);
							saveDataObjects(trig, encryptor, trigDaos);
							lipidCount = trig.length();
						}
						if (ch != null) {
							Dao<CholestrolDao, Long> cholestrolDaos = mFrag.getHelper().getDao(CholestrolDao.class);
							saveDataObjects(ch, encryptor, cholestrolDaos);
							if (lipidCount < ch.length())
								lipidCount = ch.length();
						}
						if (hdl != null) {
							Dao<HdlDao, Long> hdlDaos = mFrag.getHelper().getDao(HdlDao.class);
							saveDataObjects(hdl, encryptor, hdlDaos);
							if (lipidCount < hdl.length())
								lipidCount = hdl.length();
						}
						if (ldl != null) {
							Dao<LdlDao, Long> ldlDaos = mFrag.getHelper().getDao(LdlDao.class);
							saveDataObjects(ldl, encryptor, ldlDaos);
							if (lipidCount < ldl.length())
								lipidCount = ldl.length();
						}

						count += lipidCount;
					}

					// A reply with fewer than 15 counted entries, for example 14, marks the server
					// as exhausted, so cacheInBackground stops loading more pages.
					if (count < 15) {
						noFurtherDataOnServer = true;
					}

					// The new window runs from midnight of the reply's "last_date" up to the old
					// window start. For example, an old start on the 10th at 00:00 and a last_date
					// on the 6th give a window from the 6th at 00:00 to the 10th at 00:00, which
					// the waiting worker then reads in one pass.
					mEndDate = mStartDate;
					long lastDate = response.optJSONObject("data").optLong("last_date");
					mStartDate = DateTimeUtils.getMidNightMsFromLongDate(lastDate);
					// Must be set before notifyAll, because the woken worker reads it at the top
					// of its next pass to keep this window.
					mResponseFromServer = true;
					synchronized (monitor) {
						Log.d(getClass().getSimpleName(), "Error: Notify In Wait thread");
						monitor.notifyAll();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mIsDataPresent = false;
				mList = null;
				synchronized (monitor) {
					Log.d(getClass().getSimpleName(), "Error: Notify In Wait thread");
					monitor.notifyAll();
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mIsDataPresent = false;
		synchronized (monitor) {
			Log.d(getClass().getSimpleName(), "Error: Notify In Wait thread");
			monitor.notifyAll();
		}
		if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
			// The error body is decoded with the platform default charset and is used only for
			// logging.
			String str = new String(error.networkResponse.data);
			Log.d(getClass().getSimpleName(), str);

		} else {
			Log.d(getClass().getSimpleName(), "Error in api call " + error.getMessage());
		}
	}

	/**
	 * Stores each medicine object whole, encrypted, keyed by its "id" and carrying its
	 * "startDate". createOrUpdate makes a repeated id overwrite the earlier row. A missing field
	 * reads as 0 through optLong. doInBackground later looks these rows up by the dosage's
	 * medicineId.
	 */
	private void saveMedObject(JSONArray medList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception {
		if (medList != null) {
			for (int i = 0; i < medList.length(); i++) {
				JSONObject med = medList.optJSONObject(i);
				if (med != null) {
					long id = med.optLong("id");
					long startDate = med.optLong("startDate");
					String json = med.toString();
					json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
					AddMedicineDao addMedicineDao = new AddMedicineDao();
					addMedicineDao.setId(id);
					addMedicineDao.setStartDate(startDate);
					addMedicineDao.setValue(json);
					addMedicineDao.setSync(true);
					baseDao.createOrUpdate(addMedicineDao);

				}
			}
		}
	}

	/**
	 * Stores each goal object encrypted under its own "id". A repeated id overwrites the earlier
	 * row through createOrUpdate.
	 */
	private void saveGoal(JSONArray goalList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception {
		if (goalList != null) {
			for (int i = 0; i < goalList.length(); i++) {
				JSONObject goalJson = goalList.optJSONObject(i);
				if (goalJson != null) {
					long id = goalJson.optLong("id");
					String json = goalJson.toString();
					json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
					GoalDao goal = new GoalDao();
					goal.setId(id);
					goal.setValue(json);
					goal.setSync(true);
					baseDao.createOrUpdate(goal);
				}
			}
		}
	}

	/**
	 * Maps each dosage object straight onto MedDosageStateDao with Gson, field by field, and
	 * stores it unencrypted. doInBackground queries these rows by id within the day window and
	 * reads state, medicineId, unitsTaken and takenTime from them.
	 */
	private void saveDosage(JSONArray dosageList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception {
		if (dosageList != null) {
			Type t = new TypeToken<MedDosageStateDao>() {
			}.getType();
			for (int i = 0; i < dosageList.length(); i++) {
				JSONObject dosageJson = dosageList.optJSONObject(i);
				if (dosageJson != null) {
					Gson gson = new Gson();
					MedDosageStateDao dosageStateDao = gson.fromJson(dosageJson.toString(), t);
					// Uses create, whereas the other savers use createOrUpdate.
					baseDao.create(dosageStateDao);
				}
			}
		}
	}

	/**
	 * Groups blood pressure readings by the midnight of each reading's "id" timestamp. Each day is
	 * stored as one encrypted {"bloodPressure": [...]} object, which doInBackground parses as
	 * HealthDataLogging. For example, readings at 08:00 and 20:00 on one day and at 09:00 on the
	 * next give two rows. Each row replaces any earlier row for that day.
	 */
	private void saveBpObject(JSONArray bpList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception, JSONException {
		if (bpList != null) {
			HashMap<Long, JSONArray> mapValue = new HashMap<>();
			for (int i = 0; i < bpList.length(); i++) {
				JSONObject singleBp = bpList.optJSONObject(i);
				if (singleBp != null) {
					// Readings without an "id" read as 0 and are grouped under the midnight
					// computed from 0.
					long midnightMs = DateTimeUtils.getMidNightMsFromLongDate(singleBp.optLong("id"));
					JSONArray dayReadings = mapValue.get(midnightMs);
					if (dayReadings == null) {
						dayReadings = new JSONArray();
						mapValue.put(midnightMs, dayReadings);
					}
					dayReadings.put(singleBp);
				}
			}
			Set<Long> keyset = mapValue.keySet();
			// The calendar table holds one row per day keyed by its midnight. Each logged type
			// sets its own flag on that row.
			Dao<CalendarDao, Long> calendarDao = mFrag.getHelper().getDao(CalendarDao.class);
			for (Long l : keyset) {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("bloodPressure", mapValue.get(l));

				String json = jsonObject.toString();
				json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
				// An existing calendar row is reused so that flags already set by other types
				// survive.
				CalendarDao calDao = calendarDao.queryForId(l);
				if (calDao == null) {
					calDao = new CalendarDao();
					calDao.setLogTime(l);
				}
				calDao.setBp(true);
				calendarDao.createOrUpdate(calDao);
				// The row carries the day key and the encrypted payload that doInBackground reads
				// back through getId and getValue.
				HealthDataDao healthDataDao = new HealthDataDao(l, json, true);
				baseDao.createOrUpdate(healthDataDao);
			}
		}
	}

	/**
	 * Shared saver for BG, carbs, activity, HbA1c, weight, waist and the four lipid types. Entries
	 * are grouped by the midnight of their "id" timestamp, and each day's raw JSON array is stored
	 * encrypted under that midnight, replacing the day's earlier row. It also ensures a calendar
	 * row exists for each day.
	 */
	private void saveDataObjects(JSONArray dataList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception, JSONException {
		if (dataList != null) {

			HashMap<Long, JSONArray> mapValue = new HashMap<>();

			for (int i = 0; i < dataList.length(); i++) {
				JSONObject entry = dataList.optJSONObject(i);
				if (entry != null) {
					long midnightMs = DateTimeUtils.getMidNightMsFromLongDate(entry.optLong("id"));
					JSONArray dayEntries = mapValue.get(midnightMs);
					if (dayEntries == null) {
						dayEntries = new JSONArray();
						mapValue.put(midnightMs, dayEntries);
					}
					dayEntries.put(entry);
				}
			}
			Set<Long> keyset = mapValue.keySet();
			Dao<CalendarDao, Long> calendarDao = mFrag.getHelper().getDao(CalendarDao.class);
			for (Long l : keyset) {
				String json = mapValue.get(l).toString();
				json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
				CalendarDao calDao = calendarDao.queryForId(l);
				if (calDao == null) {
					calDao = new CalendarDao();
					calDao.setLogTime(l);
				}
				// The calendar flag is chosen from the DAO's data class. Only BG, activity and
				// carbs set a flag; the other types still create or update the calendar row
				// without one.
				if (baseDao.getDataClass().getName().equalsIgnoreCase(BloodGlucoseDao.class.getName())) {
					calDao.setBg(true);
				} else if (baseDao.getDataClass().getName().equalsIgnoreCase(ActivityDao.class.getName())) {
					calDao.setActivity(true);
				} else if (baseDao.getDataClass().getName().equalsIgnoreCase(CarbsDao.class.getName())) {
					calDao.setCarbo(true);
				}
				calendarDao.createOrUpdate(calDao);
				// Written through the raw Dao, so the typed DAO for the table receives this
				// BaseDao with the day key and encrypted array.
				BaseDao baseObject = new BaseDao(l, json, true);
				baseDao.createOrUpdate(baseObject);
			}
		}
	}

	/**
	 * Builds one page of day maps: key is the day midnight as a string, value maps each type key
	 * to that day's parsed entries. Each pass moves the window, queries every table with an
	 * inclusive id range, decrypts and parses rows, and tags each entry with its day, its sort
	 * time and its type key. Passes repeat until about 15 entries gather, the month boundary is
	 * reached, or a server reply has been read. The startDate and endDate arguments are not read;
	 * the fields are used. The method returns null without a fragment or helper, and whatever was
	 * gathered so far if an exception occurs.
	 */
	protected HashMap<String, HashMap<String, ArrayList>> doInBackground(long startDate, long endDate, boolean changeDate) {
		HashMap<String, HashMap<String, ArrayList>> resltHM = new HashMap<>();
		boolean getmoreRecords = true;

		// Bounds of the month named by mMonthYear, used to stop stepping back past its first day.
		long[] monthStartEnd = getStartAndEndDateOfCurrentMonth();

		long startMs = System.currentTimeMillis();

		try {

			if (mFrag == null) return null;
			if (mFrag.getHelper() == null) return null;

			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), Hba1cDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), HealthDataDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), CholestrolDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), TrigDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), HdlDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), LdlDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), WeightDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), WaistDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), BloodGlucoseDao.class);
			Dao<BloodGlucoseDao, Long> bgDao = mFrag.getHelper().getDao(BloodGlucoseDao.class);

			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), CarbsDao.class);
			Dao<CarbsDao, Long> carbsDao = mFrag.getHelper().getDao(CarbsDao.class);

			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), ActivityDao.class);
			Dao<ActivityDao, Long> activityDao = mFrag.getHelper().getDao(ActivityDao.class);

			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), AddMedicineDao.class);
			TableUtils.createTableIfNotExists(mFrag.getHelper().getConnectionSource(), MedDosageStateDao.class);
			Dao<MedDosageStateDao, Long> medicineDao = mFrag.getHelper().getDao(MedDosageStateDao.class);
			Dao<Hba1cDao, Long> hba1cDaos = mFrag.getHelper().getDao(Hba1cDao.class);
			Dao<HealthDataDao, Long> healthDataDaos = mFrag.getHelper().getDao(HealthDataDao.class);
			Dao<CholestrolDao, Long> cholestrolDaos = mFrag.getHelper().getDao(CholestrolDao.class);
			Dao<TrigDao, Long> trigDaos = mFrag.getHelper().getDao(TrigDao.class);
			Dao<HdlDao, Long> hdlDaos = mFrag.getHelper().getDao(HdlDao.class);
			Dao<LdlDao, Long> ldlDaos = mFrag.getHelper().getDao(LdlDao.class);
			Dao<WeightDao, Long> weightDaos = mFrag.getHelper().getDao(WeightDao.class);
			Dao<WaistDao, Long> waistDaos = mFrag.getHelper().getDao(WaistDao.class);


			HashMap<String, ArrayList> subHM;

			do {

				// Steps one day back before reading. With mStartDate at 0, the first pass reads
				// today instead. It is skipped right after a server reply, because onResponse has
				// already set a wider window.
				if (!mResponseFromServer && changeDate) {
					long[] dates = changeDates(mStartDate, mEndDate);
					mStartDate = dates[0];
					mEndDate = dates[1];
				}

				// Any later pass always steps back, even when the caller passed false.
				changeDate = true;

				//...........................Hba1C details...............................//

				QueryBuilder<Hba1cDao, Long> qbHb = hba1cDaos.queryBuilder();
				// Rows are keyed by day midnight, so a one-day window normally matches one row per
				// table. The wider window set after a server reply can match several days.
				qbHb.where().between("id", mStartDate, mEndDate);
				List<Hba1cDao> hbExist = qbHb.query();
				ArrayList<Hba1c> arrayListHb;
				// One decryptor and one Gson instance serve every table in this pass.
				Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
				Gson gson = new Gson();
				if (hbExist != null && hbExist.size() > 0) {

					for (Hba1cDao aHbExist : hbExist) {

						long dateMS = aHbExist.getId();
						// Reusing an existing sub-map lets the types of one day accumulate in the
						// same map across tables and passes.
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = aHbExist.getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Hba1c>>() {
							}.getType();
							arrayListHb = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : arrayListHb) {
								streamBaseModel.setSelectedTime(aHbExist.getId());
								// HbA1c entries sort by their own id, which serves as their
								// timestamp.
								streamBaseModel.setLastUpdateTime(((Hba1c) streamBaseModel).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_hba1c");
							}
							subHM.put("stream_hash_object_type_hba1c", arrayListHb);
						}
						// The day key is stored even when the value was empty. An empty sub-map
						// therefore counts as a day with data in the checks at the end of the
						// pass.
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Blood pressure details...............................//

				QueryBuilder<HealthDataDao, Long> qbHd = healthDataDaos.queryBuilder();
				qbHd.where().between("id", mStartDate, mEndDate);
				List<HealthDataDao> hdExist = qbHd.query();
				HealthDataLogging healthDataLoggingSingle;
				if (hdExist != null && hdExist.size() > 0) {

					for (Object aHdExist : hdExist) {

						long dateMS = ((HealthDataDao) aHdExist).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((HealthDataDao) aHdExist).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<HealthDataLogging>() {
							}.getType();
							// Each blood pressure row holds a single object for the day, whose
							// bloodPressure list is the form saveBpObject writes.
							healthDataLoggingSingle = gson.fromJson(jsonValue, type);

							ArrayList<BloodPressure> arrayListBp = healthDataLoggingSingle.getBloodPressure();
							if (arrayListBp != null) {
								for (StreamBaseModel streamBaseModel : arrayListBp) {
									streamBaseModel.setSelectedTime(((HealthDataDao) aHdExist).getId());
									// Blood pressure entries sort by their test time.
									streamBaseModel.setLastUpdateTime(((BloodPressure) streamBaseModel).getTestTime());
									streamBaseModel.setClassIdentifierString("stream_hash_object_type_bp");
								}

								subHM.put("stream_hash_object_type_bp", arrayListBp);
							}
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Cholostral details...............................//

				QueryBuilder<CholestrolDao, Long> qbCh = cholestrolDaos.queryBuilder();
				qbCh.where().between("id", mStartDate, mEndDate);
				List<CholestrolDao> cholestralExist = qbCh.query();
				// Cholesterol, triglycerides, HDL and LDL are merged by position into
				// HealthDataLogging entries under the "hd" key. The j-th reading of each kind goes
				// into the j-th entry, so one card can show one reading of each lipid kind.
				if (cholestralExist != null && cholestralExist.size() > 0) {

					for (Object aCholestralExist : cholestralExist) {

						long dateMS = ((CholestrolDao) aCholestralExist).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((CholestrolDao) aCholestralExist).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Cholestrol>>() {
							}.getType();
							ArrayList<Cholestrol> list = gson.fromJson(jsonValue, type);

							ArrayList list1 = subHM.get("stream_hash_object_type_hd");

							if (list1 != null) {
								// When lipid entries already exist for the day, each cholesterol
								// reading is attached to the entry at the same position.
								for (int j = 0; j < list.size(); j++) {

									HealthDataLogging healthDataLogging = (HealthDataLogging) list1.get(j);

									ArrayList t;
									if (healthDataLogging.getCholestrols() != null)
										t = healthDataLogging.getCholestrols();
									else {
										t = new ArrayList<Cholestrol>();
										list1.add(healthDataLogging);
									}
									t.add(list.get(j));
									healthDataLogging.setCholestrols(t);
								}
							} else {
								// With no existing lipid entries, each cholesterol reading gets
								// its own new entry.
								list1 = new ArrayList<>();
								for (Cholestrol aList : list) {
									ArrayList<Cholestrol> t = new ArrayList<Cholestrol>();
									t.add(aList);
									HealthDataLogging healthDataLogging = new HealthDataLogging();
									healthDataLogging.setCholestrols(t);
									list1.add(healthDataLogging);
								}
							}

							// The day becomes the selected time. The first cholesterol reading's
							// id becomes the sort time, and the later lipid kinds may overwrite
							// it.
							for (Object o : list1) {
								StreamBaseModel streamBaseModel = (StreamBaseModel) o;
								streamBaseModel.setSelectedTime(((CholestrolDao) aCholestralExist).getId());

								ArrayList<Cholestrol> chList = ((HealthDataLogging) streamBaseModel).getCholestrols();
								if (chList != null && chList.size() > 0)
									streamBaseModel.setLastUpdateTime(chList.get(0).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_hd");
							}
							subHM.put("stream_hash_object_type_hd", list1);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Trig details...............................//

				QueryBuilder<TrigDao, Long> qbTrig = trigDaos.queryBuilder();
				qbTrig.where().between("id", mStartDate, mEndDate);
				List<TrigDao> qbTrigList = qbTrig.query();

				if (qbTrigList != null && qbTrigList.size() > 0) {

					for (Object aQbTrigList : qbTrigList) {

						long dateMS = ((TrigDao) aQbTrigList).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((TrigDao) aQbTrigList).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Trig>>() {
							}.getType();
							ArrayList<Trig> list = gson.fromJson(jsonValue, type);

							ArrayList list1 = subHM.get("stream_hash_object_type_hd");

							if (list1 != null) {
								for (int j = 0; j < list.size(); j++) {
									HealthDataLogging healthDataLogging;
									// A day with more readings of this kind than existing entries
									// grows the list. For example, 2 cholesterol and 3
									// triglyceride readings reuse the first two entries and add a
									// third.
									if (j >= list1.size()) {
										healthDataLogging = new HealthDataLogging();
										list1.add(healthDataLogging);
									} else {
										healthDataLogging = (HealthDataLogging) list1.get(j);
									}

									ArrayList t;
									if (healthDataLogging.getTrigs() != null)
										t = healthDataLogging.getTrigs();
									else t = new ArrayList<Trig>();
									t.add(list.get(j));
									healthDataLogging.setTrigs(t);
								}
							} else {
								list1 = new ArrayList<>();
								for (Trig aList : list) {
									ArrayList<Trig> t = new ArrayList<Trig>();
									t.add(aList);
									HealthDataLogging healthDataLogging = new HealthDataLogging();
									healthDataLogging.setTrigs(t);
									list1.add(healthDataLogging);
								}
							}

							for (Object o : list1) {
								StreamBaseModel streamBaseModel = (StreamBaseModel) o;
								streamBaseModel.setSelectedTime(((TrigDao) aQbTrigList).getId());
								// When an entry has triglyceride readings, their first id replaces
								// the sort time set earlier. Since LDL runs last, an entry with
								// both cholesterol and LDL sorts by its LDL time.
								ArrayList<Trig> trigList = ((HealthDataLogging) streamBaseModel).getTrigs();
								if (trigList != null && trigList.size() > 0)
									streamBaseModel.setLastUpdateTime(trigList.get(0).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_hd");
							}
							subHM.put("stream_hash_object_type_hd", list1);
						}
						// Formatting a plain digit string yields the same key as the other tables
						// build with dateMS + "".
						resltHM.put(String.format("" + dateMS), subHM);
					}
				}
				//...........................HDl details...............................//

				QueryBuilder<HdlDao, Long> hdlQb = hdlDaos.queryBuilder();
				hdlQb.where().between("id", mStartDate, mEndDate);
				List<HdlDao> hdlRows = hdlQb.query();

				if (hdlRows != null && hdlRows.size() > 0) {

					for (Object hdlRow : hdlRows) {

						long dateMS = ((HdlDao) hdlRow).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((HdlDao) hdlRow).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Hdl>>() {
							}.getType();
							ArrayList<Hdl> list = gson.fromJson(jsonValue, type);

							ArrayList list1 = subHM.get("stream_hash_object_type_hd");

							if (list1 != null) {
								for (int j = 0; j < list.size(); j++) {
									HealthDataLogging healthDataLogging;
									if (j >= list1.size()) {
										healthDataLogging = new HealthDataLogging();
										list1.add(healthDataLogging);
									} else {
										healthDataLogging = (HealthDataLogging) list1.get(j);
									}

									ArrayList t;
									if (healthDataLogging.getHdls() != null)
										t = healthDataLogging.getHdls();
									else t = new ArrayList<Hdl>(1);
									t.add(list.get(j));
									healthDataLogging.setHdls(t);
								}
							} else {
								list1 = new ArrayList<>();
								for (Hdl aList : list) {
									ArrayList<Hdl> t = new ArrayList<Hdl>();
									t.add(aList);
									HealthDataLogging healthDataLogging = new HealthDataLogging();
									healthDataLogging.setHdls(t);
									list1.add(healthDataLogging);
								}
							}

							for (Object o : list1) {
								StreamBaseModel streamBaseModel = (StreamBaseModel) o;
								streamBaseModel.setSelectedTime(((HdlDao) hdlRow).getId());
								ArrayList<Hdl> hdlList = ((HealthDataLogging) streamBaseModel).getHdls();
								if (hdlList != null && hdlList.size() > 0)
									streamBaseModel.setLastUpdateTime(hdlList.get(0).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_hd");
							}
							subHM.put("stream_hash_object_type_hd", list1);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}
				//...........................Ldl details...............................//

				QueryBuilder<LdlDao, Long> ldlQb = ldlDaos.queryBuilder();
				ldlQb.where().between("id", mStartDate, mEndDate);
				List<LdlDao> ldlDaoList = ldlQb.query();

				if (ldlDaoList != null && ldlDaoList.size() > 0) {

					for (Object aLdlDaoList : ldlDaoList) {

						long dateMS = ((LdlDao) aLdlDaoList).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((LdlDao) aLdlDaoList).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Ldl>>() {
							}.getType();
							ArrayList<Ldl> list = gson.fromJson(jsonValue, type);

							ArrayList list1 = subHM.get("stream_hash_object_type_hd");

							if (list1 != null) {
								for (int j = 0; j < list.size(); j++) {
									HealthDataLogging healthDataLogging;
									if (j >= list1.size()) {
										healthDataLogging = new HealthDataLogging();
										list1.add(healthDataLogging);
									} else {
										healthDataLogging = (HealthDataLogging) list1.get(j);
									}

									ArrayList t;
									if (healthDataLogging.getLdls() != null)
										t = healthDataLogging.getLdls();
									else t = new ArrayList<Ldl>(1);
									t.add(list.get(j));
									healthDataLogging.setLdls(t);
								}
							} else {
								list1 = new ArrayList<>();
								for (Ldl aList : list) {
									ArrayList<Ldl> t = new ArrayList<Ldl>();
									t.add(aList);
									HealthDataLogging healthDataLogging = new HealthDataLogging();
									healthDataLogging.setLdls(t);
									list1.add(healthDataLogging);
								}
							}

							for (Object o : list1) {
								StreamBaseModel streamBaseModel = (StreamBaseModel) o;
								streamBaseModel.setSelectedTime(((LdlDao) aLdlDaoList).getId());
								ArrayList<Ldl> ldlList = ((HealthDataLogging) streamBaseModel).getLdls();
								if (ldlList != null && ldlList.size() > 0)
									streamBaseModel.setLastUpdateTime(ldlList.get(0).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_hd");
							}
							subHM.put("stream_hash_object_type_hd", list1);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Weight details...............................//

				QueryBuilder<WeightDao, Long> weightQb = weightDaos.queryBuilder();
				weightQb.where().between("id", mStartDate, mEndDate);
				List<WeightDao> weightDaoList = weightQb.query();
				if (weightDaoList != null && weightDaoList.size() > 0) {

					for (Object aWeightDaoList : weightDaoList) {

						long dateMS = ((WeightDao) aWeightDaoList).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((WeightDao) aWeightDaoList).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Weight>>() {
							}.getType();
							ArrayList<Weight> list = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : list) {
								streamBaseModel.setSelectedTime(((WeightDao) aWeightDaoList).getId());
								streamBaseModel.setLastUpdateTime(((Weight) streamBaseModel).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_weight");
							}
							subHM.put("stream_hash_object_type_weight", list);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Waist details...............................//

				QueryBuilder<WaistDao, Long> waistQb = waistDaos.queryBuilder();
				waistQb.where().between("id", mStartDate, mEndDate);
				List<WaistDao> waistDaoList = waistQb.query();

				if (waistDaoList != null && waistDaoList.size() > 0) {

					for (Object aWaistDaoList : waistDaoList) {

						long dateMS = ((WaistDao) aWaistDaoList).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = ((WaistDao) aWaistDaoList).getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Waist>>() {
							}.getType();
							ArrayList<Waist> list = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : list) {
								streamBaseModel.setSelectedTime(((WaistDao) aWaistDaoList).getId());
								streamBaseModel.setLastUpdateTime(((Waist) streamBaseModel).getId());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_waist");
							}
							subHM.put("stream_hash_object_type_waist", list);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//..................................Bg.................................//

				QueryBuilder<BloodGlucoseDao, Long> qb = bgDao.queryBuilder();
				// BG, carbs, activity and dosage rows are all queried for the window before any of
				// them is parsed below.
				qb.where().between("id", mStartDate, mEndDate);
				List<BloodGlucoseDao> bgExist = qb.query();

				//...........................Carbs details...............................//


				QueryBuilder<CarbsDao, Long> qb1 = carbsDao.queryBuilder();
				qb1.where().between("id", mStartDate, mEndDate);
				List<CarbsDao> carbsExist = qb1.query();

				//...........................Activity details...............................//


				QueryBuilder<ActivityDao, Long> qb2 = activityDao.queryBuilder();
				qb2.where().between("id", mStartDate, mEndDate);
				List<ActivityDao> activityExist = qb2.query();

				//...........................Medicine details...............................//

				QueryBuilder<MedDosageStateDao, Long> qb3 = medicineDao.queryBuilder();
				qb3.where().between("id", mStartDate, mEndDate);
				List<MedDosageStateDao> medicineExist = qb3.query();


				//...........................Bg details...............................//

				if (bgExist != null && bgExist.size() > 0) {

					for (BloodGlucoseDao aBgExist : bgExist) {

						long dateMS = (aBgExist).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = aBgExist.getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<BloodGlucose>>() {
							}.getType();
							ArrayList<BloodGlucose> list = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : list) {
								streamBaseModel.setSelectedTime(aBgExist.getId());
								// BG entries sort by their log time. Carbs and activity do the
								// same below.
								streamBaseModel.setLastUpdateTime(((BloodGlucose) streamBaseModel).getLogTime());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_bg");
							}
							subHM.put("stream_hash_object_type_bg", list);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Carbs details...............................//

				if (carbsExist != null && carbsExist.size() > 0) {

					for (CarbsDao aCarbsExist : carbsExist) {

						long dateMS = (aCarbsExist).getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = aCarbsExist.getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<Carbs>>() {
							}.getType();
							ArrayList<Carbs> list = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : list) {
								streamBaseModel.setSelectedTime(aCarbsExist.getId());
								streamBaseModel.setLastUpdateTime(((Carbs) streamBaseModel).getLogTime());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_carbs");
							}
							subHM.put("stream_hash_object_type_carbs", list);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//..........................Activity details................................//

				if (activityExist != null && activityExist.size() > 0) {

					for (ActivityDao anActivityExist : activityExist) {

						long dateMS = anActivityExist.getId();
						subHM = resltHM.get(dateMS + "");
						if (subHM == null) {
							subHM = new HashMap<>();
						}

						String jsonValue = anActivityExist.getValue();

						if (jsonValue != null && jsonValue.length() > 0) {

							jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

							Type type = new TypeToken<ArrayList<ActivityPhysical>>() {
							}.getType();
							ArrayList<ActivityPhysical> list = gson.fromJson(jsonValue, type);

							for (StreamBaseModel streamBaseModel : list) {
								streamBaseModel.setSelectedTime(anActivityExist.getId());
								streamBaseModel.setLastUpdateTime(((ActivityPhysical) streamBaseModel).getLogTime());
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_activity");
							}
							subHM.put("stream_hash_object_type_activity", list);
						}
						resltHM.put(dateMS + "", subHM);
					}
				}

				//...........................Medicine details...............................//

				if (medicineExist != null && medicineExist.size() > 0) {


					// Builds medicine entries only from dosage rows in the window whose state is
					// TAKEN. Each dose adds one entry to the day's medicine list, so several doses
					// on one day accumulate.
					ArrayList<StreamBaseMedModel> finalList = new ArrayList<>();

					Dao<AddMedicineDao, Long> addMedicineDao = mFrag.getHelper().getDao(AddMedicineDao.class);

					Type t = new TypeToken<AddMedicine>() {
					}.getType();
					for (MedDosageStateDao medDosageStateDao : medicineExist) {
						if (medDosageStateDao.state == MedicineTakingTime.TAKEN) {

							long dateMS = medDosageStateDao.getId();
							subHM = resltHM.get(dateMS + "");
							if (subHM == null) {
								subHM = new HashMap<>();
								finalList = new ArrayList<>();
							} else {
								// An existing medicine list for the day is extended rather than
								// replaced.
								finalList = (ArrayList<StreamBaseMedModel>) subHM.get("stream_hash_object_type_medicine");
								if (finalList == null)
									finalList = new ArrayList<>();
							}
							// Each dose needs its medicine definition from saveMedObject's table.
							// When the definition is missing, the dose is logged and left out.
							AddMedicineDao medDao = addMedicineDao.queryForId(medDosageStateDao.medicineId);
							if (medDao != null) {
								String jsonValue = medDao.getValue();

								Pbkdf2Encryptor decrypt = new Pbkdf2Encryptor();
								jsonValue = decrypt.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
								AddMedicine medicine = gson.fromJson(jsonValue, t);


								StreamBaseMedModel streamBaseModel = new StreamBaseMedModel();
								streamBaseModel.mMedName = medicine.getMedicineName();
								streamBaseModel.mMedType = medicine.getMedType();
								streamBaseModel.mUnitsTaken = medDosageStateDao.unitsTaken;
								streamBaseModel.setSelectedTime(medDosageStateDao.getId());
								// Medicine entries sort by the time the dose was taken.
								streamBaseModel.setLastUpdateTime(medDosageStateDao.takenTime);
								streamBaseModel.setClassIdentifierString("stream_hash_object_type_medicine");
								finalList.add(streamBaseModel);
								if (finalList.size() > 0) {
									subHM.put("stream_hash_object_type_medicine", finalList);
									resltHM.put(dateMS + "", subHM);
								}
							} else {
								Log.d(getClass().getSimpleName(), "Med not found for dosage [" + medDosageStateDao.getId() + "] for medid [" + medDosageStateDao.medicineId + "]");
							}
						}
					}
				}

				// A pass that followed a server reply has read the reply's whole window. The page
				// ends here, and the flag is cleared so the next call steps back normally.
				if (mResponseFromServer) {
					getmoreRecords = false;
					mResponseFromServer = false;
					break;
				}

				// The previous day's window, used here only to test whether stepping back would
				// leave the month.
				long[] arr = changeDates(mStartDate, mEndDate);

				// The "data_date" preference sets the earliest day for which the server is asked.
				// When it is unset (0), signUpMidnight stays 0 and no request is ever sent.
				long userSignUpTimeLong = AppPreference.getLong("data_date", 0, getContext());
				long signUpMidnight = 0;
				if (userSignUpTimeLong > 0) {
					signUpMidnight = DateTimeUtils.getMidNightMsFromLongDate(userSignUpTimeLong);
				}

				// If the previous day falls before the current month, stop here, unless the month's
				// first day, just read, is empty and old enough to be asked from the server below.
				boolean askFirstDay = mStartDate >= monthStartEnd[0] && resltHM.get("" + mStartDate) == null
						&& signUpMidnight >= mStartDate;
				// For example, while reading the 1st of the month, the previous day belongs to the
				// last month, so the loop stops unless the 1st was empty and is at or before the
				// "data_date" day.
				if (arr[0] < monthStartEnd[0] && !askFirstDay) {
					getmoreRecords = false;
					break;
				}

				// resltHM is never null here, so only its size decides the branch.
				if (resltHM != null && resltHM.size() > 0) {

					// Checks whether the day just read has local entries. If not, the server is
					// asked only once the loader reaches or passes the day stored as "data_date".
					// Before that day, empty days are skipped locally while still inside the
					// month. With no "data_date" stored, signUpMidnight stays 0 and the server is
					// never asked.
					HashMap<String, ArrayList> subMap = resltHM.get("" + mStartDate);
					if (subMap == null) {
						if (signUpMidnight >= mStartDate) {
							try {
								// The request is sent while holding the monitor, so a reply
								// cannot notify before the wait below has begun.
								synchronized (monitor) {
									checkNetworkAndSendRequest();
									Log.d(getClass().getSimpleName(), "Waiting For call to return");
									// The wait returns once onResponse or onErrorResponse calls
									// notifyAll. When checkNetworkAndSendRequest throws (for
									// example when no network is available), the wait is skipped,
									// the exception is swallowed, and the loop carries on with
									// getmoreRecords unchanged.
									monitor.wait();
								}

							} catch (Exception e) {
							}
						} else {
							// Empty days after the "data_date" day are skipped locally while the
							// previous day is still inside the month.
							if (arr[0] >= monthStartEnd[0]) {
								getmoreRecords = true;
							} else {
								getmoreRecords = false;
							}
						}
					} else {
						// Counts every entry gathered so far across all days and types. Lipid days
						// count their merged entries, not single readings, and empty sub-maps
						// count 0. For example, 9 BG and 6 carbs entries make 15 and end the page,
						// while 14 entries continue to the previous day.
						Set<String> keys = resltHM.keySet();
						HashMap<String, ArrayList> list;
						int cnt = 0;
						for (String key : keys) {
							list = resltHM.get(key);
							if (list != null) {
								Set<String> subKey = list.keySet();
								for (String key1 : subKey) {
									ArrayList subList = list.get(key1);
									if (subList != null) {
										cnt += subList.size();
									}
								}
							}
						}
						if (cnt < 15) {
							getmoreRecords = true;
						} else {
							getmoreRecords = false;
							break;
						}
					}
				} else {
					// Nothing has been gathered yet in this call. The same "data_date" rule
					// decides between asking the server and stepping back, but here leaving the
					// month ends the loop at once.
					if (signUpMidnight >= mStartDate) {
						try {
							synchronized (monitor) {
								checkNetworkAndSendRequest();
								Log.d(getClass().getSimpleName(), "Waiting For call to return");
								monitor.wait();
							}
						} catch (Exception e) {
						}

					} else {
						if (arr[0] >= monthStartEnd[0]) {
							getmoreRecords = true;
						} else {
							getmoreRecords = false;
							break;
						}
					}

				}
			} while (getmoreRecords);
		} catch(Exception e){
			// Any database, decryption or parsing failure ends the walk, and the partial map is
			// returned.
			Utils.log("QueryData", "Fetching data is failed");
			e.printStackTrace();
		}
		Log.d("Trace", "Time taken is [" + (System.currentTimeMillis() - startMs) + "]");
		return resltHM;
	}

	/**
	 * Despite its name, this returns the bounds of the month in mMonthYear, not the current month.
	 * It gives the first day at 00:00:00.000 and the last day at 23:59:59.999 in the default time
	 * zone. Without a comma in mMonthYear, both parts stay null and parsing the year throws
	 * NumberFormatException.
	 */
	private long[] getStartAndEndDateOfCurrentMonth() {
		String monthAndYear[] = new String[2];
		if (mMonthYear != null && mMonthYear.contains(","))
			monthAndYear = mMonthYear.split(",");
		long[] startNendDateLong = new long[2];
		Calendar calendar = getCalendarForMonthNYear(monthAndYear[0], monthAndYear[1]);
		calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
		calendar = setTimeToBeginningOfDay(calendar);
		startNendDateLong[0] = calendar.getTimeInMillis();

		calendar = getCalendarForMonthNYear(monthAndYear[0], monthAndYear[1]);
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		calendar = setTimeToEndofDay(calendar);
		startNendDateLong[1] = calendar.getTimeInMillis();
		return startNendDateLong;
	}

	/**
	 * Starts from the current instant and replaces only the year and month, so the day and time of
	 * now remain until the caller sets them. If the month name is not found, indexOf gives -1,
	 * which a lenient calendar treats as December of the year before.
	 */
	private Calendar getCalendarForMonthNYear(String monthStr, String yearStr) {
		int yr = Integer.parseInt(yearStr);
		int monthIndex = StreamUnitActivity.monthsArr.indexOf(monthStr);
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, yr);
		calendar.set(Calendar.MONTH, monthIndex);
		return calendar;
	}

	/**
	 * Mutates the given calendar in place and returns the same instance.
	 */
	private Calendar setTimeToBeginningOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Mutates the given calendar in place and returns the same instance. Its last millisecond
	 * keeps the inclusive range queries from missing entries logged late in the day.
	 */
	private Calendar setTimeToEndofDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar;
	}
	
	  /**
	   * Returns the window of the day before startDate: that day's midnight and its 23:59:59.999.
	   * For example, a start of the 10th at 00:00 gives the 9th from 00:00 to 23:59:59.999. A
	   * start of 0 gives today's window instead of yesterday's. The endDate argument is not read.
	   */
	  private long[] changeDates(long startDate, long endDate) {
		  Calendar c =  Calendar.getInstance();
		  long todayMidNightMillis;
		  if(startDate ==0) {
			  todayMidNightMillis = DateTimeUtils.getTodayMidNightMillis();
			  c.setTimeInMillis(todayMidNightMillis);			  
			  c.set(Calendar.HOUR_OF_DAY, 00);
			  c.set(Calendar.MINUTE, 0);
			  c.set(Calendar.SECOND, 0);
			  c.set(Calendar.MILLISECOND, 0);
		  } else {
			    c.setTimeInMillis(startDate);
			    c.add(Calendar.DATE, -1);
			    c.set(Calendar.HOUR_OF_DAY, 00);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			    todayMidNightMillis = c.getTimeInMillis();
		  }
		  // The end is built by adding to the calendar still sitting at the window's midnight, so
		  // it lands on the last millisecond of that same day.
		  c.add(Calendar.HOUR_OF_DAY, 23);
		  c.add(Calendar.MINUTE, 59);
		  c.add(Calendar.SECOND, 59);
		  c.add(Calendar.MILLISECOND, 999);
		  long[] arr = new long[2];
		  arr[0] = todayMidNightMillis;
		  arr[1] = c.getTimeInMillis();
		  return arr;
	  }
	  
	  /**
	   * Blocks on a host lookup, so it runs on the worker thread inside doInBackground. It throws
	   * when the lookup fails, which makes doInBackground skip its wait. Location defaults to
	   * "0,0".
	   */
	  public void checkNetworkAndSendRequest() throws Exception {
		  if(!isInternetAvailable()) {
			  throw new Exception("No Network Available");
		  }
		  String uuid = AppPreference.getString("uuid", "", getContext());
		  String location = AppPreference.getString("location", "0,0", getContext());
		  buildGetRequest(uuid, location);
	  }

	/**
	 * Builds the query string as the cached fixed part followed by "location=" and the location,
	 * appended unencoded on every call. The fixed part holds language, region, device id, device
	 * model, OS release, time zone offset and app credentials, each ending with "&". Because it is
	 * cached in a static field, values read while building it are frozen for the process. The uuid
	 * argument is not read.
	 */
	private void buildGetRequest(String uuid, String location) throws Exception {

		StringBuffer sb = new StringBuffer();
		if(GET_STATIC_PARAM.equalsIgnoreCase("")) {
			String gmtOffset = Utils.getCurrentTimezoneOffset();
			String param = "lang=EN";

			sb.append(param + "&");// Region
			param = "region=" + URLEncoder.encode("IN", "UTF-8");

			sb.append(param + "&");// UUID
			param = "DEVICE-UUID=" + URLEncoder.encode(new DeviceUUIDFactory(getContext()).getDeviceUuid().toString(), "UTF-8");

			sb.append(param + "&");// Wellbeing App ID
			param = "wellbeingappid=YOUR_APP_ID";

			sb.append(param + "&");
			param = "devicemodel=" + URLEncoder.encode(Devices.getDeviceName(), "UTF-8");
			sb.append(param + "&");
			param = "osversion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&";
			sb.append(param);

			sb.append("timeZone=" + URLEncoder.encode(gmtOffset,"UTF-8") + "&");
			sb.append("wellbeingauthcode=" + URLEncoder.encode("2.0", "UTF-8") + "&");
			sb.append("wellbeingappkey=" + URLEncoder.encode("YOUR_APP_KEY", "UTF-8") + "&");
			GET_STATIC_PARAM = sb.toString();
		} else {
			sb.append(GET_STATIC_PARAM);
		}

		sb.append("location=" + location);

		String getParam = sb.toString();

		Log.d("Get", getParam);

		// The finished string becomes the URL's query string in buildRequest.
		buildRequest(getParam);
	}

	/**
	 * Sends the stream request for the user id saved in preferences, with mStartDate as the
	 * "timestamp" parameter, so the server answers relative to the window being read. This adapter
	 * is both the success and the error listener, so every outcome reaches onResponse or
	 * onErrorResponse and wakes the worker.
	 */
	public void buildRequest(String body) throws Exception {
		String userId = AppPreference.getString("user_id", "", getContext());
		try {
			String url = "https://stream.example/v1/stream_get/" + userId + "?" + body + "&timestamp=" + mStartDate;
			Log.d("SyncData", "Calendar Get :: "+url);
			// The method is POST, but all parameters travel in the URL, because body is only ever
			// appended to it.
			VolleyRequest request = new VolleyRequest(url, Request.Method.POST, this, this, getContext());
			VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
		}  catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Treats a successful DNS lookup of a public host name as network access. A failed lookup
	 * throws, which yields false, and a lookup that completes yields true. It blocks while
	 * resolving.
	 */
	public boolean isInternetAvailable() {
		boolean flag = false;
		try {
			InetAddress ipAddr = InetAddress.getByName("google.com");
			if (ipAddr == null && ipAddr.equals("")) {
				flag = false;
			} else {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Orders a day's entries for genStreamResultArrayList by last update time, larger times first,
	 * so the newest entry is shown at the top of each day.
	 */
	class StreamBaseModelComparator implements Comparator<StreamBaseModel> {
		@Override
		public int compare(StreamBaseModel e1, StreamBaseModel e2) {
			// Newest first; equal times compare as equal to keep the sort contract.
			if (e1.getLastUpdateTime() < e2.getLastUpdateTime())
				return 1;
			else if (e1.getLastUpdateTime() > e2.getLastUpdateTime())
				return -1;
			return 0;
		}
	}


}
