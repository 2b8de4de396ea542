/*
 * Exercises the home screen's navigation drawer under Robolectric after a sign-up. openHome builds
 * HomeActivity, waits for its pager to get an adapter, then opens the drawer. drawer() taps a row
 * by adapter position and takes the activity it starts from the shadow's queue, so the assertions
 * depend on that queue being drained in order. logoutDialog chains row 10 into
 * CheckSynchDataService and the dialog the service raises. The two logout tests differ only in
 * whether preferences hold pending offline changes.
 */
package com.zenrabex.wellbing.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.scheduler.service.CheckSynchDataService;
import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.utils.AppPreference;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeDrawerTest extends AppTestCase {

    /**
     * Set by openHome; every helper below reads it, so each test must call openHome first.
     */
    private HomeActivity home;

    private void openHome() throws Exception {
        signUp();
        // homeIntent is inherited from AppTestCase and is read only after signUp has run.
        home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Polls until the pager and its adapter both exist, so the drawer is not opened on a
        // half-built screen.
        waitFor("home pages", () -> home.findViewById(R.id.home_pager) != null
                && ((android.support.v4.view.ViewPager) home.findViewById(R.id.home_pager)).getAdapter() != null);
        // Clicking the android.R.id.home menu item opens the drawer whose list the helpers tap.
        shadowOf(home).clickMenuItem(android.R.id.home);
        waitFor("drawer", () -> true);
    }

    /** Taps the drawer row at this position and returns the activity it starts. */
    private Intent drawer(int position) {
        ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
        // populateItems makes the ListView create its child views; without it getChildAt below
        // would find no rows.
        shadowOf(list).populateItems();
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one: position 8 with row 0 first visible is child 8, and with row 3 first
        // visible it is child 5.
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        // getNextStartedActivity removes the intent from the queue, so a row that starts nothing
        // yields null.
        return shadowOf(home).getNextStartedActivity();
    }

    private Dialog logoutDialog() throws Exception {
        // The logout row starts no activity; it starts the sync-check service instead.
        assertEquals(null, drawer(10));
        Intent check = shadowOf(home).getNextStartedService();
        assertEquals(CheckSynchDataService.class.getName(), check.getComponent().getClassName());
        assertNull("one check per tap", shadowOf(home).getNextStartedService());
        // Runs the service so it can decide which prompt to raise.
        runService(check);
        waitFor("logout prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutRateShareSupportSendTheirIntents() throws Exception {
        openHome();
        Intent about = drawer(6);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://healthapp.example/", about.getDataString());
        assertEquals("market://details?id=com.zenrabex.wellbing", drawer(7).getDataString());
        Intent share = drawer(8);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zenrabex.wellbing"));
        assertEquals(DoctorActivity.class.getName(), drawer(9).getComponent().getClassName());
        // drawer() consumed each row's intent, so anything left here would mean one row started
        // two activities.
        assertNull("each row acts once", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToWelcome() throws Exception {
        openHome();
        Dialog dialog = logoutDialog();
        // With no pending changes the second button reads "Cancel"; the other test expects "Sync"
        // there.
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        tap(dialog.findViewById(R.id.txt_med_pop_Done));
        // peek leaves the intent queued so the next line can take and inspect it.
        waitFor("welcome", () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default is true, so false here means the flag was actually stored as false.
        assertFalse(AppPreference.getBoolean("isLogged", true, app));
        // OpenHelperManager counts references, so this getHelper is paired with the releaseHelper
        // below.
        DatabaseHelper h = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        assertFalse(h.getDao(UsersDao.class).isTableExists());
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void pendingChangesOfferSyncInsteadOfLogout() throws Exception {
        openHome();
        AppPreference.putStringSet("bg_id", Collections.singleton("7"), app); // a reading deleted offline
        Dialog dialog = logoutDialog();
        // A pending offline deletion turns the cancel button into a Sync button.
        assertEquals("Sync", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        tap(dialog.findViewById(R.id.txt_med_pop_Cancel));

        Intent sync = shadowOf(home).getNextStartedService();
        assertEquals(RecurringSynch.class.getName(), sync.getComponent().getClassName());
        assertEquals("Syncing your data", ShadowToast.getTextOfLatestToast());
        // The default is false, so true means the user is still stored as logged in.
        assertTrue(AppPreference.getBoolean("isLogged", false, app));
    }
}
