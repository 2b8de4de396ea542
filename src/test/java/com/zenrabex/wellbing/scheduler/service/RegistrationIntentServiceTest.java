/*
 * Drives the registration service end to end after a sign-up and checks what it leaves behind. A
 * local broadcast receiver, registered before each test for both completion actions, collects
 * every broadcast into a shared list. The register helper clears that list, starts the service and
 * returns the first broadcast that arrives. The doctor-code test checks the success broadcast, the
 * saved token, the package preferences and the stored doctor row. The other test checks that a
 * coach request without a coach, or an unknown code, ends in the failure action.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.ui.SignUpTest;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegistrationIntentServiceTest extends AppTestCase {

    /**
     * Filled by the receiver registered in the setup method and cleared by register, so it only
     * ever holds broadcasts from the current registration.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void signedUpAndListening() throws Exception {
        // The account must exist before registration runs, so sign-up comes first.
        signUp();
        // One filter takes both outcomes, so success and failure end up in the same list and
        // register can wait on either.
        IntentFilter filter = new IntentFilter("REG_COMPLETE");
        filter.addAction("REG_COMPLETE_BUT_FAILED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private Intent register(String type, String code) throws Exception {
        // Clearing first keeps a broadcast from an earlier register call in the same test from
        // being returned for this one.
        broadcasts.clear();
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra("type", type).putExtra("DOC_CODE", code);
        runService(intent);
        // The service reports back asynchronously, so the helper waits until at least one
        // broadcast has arrived rather than reading the list at once.
        waitFor("broadcast", () -> !broadcasts.isEmpty());
        return broadcasts.get(0);
    }

    @Test
    public void doctorCodeActivatesTheCarePackage() throws Exception {
        Intent done = register("d", "DOC1001");

        assertEquals("REG_COMPLETE", done.getAction());
        assertEquals("d", done.getStringExtra("type"));
        assertFalse(AppPreference.getString("GCM_TOKEN", "", app).isEmpty());
        assertEquals("BothDocCoach", AppPreference.getString("service_level", "", app));
        assertEquals("Care Plus", AppPreference.getString("package_name", "", app));
        assertEquals(1499, AppPreference.getInt("package_price", 0, app));
        assertTrue(AppPreference.getBoolean("coach_exist", false, app));
        // Exactly one doctor row, keyed by the code that was sent, with that doctor's profile
        // text.
        List<DocDao> doctors = SignUpTest.rows(app, DocDao.class);
        assertEquals(1, doctors.size());
        assertEquals("DOC1001", doctors.get(0).getId());
        assertTrue(doctors.get(0).getDoctor_profile().contains("Dr. Meera Kulkarni"));
    }

    @Test
    public void noCoachOrUnknownCodeReportsFailure() throws Exception {
        // A coach request ("c") for this code fails with a message, yet the service level is still
        // saved as doctor-only.
        Intent coach = register("c", "DOC2002");
        assertEquals("REG_COMPLETE_BUT_FAILED", coach.getAction());
        assertEquals("No coach associated with your account", coach.getStringExtra("error_msg"));
        assertEquals("onlyDoc", AppPreference.getString("service_level", "", app));

        // An unknown code fails too, but carries no error message extra.
        Intent unknown = register("d", "NOPE999");
        assertEquals("REG_COMPLETE_BUT_FAILED", unknown.getAction());
        assertEquals(null, unknown.getStringExtra("error_msg"));
    }
}
