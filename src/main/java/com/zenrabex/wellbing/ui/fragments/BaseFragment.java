package com.zenrabex.wellbing.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.ui.BaseActivity;
import com.zenrabex.wellbing.ui.BloodGlucoseActivity;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseFragment to be used in all app screen for common methods.
 */
public class BaseFragment extends Fragment implements Response.ErrorListener, Response.Listener<Object> {


    /**
     * Created once and reused, so the cancelable flag and key listener are fixed by the first show
     * call.
     */
    private ProgressDialog mProgressDialog;

    private DatabaseHelper databaseHelper = null;
    protected boolean mIsVisible = false;
    /**
     * Static, so the query prefix built by a GET request is shared by every fragment until the
     * time zone offset changes.
     */
    private static String GET_STATIC_PARAM = "";
    private static String GET_STATIC_OFFSET = "";
    public boolean mFetchData = false;

    /**
     * Lazily obtains the database helper while the fragment is attached.
     */
    public DatabaseHelper getHelper() {
        // Returns null while the fragment is not attached; callers must handle that.
        if (databaseHelper == null && isAdded()) {
            databaseHelper =
                    OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release the database helper when the fragment is destroyed
        if (databaseHelper != null) {
            // Pairs with the getHelper call above, so each fragment releases at most the one
            // helper it obtained.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * @return the current activity selected time.
     */
    public long getSelectedTime() {
        // Base default; subclasses that track a selected time return their own value.
        return 0;
    }

    public long getBgSelectedTime() {
        // Assumes the host is a BloodGlucoseActivity; any other host throws ClassCastException.
        return ((BloodGlucoseActivity) getActivity()).getBgSelectedTime();
    }

    /**
     * show toast.
     *
     * @param message simple message.
     */
    public void showToast(String message) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showToast(message);
        }
    }

    /**
     * show toast.
     *
     * @param message resource id of message.
     */
    public void showToast(int message) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showToast(message);
        }
    }

    /**
     * show progress diallog.
     *
     * @param body
     */
    public void showProgressDialog(String body, boolean isCancelable) {
        if (isAdded()) {
            Log.d(getClass().getSimpleName(), "Show Progress");
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogStyle);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Only applied when the dialog is first created; later calls with a different flag
                // do not change it.
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the camera and search keys, so they do not reach
                        // the dialog while it shows.
                        return keyCode == KeyEvent.KEYCODE_CAMERA
                                || keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
            }

            mProgressDialog.setMessage(body);
            if (!mProgressDialog.isShowing() && mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    public void removeProgressDialog() {
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        }
    }

    /**
     * Unlike the two-argument version, these overloads also require the fragment to be visible, so
     * a hidden fragment shows no dialog.
     */
    public void showProgressDialog() {
        if (isAdded() && isVisible()) {
            showProgressDialog("Loading...", false);
        }
    }

    public void showProgressDialog(String msg) {
        if (isAdded() && isVisible()) {
            showProgressDialog(msg, false);
        }
    }

    public void showProgressDialog(boolean isCancelable) {
        if (isAdded() && isVisible()) {
            showProgressDialog("Loading...", isCancelable);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showToast("Something went wrong, server error");
        // Also called with null when a response string is not valid JSON, hence the null checks.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            // Decodes the error body with the platform default charset.
            String errorBody = new String(error.networkResponse.data);
            Log.d("Error", errorBody);
        } else {
            Log.d("Error", "Error in api call " + (error != null ? error.getMessage() : null));
        }
        removeProgressDialog();
    }


    /**
     * on response listener for volley.
     *
     * @param body updated json.
     */
    public void onResponse(JSONObject body) {

    }

    /**
     * A string that fails to parse is reported as an error, which also removes the progress
     * dialog.
     */
    public void onResponse(String response) {

        try {
            JSONObject resp = new JSONObject(response);
            onResponse(resp);
        } catch (JSONException e) {
            onErrorResponse(null);
        }
    }

    @Override
    public void onResponse(Object response) {
        if (response instanceof JSONObject) {
            onResponse((JSONObject) response);
        } else {
            // Anything that is not a JSONObject must be a String, otherwise the cast throws
            // ClassCastException.
            onResponse((String) response);
        }
    }

    /**
     * to build the request object on bases of request type.
     *
     * @param isAvailable whether the network is reachable
     * @param requestType
     * @throws UnsupportedEncodingException
     */
    private void startRequest(Boolean isAvailable, int requestType, String uuid, String location) throws UnsupportedEncodingException {
        if (isAvailable) {
            // Types 1 and 3 build a POST body and 2 builds GET parameters; any other type sends
            // nothing and leaves the progress dialog showing.
            switch (requestType) {
                case BaseActivity.POST:
                case BaseActivity.PUT:
                    buildPostRequest(uuid, location);
                    break;

                case BaseActivity.GET:
                    buildGetRequest(uuid, location);
                    break;
            }
        } else {
            removeProgressDialog();
            showToast("Network not available, Please Try again later.");
        }
    }


    /**
     * to build the parameters for get request
     *
     * @throws UnsupportedEncodingException
     */
    private void buildGetRequest(String uuid, String location) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        String param = "";
        String gmtOffset = Utils.getCurrentTimezoneOffset();
        // The prefix is built on the first call and whenever the time zone offset changes; other
        // calls reuse it and append only the location.
        if (GET_STATIC_PARAM.equalsIgnoreCase("") || !gmtOffset.equals(GET_STATIC_OFFSET)) {
            param = "lang=" + "EN";
            sb.append(param)
                    .append("&");

            param = "region="
                    + URLEncoder.encode("IN", "UTF-8");
            sb.append(param)
                    .append("&");
            param = "DEVICE-UUID="
                    + URLEncoder.encode(new DeviceUUIDFactory(
                            getContext()).getDeviceUuid().toString(), "UTF-8");
            sb.append(param)
                    .append("&");
            param = "wellbeingappid="
                    + URLEncoder.encode("YOUR_APP_ID", "UTF-8");
            sb.append(param)
                    .append("&");
            param = "devicemodel="
                    + URLEncoder.encode(Devices.getDeviceName(), "UTF-8");
            sb.append(param)
                    .append("&");
            param = "osversion="
                    + URLEncoder.encode(android.os.Build.VERSION.RELEASE,
                    "UTF-8") + "&";

            sb.append(param);

            // Each part ends with "&" so the prefix can be followed directly by "location=...",
            // giving for example "lang=EN&region=IN&...&location=X".
            param = "timeZone=" + URLEncoder.encode(gmtOffset, "UTF-8") + "&";

            sb.append(param);
            param = "wellbeingauthcode="
                    + URLEncoder.encode("2.0", "UTF-8") + "&";

            sb.append(param);

            param = "wellbeingappkey="
                    + URLEncoder.encode("YOUR_APP_KEY", "UTF-8") + "&";
            sb.append(param);
            GET_STATIC_PARAM = sb.toString();
            GET_STATIC_OFFSET = gmtOffset;
        } else {
            sb.append(GET_STATIC_PARAM);
        }
        // Appended URL encoded.
        param = "location="
                + URLEncoder.encode(location, "UTF-8");
        sb.append(param);
        String getParam = sb.toString();
        Log.d("Get", getParam);
        buildRequest(getParam);


    }


    /**
     * Build request for json post object
     *
     * @param body
     */
    public void buildRequest(JSONObject body) {

    }

    /**
     * Build request for json post string object
     *
     * @param body
     */
    public void buildRequest(String body) {

    }


    /**
     * To add request headers
     */
    public void addHeaders() {

    }

    /**
     * to build the request to post request
     */
    private void buildPostRequest(String uuid, String location) {
        JSONObject body = new JSONObject();
        try {
            String gmtOffset = Utils.getCurrentTimezoneOffset();
            body.put("DEVICE-UUID", uuid);
            body.put("format", "JSON");
            body.put("lang", "EN");
            body.put("region", "IN");
            body.put("wellbeingappid", "YOUR_APP_ID");
            body.put("wellbeingappkey", "YOUR_APP_KEY");
            body.put("devicemodel", Devices.getDeviceName());
            body.put("osversion", android.os.Build.VERSION.RELEASE);
            body.put("location", location);
            body.put("timeZone", gmtOffset);
            body.put("wellbeingauthcode", "2.0");

            // Any exception while building the body or inside buildRequest is swallowed, and no
            // request or error toast follows.
            buildRequest(body);
        } catch (Exception e) {

        }
    }

    /**
     * to check the network and then build the request
     */
    public void checkNetworkAndSendRequest(int requestType, String uuid, String location, String message) {

        // Network check and request start run through the task below; the message controls whether
        // a progress dialog is shown.
        new CheckNetworkAvailablity(this, requestType, uuid, location, message)
                .execute();

    }

    /**
     * method to build  on clildren
     */
    public void build() {

    }

    private class CheckNetworkAvailablity extends AsyncTask<Void, Void, Boolean> {

        private BaseFragment mCallback;
        private int mRequestType;
        private String message, uuid, location;

        public CheckNetworkAvailablity(BaseFragment callback, int requestType, String uuid, String location, String message) {
            this.mCallback = callback;
            this.mRequestType = requestType;
            this.uuid = uuid;
            this.location = location;
            this.message = message;
        }

        @Override
        public void onPreExecute() {
            // show progress
            if (!StringUtils.isNullOrEmpty(message)) {
                // Goes through the one-argument overload, so the dialog appears only if the
                // fragment is added and visible.
                showProgressDialog(message);
            }
        }

        public boolean isInternetAvailable() {
            boolean reachable = false;
            try {

                // A successful DNS lookup is taken as proof that the network is available.
                InetAddress ipAddr = InetAddress.getByName("google.com");

                if (ipAddr == null || ipAddr.equals("")) {
                    reachable = false;
                } else {
                    // On success the request is started in onPostExecute, on the main thread.
                    reachable = true;
                }

            } catch (Exception e) {
                // Exceptions from the lookup end up as false, which leads to the
                // network-unavailable toast.
                reachable = false;
            }
            return reachable;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isInternetAvailable();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {


            try {
                // Both cases are handled here: the request is started or the failure reported.
                if (mCallback.isAdded()) {
                    mCallback.startRequest(aBoolean, mRequestType, uuid, location);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method to update goals data.
     *
     * @param goal
     */
    public void updateGoalsData(SetGoal goal) {
    }

    /**
     * method to update settings data.
     *
     * @param setting
     */
    public void updateSettingsData(SettingUnit setting) {
    }

    /**
     * @return the stata of fragment.
     */
    public boolean isDirty() {
        return false;
    }

    protected void setActionBarTitle(String title) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Mirrors the visibility hint; isVisible(), used by the progress dialog overloads, is
            // a separate check.
            mIsVisible = true;
        } else {
            mIsVisible = false;
        }
    }

}
