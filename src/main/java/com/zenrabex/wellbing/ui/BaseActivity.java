/*
 * Base activity with shared toolbar, toast, progress dialog, database and location helpers, plus a
 * request pipeline for subclasses. checkNetworkAndSendRequest runs a DNS lookup on a background
 * thread, and on the main thread startRequest either reports no network or builds the common
 * parameters. GET parameters become a query string and POST and PUT parameters a JSON body, both
 * passed to the buildRequest hooks that subclasses override. Volley results come back through
 * onResponse and onErrorResponse, and the last known location from GoogleApiClient is attached to
 * each request.
 */
package com.zenrabex.wellbing.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<Object>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request types for checkNetworkAndSendRequest. startRequest dispatches GET, POST and PUT, and
     * PUT builds the same body as POST.
     */
    public static final int POST = 1;
    public static final int GET = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;


    protected Toolbar toolbar;
    protected long currentTimeMills;
    private ProgressDialog mProgressDialog;
    private DatabaseHelper databaseHelper = null;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connection is asynchronous; mLastLocation stays null, and requests carry "0,0", until
        // onConnected runs.
        buildGoogleApiClient();
    }


    protected void initActionBar() {
        // The layout must contain R.id.toolbar, so this belongs after setContentView;
        // setActionBarIcon and setActionBarTitle rely on it having found one.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setActionBarIcon(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    protected boolean onItemClick(MenuItem item) {
        return true;
    }

    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window goes away, and the location client is
        // disconnected before the helper is released.
        removeProgressDialog();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String bodyText, boolean isCancelable) {
        if (!isFinishing()) {
            // The dialog is built once, so the cancelable flag from the first call holds for its
            // lifetime; later calls only change the message.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this,R.style.CustomAlertDialogStyle);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Returning true consumes the camera and search keys while the dialog
                        // shows; other keys keep their default handling.
                        return (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH);
                    }
                });
            }
            mProgressDialog.setMessage(bodyText);
            if (!mProgressDialog.isShowing() && null != mProgressDialog) {
                mProgressDialog.show();
            }
        }
    }

    public void removeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (!isDestroyed() || !isFinishing()) {
            showProgressDialog("Loading...", false);
        }
    }

    public void showProgressDialog(boolean isCancelable) {
        if (!isDestroyed() || !isFinishing()) {
            showProgressDialog("Loading...", isCancelable);
        }
    }

    public Toolbar getActivityToolBar() {
        return toolbar;
    }

    protected int getActionBarSize()
    {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int actionBarSizeIndex = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        // -1 is returned when the theme gives no action bar size.
        int actionBarSize = a.getDimensionPixelSize(actionBarSizeIndex, -1);
        a.recycle();
        return actionBarSize;
    }

    public int getScreenHeight()
    {
        // Reads the content view's measured height, which is 0 until layout has run.
        return findViewById(android.R.id.content).getHeight();
    }


    public void checkNetworkAndSendRequest(int requestType) {

        new CheckNetworkAvailablity(this, requestType).execute();
    }

    public void checkNetworkAndSendRequest(int requestType, Object userData) {

        new CheckNetworkAvailablity(this, requestType, userData).execute();
    }


    public void buildRequest(JSONObject jsonObject) {
        //Override this method in your class
    }

    public void buildRequest(JSONObject body, Object userData) {
        //Override this method in your class
    }

    public void buildRequest(String body) {
        //Override this method in your class
    }

    public void addHeaders() {
        //Override this method in your class
    }

    //VolleyResponse Override methods
    @Override
    public void onErrorResponse(VolleyError error) {
        showToast("Something went wrong, network error");
        removeProgressDialog();
    }

    /**
     * Subclasses override this to handle parsed JSON. onResponse(String) also routes here after
     * parsing.
     */
    public void onResponse(JSONObject responseObj) {
    }

    public void onResponse(String response){
        try {
            JSONObject resp = new JSONObject(response);
            onResponse(resp);
        }
        catch (JSONException e)
        {
            // Text that is not valid JSON is treated as a network error, so the user sees the
            // error toast.
            onErrorResponse(null);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Anything that is not a JSONObject is cast to String, so the queue must deliver only
        // these two types.
        if(response instanceof JSONObject)
            onResponse((JSONObject) response);
        else
            onResponse((String) response);
    }

    //AsyncTask
    private class CheckNetworkAvailablity extends AsyncTask<Void, Void, Boolean> {

        private BaseActivity mCallback;
        private int mRequestType;
        private Object mUserData;

        public CheckNetworkAvailablity(BaseActivity callback, int requestType) {

            mCallback = callback;
            mRequestType = requestType;
            mUserData=null;
        }

        public CheckNetworkAvailablity(BaseActivity callback, int requestType, Object userData) {

            mCallback = callback;
            mRequestType = requestType;
            mUserData=userData;
        }

        public boolean isInternetAvailable() {
            boolean available = false;
            try {
                // Any lookup exception leaves available false, and startRequest then shows the
                // no-network toast.
                InetAddress ipAddr = InetAddress.getByName("google.com");
                if (ipAddr == null && ipAddr.equals("")) {
                } else {
                    available = true;
                }
            } catch (Exception e) {
            }
            return available;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            return isInternetAvailable();
        }

        @Override
        protected void onPostExecute(Boolean networkAvailable) {

            try {
                // onPostExecute runs on the main thread, so startRequest can touch the dialog and
                // toasts directly.
                mCallback.startRequest(networkAvailable, mRequestType, mUserData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Query prefix shared by every BaseActivity subclass in the process, with the time zone offset
     * it was built for. It is separate from the cache in RegistrationIntentService.
     */
    private static String GET_STATIC_PARAM = "";
    private static String GET_STATIC_OFFSET = "";

    private void startRequest(Boolean networkAvailable, int requestType, final Object userData) throws UnsupportedEncodingException {
        if (networkAvailable) {

            switch (requestType) {

                case GET:
                    // GET requests get a query string; POST and PUT requests get a JSON body.
                    buildGetRequest(userData);
                    break;

                case POST:
                case PUT:
                    buildPostRequest(userData);
                    break;
            }
        } else {
            removeProgressDialog();
            showToast("Network not available, Please try again later.");
        }
    }


    private void buildGetRequest(Object userData) throws UnsupportedEncodingException {

        StringBuffer sb = new StringBuffer();

        String gmtOffset = Utils.getCurrentTimezoneOffset();
        // Rebuilt when the time zone offset changes.
        if (GET_STATIC_PARAM.equalsIgnoreCase("") || !gmtOffset.equals(GET_STATIC_OFFSET)) {

            String param = "lang=EN";
            sb.append(param + "&");
            param = "region=" + URLEncoder.encode("IN", "UTF-8");
            sb.append(param + "&");
            param = "DEVICE-UUID=" + URLEncoder.encode(new DeviceUUIDFactory(this).getDeviceUuid().toString(), "UTF-8");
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
            GET_STATIC_OFFSET = gmtOffset;
        } else {
            sb.append(GET_STATIC_PARAM);
        }

        // Location ends the string with no trailing '&'; with no fix the query ends in
        // "location=0,0".
        sb.append("location=" + ((mLastLocation == null) ? "0,0" : (mLastLocation.getLatitude() + "," + mLastLocation.getLongitude())));

        String getParam = sb.toString();
        Log.d("Get", getParam);
        // The hook receives only the parameter string; the subclass builds the URL.
        buildRequest(getParam);
    }

    private void buildPostRequest(Object userData) {
        JSONObject body = new JSONObject();
        try {
            String gmtOffset = Utils.getCurrentTimezoneOffset();
            // The UUID object is stored as is; JSONObject writes it out through its toString
            // value.
            body.put("DEVICE-UUID", new DeviceUUIDFactory(this).getDeviceUuid());
            body.put("format", "JSON");
            body.put("lang", "EN");
            body.put("region", "IN");
            body.put("wellbeingappid", "YOUR_APP_ID");
            body.put("wellbeingappkey", "YOUR_APP_KEY");
            body.put("devicemodel", Devices.getDeviceName());
            body.put("osversion", Build.VERSION.RELEASE);
            body.put("location", (mLastLocation == null) ? ("0,0") : (mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()));
            body.put("timeZone", gmtOffset);
            body.put("wellbeingauthcode", "2.0");

            // With userData the two-argument hook is called, otherwise the one-argument one; any
            // exception while building the body means neither hook runs.
            if(userData!=null)
                buildRequest(body, userData);
            else
                buildRequest(body);
        } catch (Exception e) {
        }
    }


    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation may return null on a fresh device. The fallback "0,0" is then both
        // logged and stored, so the "location" preference always holds "lat,lng" text.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d("Location", (mLastLocation == null) ? ("0,0") : (mLastLocation.getLatitude() + ":" + mLastLocation.getLongitude()));
            if (mLastLocation == null)
                AppPreference.putString("location", "0,0", this);
            else
                AppPreference.putString("location", mLastLocation.getLatitude() + "," + mLastLocation.getLongitude(), this);
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Location", "Google API Suspend called");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Location", "Location Fetch Failed");
    }

    //////////////// All time time Logic //////////////
    public long getSelectedTime() {
        // The day boundary used by time-based logic, taken as today's midnight in milliseconds.
        return DateTimeUtils.getTodayMidNightMillis();
    }

}
