package com.zenrabex.wellbing;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.SignUpActivity;
import com.zenrabex.wellbing.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the job tests: the stand-in server runs and is empty, the clock shows the real
 * date (the app mixes System.currentTimeMillis with Calendar), and the app's process-wide singletons
 * (Volley queue, ORMLite helper, ScheduleManager, LocalBroadcastManager) are dropped after each test,
 * so the next test's application starts them afresh, as a new process would. Shared steps: signUp()
 * as a new user does it, tap() on a RippleView, runService() for an IntentService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The account signUp() makes. */
    protected static final String EMAIL = "asha@example.com";
    protected static final String PASSWORD = "secret1";

    protected Application app;
    /** The intent sign-up opens HomeActivity with. */
    protected Intent homeIntent;

    @Before
    public void freshProcess() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        app = RuntimeEnvironment.getApplication();
    }

    /** The process ends: the next test's application starts without this one's singletons. */
    @After
    public void endProcess() throws Exception {
        clearStatic(VolleySingleton.class, "mInstance");
        clearStatic(ScheduleManager.class, "mScheduler");
        OpenHelperManager.setHelper(null);
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    private static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (where Volley delivers replies) until the condition holds, or fails after 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            if (tries == 750) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Signs up from the welcome screen as a new user does, runs the push registration it starts, keeps homeIntent. */
    protected void signUp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(welcome).getNextStartedActivity(); // the first-run walkthrough
        tap(welcome.findViewById(R.id.txt_welcome_sign_rv));
        ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        SignUpActivity s = c.get();
        fillAndSend(s, "Asha Rao", "1980", EMAIL, PASSWORD);
        waitFor("registration service", () -> shadowOf(s).peekNextStartedService() != null);
        Intent registration = shadowOf(s).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        runService(registration);
        waitFor("home", () -> (homeIntent = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        c.pause().stop().destroy(); // it has finished itself on opening home
        shadowOf(app).clearNextStartedActivities();
    }

    /** Fills the sign-up form, picks the birth year (if any) in BirthDialog and taps Sign up. */
    protected static void fillAndSend(SignUpActivity s, String name, String year, String email, String password) {
        ((EditText) s.findViewById(R.id.edt_signup_name)).setText(name);
        ((EditText) s.findViewById(R.id.edt_signup_email)).setText(email);
        ((EditText) s.findViewById(R.id.edt_signup_password)).setText(password);
        if (year != null) {
            s.findViewById(R.id.ll_birth).performClick();
            ListView years = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_birth);
            int pos = Integer.parseInt(year) - 1915;
            years.setSelection(pos);
            shadowOf(years).populateItems();
            tap(years.getChildAt(pos - years.getFirstVisiblePosition()));
        }
        tap(s.findViewById(R.id.txt_signup_rv));
    }

    /** A user's tap on a RippleView: the touch starts the ripple, and its frames are drawn until it reports. */
    protected static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a separate tap, not the second half of a double tap
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            v.draw(canvas);
        }
    }

    /** The next started service of that class (others started before it are skipped), or null. */
    protected Intent nextService(String simpleName) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().endsWith("." + simpleName)) {
                return i;
            }
        }
        return null;
    }

    /** Runs a started IntentService as the system does: its work on a worker thread (the main looper turns), then onDestroy. */
    protected static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type.asSubclass(IntentService.class), intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        waitFor(type.getSimpleName() + " done", () -> !worker.isAlive());
        service.onDestroy();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }
}
