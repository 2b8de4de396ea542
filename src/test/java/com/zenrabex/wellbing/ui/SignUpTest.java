/*
 * Covers sign-up. A valid form stores the account in preferences, the local database and on the
 * server, then opens home with the unit settings. Each invalid field is reported by its own toast
 * before anything is sent. An email already registered on the server is refused, no service is
 * started and the user stays logged out. rows reads a whole table through the shared ORMLite
 * helper so the tests can count and decode stored rows.
 */
package com.zenrabex.wellbing.ui;

import com.zenrabex.wellbing.AppTestCase;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestCase {

    public static <T> List<T> rows(android.content.Context c, Class<T> table) throws Exception {
        // getHelper and releaseHelper are paired in try/finally so the helper's reference count is
        // released even when the query throws.
        DatabaseHelper h = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        try {
            return h.getDao(table).queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void signUpStoresTheAccountAndOpensHome() throws Exception {
        signUp();

        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(homeIntent.hasExtra("unit_settings"));
        assertTrue(AppPreference.getBoolean("isLogged", false, app));
        // user_id is kept as a string, and as the only account in a fresh store this one is
        // expected to be 1.
        assertEquals("1", AppPreference.getString("user_id", "", app));
        assertTrue(StandInServer.stored("asha@example.com", "profile")[0].contains("\"birth_year\":\"1980\""));
        // Sign-up leaves exactly one settings row and exactly one user row.
        assertEquals(1, rows(app, SettingsUnitDao.class).size());
        List<UsersDao> users = rows(app, UsersDao.class);
        assertEquals(1, users.size());
        // The user row's value is encrypted with Pbkdf2Encryptor and must be decrypted before its
        // JSON can be read. Its access token has to equal the one kept in preferences.
        JSONObject user = new JSONObject(new Pbkdf2Encryptor().decrypt(users.get(0).getValue(), "YOUR_ENCRYPTION_KEY"));
        assertEquals("Asha Rao", user.getString("name"));
        assertEquals(AppPreference.getString("access_token", "", app), user.getString("access_token"));
    }

    @Test
    public void eachFieldIsCheckedBeforeSending() {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each case fixes the previous failing field, and the expected toast shows the first field
        // still invalid, in the order name, birth year, email, password.
        fillAndSend(s, "Al", null, "al@example.com", "secret1");
        assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", null, "al@example.com", "secret1");
        assertEquals("Invalid Date of Birth", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", "1980", "al@example", "secret1");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        fillAndSend(s, "Alan", null, "al@example.com", "");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        // A three-character password fails the length rule even though it is not empty.
        fillAndSend(s, "Alan", null, "al@example.com", "abc");
        assertEquals("Password should be greater than 3 and less than 20 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenEmailShowsTheServerRefusal() throws Exception {
        // Registering the email first, straight through the register endpoint, makes the sign-up
        // below collide with it.
        LoginTest.post("/v1/register", new JSONObject().put("email", "al@example.com").put("password", "secret1"));
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillAndSend(s, "Alan", "1980", "al@example.com", "other12");
        waitFor("refusal", () -> "Email already exists".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up starts no service and leaves isLogged false.
        assertEquals(null, shadowOf(s).getNextStartedService());
        assertFalse(AppPreference.getBoolean("isLogged", false, app));
    }
}
