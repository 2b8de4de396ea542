/*
 * Lets the user pick a date range and an e-mail address, then asks the server to send a report or
 * a data export for that range. The two date tiles keep their chosen date as a dd/MM/yyyy string
 * in the view tag. setToDate fills the date1 tile (three months back by default) and setFromDate
 * the date2 tile (today), and the date picker callback rewrites either one. The send tile shows a
 * progress dialog and calls checkNetworkAndSendRequest. buildRequest turns the tags, the e-mail
 * field and the button label into the request URL, and onResponse and onErrorResponse close the
 * dialog.
 */
package com.zenrabex.wellbing.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.model.User;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.picker.StartMedicineDatePicker;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Screen for selecting a date range and requesting a report by e-mail
 */
public class ReportsMainActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, RippleView.OnRippleCompleteListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_main);
        initActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setActionBarTitle("Report");
        // The field starts with the "email" extra from the launching intent. UserController later
        // overwrites it with the e-mail of the stored user, when one can be read.
        final EditText reportEmail = (EditText) findViewById(R.id.ed_email);
        Typeface tf = Typeface.createFromAsset(this.getAssets(),
                "fonts/Roboto-Light.ttf");
        reportEmail.setTypeface(tf);
        RippleView rippleSendReportBtn = (RippleView) findViewById(R.id.sendReportBtn);
        rippleSendReportBtn.setOnRippleCompleteListener(this);
        String userEmail = getIntent().getStringExtra("email");
        reportEmail.setText(userEmail);

        // The watcher is attached after the first setText, so the intent's e-mail does not animate
        // the hint, but the later setText from UserController does.
        reportEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit makes the text bold, and only emptying the field in afterTextChanged
                // brings back the normal weight.
                reportEmail.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int size = reportEmail.getText().length();
                final View hintText = findViewById(R.id.txt_hint_email);
                // The hint slides up only when it goes from invisible to shown, so typing more
                // characters into a non-empty field does not replay the animation. The hint
                // becomes visible when the slide-up starts, and on emptying it is hidden only when
                // the slide-down ends.
                if (size > 0 && hintText.getVisibility() == View.INVISIBLE) {
                    Animation bottomUp = AnimationUtils.loadAnimation(ReportsMainActivity.this, R.anim.bottom_up);
                    hintText.startAnimation(bottomUp);
                    bottomUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hintText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    if (size <= 0) {
                        reportEmail.setTypeface(null, Typeface.NORMAL);
                        Animation upBottom = AnimationUtils.loadAnimation(ReportsMainActivity.this, R.anim.up_bottom);
                        hintText.startAnimation(upBottom);
                        upBottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hintText.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }

            }
        });
        // Runs while the date tiles are filled below, and its result reaches the e-mail field
        // later on the main thread.
        new UserController().execute();
        // The no-argument setters show today on the date2 tile and three months back on the date1
        // tile. setFromDate also registers the radio group listener that switches the send button
        // label.
        setFromDate();
        setToDate();

        RippleView date1View = (RippleView) findViewById(R.id.date1);
        RippleView date2View = (RippleView) findViewById(R.id.date2);
        date1View.setOnRippleCompleteListener(this);
        date2View.setOnRippleCompleteListener(this);
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdf.format(d);
        // The tag is what showDatePicker gets as the picker's starting value and what buildRequest
        // sends, so it must stay in dd/MM/yyyy form.
        date2View.setTag(date);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar.add clamps the day to the length of the target month, so day 31 becomes day 30
        // when the month three back has 30 days.
        c.add(Calendar.MONTH, -3);
        Date threeMonthsAgo = new Date(c.getTimeInMillis());

        date = sdf.format(threeMonthsAgo);
        date1View.setTag(date);
    }

    /**
     * Shows the given calendar on the date2 tile as month with two-digit year, day number and
     * short weekday, and stores it as the tile's dd/MM/yyyy tag. It is called from the picker
     * callback for date2 and registers the radio listener again each time.
     */
    private void setFromDate(Calendar c) {


        int currDay = c.get(Calendar.DAY_OF_MONTH);
        Date d = new Date(c.getTimeInMillis());

        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
        String dayName2 = weekFormat.format(d);
        SimpleDateFormat dateSharingFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateSharingFormat.format(d);
        String month_year = sdf.format(new Date(c.getTimeInMillis()));
        ((AppTextView) findViewById(R.id.month_year2)).setText(month_year);
        ((AppTextView) findViewById(R.id.day2)).setText(currDay + "");
        ((AppTextView) findViewById(R.id.day_of_week2)).setText(dayName2);
        findViewById(R.id.date2).setTag(formattedDate);
        RadioGroup radioBtnGrp = (RadioGroup) findViewById(R.id.radio_select_report_option);
        radioBtnGrp.setOnCheckedChangeListener(this);
    }

    /**
     * Gives the same display and tag as setFromDate(Calendar), but for the current time. It is
     * called once from onCreate.
     */
    private void setFromDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int currDay = c.get(Calendar.DAY_OF_MONTH);
        Date d = new Date(c.getTimeInMillis());

        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
        String dayName2 = weekFormat.format(d);
        SimpleDateFormat dateSharingFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateSharingFormat.format(d);
        String month_year = sdf.format(new Date(c.getTimeInMillis()));
        ((AppTextView) findViewById(R.id.month_year2)).setText(month_year);
        ((AppTextView) findViewById(R.id.day2)).setText(currDay + "");
        ((AppTextView) findViewById(R.id.day_of_week2)).setText(dayName2);
        RadioGroup radioBtnGrp = (RadioGroup) findViewById(R.id.radio_select_report_option);
        radioBtnGrp.setOnCheckedChangeListener(this);
        findViewById(R.id.date2).setTag(formattedDate);
    }

    /**
     * Does the same for the date1 tile, whose tag buildRequest puts first in the date range.
     */
    private void setToDate(Calendar cal) {


        int pastDay = cal.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yy");
        Date d = new Date(cal.getTimeInMillis());
        String dayName = weekFormat.format(d);
        String month_year = sdf.format(d);
        SimpleDateFormat dateSharingFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateSharingFormat.format(d);
        ((AppTextView) findViewById(R.id.month_year1)).setText(month_year);
        ((AppTextView) findViewById(R.id.day1)).setText(pastDay + "");
        ((AppTextView) findViewById(R.id.day_of_week1)).setText(dayName);
        findViewById(R.id.date1).setTag(formattedDate);
    }

    /**
     * Sets the default for date1 to now minus three months, with the same day clamping as in
     * onCreate.
     */
    private void setToDate() {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        int pastDay = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yy");
        Date d = new Date(c.getTimeInMillis());
        String dayName = weekFormat.format(d);
        String month_year = sdf.format(d);
        SimpleDateFormat dateSharingFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateSharingFormat.format(d);
        ((AppTextView) findViewById(R.id.month_year1)).setText(month_year);
        ((AppTextView) findViewById(R.id.day1)).setText(pastDay + "");
        ((AppTextView) findViewById(R.id.day_of_week1)).setText(dayName);
        findViewById(R.id.date1).setTag(formattedDate);
    }

    /**
     * Opens the picker seeded with the tile's tag string. The tile id goes into the fragment
     * arguments and comes back in the Bundle form of the callback, which chooses the tile to
     * update. The other two callback forms only log or do nothing.
     */
    private void showDatePicker(String dateStr, final int id) {

        StartMedicineDatePicker dialog = StartMedicineDatePicker.newInstance(dateStr, new StartMedicineDatePicker.onSetDateListener() {
            @Override
            public void onSetStartDate(int day, int month, int year) {
                Log.d("", "");
            }

            @Override
            public void onSetStartDate(int day, int month, int year, DialogFragment self) {

            }

            @Override
            public void onSetStartDate(int day, int month, int year, Bundle b) {
                Log.d("", "");
                if (b != null) {
                    // This id is read from the Bundle and hides the method parameter of the same
                    // name; both hold the tapped tile's id.
                    int id = b.getInt("id");
                    Calendar cal = Calendar.getInstance();
                    // Starts from the current time and replaces only month, day and year, and the
                    // tag keeps just the day. The month value goes straight into Calendar.MONTH,
                    // where January is 0.
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    cal.set(Calendar.YEAR, year);
                    if (id == R.id.date1) {
                        setToDate(cal);

                    } else if (id == R.id.date2) {
                        setFromDate(cal);
                    }
                }
            }
        }, "Select Date", false, false);
        // The arguments are set before show so the picker has the tile id when it calls back.
        Bundle b = new Bundle();
        b.putInt("id", id);
        dialog.setArguments(b);
        dialog.show(getSupportFragmentManager(), "sm_dialog");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void buildRequest(String body) {
        try{
        EditText reportEmail = (EditText) findViewById(R.id.ed_email);
        String email = reportEmail.getText().toString();
        Button sendButton = (Button) findViewById(R.id.sendRpttBtn);
        String endPoint;
        // onCheckedChanged sets the label. "Export Data" matches here regardless of case and
        // selects the data-export endpoint, while "Send Report" or any other label selects the
        // report endpoint.
        if(sendButton.getText().toString().equalsIgnoreCase("export data")) {
            endPoint = "/v1/datareport/";
        } else {
            endPoint = "/v1/report/";
        }
        // The date parameter is the date1 tag, a hyphen, then the date2 tag. With the defaults
        // that is three months back, then today, as dd/MM/yyyy-dd/MM/yyyy.
        String from = (String) findViewById(R.id.date2).getTag();
        String to = (String) findViewById(R.id.date1).getTag();
        String date = to + "-" + from;
        String userId = AppPreference.getString("user_id", "", this);

        // The caller's body comes first, then date and email, each URL-encoded, so the slashes in
        // the dates become %2F and the @ in the e-mail becomes %40. For user id 42 with the export
        // label, the path is /v1/datareport/42/?.
        String url = "http://api.wellness.example:80" + endPoint + userId + "/?" +
                body + "&date=" + URLEncoder.encode(date, "UTF-8") +
                "&email=" + URLEncoder.encode(email, "UTF-8");
        Log.d("Recovery", endPoint);
        VolleyRequest recoveryRequest = new VolleyRequest(url, VolleyRequest.ContentType.FORM_ENCODED_DATA,
                this, this, this);
        VolleySingleton.getInstance(this).addToRequestQueue(recoveryRequest);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (error.networkResponse != null) {
            // After the base class handles the error, the raw response body is logged when the
            // server sent one.
            Log.d(this.getClass().getSimpleName(), new String(error.networkResponse.data));
        }
        removeProgressDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        EditText reportEmail = (EditText) findViewById(R.id.ed_email);
        String email = reportEmail.getText().toString();
        // The field is read when the response arrives, so the toast shows its current text, which
        // can differ from the address sent if it was edited in between.
        showToast("Report sent to " + email + " Please check.");
        removeProgressDialog();
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The send tile shows the progress dialog and then asks the base class to check the
        // network and issue a GET. Either date tile opens the picker with its current tag.
        switch (rippleView.getId()) {
            case R.id.sendReportBtn:
                showProgressDialog("Preparing your report", true);
                checkNetworkAndSendRequest(GET);
                break;
            case R.id.date1:
            case R.id.date2:
                String date = (String) rippleView.getTag();
                showDatePicker(date, rippleView.getId());
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the button text changes here. buildRequest reads that text back to pick the
        // endpoint, so these labels and the compared text must stay in step.
        switch (checkedId) {
            case R.id.rb_generate_report:
                Button sendButton = (Button) findViewById(R.id.sendRpttBtn);
                sendButton.setText("Send Report");
                break;
            case R.id.rb_export_data:
                Button sendCSVButton = (Button) findViewById(R.id.sendRpttBtn);
                sendCSVButton.setText("Export Data");
                break;
        }
    }

    /**
     * Loads the first stored user row, decrypts its value with the key literal given in the code,
     * parses it as a User and puts that e-mail into the field. An empty table or any failure
     * returns null, which only removes the progress dialog.
     */
    private class UserController extends AsyncTask<Void, Void, UsersDao> {
        public UserController() {
        }

        @Override
        protected UsersDao doInBackground(Void... voids) {
            UsersDao userExist = null;
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                        UsersDao.class);
                Dao<UsersDao, Long> usersDaos = getHelper().getDao(UsersDao.class);
                ArrayList<UsersDao> userList = (ArrayList<UsersDao>) usersDaos.queryForAll();
                // Only the first row is used, and any further rows are ignored.
                if (userList.size() > 0) {
                    userExist = userList.get(0);
                }
            } catch (Exception e) {
                Utils.log("BG", "Fetching data is failed");
                e.printStackTrace();
            }
            return userExist;
        }

        @Override
        protected void onPostExecute(UsersDao usersDao) {
            super.onPostExecute(usersDao);
            if (usersDao == null) {
                removeProgressDialog();
            } else {
                String json = usersDao.getValue();
                Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                json = encryptor.decrypt(json, "YOUR_ENCRYPTION_KEY");
                Gson gson = new Gson();
                Type type = new TypeToken<User>() {
                }.getType();
                User user = gson.fromJson(json, type);
                // A null User leaves the e-mail that came from the intent in place.
                if (user != null) {
                    EditText editText = (EditText) findViewById(R.id.ed_email);
                    editText.setText(user.email);
                }
            }
        }
    }
}
