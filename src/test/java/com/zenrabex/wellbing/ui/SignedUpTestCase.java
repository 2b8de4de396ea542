package com.zenrabex.wellbing.ui;

import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.AppTestCase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.utils.AppPreference;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job tests that need a signed-up user: signUp() drives SignUpActivity and push registration as a
 * new user does, and keeps the unit settings the app hands to HomeActivity.
 */
public abstract class SignedUpTestCase extends AppTestCase {

    protected static final String EMAIL = "asha@example.com";
    protected SettingUnit units;
    /** The intent sign-up opens HomeActivity with. */
    protected Intent homeIntent;


    protected void signUp() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_signup_name)).setText("Asha Rao");
        ((EditText) signUp.findViewById(R.id.edt_signup_email)).setText(EMAIL);
        ((EditText) signUp.findViewById(R.id.edt_signup_password)).setText("secret12");
        ((TextView) signUp.findViewById(R.id.txt_signup_birth)).setText("1980");
        tap(signUp.findViewById(R.id.txt_signup_rv));
        waitFor("sign-up saved", () -> !AppPreference.getString("user_id", "", app).isEmpty()
                && shadowOf(app).peekNextStartedService() != null);
        runService(shadowOf(app).getNextStartedService());
        waitFor("home opened", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        homeIntent = shadowOf(signUp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        units = homeIntent.getParcelableExtra("unit_settings");
    }

    /** A RippleView tells its listener once its animation ends, which needs drawing: tell it now. */
    protected static void tap(View rippleView) throws Exception {
        Field f = RippleView.class.getDeclaredField("onCompletionListener");
        f.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) f.get(rippleView)).onComplete((RippleView) rippleView);
    }

    /**
     * Runs a started IntentService's work on a worker thread, as Android does (the app's services
     * wait there for Volley replies, which come on the main looper).
     */
    @SuppressWarnings("unchecked")
    protected void runService(Intent intent) throws Exception {
        Class<? extends IntentService> type =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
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
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** True when every row of the table is marked synced (and there is one). */
    protected boolean allSynced(Class<? extends BaseDao> table) throws Exception {
        List<? extends BaseDao> rows = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(table).queryForAll();
        for (BaseDao row : rows) {
            if (!row.isSync()) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /** Runs the SyncData the screen started last. */
    protected Intent runSync() throws Exception {
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("com.zenrabex.wellbing.scheduler.service.SyncData", sync.getComponent().getClassName());
        runService(sync);
        return sync;
    }
}
