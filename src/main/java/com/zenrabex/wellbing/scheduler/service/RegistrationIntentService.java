/*
 * Registers the device's push token with the backend and then activates the user's doctor or coach
 * link, all on the IntentService worker thread. onHandleIntent settles the request type, doctor
 * code and token, then sendRegistrationToServer runs a POST of the token followed by a GET
 * activation call. Each call is queued to Volley, and the worker blocks on a shared monitor until
 * onResponse or onErrorResponse sets mNotified and notifies it. mError, set by either callback,
 * decides which local broadcast tells the UI the outcome, and onResponse saves activation data to
 * preferences and the ORMLite database before waking the worker.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to update Token on server
 */
public class RegistrationIntentService extends IntentService implements Response.ErrorListener, Response.Listener<Object> {
    private static final String TAG = "RegIntentService";
    /**
     * Cached GET query prefix and the token it was built for, kept across service instances for
     * the life of the process.
     */
    private static String GET_STATIC_PARAM = "";
    private static String GET_STATIC_TOKEN = "";

    /**
     * The worker thread waits on monitor and the Volley callbacks notify it; mNotified is the flag
     * that wait loop checks, so a notify that comes before the wait is not lost.
     */
    private final Object monitor = new Object();
    private boolean mNotified;
    private String mType;
    private Location mLastLocation;
    /**
     * Set by either callback or by the guard in buildPostRequest; onHandleIntent clears it before
     * each run, and its final value decides success or failure.
     */
    private boolean mError=false;
    private String mCode;
    /**
     * Obtained lazily by getHelper and released in onDestroy.
     */
    private DatabaseHelper databaseHelper;

    public RegistrationIntentService() {
        // The empty string is only the worker thread's name.
        super("");
        mType="";
    }

    public RegistrationIntentService(String name) {
        super(name);
        mType="";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing or empty type defaults to "d"; "c" is the only other value this class
            // treats differently, in onResponse and in the failure broadcast.
            mType = intent.getStringExtra("type");
            if (StringUtils.isNullOrEmpty(mType)) {
                mType = "d";
            }

            // force defaults to true, so a new token is fetched whenever none is stored unless the
            // caller passes false.
            boolean force = intent.getBooleanExtra("force", true);

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = AppPreference.getString("GCM_TOKEN", "", this);

            mCode=intent.getStringExtra("DOC_CODE");
            // With no code in the intent, the stored doctor code is used, falling back to "0000",
            // so mCode is usually non-empty when buildPostRequest checks it.
            if(StringUtils.isNullOrEmpty(mCode))
                mCode=AppPreference.getString("doctor_code", "0000", getApplicationContext());

            mError = false;

            // A token is fetched only when none is stored. A stored token is sent as is, and with
            // force false an empty token is sent.
            if (StringUtils.isNullOrEmpty(token) && force) {
                String newToken = instanceID.getToken(getString(R.string.debug_sender_id), "GCM", null);
                // If getToken returns null, this call throws and the outer catch broadcasts
                // failure.
                if(!(newToken.equalsIgnoreCase(token))) {
                    token = newToken;
                    AppPreference.putString("GCM_TOKEN", token, this);
                    Log.d(TAG, "New Token Saved");
                }
                else
                {
                    Log.d(TAG, "Tokens are same");
                }
            }
            else
                Log.d(TAG,"Tokens not fetched");

            // Blocks until both network calls have finished or the POST has failed.
            boolean sent = sendRegistrationToServer(token);
            if (sent) {
                Intent registrationComplete = new Intent(AppConstants.REGISTRATION_COMPLETE);
                registrationComplete.putExtra("type", mType);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
            else {
                Intent registrationComplete = new Intent(AppConstants.REGISTRATION_COMPLETE_BUT_FAILED);
                // The coach message is added only for type "c", where a false coach_exists in
                // onResponse is the usual reason for failure.
                if(!StringUtils.isNullOrEmpty(mType) && mType.equalsIgnoreCase("c"))
                    registrationComplete.putExtra("error_msg", "No coach associated with your account");
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        } catch (Exception e) {
            Log.d(TAG, "Errrorrr In Token", e);
            // This failure broadcast carries neither the type nor an error message.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConstants.REGISTRATION_COMPLETE_BUT_FAILED));
        }
    }
    /**
     * Its result comes only from mError after buildPostRequest returns, because buildPostRequest
     * catches its own exceptions.
     */
    private boolean sendRegistrationToServer(String token) {
        boolean sent = false;
        try {
            buildPostRequest(token);
            if(!mError)
                sent = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sent;
    }

    private void buildPostRequest(String token) {
        JSONObject body = new JSONObject();
        try {
            String gmtOffset = Utils.getCurrentTimezoneOffset();
            Log.d(TAG,"Gcm Token :: " + (StringUtils.isNullOrEmpty(token) ? "missing" : "present"));
            body.put("DEVICE-UUID", token);
            body.put("format", "JSON");
            body.put("lang", "EN");
            body.put("region", "IN");
            body.put("wellbeingappid", "YOUR_APP_ID");
            body.put("wellbeingappkey", "YOUR_APP_KEY");
            body.put("devicemodel", Devices.getDeviceName());
            body.put("osversion", Build.VERSION.RELEASE);
            // The location is "0,0" whenever mLastLocation is null.
            body.put("location", (mLastLocation == null) ? ("0,0") : (mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()));
            body.put("timeZone", gmtOffset);
            body.put("wellbeingauthcode", "2.0");

            String userId = AppPreference.getString("user_id", "", this);
            String url = "https://app.wellness-api.example/v1/update_device_id/" + userId + "/";

            // This service is passed as both the response and the error listener, so the callbacks
            // below end each wait.
            VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST, VolleyRequest.ContentType.JSON, url, body.toString(), this, this, this);
            Log.e(getClass().getSimpleName(), body.toString());
            synchronized (monitor) {
                // Reset under the lock before enqueueing, so a callback that arrives quickly still
                // leaves mNotified true and the while loop below skips the wait.
                mNotified = false;
            }
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
            // Block this worker thread until a Volley callback notifies the monitor
            synchronized (monitor) {
                Log.d(TAG, "Going in wait");
                // The loop also guards against spurious wakeups; the worker goes on only once a
                // callback has set the flag.
                while (!mNotified)
                    monitor.wait();
            }

            // The activation GET runs only after a POST with no error. An empty code marks the
            // whole run as failed without sending it.
            if(!StringUtils.isNullOrEmpty(mCode) && !mError)
                buildGetRequest(token);
            else
                mError = true;
            Log.d(TAG, "Return From Update");

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same blocking pattern as buildPostRequest. Its response carries a uri containing the
     * activate path, which makes onResponse parse and store the activation data.
     */
    private void buildGetRequest(String token) throws Exception {
        StringBuffer sb = new StringBuffer();
        // The query prefix is cached in a static field and rebuilt when the token changes. Later
        // calls in the same process with the same token reuse the first time zone and OS values,
        // and only the location is appended fresh.
        if (GET_STATIC_PARAM.equalsIgnoreCase("") || !String.valueOf(token).equals(GET_STATIC_TOKEN)) {
            String gmtOffset = Utils.getCurrentTimezoneOffset();

            String param = "lang=EN";
            sb.append(param + "&");
            param = "region=" + URLEncoder.encode("IN", "UTF-8");
            sb.append(param + "&");
            // URLEncoder.encode throws on a null token. That propagates to buildPostRequest's
            // catch, leaving mError as it was.
            param = "DEVICE-UUID=" + URLEncoder.encode(token, "UTF-8");
            sb.append(param + "&");
            param = "wellbeingappid=YOUR_APP_ID";
            sb.append(param + "&");
            param = "devicemodel=" + URLEncoder.encode(Devices.getDeviceName(), "UTF-8");
            sb.append(param + "&");
            param = "osversion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&";
            sb.append(param);
            sb.append("timeZone=" + URLEncoder.encode(gmtOffset, "UTF-8") + "&");
            sb.append("wellbeingauthcode=" + URLEncoder.encode("2.0", "UTF-8") + "&");
            sb.append("wellbeingappkey=YOUR_APP_KEY&");
            GET_STATIC_PARAM = sb.toString();
            GET_STATIC_TOKEN = String.valueOf(token);
        } else {
            sb.append(GET_STATIC_PARAM);
        }

        // Location always comes last and has no trailing '&'. Example:
        // "lang=EN&region=IN&...&wellbeingappkey=YOUR_APP_KEY&location=0,0".
        sb.append("location=" + ((mLastLocation == null) ? ("0,0") : (mLastLocation.getLatitude() + "," + mLastLocation.getLongitude())));

        String getParam = sb.toString();
        Log.d(TAG, getParam);
        String userId = AppPreference.getString("user_id", "", this);
        String url;
        if(mType.equalsIgnoreCase("d")) {
            url = "https://app.wellness-api.example/v1/doctor/activate/" + userId + "/" + mCode + "/?" + getParam;
        }
        else
            url = "https://app.wellness-api.example/v1/doctor/activate/" + userId + "/" + mCode + "/?" + getParam;
        Log.d(TAG, url);
        VolleyRequest request = new VolleyRequest(url, VolleyRequest.ContentType.FORM_ENCODED_DATA, this, this, this);
        synchronized (monitor) {
            // Cleared again because the POST callback left it true.
            mNotified = false;
        }
        VolleySingleton.getInstance(this).addToRequestQueue(request);

        synchronized (monitor) {
            Log.d(TAG, "Going in wait");
            while (!mNotified)
                monitor.wait();
        }
        Log.d(getClass().getSimpleName(), "Return From Registration");
    }

    //VolleyResponse Override methods
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            synchronized (monitor) {
                // Both flags are set inside the lock before notifyAll, so the worker sees the
                // error as soon as it wakes.
                mError = true;
                mNotified = true;
                Log.d(getClass().getSimpleName(), "Error: Notify In Wait thread" + ((error != null) ? (error.toString()) : ("")));
                monitor.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response) {

        try {
            if (response != null) {
                // Assumes a JSON object. Any other type throws ClassCastException, and the catch
                // below then marks an error and still wakes the worker.
                JSONObject responseObj = (JSONObject) response;
                String uri = responseObj.optString("uri","");
                // Only activation responses are parsed; the POST response to update_device_id goes
                // straight to the notify below.
                if(!StringUtils.isNullOrEmpty(uri) && uri.indexOf("/v1/doctor/activate/")!=-1) {
                    // If "data" is absent this is null and the next line throws, which sends
                    // control to the catch below.
                    responseObj = responseObj.optJSONObject("data");
                    Log.d(TAG, responseObj.toString());
                    // optString gives "" and optInt gives 0 for missing keys, so absent fields
                    // overwrite earlier stored values with empty or zero.
                    String serviceLevel = responseObj.optString("service_level");
                    AppPreference.putString("service_level", serviceLevel, getApplicationContext());
                    String packageDuration = responseObj.optString("package_duration");
                    AppPreference.putString("package_duration", packageDuration, getApplicationContext());
                    AppPreference.putInt("package_price", responseObj.optInt("package_price"), getApplicationContext());
                    String packageStatus = responseObj.optString("Package_Status");
                    AppPreference.putString("package_status", packageStatus, getApplicationContext());
                    String packageValidTill = responseObj.optString("Valid till");
                    AppPreference.putString("package_valid", packageValidTill, getApplicationContext());
                    String packageName = responseObj.optString("Package Name");
                    AppPreference.putString("package_name", packageName, getApplicationContext());

                    boolean isCoachActivated = responseObj.optBoolean("coach_exists", false);

                    AppPreference.putBoolean("coach_exist", isCoachActivated, getApplicationContext());

                    JSONObject doctorProfile = responseObj.optJSONObject("doctor_profile");

                    // For a coach request, a missing or false coach_exists fails the run even
                    // though the HTTP call succeeded.
                    if (mType.equalsIgnoreCase("c") && !isCoachActivated)
                        mError = true;

                    if (doctorProfile != null) {

                        // The tables are created on first use so the upserts below work on a fresh
                        // database.
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ChatDao.class);
                        TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);

                        JSONArray chatHistory = responseObj.optJSONArray("chat_history");

                        if (chatHistory != null) {
                            Log.d(getClass().getSimpleName(), chatHistory.toString());
                            java.lang.reflect.Type type = new TypeToken<ArrayList<ChatDao>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson maps each chat_history element to a ChatDao; createOrUpdate
                            // then inserts new rows and updates rows whose id already exists, so
                            // repeated activations do not duplicate history.
                            ArrayList<ChatDao> chatList = gson.fromJson(chatHistory.toString(), type);
                            Dao<ChatDao, Long> chatDaos = getHelper().getDao(ChatDao.class);
                            for (ChatDao chatDao : chatList) {
                                chatDaos.createOrUpdate(chatDao);
                            }
                        }

                        Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);
                        // The doctor profile is kept as raw JSON text together with the doctor
                        // code.
                        DocDao doctor = new DocDao(mCode, doctorProfile.toString());
                        docDaos.createOrUpdate(doctor);
                    }


                    JSONObject coachProfile = responseObj.optJSONObject("coach_profile");
                }
            }
            // The worker is notified only after all preference and database writes, so
            // onHandleIntent broadcasts only after the data is stored.
            synchronized (monitor) {
                Log.d(getClass().getSimpleName(), "Success: Notify In Wait thread");
                mNotified = true;
                monitor.notifyAll();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            synchronized (monitor) {
                // Any parse or database failure counts as an error and still releases the waiting
                // worker, so it never blocks forever.
                mError = true;
                mNotified = true;
                monitor.notifyAll();
            }
        }
    }

    public DatabaseHelper getHelper() {
        // OpenHelperManager counts references, so one lazily acquired helper is paired with the
        // single release in onDestroy.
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
