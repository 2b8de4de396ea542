/*
 * Routes the user from the app's entry screen. On the first launch it sets a flag and opens the
 * walkthrough on top of this screen. A logged-in user gets no layout: a registration service is
 * started, and a local broadcast receiver, registered only between onResume and onPause, waits for
 * either registration result and then opens HomeActivity and finishes. Otherwise the welcome
 * layout is shown, and the sign-up and login ripple views forward their finished ripples to
 * onClick, which opens the matching screen and finishes.
 */
package com.zenrabex.wellbing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.WalkthroughActivity;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private AppTextView mLogin, mSign;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Name of the private SharedPreferences file that holds the "first" flag.
     */
    public static final String MyPrefs = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Tutorial screen
        SharedPreferences sp = getSharedPreferences(MyPrefs, Context.MODE_PRIVATE);
        // A missing "first" key reads as false. The flag is written with a synchronous commit()
        // before the walkthrough starts, so the walkthrough opens only on the first launch. This
        // activity is not finished and keeps running underneath.
        if (!sp.getBoolean("first", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first", true);
            editor.commit();
            //application not executed yet
            Intent tutorialIntent = new Intent(WelcomeActivity.this, WalkthroughActivity.class);
            startActivity(tutorialIntent);
        }

        boolean isLoggedIn = AppPreference.getBoolean("isLogged", false, WelcomeActivity.this);
        if (isLoggedIn) {

            // onReceive never checks the action, so REG_COMPLETE and REG_COMPLETE_BUT_FAILED both
            // lead to the home screen with "isLogged" set.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    removeProgressDialog();
                    AppPreference.putBoolean("isLogged", true, WelcomeActivity.this);
                    Intent loginIntent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    // CLEAR_TOP removes activities above an existing HomeActivity in the task
                    // instead of stacking a second copy.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                }
            };

            // Start IntentService to register this application with GCM.
            Intent gcmRegister = new Intent(this, RegistrationIntentService.class);
            // The receiver is created only in this branch. In the logged-out branch it stays null,
            // and onResume and onPause skip registering it.
            startService(gcmRegister);

        } else {
            // The layout and its views exist only in this branch, so mLogin and mSign stay null
            // for a logged-in user.
            setContentView(R.layout.activity_welcome);

            // "app_first_run" is set to true each time the logged-out welcome screen is created.
            AppPreference.putBoolean("app_first_run", true, WelcomeActivity.this);

            mLogin = (AppTextView) findViewById(R.id.txt_welcome_login);
            mSign = (AppTextView) findViewById(R.id.txt_welcome_sign);
            RippleView mSignText = (RippleView) findViewById(R.id.txt_welcome_sign_rv);
            mSignText.setOnRippleCompleteListener(this);
            RippleView mLoginText = (RippleView) findViewById(R.id.txt_welcome_login_rv);
            mLoginText.setOnRippleCompleteListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One filter covers both registration actions that the receiver handles.
        IntentFilter filter = new IntentFilter("REG_COMPLETE");
        filter.addAction("REG_COMPLETE_BUT_FAILED");
        // Registering in onResume and unregistering in onPause keep the calls paired; a broadcast
        // sent while the activity is paused is not delivered to it.
        if (mRegistrationBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        if (mRegistrationBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Clicks are acted on only after the ripple animation completes. Each ripple id maps to
        // the text view it wraps, found by a search of the ripple view and its children.
        switch (rippleView.getId()) {
            case R.id.txt_welcome_sign_rv:
                onClick(rippleView.findViewById(R.id.txt_welcome_sign));
                break;
            case R.id.txt_welcome_login_rv:
                onClick(rippleView.findViewById(R.id.txt_welcome_login));
                break;
            default:
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_welcome_sign:
                // go to sign up for new user
                Intent intentSign = new Intent(WelcomeActivity.this, SignUpActivity.class);
                // The "from" extra marks the caller as the welcome screen. finish() removes this
                // screen, so Back from sign-up does not return here.
                intentSign.putExtra("from", "welcome");
                startActivity(intentSign);
                finish();
                break;
            case R.id.txt_welcome_login:
                // login for existing user
                Intent intentLogin = new Intent(WelcomeActivity.this, LoginActivity.class);
                intentLogin.putExtra("from", "welcome");
                startActivity(intentLogin);
                finish();
                break;
        }
    }

}
