/*
 * Tests the logout check on HomeActivity. Tapping the drawer's Logout row starts
 * CheckSynchDataService, and once that service runs, the dialog it leads to must show one of two
 * exact messages. The first test calls logBg("123") without syncing and expects the sync message.
 * It then follows the dialog to RecurringSynch, whose run must leave one bloodglucose record on
 * StandInServer. The second test syncs first through the alarm and expects the plain prompt. It
 * then adds an id to the bg_id preference set and expects the sync message again, with no new
 * reading.
 */
package com.zenrabex.wellbing.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.scheduler.SyncJobCase;
import com.zenrabex.wellbing.scheduler.service.CheckSynchDataService;
import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logging out first asks CheckSynchDataService whether unsynced data is left. */
public class UnsyncedDataCheckTest extends SyncJobCase {

    /**
     * Compared verbatim with the dialog text, so any change to the app's wording fails these
     * tests.
     */
    private static final String UNSYNCED = "Some of your data is not synced yet. Sync it now, or logout and lose it.";
    private static final String ALL_SYNCED = "Are you sure you want to logout?";

    @Test
    public void logoutWithUnsyncedReadingsOffersToSyncThem() throws Exception {
        signUp();
        logBg("123");
        assertEquals(UNSYNCED, logoutPrompt(openHome()));

        // In the unsynced prompt, the view with id txt_med_pop_Cancel is the one that starts
        // RecurringSynch, as the next assertion checks.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_med_pop_Cancel));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(RecurringSynch.class.getName(), sync.getComponent().getClassName());
        runService(sync);
        // Exactly one bloodglucose record reaches the server for EMAIL: the one logged above.
        assertEquals(1, StandInServer.stored(EMAIL, "bloodglucose").length);
    }

    /** Nothing unsynced gives the plain prompt; a pending deletion alone counts as unsynced. */
    @Test
    public void onlyUnsyncedRowsOrPendingDeletionsAskForSync() throws Exception {
        signUp();
        logBg("123");
        // Syncing before Home opens means the check finds nothing pending, so the prompt is the
        // plain one.
        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());
        HomeActivity home = openHome();
        assertEquals(ALL_SYNCED, logoutPrompt(home));

        // After dismiss, getLatestDialog still returns this dialog, but it is no longer showing.
        // The wait in logoutPrompt therefore passes only once a new prompt is up.
        ShadowDialog.getLatestDialog().dismiss();
        // No database row changes here, only this preference set. So the second prompt shows that
        // the check reads the set.
        AppPreference.putStringSet("bg_id", new HashSet<>(Collections.singleton("7")), app);
        assertEquals(UNSYNCED, logoutPrompt(home));
    }

    /** Taps Logout in the drawer, runs the check it starts, and returns the prompt's message. */
    private String logoutPrompt(HomeActivity home) throws Exception {
        ListView drawer = home.findViewById(R.id.home_drawer_list);
        shadowOf(drawer).populateItems();
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // turns list position 10 into a child index. With the list unscrolled, that is child 10.
        tap(drawer.getChildAt(10 - drawer.getFirstVisiblePosition()));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckSynchDataService.class.getName(), check.getComponent().getClassName());
        runService(check);
        // The prompt may appear some time after the service runs, so the test polls. Requiring
        // txt_med_pop_msg makes sure the dialog found is the prompt and not some other dialog.
        waitFor("logout prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_med_pop_msg) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        return ((TextView) prompt.findViewById(R.id.txt_med_pop_msg)).getText().toString();
    }
}
