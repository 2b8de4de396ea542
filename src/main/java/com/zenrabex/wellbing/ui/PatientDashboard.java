/*
 * Shows the patient's home screen: package name, status and validity read from preferences, and
 * tiles that open doctor chat, coach chat, reports and package details. It also shows unread
 * badges for doctor, coach and prescription messages. checkstatus sets the badges from stored
 * counters in onCreate and on every start. chatNotifReceiver also switches them on live while the
 * screen is between onResume and onPause. The badge fields are assigned in checkstatus, which runs
 * in onCreate before the receiver is registered, so the receiver finds them set.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import org.json.JSONObject;

public class PatientDashboard extends BaseActivity {
    /**
     * Doctor code read from preferences in onCreate and passed to both chat screens and to the
     * coach registration service; it is an empty string if none was stored.
     */
    public String mCode;

    public ImageView msgDoc, msgPres, msgCoach;

    BroadcastReceiver chatNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The message extra holds JSON whose own message field is the text checked below.
            // Malformed JSON, or a missing type extra reaching equalsIgnoreCase, ends up in the
            // catch and sets no badge.
            try {
                String message = intent.getStringExtra("message");
                JSONObject object = new JSONObject(message);
                String msgcontent = object.optString("message");
                String type = intent.getStringExtra("type");

                // Prescription text must start with p01_[( and end with }]. StringUtils.between
                // must also report non-empty text between the parentheses and between the braces.
                // Such text lights the prescription badge whatever the type extra says. Otherwise
                // type d or c, in any case, lights the doctor or coach badge, and any other type
                // changes nothing.
                if (msgcontent.startsWith("p01_[(") && msgcontent.endsWith("}]")
                        && !(StringUtils.isNullOrEmpty(StringUtils.between(msgcontent, "(", ")")) || StringUtils.isNullOrEmpty(StringUtils.between(msgcontent, "{", "}")))) {
                    // prescription message
                    msgPres.setVisibility(View.VISIBLE);
                } else if (type.equalsIgnoreCase("d")) {
                    msgDoc.setVisibility(View.VISIBLE);
                } else if (type.equalsIgnoreCase("c")) {
                    msgCoach.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_dashboard_layout);

        // Empty when no doctor code was stored; the coach tile checks for that.
        mCode = AppPreference.getString("doctor_code", "", this);
        initActionBar();
        setActionBarTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RippleView mDoctorNotes = (RippleView) findViewById(R.id.doctor_notes);
        RippleView mCoachChat = (RippleView) findViewById(R.id.coach);
        RippleView mReports = (RippleView) findViewById(R.id.my_reports);
        RippleView mPackageView = (RippleView) findViewById(R.id.package_learn);
        AppTextView mPackageName = (AppTextView) findViewById(R.id.package_name);
        mPackageName.setText(AppPreference.getString("package_name", "Basic", PatientDashboard.this));
        AppTextView mPackageStatus = (AppTextView) findViewById(R.id.package_status);
        AppTextView mValidTill = (AppTextView) findViewById(R.id.package_vailidity);
        // Sets the badges from stored counts before the package status decides tile visibility.
        checkstatus();
        // The comparison ignores case. A missing status reads as empty and takes the expired
        // branch, which hides the doctor and coach tiles.
        if (AppPreference.getString("package_status", "", PatientDashboard.this).equalsIgnoreCase("active")) {
            mPackageStatus.setBackgroundResource(R.drawable.active_back);
            mPackageStatus.setText("ACTIVE");
            mDoctorNotes.setVisibility(View.VISIBLE);
            mCoachChat.setVisibility(View.VISIBLE);
        } else {
            mPackageStatus.setBackgroundResource(R.drawable.expired_back);
            mPackageStatus.setText("EXPIRED");
            mDoctorNotes.setVisibility(View.GONE);
            mCoachChat.setVisibility(View.GONE);
        }
        // Falls back to a fixed date text when no validity is stored.
        mValidTill.setText(AppPreference.getString("package_valid", "21 April, 2016", PatientDashboard.this));


        mDoctorNotes.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {


                Intent chatIntent = new Intent(PatientDashboard.this, ChatDoctorCoach.class);
                chatIntent.putExtra("type", "d");
                chatIntent.putExtra("code", mCode);
                startActivity(chatIntent);

            }
        });

        mReports.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {


                Intent reports = new Intent(PatientDashboard.this, ReportsActivity.class);
                startActivity(reports);

            }
        });

        mCoachChat.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // There are three outcomes. If a coach exists, the coach chat opens. With no coach
                // and no doctor code, the user only gets a toast. Otherwise the doctor code is
                // written back to preferences and RegistrationIntentService starts with it and
                // type c, and no screen opens here.
                boolean isCoachExist = AppPreference.getBoolean("coach_exist", false, PatientDashboard.this);
                if (isCoachExist) {
                    Intent chatIntent = new Intent(PatientDashboard.this, ChatDoctorCoach.class);
                    chatIntent.putExtra("type", "c");
                    chatIntent.putExtra("code", mCode);
                    startActivity(chatIntent);
                } else {
                    if (StringUtils.isNullOrEmpty(mCode)) {
                        showToast("Coach cant be activated without activating doctor");
                    } else {
                        Intent intent = new Intent(PatientDashboard.this, RegistrationIntentService.class);
                        AppPreference.putString("doctor_code", mCode, PatientDashboard.this);
                        intent.putExtra("DOC_CODE", mCode);
                        intent.putExtra("type", "c");
                        startService(intent);
                    }
                }
            }
        });

        mPackageView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {


                Intent i = new Intent(PatientDashboard.this,PackageAboutActivity.class);
                startActivity(i);


            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow, enabled in onCreate, closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();


        }
        // Every menu item is reported as handled, whatever its id.
        return true;
    }
    protected void onStart(){
        super.onStart();
        // Runs after onCreate on first launch and again on every return to the screen, so badges
        // reflect counters changed while it was hidden.
        checkstatus();
    }
    protected void onResume() {


        super.onResume();
        // Registered only while resumed, and onPause removes it. The two calls pair one-to-one;
        // unregistering a receiver that is not registered would throw IllegalArgumentException.
        registerReceiver(chatNotifReceiver, new IntentFilter("com.zenrabex.wellbing.android.ordered.PushListenerService.BROADCAST"));
    }
    protected void onPause() {
        unregisterReceiver(chatNotifReceiver);
        super.onPause();
    }
    public void onDestroy(){
        super.onDestroy();

    }
    /**
     * Looks the badge views up again on each call. Each badge shows only when its stored counter
     * (docmsgs, coachmsgs or presmsgs, default 0) is above zero; for example, docmsgs 2 shows the
     * doctor badge and 0 hides it.
     */
    public void checkstatus() {
        msgDoc = (ImageView) findViewById(R.id.doctor_msg);
        msgCoach = (ImageView) findViewById(R.id.coach_msg);
        msgPres = (ImageView) findViewById(R.id.prescription_msg);

        if (AppPreference.getInt("docmsgs", 0, PatientDashboard.this) > 0) {
            this.msgDoc.setVisibility(View.VISIBLE);
        } else {
            this.msgDoc.setVisibility(View.GONE);
        }
        if (AppPreference.getInt("coachmsgs", 0, PatientDashboard.this) > 0) {
            this.msgCoach.setVisibility(View.VISIBLE);
        } else {
            this.msgCoach.setVisibility(View.GONE);
        }
        if (AppPreference.getInt("presmsgs", 0, PatientDashboard.this) > 0) {
            this.msgPres.setVisibility(View.VISIBLE);
        } else {
            this.msgPres.setVisibility(View.GONE);
        }
    }
}
