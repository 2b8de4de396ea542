package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ListView;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.service.PushListenerService;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the care-program tests: enrolment with a code, pushes. */
public abstract class CareProgramTestCase extends AppTestCase {

    /** The care program screen enrol opened. */
    protected DoctorActivity careProgram;

    /**
     * Signs up, then opens the care program with the doctor code the user was given (kept in pref
     * doctor_code, which DoctorActivity sends; the screen has no field to type it), and runs the
     * activation it starts. Returns the screen the program routes to, or null.
     */
    protected Intent enrol(String code) throws Exception {
        signUp();
        ShadowToast.reset();
        AppPreference.putString("doctor_code", code, app);
        ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        ListView drawer = (ListView) h.get().findViewById(R.id.home_drawer_list);
        shadowOf(drawer).populateItems();
        tap(drawer.getChildAt(9 - drawer.getFirstVisiblePosition())); // Support: the care program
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
     * Runs the push registration (RegistrationIntentService) started last, as the system would;
     * other started services are left alone. False when none was started.
     */
    protected boolean runRegistration() throws Exception {
        Intent intent = nextService("RegistrationIntentService");
        if (intent != null) {
            runService(intent);
        }
        return intent != null;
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

    protected static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
