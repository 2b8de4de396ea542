package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.AppPreference;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestCase {

    /** A user's tap on a RippleView: the touch starts the ripple, and its frames are drawn until it reports. */
    public static void tap(View v) {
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

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the IntentService the activity started on a worker thread, as Android would, until it is done. */
    public static void runStartedService(Activity from) throws Exception {
        runService(shadowOf(from).getNextStartedService());
    }

    public static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        IntentService service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class), intent)
                .create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        waitFor(type.getSimpleName(), () -> !worker.isAlive());
        service.onDestroy();
    }

    /** Fills the sign-up form, picks the birth year in BirthDialog and taps Sign up. */
    public static void fillAndSend(SignUpActivity s, String name, String year, String email, String password) {
        type(s, R.id.edt_signup_name, name);
        type(s, R.id.edt_signup_email, email);
        type(s, R.id.edt_signup_password, password);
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

    /** Signs up through Welcome and the sign-up screen; returns the screen Home was started from. */
    public static SignUpActivity signUp(String name, String email, String password) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(welcome).getNextStartedActivity(); // the first-run walkthrough
        tap(welcome.findViewById(R.id.txt_welcome_sign_rv));
        Intent toSignUp = shadowOf(welcome).getNextStartedActivity();
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        fillAndSend(s, name, "1980", email, password);
        waitFor("registration service", () -> shadowOf(s).peekNextStartedService() != null);
        runStartedService(s);
        waitFor("home", () -> shadowOf(s).peekNextStartedActivity() != null);
        return s;
    }

    public static <T> List<T> rows(android.content.Context c, Class<T> table) throws Exception {
        DatabaseHelper h = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        try {
            return h.getDao(table).queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void signUpStoresTheAccountAndOpensHome() throws Exception {
        SignUpActivity s = signUp("Asha Rao", "asha@example.com", "secret1");

        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("unit_settings"));
        assertTrue(AppPreference.getBoolean("isLogged", false, app));
        assertEquals("1", AppPreference.getString("user_id", "", app));
        assertTrue(StandInServer.stored("asha@example.com", "profile")[0].contains("\"birth_year\":\"1980\""));
        assertEquals(1, rows(app, SettingsUnitDao.class).size());
        List<UsersDao> users = rows(app, UsersDao.class);
        assertEquals(1, users.size());
        JSONObject user = new JSONObject(new Pbkdf2Encryptor().decrypt(users.get(0).getValue(), "YOUR_ENCRYPTION_KEY"));
        assertEquals("Asha Rao", user.getString("name"));
        assertEquals(AppPreference.getString("access_token", "", app), user.getString("access_token"));
    }

    @Test
    public void eachFieldIsCheckedBeforeSending() {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillAndSend(s, "Al", null, "al@example.com", "secret1");
        assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", null, "al@example.com", "secret1");
        assertEquals("Invalid Date of Birth", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", "1980", "al@example", "secret1");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", null, "al@example.com", "");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", null, "al@example.com", "abc");
        assertEquals("Password should be greater than 3 and less than 20 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenEmailShowsTheServerRefusal() throws Exception {
        LoginTest.post("/v1/register", new JSONObject().put("email", "al@example.com").put("password", "secret1"));
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillAndSend(s, "Alan", "1980", "al@example.com", "other12");
        waitFor("refusal", () -> "Email already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(s).getNextStartedService());
        assertFalse(AppPreference.getBoolean("isLogged", false, app));
    }
}
