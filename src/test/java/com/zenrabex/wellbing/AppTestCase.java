package com.zenrabex.wellbing;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the job tests: the stand-in server runs and is empty, the clock shows the real
 * date (the app mixes System.currentTimeMillis with Calendar), and the app's process-wide singletons
 * (Volley queue, ORMLite helper, ScheduleManager, LocalBroadcastManager) are dropped after each test,
 * so the next test's application starts them afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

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
}
