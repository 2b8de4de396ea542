package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.service.PushListenerService;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the care-program tests: a signed-up user, enrolment with a code, pushes, ripple taps. */
public abstract class CareProgramTestCase extends AppTestCase {

    protected static final String EMAIL = "asha@example.com";


    /** Signs up through SignUpActivity and lets the push registration it starts finish. */
    protected void signUp() throws Exception {
        ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity a = c.get();
        ((EditText) a.findViewById(R.id.edt_signup_name)).setText("Asha Rao");
        ((EditText) a.findViewById(R.id.edt_signup_email)).setText(EMAIL);
        ((EditText) a.findViewById(R.id.edt_signup_password)).setText("secret1");
        ((TextView) a.findViewById(R.id.txt_signup_birth)).setText("1980");
        tap(a, R.id.txt_signup_rv);
        waitFor("sign-up to start the push registration", this::runRegistration);
        waitFor("sign-up to finish", () -> AppPreference.getBoolean("isLogged", false, app));
        c.pause().stop().destroy(); // it has finished itself and opened the home screen
        home = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        ShadowToast.reset();
    }

    /** The home screen sign-up opened, and the care program screen enrol opened. */
    protected Intent home;
    protected DoctorActivity careProgram;

    /**
     * Signs up, then opens the care program with the doctor code the user was given (kept in pref
     * doctor_code, which DoctorActivity sends; the screen has no field to type it), and runs the
     * activation it starts. Returns the screen the program routes to, or null.
     */
    protected Intent enrol(String code) throws Exception {
        signUp();
        AppPreference.putString("doctor_code", code, app);
        ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class, home).setup();
        ListView drawer = (ListView) h.get().findViewById(R.id.home_drawer_list);
        shadowOf(drawer).populateItems();
        SignUpTest.tap(drawer.getChildAt(9 - drawer.getFirstVisiblePosition())); // Support: the care program
        h.pause().stop();
        Intent care = shadowOf(app).getNextStartedActivity();
        assertOpens(DoctorActivity.class, care);
        careProgram = Robolectric.buildActivity(DoctorActivity.class, care).setup().get();
        waitFor("the activation to run", this::runRegistration);
        return nextActivityWithin();
    }

    /** The next activity started, running the main looper for up to 15 s until one is. */
    protected Intent nextActivityWithin() throws Exception {
        Intent[] next = new Intent[1];
        waitFor("a screen to open", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    /**
     * Runs the push registration (RegistrationIntentService) started last, as the system would
     * (onCreate, onStartCommand, its worker thread); other started services are left alone.
     * False when none was started.
     */
    protected boolean runRegistration() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /** Hands a push to PushListenerService as the GCM host does, then delivers its broadcast. */
    protected void push(String sender, String message) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        Bundle extras = new Bundle();
        extras.putString("from", "gcm-sender");
        extras.putString("message_bundle", new JSONObject().put("message_type", "chat").put("message", message)
                .put("message_to", "patient").put("message_sender", sender).toString());
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tap on a RippleView: its listener runs once the ripple completes. */
    protected static void tap(Activity a, int rippleId) throws Exception {
        tap((RippleView) a.findViewById(rippleId));
    }

    protected static void tap(RippleView v) throws Exception {
        Field f = RippleView.class.getDeclaredField("onCompletionListener");
        f.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) f.get(v)).onComplete(v);
    }

    protected static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
