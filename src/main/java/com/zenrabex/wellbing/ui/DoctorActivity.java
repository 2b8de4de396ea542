/*
 * Gates entry to a care program. On start it reads stored activation and payment flags, then
 * either routes an activated user to the dashboard or a chat screen, or asks
 * RegistrationIntentService to check the program status for the stored doctor code. The service
 * answers with a local broadcast, handled by the receiver built in onCreate only while the
 * activity is resumed, because it is registered in onResume and unregistered in onPause. A success
 * marks the program activated and routes onward, and a failure shows a toast. mInProgress and the
 * progress dialog cover the time between starting the service and receiving the broadcast.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class DoctorActivity extends BaseActivity {

    private EditText mActivation;
    private AppTextView mActivateBtn;
    /**
     * Stored "activate" flag, written as true whenever a REG_COMPLETE broadcast is handled.
     */
    private boolean mactivate;

    private String mCode = "0000";
    /**
     * Set when validate starts the service and cleared by the receiver, so repeated validate calls
     * do not start a second check.
     */
    private boolean mInProgress = false;
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String mServiceLevel;
    private boolean mpayment;
    RippleView mShareDoctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mpayment = AppPreference.getBoolean("payment", false, DoctorActivity.this);
        mpayment=true;
        mactivate = AppPreference.getBoolean("activate", false, DoctorActivity.this);
        setContentView(R.layout.doctor_coach);

        mCode = AppPreference.getString("doctor_code", "", DoctorActivity.this);

        RippleView mCall=(RippleView)findViewById(R.id.footer);
        mCall.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+15555550100"));
                startActivity(intent);
            }
        });

        // LocalBroadcastManager delivers on the main thread, so this receiver can dismiss the
        // dialog and start activities directly.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Dismisses the dialog shown in validate for either outcome.
                removeProgressDialog();
                mInProgress = false;

                // The only other action this receiver gets is REG_COMPLETE_BUT_FAILED, per the
                // filter built in onResume.
                if (intent.getAction().equalsIgnoreCase("REG_COMPLETE")) {

                    if (mpayment)
                    {
                        AppPreference.putBoolean("activate", true, DoctorActivity.this);

                        // A "c" type from the service opens the coach chat directly with the code
                        // read in onCreate; any other or missing type falls back to the
                        // service-level routing in initControl.
                        String type = intent.getStringExtra("type");
                        if (!StringUtils.isNullOrEmpty(type) && type.equalsIgnoreCase("c")) {
                            Intent chatIntent = new Intent(DoctorActivity.this, ChatDoctorCoach.class);
                            chatIntent.putExtra("type", "c");
                            chatIntent.putExtra("code", mCode);
                            startActivity(chatIntent);

                            Toast.makeText(DoctorActivity.this, "Care Program Activated", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            initControl();
                            Toast.makeText(DoctorActivity.this, "Care Program Activated", Toast.LENGTH_LONG).show();
                        }

                    }
                    else
                    {
                        AppPreference.putBoolean("activate", true, DoctorActivity.this);
                        {
                            Intent packageIntent = new Intent(DoctorActivity.this, PackageNew.class);
                            startActivity(packageIntent);
                            finish();
                        }
                    }

                } else {

                    String msg = intent.getStringExtra("error_msg");
                    if (StringUtils.isNullOrEmpty(msg)) {
                    }

                    Toast.makeText(DoctorActivity.this, "Not Enrolled", Toast.LENGTH_SHORT).show();
                }
            }
        };

        if(!mpayment && mactivate)
        {

            Intent packageIntent = new Intent(DoctorActivity.this, PackageNew.class);
            startActivity(packageIntent);
            finish();
        }
        else
        if (mactivate && mpayment) {

            // Already activated: skips the status check and routes by the stored service level.
            initControl();

        } else {

            // Not yet activated: asks the registration service for the program status.
            validate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter iff = new IntentFilter("REG_COMPLETE");
        iff.addAction("REG_COMPLETE_BUT_FAILED");

        LocalBroadcastManager.getInstance(DoctorActivity.this).registerReceiver(mRegistrationBroadcastReceiver, iff);

    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so it pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(DoctorActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public void validate() {

        // Does nothing when Play services are unavailable; checkStoreAvailablity has then shown a
        // dialog or finished the activity.
        if (checkStoreAvailablity()) {
            if (!mInProgress) {
                showProgressDialog("Checking your Care program status", true);
                mInProgress = true;

                Intent intent = new Intent(DoctorActivity.this, RegistrationIntentService.class);
                AppPreference.putString("doctor_code", "0000", DoctorActivity.this);
                intent.putExtra("DOC_CODE", mCode);
                intent.putExtra("type", "d");
                // The result of this check arrives later through the broadcast receiver, not as a
                // return value.
                startService(intent);
            }
        }
    }

    /**
     * Routes by the stored service level, defaulting to BothDocCoach, which opens the dashboard;
     * onlyCoach and onlyDoc open the chat with type c or d. Matching ignores case, and any other
     * value starts nothing and leaves this activity open.
     */
    private void initControl() {

        mCode = AppPreference.getString("doctor_code", "", DoctorActivity.this);
        mServiceLevel = AppPreference.getString("service_level", "BothDocCoach", DoctorActivity.this);

        if (mServiceLevel.equalsIgnoreCase("BothDocCoach")) {
            Intent iDashboard = new Intent(DoctorActivity.this, PatientDashboard.class);
            startActivity(iDashboard);
            finish();
        } else if (mServiceLevel.equalsIgnoreCase("onlyCoach")) {
            Intent chatIntent = new Intent(DoctorActivity.this, ChatDoctorCoach.class);
            chatIntent.putExtra("type", "c");
            chatIntent.putExtra("code", mCode);
            startActivity(chatIntent);
            finish();
        } else if (mServiceLevel.equalsIgnoreCase("onlyDoc")) {
            Intent chatIntent = new Intent(DoctorActivity.this, ChatDoctorCoach.class);
            chatIntent.putExtra("type", "d");
            chatIntent.putExtra("code", mCode);
            startActivity(chatIntent);
            finish();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * platform's error dialog, and any other result logs and finishes the activity; both cases
     * return false.
     */
    private boolean checkStoreAvailablity() {

        boolean flag = true;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_REQUEST)
                        .show();
            } else {
                Log.i(DoctorActivity.class.getSimpleName(), "This device is not supported.");
                finish();
            }
            flag = false;
        }

        return flag;
    }

}
