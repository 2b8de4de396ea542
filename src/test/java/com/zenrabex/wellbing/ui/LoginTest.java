/*
 * Tests LoginActivity end to end against StandInServer. post() registers accounts and uploads data
 * over plain HTTP, then openLogin walks from WelcomeActivity to the login screen. logIn fills in
 * the fields and taps, and homeAfterLogIn runs the push registration service to reach
 * HomeActivity. The restore test then decrypts each stored table's single day row with KEY and
 * counts the medicine alarms. The other tests check local field validation, server refusal, and
 * the forgot-password dialog through toasts and the server's recorded requests.
 */
package com.zenrabex.wellbing.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.zenrabex.wellbing.ui.SignUpTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /**
     * Passed to Pbkdf2Encryptor.decrypt for every stored value these tests read back.
     */
    private static final String KEY = "YOUR_ENCRYPTION_KEY";

    /** POSTs JSON to the stand-in server as the app's Volley requests do; returns the reply's "data". */
    static JSONObject post(String path, JSONObject body) throws Exception {
        // The path is appended to a fixed base, for example "/v1/register".
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.healthlog.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the output stream finishes the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // transferTo copies the whole reply into memory before it is parsed.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        // optJSONObject returns null when "data" is absent or not an object, so callers get null
        // rather than an exception.
        return new JSONObject(bytes.toString("UTF-8")).optJSONObject("data");
    }

    static LoginActivity openLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(welcome).getNextStartedActivity(); // the first-run walkthrough
        tap(welcome.findViewById(R.id.txt_welcome_login_rv));
        // The login tap starts LoginActivity, which is built from that exact intent.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns right after the tap without waiting. Local validation toasts can be checked at once,
     * but server replies need waitFor.
     */
    static void logIn(LoginActivity login, String email, String password) {
        EditText e = (EditText) login.findViewById(R.id.edt_login_email);
        e.requestFocus();
        shadowOf(login).setCurrentFocus(e); // Robolectric reports the focus only when told
        e.setText(email);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        tap(login.findViewById(R.id.txt_login_rv));
    }

    /** Runs the push registration the login started, as the system would; returns the intent it opens home with. */
    static Intent homeAfterLogIn(LoginActivity login) throws Exception {
        waitFor("registration service", () -> shadowOf(login).peekNextStartedService() != null);
        runService(shadowOf(login).getNextStartedService());
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Expects exactly one row per table, one day holding every entry, and decrypts its value as a
     * JSON array of that day's entries.
     */
    static JSONArray day(Context c, Class<? extends BaseDao> table) throws Exception {
        List<? extends BaseDao> list = rows(c, table);
        assertEquals(table.getSimpleName(), 1, list.size());
        return new JSONArray(new Pbkdf2Encryptor().decrypt(list.get(0).getValue(), KEY));
    }

    /**
     * A minimal entry carrying only an id, enough to make a category count as present.
     */
    private static JSONArray entry(long id) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id));
    }

    @Test
    public void logInRestoresEveryCategoryAndSetsMedicineAlarms() throws Exception {
        // The registration reply's data supplies the user_id used in the upload path below.
        JSONObject account = post("/v1/register", new JSONObject().put("email", "ravi@example.com")
                .put("password", "secret1").put("name", "Ravi").put("birth_year", "1970"));
        long now = System.currentTimeMillis();
        // Every entry shares timestamp t, so each table gets a single day row, which day()
        // requires.
        long t = now - 3600000L;
        // Lipid values are nested under one object: trig, cholestrol, hdl and ldl. The medication
        // has two taking times, 8:00 and 20:30.
        JSONObject log = new JSONObject()
                .put("bloodglucose", new JSONArray().put(new JSONObject().put("id", t).put("bgReading", "142")))
                .put("carbohydrate", new JSONArray().put(new JSONObject().put("id", t).put("carbsReading", "60")))
                .put("weight", new JSONArray().put(new JSONObject().put("id", t).put("valueInKg", "72")))
                .put("bp", new JSONArray().put(new JSONObject().put("id", t).put("systolic", "130")))
                .put("lipid", new JSONObject().put("trig", new JSONArray()
                        .put(new JSONObject().put("id", t).put("triglycerIdeValueInMgdl", "150")))
                        .put("cholestrol", entry(t)).put("hdl", entry(t)).put("ldl", entry(t)))
                .put("activity", entry(t)).put("hba1c", entry(t)).put("waist", entry(t))
                .put("goal", entry(DateTimeUtils.getTodayMidNightMillis()))
                .put("dosage", new JSONArray().put(new JSONObject().put("id", t).put("medicineId", 5)
                        .put("index", 0).put("state", 1)))
                .put("medication", new JSONArray().put(new JSONObject().put("id", t).put("localMedId", t)
                        .put("medicineName", "Metformin").put("startDate", DateTimeUtils.getTodayMidNightMillis())
                        .put("medicineTakingTimes", new JSONArray().put(new JSONObject().put("hours", 8).put("mins", 0))
                                .put(new JSONObject().put("hours", 20).put("mins", 30)))));
        // Uploads the whole log in one group request, which the login should then restore.
        post("/v1/group_api/" + account.getLong("user_id") + "/", new JSONObject().put("log", new JSONArray().put(log)));

        LoginActivity login = openLogin();
        logIn(login, "ravi@example.com", "secret1");
        assertEquals(HomeActivity.class.getName(), homeAfterLogIn(login).getComponent().getClassName());
        assertEquals("142", day(app, BloodGlucoseDao.class).getJSONObject(0).getString("bgReading"));
        assertEquals("60", day(app, CarbsDao.class).getJSONObject(0).getString("carbsReading"));
        assertEquals("72", day(app, WeightDao.class).getJSONObject(0).getString("valueInKg"));
        assertEquals("150", day(app, TrigDao.class).getJSONObject(0).getString("triglycerIdeValueInMgdl"));
        // Blood pressure is stored as a JSON object with a bloodPressure array, not as a bare
        // array, so it is read directly rather than through day().
        JSONObject bp = new JSONObject(new Pbkdf2Encryptor().decrypt(rows(app, HealthDataDao.class).get(0).getValue(), KEY));
        assertEquals("130", bp.getJSONArray("bloodPressure").getJSONObject(0).getString("systolic"));
        CalendarDao calendar = rows(app, CalendarDao.class).get(0);
        // The single calendar row must flag every restored category.
        assertTrue(calendar.isBg() && calendar.isCarbo() && calendar.isWeight() && calendar.isTrigs() && calendar.isBp()
                && calendar.isActivity() && calendar.isHba1c() && calendar.isWaist() && calendar.isCholestrol()
                && calendar.isHdl() && calendar.isLdl());
        assertEquals(1, rows(app, GoalDao.class).size());
        assertEquals(1, rows(app, MedDosageStateDao.class).get(0).state);
        AddMedicineDao med = rows(app, AddMedicineDao.class).get(0);
        assertEquals("Metformin", new JSONObject(new Pbkdf2Encryptor().decrypt(med.getValue(), KEY)).getString("medicineName"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Counts scheduled alarms whose pending intent carries "med" = Metformin. The two taking
        // times should give exactly 2.
        long reminders = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "Metformin".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("med"))).count();
        assertEquals(2, reminders);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        post("/v1/register", new JSONObject().put("email", "ravi@example.com").put("password", "secret1"));
        LoginActivity login = openLogin();
        // An empty email is refused locally, so its toast is checked without waiting.
        logIn(login, "", "secret1");
        assertEquals("Email Invalid.", ShadowToast.getTextOfLatestToast());
        logIn(login, "ravi@example.com", "");
        assertEquals("Password Invalid", ShadowToast.getTextOfLatestToast());
        logIn(login, "ravi@example.com", "wrong-one");
        // A wrong password reaches the server, so the test waits for its refusal toast.
        waitFor("refusal", () -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login neither finishes the screen nor starts the registration service.
        assertEquals(null, shadowOf(login).getNextStartedService());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryMail() throws Exception {
        post("/v1/register", new JSONObject().put("email", "ravi@example.com").put("password", "secret1"));
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.txt_forgot_password_rv));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_forgot_enter_email)).setText("ravi@example.com");
        tap(dialog.findViewById(R.id.txt_forgot_Done));
        waitFor("recovery reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We have sent an email to your account, please check.", ShadowToast.getTextOfLatestToast());
        // Exactly one recovery request is recorded for the known address.
        assertEquals(1, StandInServer.recorded("recover").length);

        ((EditText) dialog.findViewById(R.id.edt_forgot_enter_email)).setText("nobody@example.com");
        tap(dialog.findViewById(R.id.txt_forgot_Done));
        waitFor("failure", () -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address gets "Invalid credentials" and adds no recovery record, so the count
        // stays 1.
        assertEquals(1, StandInServer.recorded("recover").length);
    }
}
