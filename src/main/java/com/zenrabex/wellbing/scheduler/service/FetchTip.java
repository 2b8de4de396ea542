/*
 * Fetches a health tip for the current user from a remote service and stores it locally. Each
 * incoming intent builds a Google location client; once it connects, the last known location is
 * read and the client disconnected. A background DNS lookup then checks for network access, and
 * only if it succeeds is the GET request built and queued with Volley. The service itself receives
 * the Volley result: a successful tip is saved in preferences and announced with a local
 * broadcast.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FetchTip extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    Response.ErrorListener, Response.Listener<Object> {

  /**
   * Query prefix shared by every instance in the process; an empty value means it has not been
   * built yet.
   */
  private static String GET_STATIC_PARAM = "";
  /**
   * Time zone offset used when the prefix was last built, compared on each call to decide whether
   * to rebuild.
   */
  private static String GET_STATIC_OFFSET = "";
  private Location mLastLocation;
  // Google client to interact with Google API
  private GoogleApiClient mGoogleApiClient;
  /**
   * The no-argument constructor lets the system create the service; the string names its worker
   * thread.
   */
  public FetchTip() {
    super("FetchTipService");
  }

  public FetchTip(String name) {
    super(name);
  }

  /**
   * Only starts the location client; the rest of the chain runs from the connection callbacks.
   */
  @Override protected void onHandleIntent(Intent intent) {
    Log.d("FetchTip", "New Intent Received");
    buildGoogleApiClient();
  }

  private void buildGetRequest() throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    String param;
    // The device and app part of the query is built once per process, and again when the time
    // zone offset changes, and cached in a static field.
    // Location is left out because it changes per request. Every cached pair ends with "&", so
    // "location=..." can be appended straight after it, e.g.
    // "...wellbeingappkey=YOUR_APP_KEY&location=12.9,77.6".
    String gmtOffset = Utils.getCurrentTimezoneOffset();
    // Rebuilds when nothing is cached or when the current offset string differs from the stored
    // one; otherwise the cached prefix is reused unchanged.
    if (GET_STATIC_PARAM.equalsIgnoreCase("") || !gmtOffset.equals(GET_STATIC_OFFSET)) {

      param = "lang=" + "EN";
      sb.append(param).append("&");

      param = "region=" + URLEncoder.encode("IN", "UTF-8");
      sb.append(param).append("&");

      param = "format=" + "JSON";
      sb.append(param).append("&");

      DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(this);

      param = "DEVICE-UUID=" + URLEncoder.encode(uuidFactory.getDeviceUuid().toString(), "UTF-8");
      sb.append(param).append("&");

      param = "wellbeingappid=" + "YOUR_APP_ID";
      sb.append(param).append("&");

      param = "devicemodel=" + URLEncoder.encode(Devices.getDeviceName(), "UTF-8");
      sb.append(param).append("&");

      param = "osversion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&";
      sb.append(param);

      param = "timeZone=" + URLEncoder.encode(gmtOffset, "UTF-8") + "&";
      sb.append(param);

      param = "wellbeingauthcode=" + URLEncoder.encode("2.0", "UTF-8") + "&";
      sb.append(param);

      param = "wellbeingappkey=YOUR_APP_KEY&";
      sb.append(param);

      GET_STATIC_PARAM = sb.toString();
      GET_STATIC_OFFSET = gmtOffset;
    }else{
      sb.append(GET_STATIC_PARAM);
    }
    // With no known fix, the query sends "location=0,0" rather than leaving the parameter out.
    String loc = (mLastLocation == null) ? "0,0" : mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
    sb.append("location="+ loc);
    String getParam = sb.toString();

    Log.d("Get",getParam);

    String uri = "";

    // With no saved user id the default is empty, which gives a path ending in "/healthtip/?"
    // followed by the query.
    String userId = AppPreference.getString("user_id", "", this);
    try {
      uri = "https://api.healthtips.example/v1/healthtip/" + userId + "?" + getParam;
      Log.d("FetchTip",uri);
      // The service is passed for each callback argument, since it implements both Volley listener
      // interfaces.
      VolleyRequest volleyRequest = new VolleyRequest(uri, VolleyRequest.ContentType.FORM_ENCODED_DATA, this, this, this);
      VolleySingleton.getInstance(this).addToRequestQueue(volleyRequest);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("FetchTip","URL failed");
    }
  }

  /**
   * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
   */
  protected synchronized void buildGoogleApiClient() {
    mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
    mGoogleApiClient.connect();
  }

  @Override public void onConnected(Bundle bundle) {
    Log.d("FetchTip","GoogleApi Connected");
    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    // Disconnects at once because only this single reading is needed.
    mGoogleApiClient.disconnect();
    Log.d("Location", mLastLocation == null ? "" : mLastLocation.getLatitude() + ":" + mLastLocation.getLongitude());
    // The reachability check does a blocking DNS lookup, so it runs in an AsyncTask and not on the
    // callback thread.
    CheckNetworkAvailablity checkNetworkAvailablity = new CheckNetworkAvailablity(this);
    checkNetworkAvailablity.execute();
  }

  @Override public void onConnectionSuspended(int i) {
    Log.d("FetchTip","Google API Suspend called");
  }

  /**
   * On failure only a log line is written, so no request is sent and no tip is fetched.
   */
  @Override public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d("FetchTip","Location Fetch Failed");
  }

  @Override public void onErrorResponse(VolleyError error) {
    Log.d("FetchTip","Error Recieved");
  }

  @Override public void onResponse(Object response) {
    Log.d("FetchTip","Response Received");
    try {
      if (response != null) {
        JSONObject resp = (JSONObject) response;
        Log.e("", resp.toString());
        String uri = resp.optString("uri");
        // optString returns an empty string when "uri" is absent, so such responses are ignored.
        if (uri.contains("/v1/healthtip/")) {
          // A missing code defaults to -1 and takes the error branch.
          int responseCode = resp.optInt("responsecode", -1);
          if (responseCode == 200) {
            // If "data" is absent, optJSONObject returns null and the resulting exception is
            // caught by the outer handler.
            String healthTip = resp.optJSONObject("data").toString();
            // The tip is stored as a JSON string under "health_tip", replacing any earlier tip.
            AppPreference.putString("health_tip", healthTip, this);
            sendMessage();
          }else{
            Log.e("FetchTip","Error In Tip Fetch Service ["+ (((resp != null) ? resp.toString() : ""))+"]");
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.e(FetchTip.class.getSimpleName(), ex.toString());
    }
  }

  private void sendMessage() {
    Log.d("sender", "Broadcasting message");
    // Receivers must register for the "update" action with LocalBroadcastManager; the broadcast
    // stays inside the app.
    Intent intent = new Intent("update");
    // You can also include some extra data.
    intent.putExtra("message", "update-tips");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Holds the service so the request can be built after the check finishes.
   */
  private class CheckNetworkAvailablity extends AsyncTask<Void,Void,Boolean>{


    private FetchTip mCallback;

    public CheckNetworkAvailablity(FetchTip callback){
      this.mCallback = callback;
    }

    /**
     * Returns true when the host name resolves; any exception, such as a failed lookup, gives
     * false.
     */
    public boolean isInternetAvailable() {
      InetAddress ipAddr = null;
      try {
        ipAddr = InetAddress.getByName("google.com");

        if (ipAddr == null && ipAddr.equals("")) {
          return false;

        } else {
          return true;
        }
      } catch (Exception e) {
        return false;
      }
    }

    @Override protected Boolean doInBackground(Void... voids) {
      return isInternetAvailable();
    }

    /**
     * Runs on the main thread, so the request is built and queued there.
     */
    @Override protected void onPostExecute(Boolean available) {
      if(available){
        try {
          mCallback.buildGetRequest();
        } catch (UnsupportedEncodingException e) {
          // URLEncoder throws this only for an unknown charset name; it is printed and no request
          // is sent.
          e.printStackTrace();
        }
      }else{
        Log.d("FetchTip","Network not available");
      }
    }
  }
}
