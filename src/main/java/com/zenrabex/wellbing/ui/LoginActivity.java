/*
 * Signs a user in and copies the account's server data into the local database. The login tap
 * validates the two fields, then posts email, password and a log time as JSON to the login
 * endpoint. A 200 reply's "data" object goes to LoginController, an AsyncTask that creates ORMLite
 * tables, stores settings, the user record, readings, goals, medications, dosages and doctor chat
 * rows (most encrypted), and schedules medicine alarms. When that succeeds it starts the
 * registration service, and a local broadcast receiver opens the home screen once registration
 * reports back. The forgot-password dialog returns an email through done, which leads to a GET on
 * the recovery endpoint; onResponse tells the two replies apart by their "uri" field.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.dao.PrescriptionDao;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.listner.ForgotPasswordListener;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.ui.dialog.ForgotPassDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each button sits inside a RippleView, and onComplete forwards the wrapped child to onClick, so a
 * button's action runs only after its ripple finishes. The ForgotPasswordListener side receives
 * the dialog's email in done.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, RippleView.OnRippleCompleteListener, ForgotPasswordListener {
    private AppTextView mLogin;
    private TextView mforgotPassword;
    private TextView mhintEmail;
    private TextView mhintPassword;
    private EditText medtEmail;
    private EditText medtPassword;
    /**
     * Address typed into the forgot-password dialog; empty until done stores a non-empty value,
     * and read by buildRequest(String) to build the recovery URL.
     */
    private String mEmail = "";

    /**
     * Assigned only on the not-logged-in path of onCreate; onResume and onPause register and
     * unregister whatever it holds.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "isLogged" flag is written true only by the registration receiver below, so a
        // completed earlier login sends the user straight to the home screen and this screen
        // closes.
        boolean isLoggedIn = AppPreference.getBoolean("isLogged", false, this);
        if(isLoggedIn){
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }else {
            setContentView(R.layout.activity_login);

            initActionBar();
            getSupportActionBar().setTitle(R.string.login);

            /**Signup button**/
            AppTextView rightTxt = (AppTextView) findViewById(R.id.toolbar).findViewById(R.id.title);
            // The toolbar title doubles as the sign-up button; its ripple container title_rv is
            // routed through onComplete to the R.id.title case of onClick.
            rightTxt.setText("NEW USER" );

            RippleView rippleView = (RippleView) findViewById(R.id.toolbar).findViewById(R.id.title_rv);
            rippleView.setOnRippleCompleteListener(this);

            mLogin = (AppTextView) findViewById(R.id.txt_login);
            mhintEmail = (TextView) findViewById(R.id.txt_login_email);
            mhintPassword = (TextView) findViewById(R.id.txt_login_password);
            medtEmail = (EditText) findViewById(R.id.edt_login_email);
            medtPassword = (EditText) findViewById(R.id.edt_login_password);
            mforgotPassword = (TextView) findViewById(R.id.txt_forgot_password);
            // Gives both fields the light-to-bold font switch, the floating hint animation and
            // this activity's focus handling.
            performListener(medtEmail, mhintEmail);
            performListener(medtPassword, mhintPassword);

            rippleView = (RippleView)findViewById(R.id.txt_login_rv);
            rippleView.setOnRippleCompleteListener(this);

            rippleView = (RippleView)findViewById(R.id.txt_forgot_password_rv);
            rippleView.setOnRippleCompleteListener(this);

            /** Fired when device registration finishes, whether it succeeded or not */
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Success and failure of registration take the same path: the progress dialog
                    // shown since the login tap is dismissed, the logged-in flag is saved so the
                    // next onCreate skips this screen, and the home screen opens with CLEAR_TOP
                    // before this activity finishes.
                    removeProgressDialog();
                    AppPreference.putBoolean("isLogged", true, LoginActivity.this);

                    Intent loginIntent = new Intent(LoginActivity.this, HomeActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both registration outcomes are listened for. The receiver is only registered between
        // onResume and onPause, so a broadcast sent while this screen is paused does not reach it.
        final IntentFilter iff = new IntentFilter("REG_COMPLETE");
        iff.addAction("REG_COMPLETE_BUT_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, iff);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatches on the ripple container's id and passes onClick the child view inside it, so
        // onClick sees the same ids a direct tap would give.
        switch (rippleView.getId()){
            case R.id.txt_login_rv:
                onClick(rippleView.findViewById(R.id.txt_login));
                break;

            case R.id.txt_forgot_password_rv:
                onClick(rippleView.findViewById(R.id.txt_forgot_password));
                break;

            case R.id.title_rv:
                onClick(rippleView.findViewById(R.id.title));
                break;
       }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the welcome screen with CLEAR_TOP and CLEAR_TASK, so leaving the
        // login screen never reveals activities stacked beneath it.
        Intent i = new Intent(this, WelcomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title:
                // The "from" extra tells the sign-up screen it was opened from login; this
                // activity finishes so back from sign-up does not return here.
                Intent intentLogin = new Intent(LoginActivity.this, SignUpActivity.class);
                intentLogin.putExtra("from", "login");
                startActivity(intentLogin);
                finish();
                break;

            case R.id.txt_login:
                // The keyboard is hidden before validation so the toast or progress dialog that
                // follows is not covered by it.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // isValid returns an empty string when both fields pass, otherwise the first
                // message that applies.
                String error = isValid();
                if (error.equalsIgnoreCase("")) {
                    // The dialog stays up through the request and the database save; it is removed
                    // by an error callback, a failed save, or the registration receiver.
                    showProgressDialog("Setting up your profile", true);
                    checkNetworkAndSendRequest(POST);
                } else {
                    showToast(error);
                }
                break;

            case R.id.txt_forgot_password:
                // This activity is passed as the listener, so the dialog's email comes back
                // through done.
                new ForgotPassDialog(this, this).show();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // networkResponse is null when no HTTP reply arrived, such as a timeout or no connection;
        // that case gets the "try again later" message.
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            // A response that has a body gets a message chosen by its status.
            // Status 400 means bad credentials, and every other status gets the generic server
            // error.
            switch (response.statusCode) {
                case 400:
                    showToast("Invalid credentials");
                    break;
                default:
                    showToast("Something went wrong, server error");
            }

            removeProgressDialog();
        } else {
            removeProgressDialog();
            showToast("Something went wrong, Please try again later");
        }

        if (error.networkResponse != null)
            Log.d("SynchData", new String(error.networkResponse.data));
    }

    @Override
    public void onResponse(JSONObject response) {
        // The status used here is the "responsecode" field in the JSON body, with -1 when it is
        // missing, not the HTTP status.
        super.onResponse(response);
        Log.e("Login", "Response code: " + response.optInt("responsecode", -1));
        if (response.optInt("responsecode", -1) == 200) {
            // The recovery request and the login request share this callback, and the reply's
            // "uri" field distinguishes them; a recovery reply only needs the dialog closed and a
            // notice.
            if(response.optString("uri").equalsIgnoreCase("/v1/recover/")){
                removeProgressDialog();
                showToast("We have sent an email to your account, please check.");
            }else {
                JSONObject data = response.optJSONObject("data");
                if(data != null){
                    // An optional "healthtip" object inside "data" is saved as a JSON string under
                    // "health_tip" before the local save begins.
                    JSONObject tip = data.optJSONObject("healthtip");
                    if(tip != null){
                        AppPreference.putString("health_tip", tip.toString(), this);
                    }
                }


                if (data != null) {
                    // The database work runs off the main thread; the progress dialog is left
                    // showing until onPostExecute or the registration receiver clears it.
                    new LoginController(data).execute();
                } else {
                    removeProgressDialog();
                    showToast("Error In Login");
                }
            }
        } else {
            Log.e("Login", "Error In Signing up");
            removeProgressDialog();
            showToast("Error In Login");
        }
    }

    @Override
    public void buildRequest(JSONObject requestParams) {
        // Reads the fields at send time, so the values are the ones isValid just checked.
        String email = medtEmail.getText().toString();
        String password = medtPassword.getText().toString();

        buildRequest(requestParams, email, password);
    }

    private void buildRequest(JSONObject body, String email, String password) {
        String url = "https://app.healthapp.example/v1/login";
        try {

            body.put("email", email);
            body.put("password", password);

            // The same instant becomes logTime in the body, and the point 30 days before it is
            // stored as "data_date". Calendar.add on DATE steps back by calendar days, so across a
            // daylight-saving change the time of day stays the same instead of shifting by an
            // hour, as a fixed 30 × 86,400,000 ms subtraction would.
            long time = System.currentTimeMillis();

            /** Time to calculate past date from now **/
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.DATE, -30);

            long pastTime = calendar.getTimeInMillis();
            /** store the time 30 days back from now in shared pref **/
            AppPreference.putLong("data_date", pastTime, this);

            body.put("logTime", time);

            // The request is queued on the shared Volley queue; its reply comes back through
            // onResponse or onErrorResponse on this activity.
            VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST,
                    VolleyRequest.ContentType.JSON, url, body.toString(), this, this, this);
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears the dialog shown before sending, so a failure to build the body does not
            // leave the screen blocked.
            removeProgressDialog();
            showToast(getString(R.string.err_weird));
        }
    }

    /**
     * Only lengths are checked, and email is checked first, so at most one message comes back.
     * Email must be 1 to 254 characters and password 5 to 128: "abcd" (4) gives "Password
     * Invalid", "abcde" passes, and an empty email gives "Email Invalid." whatever the password
     * is.
     */
    public String isValid() {
        String error = "";
        String email = medtEmail.getText().toString();
        String password = medtPassword.getText().toString();

        if (email == null || (email != null && (email.length() <= 0 || email.length() > 254))) {
            error = "Email Invalid.";
        } else if (password == null || password != null && (password.length() <= 4 || password.length() > 128)) {
            error = "Password Invalid";
        }

        return error;
    }

    /**
     * Both typefaces are loaded from assets on each call, so once per field. Empty text shows the
     * light font and any text shows the bold one.
     */
    private void performListener(EditText editText, TextView hintView) {
        final Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        final Typeface typeBol = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        editText.setTypeface(type);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    editText.setTypeface(type);
                } else {
                    editText.setTypeface(typeBol);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int size = editText.getText().length();
                // The hint animates up only while it is invisible, so later keystrokes do not
                // restart the animation; it becomes visible as the animation starts.
                if (size > 0 && hintView.getVisibility() == View.INVISIBLE) {
                    Animation bottomUp = AnimationUtils.loadAnimation(LoginActivity.this,
                            R.anim.bottom_up);
                    hintView.startAnimation(bottomUp);
                    bottomUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                } else if (size <= 0) {
                    // When the field is emptied the font returns to light, and the hint is hidden
                    // only after its downward animation ends so it stays on screen during the
                    // animation.
                    editText.setTypeface(type);
                    Animation upBottom = AnimationUtils.loadAnimation(LoginActivity.this,
                            R.anim.up_bottom);
                    hintView.startAnimation(upBottom);
                    upBottom.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hintView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only the toolbar's home
        // button acts, and it takes the same path as the back key.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each field has an underline view (view1 for email, view2 for password). The focused
        // field's line turns green and the other line is reset to grey, so at most one line is
        // green.
        switch (view.getId()) {
            case R.id.edt_login_email:

                if (hasFocus) {
                    findViewById(R.id.view1).setBackgroundColor(
                            getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view1).setBackgroundColor(
                            getResources().getColor(R.color.grey_color));
                }
                findViewById(R.id.view2).setBackgroundColor(
                        getResources().getColor(R.color.grey_color));
                break;

            case R.id.edt_login_password:

                if (hasFocus) {
                    findViewById(R.id.view2).setBackgroundColor(
                            getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view2).setBackgroundColor(
                            getResources().getColor(R.color.grey_color));
                }

                findViewById(R.id.view1).setBackgroundColor(
                        getResources().getColor(R.color.grey_color));
                break;
        }
    }

    /**
     * Created on first getHelper call through OpenHelperManager and reused afterward, including
     * from LoginController's background thread.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void buildRequest(String body) {
        try {
            // The incoming body is placed as the query string ahead of the email parameter. The
            // email is URL-encoded in UTF-8 so characters such as "+" and "@" reach the server
            // intact.
            String url = "https://app.healthapp.example/v1/recover/?" + body + "&email="
                    + URLEncoder.encode(mEmail, "UTF-8");
            Log.d("Recovery", "/v1/recover/");

            // This constructor carries no method argument; the GET in done is the request type
            // that leads here.
            VolleyRequest request = new VolleyRequest(url, VolleyRequest.ContentType.FORM_ENCODED_DATA, this, this, this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void done(String email) {
        // An empty or null email is ignored with no feedback. The address is stored before sending
        // because the URL builder reads it from the field.
        if (!StringUtils.isNullOrEmpty(email)) {
            mEmail = email;
            showProgressDialog("Please wait...", false);
            checkNetworkAndSendRequest(GET);
        }
    }

    /**
     * Saves the login reply's "data" object locally on a background thread; onPostExecute then
     * either starts device registration or reports failure.
     */
    private class LoginController extends AsyncTask<Void, Void, Boolean> {

        private JSONObject mSetting;
        private JSONObject mUser;

        private LoginController(JSONObject user) {
            mUser = user;
            // If the reply has no "settings" object this stays null, and the put in doInBackground
            // throws a NullPointerException. That exception is caught by the general handler, so
            // the task returns false and the user sees the failure toast.
            mSetting = mUser.optJSONObject("settings");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // The user-level tables are created before their DAOs are fetched;
                // createTableIfNotExists leaves tables from earlier logins and their rows
                // untouched.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), SettingsUnitDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), UsersDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ChatDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), PrescriptionDao.class);

                // One encryptor instance and one key string are shared by every encrypted save in
                // this task.
                Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();

                Dao<SettingsUnitDao, Long> settingsDaos = getHelper().getDao(SettingsUnitDao.class);
                Dao<UsersDao, Long> usersDao = getHelper().getDao(UsersDao.class);

                // The id is read as an int and widened to long; a missing "user_id" gives 0, which
                // then keys the settings and user rows.
                long userId = mUser.optInt("user_id", 0);

                // Copying the id into the settings JSON makes the stored, encrypted settings carry
                // the owning user.
                mSetting.put("user_id", userId);

                /**Saving different settings on individual basis **/
                AppPreference.putLong("snooze_time", mSetting.optLong("snooze_time", 0), LoginActivity.this);
                AppPreference.putInt("max_reminder", mSetting.optInt("max_reminder", 0), LoginActivity.this);
                AppPreference.putBoolean("reminder_for_med", mSetting.optBoolean("reminder_for_med", false), LoginActivity.this);
                AppPreference.putBoolean("vibrate", mSetting.optBoolean("vibrate", false), LoginActivity.this);

                // A settings row is inserted only when the table is empty, so after the first
                // login the stored settings blob is not replaced by later replies.
                ArrayList<SettingsUnitDao> settingExist = (ArrayList) settingsDaos.queryForAll();

                if (settingExist.size() <= 0) {
                    String settings = encryptor.encrypt(mSetting.toString(), "YOUR_ENCRYPTION_KEY");
                    SettingsUnitDao cd = new SettingsUnitDao(userId, settings, false);
                    settingsDaos.create(cd);
                }

                UsersDao userExist = usersDao.queryForId(userId);
                // Tokens and the user id preference are written on every login. The user row is
                // created only for a user with no local row.
                AppPreference.putString("access_token", mUser.optString("access_token", ""), LoginActivity.this);
                AppPreference.putString("refresh_token", mUser.optString("refresh_token", ""), LoginActivity.this);
                AppPreference.putString("user_id", mUser.optString("user_id", ""), LoginActivity.this);
                if (userExist == null) {
                    String userInfo = encryptor.encrypt(mUser.toString(), "YOUR_ENCRYPTION_KEY");
                    UsersDao cd = new UsersDao(userId, userInfo, false);
                    usersDao.create(cd);
                }

                // Each array or object the reply omits comes back as null and its save step below
                // is skipped.
                JSONArray bg = mUser.optJSONArray("blood_glucose");
                JSONArray carbohydrate = mUser.optJSONArray("carbohydrate");
                JSONArray activity = mUser.optJSONArray("activity");
                JSONArray goal = mUser.optJSONArray("goal");
                JSONArray medication = mUser.optJSONArray("medication");
                JSONArray hba1c = mUser.optJSONArray("hba1c");
                JSONArray bp = mUser.optJSONArray("bp");
                JSONArray weight = mUser.optJSONArray("weight");
                JSONArray waist = mUser.optJSONArray("waist");
                JSONArray dosage = mUser.optJSONArray("dosage");
                JSONObject lipid = mUser.optJSONObject("lipid");

                /** Creating all different known type of tables **/
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), BloodGlucoseDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CarbsDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ActivityDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), GoalDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), Hba1cDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HealthDataDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WeightDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), WaistDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), TrigDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CholestrolDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), HdlDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), LdlDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), CalendarDao.class);
                /** user data insertion **/

                if (bg != null) {
                    Log.d("Login", "Bg :: " + bg.toString());
                    // saveDataObjects picks the calendar flag from this DAO's data class, so the
                    // DAO type passed decides both the target table and the day flag that is set.
                    Dao<BloodGlucoseDao, Long> bgDao = getHelper().getDao(BloodGlucoseDao.class);
                    saveDataObjects(bg, encryptor, bgDao);
                }

                if (carbohydrate != null) {
                    Log.d("Login", "Carbs :: " + carbohydrate.toString());
                    Dao<CarbsDao, Long> carbsDaos = getHelper().getDao(CarbsDao.class);
                    saveDataObjects(carbohydrate, encryptor, carbsDaos);
                }

                if (activity != null) {
                    Log.d("Login", "Act :: " + activity.toString());
                    Dao<ActivityDao, Long> activityDaos = getHelper().getDao(ActivityDao.class);
                    saveDataObjects(activity, encryptor, activityDaos);
                }

                if (goal != null) {
                    Log.d("Login", "Goal :: " + goal.toString());
                    Dao<GoalDao, Long> goalDaos = getHelper().getDao(GoalDao.class);
                    // Goals are saved one row per goal id rather than grouped by day, and set no
                    // calendar flag.
                    saveGoal(goal, encryptor, goalDaos);
                }

                if (medication != null) {
                    Log.d("Login", "medic :: " + medication.toString());
                    Dao<AddMedicineDao, Long> medicineDaos = getHelper().getDao(AddMedicineDao.class);
                    // Besides storing each medication, this schedules its reminder alarms.
                    saveMedObject(medication, encryptor, medicineDaos);
                }

                if (hba1c != null) {
                    Log.d("Login", "Hb :: " + hba1c.toString());
                    Dao<Hba1cDao, Long> hba1cDaos = getHelper().getDao(Hba1cDao.class);
                    saveDataObjects(hba1c, encryptor, hba1cDaos);
                }

                if (bp != null) {
                    Log.d("Login", "Bp :: " + bp.toString());
                    Dao<HealthDataDao, Long> healthDataDaos = getHelper().getDao(HealthDataDao.class);
                    // Blood pressure uses its own grouping helper, which wraps each day's readings
                    // under a "bloodPressure" key.
                    saveBpObject(bp, encryptor, healthDataDaos);
                }

                if (weight != null) {
                    Log.d("Login", "Weight :: " + weight.toString());
                    Dao<WeightDao, Long> weightDaos = getHelper().getDao(WeightDao.class);
                    saveDataObjects(weight, encryptor, weightDaos);
                }

                if (waist != null) {
                    Log.d("Login", "Waist :: " + waist.toString());
                    Dao<WaistDao, Long> waistDaos = getHelper().getDao(WaistDao.class);
                    saveDataObjects(waist, encryptor, waistDaos);
                }

                if (dosage != null) {
                    Log.d("Login", "dosage :: " + dosage.toString());
                    Dao<MedDosageStateDao, Long> dosageDaos = getHelper().getDao(MedDosageStateDao.class);
                    // Dosage records are mapped by Gson straight onto row objects and inserted
                    // with create rather than createOrUpdate.
                    saveDosage(dosage, encryptor, dosageDaos);
                }

                if (lipid != null) {
                    Log.d("Login", "Lipids :: " + lipid.toString());

                    // The lipid object bundles four arrays, each stored in its own table with its
                    // own calendar flag.
                    JSONArray trig = lipid.optJSONArray("triglycer");
                    JSONArray ch = lipid.optJSONArray("cholestrol");
                    JSONArray hdl = lipid.optJSONArray("hdl");
                    JSONArray ldl = lipid.optJSONArray("ldl");

                    if (trig != null) {
                        Dao<TrigDao, Long> trigDaos = getHelper().getDao(TrigDao.class);
                        saveDataObjects(trig, encryptor, trigDaos);
                    }

                    if (ch != null) {
                        Dao<CholestrolDao, Long> cholestrolDaos = getHelper().getDao(CholestrolDao.class);
                        saveDataObjects(ch, encryptor, cholestrolDaos);
                    }

                    if (hdl != null) {
                        Dao<HdlDao, Long> hdlDaos = getHelper().getDao(HdlDao.class);
                        saveDataObjects(hdl, encryptor, hdlDaos);
                    }

                    if (ldl != null) {
                        Dao<LdlDao, Long> ldlDaos = getHelper().getDao(LdlDao.class);
                        saveDataObjects(ldl, encryptor, ldlDaos);
                    }
                }

            /** Special cases for doctors, and coach **/
                boolean isDoctorActivated = mUser.optBoolean("doctor_activate", false);
                // These flags and the service level are written on every login, so a later reply
                // with false values clears what an earlier login stored.
                boolean isCoachActivated = mUser.optBoolean("coach_exist", false);
                String serviceLevel = mUser.optString("service_level");

                AppPreference.putString("service_level", serviceLevel, getApplicationContext());

                AppPreference.putBoolean("activate", isDoctorActivated, LoginActivity.this);
                AppPreference.putBoolean("coach_exist", isCoachActivated, LoginActivity.this);

                if(isDoctorActivated){
                    /**Storing doctor related parameters in shared pref and local db **/
                    String docCode = mUser.optString("doctor_code", "0");
                    AppPreference.putString("doctor_code", docCode, LoginActivity.this);

                    String profile = mUser.optString("doctot_profile", "");

                    JSONArray chatHistory = mUser.optJSONArray("chat_history");
                    // A missing history becomes an empty array, so Gson yields an empty list and
                    // the loop below does nothing.
                    if (chatHistory == null) chatHistory = new JSONArray();
                    Log.d(getClass().getSimpleName(), chatHistory.toString());

                    Type t = new TypeToken<ArrayList<ChatDao>>() {
                    }.getType();

                    Gson gson = new Gson();
                    // The TypeToken gives Gson the generic list type, so each chat JSON object is
                    // mapped onto ChatDao fields.
                    ArrayList<ChatDao> chatList = gson.fromJson(chatHistory.toString(), t);

                    Dao<ChatDao, Long> chatDaos = getHelper().getDao(ChatDao.class);

                    for (ChatDao chatDao : chatList) {
                        // createOrUpdate replaces rows with the same id, so history sent again on
                        // a later login does not add duplicates.
                        chatDaos.createOrUpdate(chatDao);

                        /** Prescription messages look like p01_[(url){doctor|date}] **/
                        String chatMsg = chatDao.getMessage();
                        // For "p01_[(A){B|C}]" the url is A, the doctor name B and the date C. The
                        // substrings use the first "(", ")", "{", "|" and "}". A message that
                        // passes these checks but has no "|" makes indexOf return -1, and the
                        // substring throws, which ends the task with a false result.
                        if (chatMsg.startsWith("p01_[(") &&
                                chatMsg.endsWith("}]") &&
                                !StringUtils.isNullOrEmpty(StringUtils.between(chatMsg, "(", ")")) &&
                                !StringUtils.isNullOrEmpty(StringUtils.between(chatMsg, "{", "}"))) {

                            Dao<PrescriptionDao, Long> prescriptionDaos = getHelper().getDao(PrescriptionDao.class);

                            String doctorName = chatMsg.substring(chatMsg.indexOf("{") + 1, chatMsg.indexOf("|"));
                            Log.v("Doctor Name", doctorName);
                            String url = chatMsg.substring(chatMsg.indexOf("(") + 1, chatMsg.indexOf(")"));
                            Log.v("url", url);
                            String date = chatMsg.substring(chatMsg.indexOf("|") + 1, chatMsg.indexOf("}"));
                            Log.v("date", date);


                            PrescriptionDao prescription = new PrescriptionDao(url, doctorName, date);
                            prescriptionDaos.createOrUpdate(prescription);
                        }
                    }

                    Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);
                    // The table is emptied before the insert, so it only ever holds the doctor
                    // from the latest login.
                    TableUtils.clearTable(getHelper().getConnectionSource(), DocDao.class);
                    DocDao doctor = new DocDao(docCode, profile);
                    docDaos.create(doctor);
                }

                // Reached only when every step above completed; any exception skips it and leaves
                // success false.
                success = true;
            } catch (SQLException e) {
                // A SQLException logs a short message; JSON and other exceptions are only printed.
                // All three leave success false.
                Utils.log("Login", "Save failed");
                e.printStackTrace();
                success = false;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        /**Saving medication in local db **/
        private void saveMedObject(JSONArray medList, Pbkdf2Encryptor encryptor, Dao baseDao) throws Exception {
            if (medList != null) {
                Type t = new TypeToken<AddMedicine>() {}.getType();
                Gson gson = new Gson();

                for (int i = 0; i < medList.length(); i++) {
                    JSONObject med = medList.optJSONObject(i);
                    if (med != null) {
                        /**getting medication id and start date **/
                        long id = med.optLong("id");
                        // The id and startDate stay readable in their own columns while the full
                        // JSON is stored encrypted; the row is flagged synced like the other rows
                        // written from the reply.
                        long startDate = med.optLong("startDate");
                        String json = med.toString();
                        json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");

                        AddMedicineDao addMedicineDao = new AddMedicineDao();
                        addMedicineDao.setId(id);
                        addMedicineDao.setStartDate(startDate);
                        addMedicineDao.setValue(json);
                        addMedicineDao.setSync(true);

                        baseDao.createOrUpdate(addMedicineDao);

                        // The same JSON is parsed again into AddMedicine, whose taking times and
                        // start date decide the alarm times.
                        AddMedicine medicine = gson.fromJson(med.toString(), t);
                        setAlarmForMed(medicine);
                    }
                }
            }
        }

        /**Setting medication alarm**/
        private void setAlarmForMed(AddMedicine addMedicine) {
            // A time already past is moved forward by whole days (86,400,000 ms each) until it is
            // after now, before it is scheduled.
            Long[] msTimes = timeToNotify(addMedicine);
            // idx is the position of the taking time within this medicine, passed with the local
            // medicine id so each daily dose gets its own schedule entry.
            int idx = 0;
            for (long l : msTimes) {
                if (System.currentTimeMillis() > l) {
                    Log.d("MedicineNotification",
                            "Schedule Request in Past " +
                                    "Add a Day and schedule [" +
                                    addMedicine.getMedicineName() + "]");
                    // Example: if l is 2.5 days behind now, integer division gives 2, plus 1 makes
                    // 3 days, so l ends half a day ahead of now at the same time of day. A time
                    // behind by exactly a whole number of days still gets one extra day added, so
                    // the result is always after now.
                    l += ((System.currentTimeMillis() - l) / DateUtils.DAY_IN_MILLIS + 1) * DateUtils.DAY_IN_MILLIS;
                }

                ScheduleManager.getInstance(getApplicationContext())
                        .scheduleMedicine(getApplicationContext(), addMedicine.getMedicineName(), l, addMedicine.getLocalMedId(), idx);
                idx++;
            }
        }

        /**time to notify medication on the specified timing**/
        private Long[] timeToNotify(AddMedicine addMedicine) {
            // Each alarm is the medicine's start date plus the taking time's hours and minutes: 8
            // h 30 min adds 8 × 3,600,000 + 30 × 60,000 = 30,600,000 ms. No taking times gives an
            // empty array and no alarms.
            long msInHrs = DateUtils.HOUR_IN_MILLIS, msInAMint = DateUtils.MINUTE_IN_MILLIS;
            Long[] times = new Long[addMedicine.getMedicineTakingTimes().size()];

            int index = 0;
            for (MedicineTakingTime takingTime : addMedicine.getMedicineTakingTimes()) {
                times[index] = addMedicine.getStartDate() + (takingTime.getHours() * msInHrs)
                        + (takingTime.getMin() * msInAMint);
                index++;
            }
            return times;
        }

        /**Saving Goal in local db**/
        private void saveGoal(JSONArray goalList, Pbkdf2Encryptor encryptor,
                              Dao baseDao) throws Exception {
            // One encrypted row per goal, keyed by its "id"; createOrUpdate replaces a goal
            // already stored with that id.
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

        /**Saving Dosage in local db**/
        private void saveDosage(JSONArray dosageList, Pbkdf2Encryptor encryptor,
                                Dao baseDao) throws Exception {
            if (dosageList != null) {
                // Dosage rows are built by Gson from each object's fields and flagged synced;
                // unlike the other types the JSON is not kept as an encrypted blob.
                Type t = new TypeToken<MedDosageStateDao>() {
                }.getType();
                for (int i = 0; i < dosageList.length(); i++) {
                    JSONObject med = dosageList.optJSONObject(i);
                    if (med != null) {
                        Gson gson = new Gson();
                        MedDosageStateDao dosageStateDao = gson.fromJson(med.toString(), t);
                        dosageStateDao.isSync = true;
                        baseDao.create(dosageStateDao);
                    }
                }
            }
        }

        /**Saving blood pressure data in local db**/
        private void saveBpObject(JSONArray bpList, Pbkdf2Encryptor encryptor,
                                  Dao baseDao) throws SQLException, JSONException {
            if (bpList != null) {
                // Readings are bucketed by the local midnight of their "id" timestamp, so two
                // readings taken on the same day share one key and one array.
                HashMap<Long, JSONArray> mapValue = new HashMap<>();
                for (int i = 0; i < bpList.length(); i++) {
                    JSONObject singleBp = bpList.optJSONObject(i);
                    if (singleBp != null) {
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
                Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);
                for (Long l : keyset) {
                    // Each day's readings are wrapped as {"bloodPressure": [...]} before
                    // encryption.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bloodPressure", mapValue.get(l));

                    String json = jsonObject.toString();
                    json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");

                    // The calendar row for the day is reused when it exists so flags set by other
                    // reading types are kept, and only the bp flag is added.
                    CalendarDao calDao = calendarDao.queryForId(l);
                    if (calDao == null) {
                        calDao = new CalendarDao();
                        calDao.setLogTime(l);
                    }
                    calDao.setBp(true);
                    calendarDao.createOrUpdate(calDao);

                    // One row per day keyed by the midnight value; createOrUpdate replaces that
                    // day's whole blob with the readings from this reply.
                    HealthDataDao healthDataDao = new HealthDataDao(l, json, true);
                    baseDao.createOrUpdate(healthDataDao);
                }
            }
        }

        /**Groups readings by day, saves them encrypted and flags the day in the calendar table**/
        private void saveDataObjects(JSONArray bgList, Pbkdf2Encryptor encryptor,
                                     Dao baseDao) throws SQLException, JSONException {
            // Same per-day grouping as the blood pressure helper: each reading's "id" timestamp is
            // reduced to local midnight, and readings of one day end up in one array.
            if (bgList != null) {
                HashMap<Long, JSONArray> mapValue = new HashMap<>();
                for (int i = 0; i < bgList.length(); i++) {
                    JSONObject singleBg = bgList.optJSONObject(i);
                    if (singleBg != null) {
                        long midnightMs = DateTimeUtils.getMidNightMsFromLongDate(singleBg.optLong("id"));
                        JSONArray bgListArr = mapValue.get(midnightMs);
                        if (bgListArr == null) {
                            bgListArr = new JSONArray();
                            mapValue.put(midnightMs, bgListArr);
                        }
                        bgListArr.put(singleBg);
                    }
                }

                Set<Long> keyset = mapValue.keySet();
                Dao<CalendarDao, Long> calendarDao = getHelper().getDao(CalendarDao.class);

                for (Long l : keyset) {
                    Log.d("SynchData", "Date for bg [" + new Date(l) + "]");
                    // Unlike blood pressure, the stored JSON is the bare array of the day's
                    // readings.
                    String json = mapValue.get(l).toString();
                    json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");

                    // An existing calendar row is reused so flags already set for that day by
                    // other reading types stay set.
                    CalendarDao calDao = calendarDao.queryForId(l);
                    if (calDao == null) {
                        calDao = new CalendarDao();
                        calDao.setLogTime(l);
                    }
                    // The flag is chosen by the DAO's data class name in three separate chains, so
                    // at most one flag per chain is set. For example, a TrigDao DAO sets only
                    // trigs, and a class matching none of the names writes the calendar row
                    // unchanged.
                    if (baseDao.getDataClass().getName().equalsIgnoreCase(BloodGlucoseDao.class.getName()))
                        calDao.setBg(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(ActivityDao.class.getName()))
                        calDao.setActivity(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(CarbsDao.class.getName()))
                        calDao.setCarbo(true);


                    if (baseDao.getDataClass().getName().equalsIgnoreCase(Hba1cDao.class.getName()))
                        calDao.setHba1c(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(WeightDao.class.getName()))
                        calDao.setWeight(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(WaistDao.class.getName()))
                        calDao.setWaist(true);

                    if (baseDao.getDataClass().getName().equalsIgnoreCase(TrigDao.class.getName()))
                        calDao.setTrigs(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(CholestrolDao.class.getName()))
                        calDao.setCholestrol(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(HdlDao.class.getName()))
                        calDao.setHdl(true);
                    else if (baseDao.getDataClass().getName().equalsIgnoreCase(LdlDao.class.getName()))
                        calDao.setLdl(true);

                    calendarDao.createOrUpdate(calDao);

                    // The day's row is keyed by its midnight ms and marked synced; createOrUpdate
                    // replaces any earlier blob for the same day.
                    BaseDao baseObject = new BaseDao(l, json, true);
                    baseDao.createOrUpdate(baseObject);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success the progress dialog stays up; the registration receiver closes it and
            // opens the home screen when the service broadcasts its result.
            if (aBoolean) {
                Intent gcmRegister = new Intent(LoginActivity.this, RegistrationIntentService.class);
                startService(gcmRegister);
            } else {
                removeProgressDialog();
                showToast("Something went wrong, Please try again later");
            }
        }
    }
}
