/*
 * Tests the profile page of HomeActivity. Each test builds Home after signUp, waits until the
 * profile name field is filled, and switches to the profile tab. Edits made in the fields,
 * spinner, birth-year dialog, radio buttons and height picker are then checked three ways: on the
 * page, in AppPreference and in the JSON that a sync uploads to StandInServer. Other tests check
 * that leaving an edited page through the Home tab asks first, that unsaved text survives a pause,
 * and that a whole-feet height keeps zero inches when the picker is opened again.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.LoggedInCase;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends LoggedInCase {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View profile;

    @Before
    public void openProfilePage() throws Exception {
        signUp();
        controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        home = controller.get();
        // The name field fills in after setup, so the test waits for non-empty text. Without the
        // wait, the first test's name assertion could read an empty field.
        waitFor("home pages", () -> home.findViewById(R.id.ed_profile_name) != null
                && ((TextView) home.findViewById(R.id.ed_profile_name)).getText().length() > 0);
        home.findViewById(R.id.home_tab_profile).performClick();
        profile = home.findViewById(R.id.profile_scroll_view);
        // Clears the services started while Home opened. The later waits on peekNextStartedService
        // then fire only on a service started by a save.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Returns the first object whose key value equals name. If none matches, it throws an
     * AssertionError that names the missing value. getString throws if an item lacks the key.
     */
    private static JSONObject selected(JSONArray items, String key, String name) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (name.equals(items.getJSONObject(i).getString(key))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void editedProfileIsSavedUploadedAndNamesTheDrawer() throws Exception {
        // The name must start as "Asha Rao" so the change to "Asha Menon" is visible in the
        // preference and the upload.
        assertEquals("Asha Rao", ((EditText) profile.findViewById(R.id.ed_profile_name)).getText().toString());
        ((EditText) profile.findViewById(R.id.ed_profile_name)).setText("Asha Menon");
        tap(profile.findViewById(R.id.card_gender));
        ((Spinner) profile.findViewById(R.id.spinner_gender)).setSelection(1);   // picked from the drop-down
        // Runs the posted work so the spinner's pick reaches its listener and updates
        // txt_profile_gender1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Female", ((TextView) profile.findViewById(R.id.txt_profile_gender1)).getText().toString());
        // Birth year from its dialog, a row further down the list than the current year.
        tap(profile.findViewById(R.id.card_birth));
        shadowOf(Looper.getMainLooper()).idle();
        ListView years = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_birth);
        View row = years.getChildAt(2);
        String year = ((TextView) row.findViewById(R.id.txt_row_birth)).getText().toString();
        // Guarantees the picked year is not "1980", so the birth_year check below passes only if
        // the chosen row was saved.
        assertNotEquals("1980", year);
        tap(row);
        // Selects Type 2, which the upload check expects as the selected diabetes entry.
        profile.findViewById(R.id.radiobtntype2).performClick();
        // Height (cms) from its picker.
        tap(profile.findViewById(R.id.profle_card_height));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.ht_ft_picker)).setValue(172);
        picker.findViewById(R.id.btn_Done).performClick();

        tap(profile.findViewById(R.id.saveBtn_rv));
        // The save shows its toast and starts a service. Waiting for that service means the
        // preference and toast checks run after the save.
        waitFor("profile saved", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("Profile Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Menon", AppPreference.getString("u", "", app));

        // The sync started by the save carries syncType 2. Only after it runs does the server hold
        // the profile read below.
        assertEquals(2, runSync().getIntExtra("syncType", 0));
        JSONObject uploaded = new JSONObject(StandInServer.stored(EMAIL, "profile")[0]);
        assertEquals("Asha Menon", uploaded.getString("name"));
        assertEquals(year, uploaded.getString("birth_year"));
        assertEquals("Female", uploaded.getString("gender"));
        assertTrue(selected(uploaded.getJSONArray("diabetes"), "diabete_type", "Type 2").getBoolean("selection"));
        assertEquals("172.0", selected(uploaded.getJSONArray("height"), "unit", "cms").getString("value"));
        // After the upload, the users row counts as synced.
        assertTrue(allSynced(UsersDao.class));
    }

    @Test
    public void leavingAnEditedProfileAsksFirstThenGoesOn() throws Exception {
        profile.findViewById(R.id.radiobtntype1).performClick();
        // Leaving an edited page through the Home tab raises a dialog instead of switching pages.
        home.findViewById(R.id.home_tab_home).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The pager stays on item 3, the profile page, while the dialog is open.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());

        // Saving in the dialog both stores the profile and then moves the pager to item 0.
        tap(ask.findViewById(R.id.txt_save_pop_save));
        waitFor("profile saved", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
        runSync();
        JSONObject uploaded = new JSONObject(StandInServer.stored(EMAIL, "profile")[0]);
        assertTrue(selected(uploaded.getJSONArray("diabetes"), "diabete_type", "Type 1").getBoolean("selection"));
    }

    @Test
    public void aGenderPickedFromItsCardAsksBeforeLeaving() throws Exception {
        // As on a device, the pick reaches the listener once, at the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in finally so later tests get Robolectric's default spinner
        // behaviour even if this block fails.
        try {
            tap(profile.findViewById(R.id.card_gender));
            ((Spinner) profile.findViewById(R.id.spinner_gender)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // The pick must count as an edit, so leaving shows the dialog.
        home.findViewById(R.id.home_tab_home).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
    }

    @Test
    public void anUnsavedNameSurvivesAPause() throws Exception {
        ((EditText) profile.findViewById(R.id.ed_profile_name)).setText("Asha Menon");
        // A full pause-to-resume cycle. profile is the view found before the cycle, so the name
        // must still be in that same field.
        controller.pause().stop().restart().start().resume();
        assertEquals("Asha Menon", ((EditText) profile.findViewById(R.id.ed_profile_name)).getText().toString());
    }

    @Test
    public void aHeightOfWholeFeetKeepsZeroInches() throws Exception {
        // Switches the length unit so the picker offers feet and inches.
        toggleUnitInSettings(home, R.id.length_toggle);
        tap(profile.findViewById(R.id.profle_card_height));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.ht_ft_picker)).setValue(6);
        ((NumberPicker) picker.findViewById(R.id.ht_inches_picker)).setValue(0);
        picker.findViewById(R.id.btn_Done).performClick();

        // Reopening the picker must show 0 inches, not an empty or changed value, for a height of
        // exactly 6 feet.
        tap(profile.findViewById(R.id.profle_card_height));
        assertEquals(0, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.ht_inches_picker)).getValue());
    }
}
