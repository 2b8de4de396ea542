/*
 * Runs the sign-up screen, or skips straight to HomeActivity when the saved "isLogged" flag is
 * already true. Tapping sign-up validates the form with isValid, shows a progress dialog and calls
 * checkNetworkAndSendRequest; the registration JSON itself is assembled in the buildRequest
 * override and queued on Volley, with this activity receiving the result. A 201 response hands its
 * data object to SignUpController, which saves settings, user, tokens and doctor data off the main
 * thread and then starts RegistrationIntentService. A local broadcast from that step sets the
 * login flag and opens HomeActivity, passing along the settings that the controller left in the
 * shared setting field.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.ui.dialog.BirthDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, RippleView.OnRippleCompleteListener {


    private AppTextView mSignUp;
    private LinearLayout mllBirth;
    private EditText medtName, medtEmail, medtPassword;
    private TextView mhintPassword, mhintName, mhintEmail, mtxtBirth;
    /**
     * Settings object from the sign-up response, set by the SignUpController constructor and read
     * by the broadcast receiver; it stays null if the response had no "settings" object.
     */
    private JSONObject setting;

    /**
     * Created only on the not-logged-in path of onCreate, then registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created on the first birth-row tap and then reused, so the dialog keeps its state between
     * openings.
     */
    private BirthDialog mBirthDialog;
    /**
     * Index of the birth-year row last picked in onItemClick; -1 means none, and it is passed back
     * to the dialog so the previous choice shows as selected.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Only the registration receiver below sets this flag to true; finishing after the
        // redirect keeps the sign-up screen off the back stack.
        boolean isLoggedIn = AppPreference.getBoolean("isLogged", false, this);
        if (isLoggedIn) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            initActionBar();
            getSupportActionBar().setTitle(R.string.sign_up);
            ((RippleView) findViewById(R.id.toolbar).findViewById(R.id.title_rv)).setOnRippleCompleteListener(this);
            mSignUp = (AppTextView) findViewById(R.id.txt_signup);
            mhintEmail = (TextView) findViewById(R.id.txt_signup_email);
            mhintPassword = (TextView) findViewById(R.id.txt_signup_password);
            mhintName = (TextView) findViewById(R.id.txt_signup_name);
            medtName = (EditText) findViewById(R.id.edt_signup_name);
            medtEmail = (EditText) findViewById(R.id.edt_signup_email);
            medtPassword = (EditText) findViewById(R.id.edt_signup_password);
            mllBirth = (LinearLayout) findViewById(R.id.ll_birth);
            mtxtBirth = (TextView) findViewById(R.id.txt_signup_birth);


            AppTextView term = (AppTextView) findViewById(R.id.terms);
            term.setOnClickListener(this);

            AppTextView privacy = (AppTextView) findViewById(R.id.privacypolicy);
            privacy.setOnClickListener(this);


            // The birth TextView gets the same focus listener as the edit fields, so its underline
            // (view2) is highlighted too.
            mtxtBirth.setOnFocusChangeListener(this);

            // Each call sets the light font, the focus listener and the floating-hint animation
            // for one field and its label.
            performListener(medtName, mhintName);
            performListener(medtEmail, mhintEmail);
            performListener(medtPassword, mhintPassword);
            mllBirth.setOnClickListener(this);
            ((RippleView) findViewById(R.id.txt_signup_rv)).setOnRippleCompleteListener(this);

            // Once push registration finishes, mark the user as logged in and open the home screen
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    removeProgressDialog();
                    AppPreference.putBoolean("isLogged", true, SignUpActivity.this);
                    Intent intent1 = new Intent(SignUpActivity.this, HomeActivity.class);

                    // When setting is null, HomeActivity is started without the "unit_settings"
                    // extra.
                    if (setting != null) {
                        Gson gson = new Gson();
                        Type typeOfT = new TypeToken<SettingUnit>() {
                        }.getType();
                        SettingUnit su = gson.fromJson(setting.toString(), typeOfT);
                        intent1.putExtra("unit_settings", su);
                    }
                    startActivity(intent1);
                    finish();
                }
            };


        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.txt_signup_rv: {
                onClick(rippleView.findViewById(R.id.txt_signup));
                break;
            }

            case R.id.title_rv: {
                onClick(rippleView.findViewById(R.id.title));
                break;
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The toolbar title switches to login; the "from" extra tells LoginActivity it was
            // opened from sign-up.
            case R.id.title: {
                Intent intentLogin = new Intent(this, LoginActivity.class);
                intentLogin.putExtra("from", "signup");
                startActivity(intentLogin);
                finish();
                break;
            }

            case R.id.ll_birth: {
                // The dialog gets this activity as its item-click listener, so a row pick arrives
                // in onItemClick below.
                if (mBirthDialog == null) {
                    mBirthDialog = new BirthDialog(SignUpActivity.this, mtxtBirth, SignUpActivity.this);
                }
                mBirthDialog.setSelectedPosition(mSelectedPosition);
                mBirthDialog.show();
                break;
            }

            case R.id.txt_signup: {
                // isValid returns an empty string when every check passes, or else the message for
                // the first check that fails.
                String error = isValid();
                if (error.equalsIgnoreCase("")) {
                    // The dialog stays up until an error path or the registration broadcast
                    // removes it.
                    showProgressDialog("Signing Up", true);
                    checkNetworkAndSendRequest(POST);
                } else {
                    showToast(error);
                }

                break;

            }


            case R.id.terms:

                Uri term = Uri.parse("http://healthapp.example/index.php/terms-of-use/");

                Intent termintent = new Intent(Intent.ACTION_VIEW, term);
                startActivity(termintent);
                break;

            case R.id.privacypolicy:
                Uri privacy = Uri.parse("http://healthapp.example/index.php/privacy-policy/");

                Intent privacyintent = new Intent(Intent.ACTION_VIEW, privacy);
                startActivity(privacyintent);
                break;
        }
    }


    @Override
    public void buildRequest(JSONObject requestParams) {
        String email = medtEmail.getText().toString();
        String name = medtName.getText().toString();
        String password = medtPassword.getText().toString();
        String dob = mtxtBirth.getText().toString();
        buildRequest(requestParams, email, name, password, dob);
    }

    /**
     * birth_year is sent as the row text picked in the birth dialog, and logTime is the send time
     * in epoch milliseconds. The activity is passed as the callbacks, so onResponse and
     * onErrorResponse below receive the outcome.
     */
    private void buildRequest(JSONObject body, String email, String name, String password, String dob) {

        String url = "http://api.healthapp.example:80/v1/register";

        try {
            body.put("email", email);
            body.put("name", name);
            body.put("password", password);
            body.put("birth_year", dob);
            body.put("logTime", System.currentTimeMillis());

            VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST,
                    VolleyRequest.ContentType.JSON, url, body.toString(), this, this, this);

            Log.e("SignUp", "Sending register request");

            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);


        } catch (JSONException e) {
            // No request is queued on this path, so the dialog has to be removed here or it would
            // stay on screen.
            e.printStackTrace();
            removeProgressDialog();
            showToast(getString(R.string.err_weird));
        }
    }


    /**
     * Typefaces are loaded on every call, so the three fields each load both fonts. An empty field
     * uses the light font and a non-empty field the bold one.
     */
    private void performListener(final EditText editText, final TextView hintView) {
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
                // The label animates up only when the field has text and the label is still
                // INVISIBLE, and it becomes VISIBLE as the animation starts. The empty branch runs
                // on every change that leaves the field empty and hides the label when its
                // animation ends.
                int size = editText.getText().length();
                if (size > 0 && hintView.getVisibility() == View.INVISIBLE) {
                    Animation bottomUp = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.bottom_up);
                    hintView.startAnimation(bottomUp);
                    bottomUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                } else if (size <= 0) {
                    editText.setTypeface(type);
                    Animation upBottom = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.up_bottom);
                    hintView.startAnimation(upBottom);
                    upBottom.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hintView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item counts as handled; the home arrow goes through
        // onBackPressed to WelcomeActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A status of 400 is reported as an existing email and any other status as a server error.
        // With no response body at all (for example no connection or a timeout), the generic
        // err_weird text is shown.
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            switch (response.statusCode) {
                case 400:
                    showToast("Email already exists");
                    break;
                default:
                    showToast("Something went wrong, server error");
                    break;
            }
        } else {
            showToast(getString(R.string.err_weird));
        }
        removeProgressDialog();

        if (error.networkResponse != null && error.networkResponse.data != null)
            Log.d("SignUp", "Error :: " + new String(error.networkResponse.data));
    }

    @Override
    public void onResponse(JSONObject response) {
        // Success is read from a "responsecode" field in the JSON body, not from the HTTP status;
        // a missing field gives -1 and counts as failure.
        super.onResponse(response);

        Log.e("SignUp", "Response code: " + response.optInt("responsecode", -1));

        if (response.optInt("responsecode", -1) == 201) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // The health tip is stored as raw JSON text before the rest of the data is
                // processed, so it is saved even when a later step fails.
                JSONObject tip = data.optJSONObject("healthtip");
                if (tip != null) {
                    AppPreference.putString("health_tip", tip.toString(), this);
                }
            }
            if (data != null) {
                // The controller runs the database writes off the main thread, and the progress
                // dialog stays up until the broadcast or a failure removes it.
                new SignUpController(data).execute();
            } else {
                removeProgressDialog();
                showToast("Error while Signing up, Please try again later.");
            }
        } else {
            showToast("Error while Signing up, Please try again later.");
            removeProgressDialog();
            Log.e("SignUp", "Error In Signing up");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A row is only taken when its container's Boolean tag is true, and the tag is cleared at
        // once, so a repeated tap on the same view does nothing. For example, picking row 3 puts
        // its text in mtxtBirth, closes the dialog and sets mSelectedPosition to 3.
        Boolean b = (Boolean) view.findViewById(R.id.layout_container).getTag();
        if (b != null && b) {
            view.findViewById(R.id.layout_container).setTag(false);
            String row = (String) adapterView.getItemAtPosition(i);
            if (row != null) {
                mtxtBirth.setVisibility(View.VISIBLE);
                mtxtBirth.setText(row);
                mBirthDialog.dismiss();
                mSelectedPosition = i;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only between onResume and onPause, so registration broadcasts are
        // handled only while this screen is in the foreground.
        IntentFilter iff = new IntentFilter("REG_COMPLETE");
        iff.addAction("REG_COMPLETE_BUT_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                iff);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Checks run in order: name, birth year, email, password. A name must be 3 to 50 characters,
     * the birth text non-empty and at most 4 characters, and a password 4 to 20 characters, so
     * "abc" fails and "abcd" passes.
     */
    private String isValid() {
        String error = "";
        String email = medtEmail.getText().toString();
        String name = medtName.getText().toString();
        String password = medtPassword.getText().toString();
        String dob = mtxtBirth.getText().toString();

        String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        boolean emailFlg = matcher.matches();

        if (StringUtils.isNullOrEmpty(name) || name.length() < 3 || name.length() > 50) {
            error = "Invalid Name";
        } else if (StringUtils.isNullOrEmpty(dob) || dob.length() > 4) {
            error = "Invalid Date of Birth";
        } else if (!emailFlg) {
            error = "Invalid Email";
        } else if (StringUtils.isNullOrEmpty(password)) {
            error = "Invalid Password";
        } else if (password.length() <= 3 || password.length() > 20) {
            error = "Password should be greater than 3 and less than 20 characters";
        }
        return error;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, WelcomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edt_signup_name:
                if (hasFocus) {
                    findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.grey_color));
                }
                findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view4).setBackgroundColor(getResources().getColor(R.color.grey_color));
                break;
            case R.id.txt_signup_birth:
                if (hasFocus) {
                    findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.grey_color));
                }
                findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view4).setBackgroundColor(getResources().getColor(R.color.grey_color));
                break;
            case R.id.edt_signup_email:
                if (hasFocus) {
                    findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.grey_color));
                }
                findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view4).setBackgroundColor(getResources().getColor(R.color.grey_color));
                break;
            case R.id.edt_signup_password:
                if (hasFocus) {
                    findViewById(R.id.view4).setBackgroundColor(getResources().getColor(R.color.app_green_color));
                } else {
                    findViewById(R.id.view4).setBackgroundColor(getResources().getColor(R.color.grey_color));
                }
                findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.grey_color));
                findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.grey_color));
                break;
        }
    }

    /**
     * Runs the post-sign-up persistence. The constructor copies the response's "settings" object
     * into the outer setting field before execute, so the broadcast receiver can read it later.
     */
    private class SignUpController extends AsyncTask<Void, Void, Boolean> {
        private JSONObject mUser;
        private JSONObject mSetting;

        private SignUpController(JSONObject user) {
            mUser = user;
            mSetting = mUser.optJSONObject("settings");
            setting = mSetting;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {

                // Tables are created only if they do not exist yet, so the DAOs below work on a
                // fresh install.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                        SettingsUnitDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), UsersDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), ChatDao.class);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);

                Dao<SettingsUnitDao, Long> settingsDaos = getHelper().getDao(SettingsUnitDao.class);
                Dao<UsersDao, Long> usersDao = getHelper().getDao(UsersDao.class);

                // user_id is read as an int and widened to long, with 0 if it is absent. It is
                // copied into the settings JSON so the saved settings record holds the owner id. A
                // null mSetting makes this put throw, and the catch below turns that into a
                // failure.
                long userId = mUser.optInt("user_id", 0);
                mSetting.put("user_id", userId);

                // data_date is reset to 0 on every sign-up; the reminder preferences use 0 or
                // false when the settings object lacks those keys.
                AppPreference.putLong("data_date", 0, SignUpActivity.this);
                AppPreference.putLong("snooze_time", mSetting.optLong(
                        "snooze_time", 0), SignUpActivity.this);
                AppPreference.putInt("max_reminder", mSetting.optInt(
                        "max_reminder", 0), SignUpActivity.this);
                AppPreference.putBoolean("reminder_for_med", mSetting.optBoolean
                        ("reminder_for_med", false), SignUpActivity.this);
                AppPreference.putBoolean("vibrate", mSetting.optBoolean
                        ("vibrate", false), SignUpActivity.this);
                ArrayList<SettingsUnitDao> settingExist = (ArrayList<SettingsUnitDao>)
                        settingsDaos.queryForAll();
                // A settings row is only written when the table is empty, so a row already there,
                // whatever its user id, prevents this insert.
                if (settingExist.size() <= 0) {
                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    String settings = encryptor.encrypt(mSetting.toString(),
                            "YOUR_ENCRYPTION_KEY");
                    SettingsUnitDao cd = new SettingsUnitDao(userId, settings, false);
                    settingsDaos.create(cd);
                }
                UsersDao userExist = usersDao.queryForId(userId);
                // Tokens and the user row are saved only when no row exists for this id, so
                // signing up again with a known id leaves the stored tokens as they were.
                if (userExist == null) {
                    AppPreference.putString("access_token", mUser.optString("access_token", ""), SignUpActivity.this);
                    AppPreference.putString("refresh_token", mUser.optString("refresh_token", ""), SignUpActivity.this);
                    AppPreference.putString("user_id", mUser.optString("user_id", ""), SignUpActivity.this);


                    // The whole user JSON, tokens included, is encrypted as one string before it
                    // is stored; new rows are created with the flag false.
                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    String userInfo = encryptor.encrypt(mUser.toString(),
                            "YOUR_ENCRYPTION_KEY");
                    UsersDao cd = new UsersDao(userId, userInfo, false);
                    usersDao.create(cd);
                }

                boolean isDoctorActivated = mUser.optBoolean("doctor_activate", false);
                boolean isCoachActivated = mUser.optBoolean("coach_exist", false);
                AppPreference.putBoolean("activate", isDoctorActivated, SignUpActivity.this);
                AppPreference.putBoolean("coach_exist", isCoachActivated, SignUpActivity.this);
                String serviceLevel = mUser.optString("service_level");
                AppPreference.putString("service_level", serviceLevel, getApplicationContext());
                // With a doctor linked, the doctor code is stored and the chat history is parsed
                // by Gson into ChatDao rows. Those rows are upserted with createOrUpdate, while
                // the doctor row is added with create.
                if (isDoctorActivated) {

                    String docCode = mUser.optString("doctor_code", "");
                    AppPreference.putString("doctor_code", docCode, SignUpActivity.this);
                    String profile = mUser.optString("doctor_profile", "");
                    JSONArray chatHistory = mUser.optJSONArray("chat_history");
                    Type t = new TypeToken<ArrayList<ChatDao>>() {
                    }.getType();

                    Gson gson = new Gson();
                    ArrayList<ChatDao> chatList = gson.fromJson(chatHistory
                            .toString(), t);

                    Dao<ChatDao, Long> chatDaos = getHelper().getDao(ChatDao.class);
                    for (ChatDao chatDao : chatList) {
                        chatDaos.createOrUpdate(chatDao);
                    }

                    Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);

                    DocDao doctor = new DocDao(docCode, profile);
                    docDaos.create(doctor);
                }
                success = true;
            } catch (Exception e) {
                Utils.log("SignUp", "Save is failed");
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success, the registration service is started, and its completion broadcast is
            // what finally moves the user to HomeActivity. On failure, the dialog is removed and a
            // toast is shown.
            if (aBoolean) {
                Intent gcmRegister = new Intent(SignUpActivity.this, RegistrationIntentService.class);
                startService(gcmRegister);
            } else {
                removeProgressDialog();
                showToast("Something went wrong, Please try again later");
            }
        }
    }

}
