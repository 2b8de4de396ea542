package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.fragments.BGLogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the home-screen job tests: sign up or log in through the real screens (which run
 * the push registration service) and open HomeActivity as they do; log readings through the app's
 * own logging screens, or put entries on the stand-in server as the app's sync does.
 */
public abstract class LoggedInTestCase extends AppTestCase {

    /** The home screen, to move it through the life cycle while another screen covers it. */
    protected ActivityController<HomeActivity> homeController;

    /** Signs up, runs RegistrationIntentService as the system would, and opens the home screen. */
    protected HomeActivity signUpAndOpenHome() throws Exception {
        signUp();
        return openHome(homeIntent);
    }

    private HomeActivity openHome(Intent intent) throws Exception {
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity activity = homeController.get();
        waitFor("home pages", () -> page(activity, 0) != null && page(activity, 0).getView() != null);
        return activity;
    }

    /** Logs in through LoginActivity (the account must exist on the server) and opens the home screen. */
    protected HomeActivity logInAndOpenHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edt_login_email);
        email.setText(EMAIL);
        shadowOf(login).setCurrentFocus(email);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.txt_login_rv));
        waitFor("registration service started", () -> shadowOf(app).peekNextStartedService() != null);
        runService(shadowOf(app).getNextStartedService());
        Intent[] home = new Intent[1];
        waitFor("home opened", () -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return openHome(home[0]);
    }

    /** Registers the account by plain HTTP, as the app's sign-up does; returns {user_id, access_token}. */
    protected static String[] registerOnServer() throws Exception {
        JSONObject reply = http("POST", "http://api.healthapp.example/v1/register", null,
                new JSONObject().put("email", EMAIL).put("name", "Asha Rao").put("password", PASSWORD)
                        .put("birth_year", "1980"));
        JSONObject data = reply.getJSONObject("data");
        return new String[]{data.getString("user_id"), data.getString("access_token")};
    }

    /** Puts one entry on the server through its per-change path, as the app's sync does. */
    protected static void putOnServer(String[] account, String category, JSONObject entry) throws Exception {
        http("POST", "http://api.healthapp.example/v1/" + category + "/" + account[0], account[1],
                new JSONObject().put(category, new JSONArray().put(entry)));
    }

    protected static JSONObject http(String method, String url, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    protected static Fragment page(HomeActivity home, int position) {
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + position);
    }

    /** Opens the activity a screen started, as the system would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * From the home page's "log BG": a pre-meal breakfast reading of the given value on the chosen day;
     * the result goes back to the home page.
     */
    protected void logBg(HomeActivity home, String value) throws Exception {
        page(home, 0).getView().findViewById(R.id.home_log_bg).performClick();
        Intent started = shadowOf(home).peekNextStartedActivity();
        homeController.pause().stop();
        BloodGlucoseActivity screen = next(home, BloodGlucoseActivity.class).get();
        BGLogFragment log = (BGLogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ((RadioGroup) log.getView().findViewById(R.id.radio_log_bg)).check(R.id.bg_pre_meal);
        RadioGroup meal = log.getView().findViewById(R.id.radio_select_meal);
        meal.check(((RadioButton) meal.getChildAt(0)).getId());
        ((EditText) log.getView().findViewById(R.id.edt_text_bg_value)).setText(value);
        tap(log.getView().findViewById(R.id.bg_save_button));
        waitFor("BG saved", screen::isFinishing);
        homeController.restart();
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        homeController.resume();
    }
}
