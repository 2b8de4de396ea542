/*
 * Main screen that loads the account's unit settings and user record in the background, then
 * builds a four-page pager that changes pages only from the bottom bar, beside a side drawer whose
 * rows open other screens or log out. mSettingUnit is shared: it is handed to the pager adapter,
 * to the goals screen, and pushed to every live page when the settings screen returns new units.
 * The pager exists only after HomeController finishes, so getPage, onClick and onItemClick must
 * allow for a null pager or page until then. Logout runs in stages: startLogout asks
 * CheckSynchDataService about unsynced data, mUpdateReceiver takes its reply, showLogoutDialog
 * asks the user, and LogoutController drops the local tables, clears the account preferences and
 * returns to the welcome screen.
 */
package com.zenrabex.wellbing.ui;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.ActivityDao;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CalendarDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.CholestrolDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.database.dao.Hba1cDao;
import com.zenrabex.wellbing.database.dao.HdlDao;
import com.zenrabex.wellbing.database.dao.HealthDataDao;
import com.zenrabex.wellbing.database.dao.LdlDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.dao.PrescriptionDao;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.TrigDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.database.dao.WaistDao;
import com.zenrabex.wellbing.database.dao.WeightDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.User;
import com.zenrabex.wellbing.scheduler.service.CheckSynchDataService;
import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.ui.adapter.DrawerAdapter;
import com.zenrabex.wellbing.ui.adapter.HomePagerAdapter;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.zenrabex.wellbing.ui.fragments.AnalysisFragment;
import com.zenrabex.wellbing.ui.fragments.HomeFragment;
import com.zenrabex.wellbing.ui.fragments.ProfileFragment;
import com.zenrabex.wellbing.ui.fragments.SetGoalsActivity;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.CustomViewPager;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Main screen after login or sign-up: a toolbar, the side drawer (DrawerAdapter) and four pages
 * (home, stream, analysis, profile) switched from the bottom bar. It keeps the day chosen on the
 * home page and the unit settings the pages share.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The same key is passed to Pbkdf2Encryptor.decrypt for both the stored settings row and the
     * stored user row.
     */
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    /**
     * Indexed by pager position. Its length also sets the offscreen page limit: 4 - 1 = 3 keeps
     * all four pages alive.
     */
    private static final String[] PAGE_TITLES = {"Home", "Stream", "Analysis", "Profile"};
    /**
     * Pending-delete sets kept for RecurringSynch; they belong to the account that logs out.
     */
    private static final String[] PENDING_DELETE_KEYS = {"bg_id", "carbo_id", "act_id", "hb_id", "waist_id",
            "weight_id", "bp_id", "med_id", "lipid"};
    /**
     * Entity classes whose tables LogoutController drops one by one; a class left out of this list
     * keeps its table into the next account.
     */
    private static final Class[] TABLES = {ActivityDao.class, AddMedicineDao.class, BloodGlucoseDao.class,
            CalendarDao.class, CarbsDao.class, ChatDao.class, CholestrolDao.class, DocDao.class, GoalDao.class,
            Hba1cDao.class, HdlDao.class, HealthDataDao.class, LdlDao.class, MedDosageStateDao.class,
            PrescriptionDao.class, SettingsUnitDao.class, TrigDao.class, UsersDao.class, WaistDao.class,
            WeightDao.class};

    /**
     * Null until it comes from the "unit_settings" extra or from the database. It may stay null if
     * neither supplies it, in which case saveBgUnitPreference does nothing and the pages receive
     * null.
     */
    private SettingUnit mSettingUnit;
    /**
     * Set once when the activity is constructed, changed only through setSelectedTime, and sent to
     * SetGoalsActivity as "currentTime".
     */
    private long mSelectedTime = DateTimeUtils.getTodayMidNightMillis();
    /**
     * Null until HomeController finds a stored user, so the reports screen can receive a null
     * "email".
     */
    private String mUserEmail;
    private DrawerLayout mDrawerLayout;
    private DrawerAdapter mDrawerAdapter;
    /**
     * Null until buildPager runs after the background load; onClick and onItemClick test it for
     * that reason.
     */
    private CustomViewPager mViewPager;
    private HomePagerAdapter mPagerAdapter;
    /**
     * Order matches the page positions: index i of this array selects page i and PAGE_TITLES[i].
     */
    private int[] mTabIds;
    /**
     * The stream page builds its month tabs only from refreshPage, on its first showing.
     */
    private boolean mStreamBuilt = false;
    /**
     * Set only by startLogout and cleared by the first matching broadcast. A "synch_update"
     * arriving with no pending logout is ignored, and a second one does not open another dialog.
     */
    private boolean mLogoutRequested = false;
    private BroadcastReceiver mUpdateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initActionBar();
        DrawerArrowDrawable drawerIcon = new DrawerArrowDrawable(this);
        drawerIcon.setColor(Color.WHITE);
        // The white drawer arrow replaces the up arrow; the home button then toggles the drawer in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(drawerIcon);
        setActionBarTitle(PAGE_TITLES[0]);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ListView drawerList = (ListView) findViewById(R.id.home_drawer_list);
        mDrawerAdapter = new DrawerAdapter(this);
        drawerList.setAdapter(mDrawerAdapter);
        drawerList.setOnItemClickListener(this);

        mTabIds = new int[]{R.id.home_tab_home, R.id.home_tab_stream, R.id.home_tab_analysis, R.id.home_tab_profile};
        for (int id : mTabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Highlights the home tab before the pager exists, so the bottom bar is correct while
        // loading.
        selectTab(0);

        // Present only when the sign-up flow passed it. After a login it is null, and
        // HomeController reads it from the database.
        mSettingUnit = getIntent().getParcelableExtra("unit_settings");

        // CheckSynchDataService answers a logout request with "synch_update" and show_sync.
        mUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mLogoutRequested && "synch_update".equals(intent.getStringExtra("message"))) {
                    mLogoutRequested = false;
                    removeProgressDialog();
                    showLogoutDialog(intent.getBooleanExtra("show_sync", false));
                }
            }
        };
        // Registered for the local "update" action and unregistered in onDestroy, so no reply
        // reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter("update"));

        // The pager is built only in this task's onPostExecute, after the settings and the user
        // are known.
        new HomeController().execute();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    /**
     * Settings come with the sign-up intent; after a login they are read from the database. The
     * stored user gives the drawer name and the report e-mail.
     */
    private class HomeController extends AsyncTask<Void, Void, User> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Loading", false);
        }

        @Override
        protected User doInBackground(Void... voids) {
            User user = null;
            Gson gson = new Gson();
            Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
            try {
                // Reads the database only when the intent brought no settings.
                if (mSettingUnit == null) {
                    // Creating the table if it is missing lets queryForAll work on a fresh install
                    // or after a logout has dropped every table.
                    TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), SettingsUnitDao.class);
                    Dao<SettingsUnitDao, Long> settingsDao = getHelper().getDao(SettingsUnitDao.class);
                    List<SettingsUnitDao> settings = settingsDao.queryForAll();
                    // Only the first row is used; an empty table leaves mSettingUnit null.
                    if (settings.size() > 0) {
                        String json = encryptor.decrypt(settings.get(0).getValue(), ENCRYPTION_KEY);
                        mSettingUnit = gson.fromJson(json, SettingUnit.class);
                    }
                }
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), UsersDao.class);
                Dao<UsersDao, Long> userDao = getHelper().getDao(UsersDao.class);
                List<UsersDao> users = userDao.queryForAll();
                if (users.size() > 0) {
                    user = gson.fromJson(encryptor.decrypt(users.get(0).getValue(), ENCRYPTION_KEY), User.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            removeProgressDialog();
            // With no stored user, the drawer name and the report e-mail keep their earlier
            // values.
            if (user != null) {
                mUserEmail = user.email;
                updateUserName(user.name, user.gender);
            }
            // Runs before buildPager so "app_bg_unit" is current before the adapter creates any
            // page.
            saveBgUnitPreference();
            buildPager();
        }
    }

    private void buildPager() {
        // Later setting changes reach the pages through updatePagesSettings, not through a new
        // adapter.
        mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), mSettingUnit);
        mViewPager = (CustomViewPager) findViewById(R.id.home_pager);
        // The pages have their own swiping tabs, so pages change only from the bottom bar.
        mViewPager.setPagingEnabled(false);
        // Keeping every page alive lets getPage find each of them, so updatePagesSettings can
        // reach pages that are not on screen.
        mViewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActionBarTitle(PAGE_TITLES[position]);
                selectTab(position);
                View footerView = findViewById(R.id.bottombar);
                // Slides the bottom bar from its current offset back to 0 over 100 ms, so it
                // reappears if it had been moved away.
                ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "translationY", footerView.getTranslationY(), 0);
                anim.setDuration(100);
                anim.start();
                // The stream page is built once, and only when its view exists. If the view is not
                // ready, the flag stays false and the build is tried on the next selection.
                if (position == 1 && !mStreamBuilt) {
                    StreamUnitActivity stream = (StreamUnitActivity) getPage(1);
                    if (stream != null && stream.getView() != null) {
                        stream.refreshPage(mSettingUnit);
                        mStreamBuilt = true;
                    }
                }
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * The pages are tagged by FragmentPagerAdapter with the pager id and position.
     */
    private Fragment getPage(int position) {
        // Null before buildPager. For position 3 the tag is "android:switcher:" plus the pager id
        // plus ":3".
        return mPagerAdapter == null ? null
                : mPagerAdapter.getFragment("android:switcher:" + R.id.home_pager + ":" + position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabIds.length; i++) {
            // The selected tab is drawn fully opaque and the other three at 0.6 alpha.
            findViewById(mTabIds[i]).setAlpha(i == position ? 1f : 0.6f);
        }
    }

    /**
     * Bottom bar tabs. Leaving an edited profile first asks to save it; the profile page then
     * replays this click.
     */
    @Override
    public void onClick(View v) {
        // Taps made before the background load finishes are ignored.
        if (mViewPager == null) {
            return;
        }
        // When the profile page has unsaved edits, it receives the clicked view and the page
        // change waits for its dialog.
        if (showProfileSaveDialog(v)) {
            return;
        }
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                // No smooth scroll. onPageSelected still fires, so the title, the tab highlight
                // and the stream build follow.
                mViewPager.setCurrentItem(i, false);
            }
        }
    }

    private boolean showProfileSaveDialog(View v) {
        // The save prompt applies only while the profile page (position 3) is current.
        if (mViewPager.getCurrentItem() == 3) {
            ProfileFragment profile = (ProfileFragment) getPage(3);
            if (profile != null && profile.isDirty()) {
                profile.showSaveDialog(v);
                return true;
            }
        }
        return false;
    }

    /**
     * Drawer rows (positions as DrawerAdapter lays them out): 1 Home, 2 Set Goals, 3 Reports,
     * 4 Settings, 6 About, 7 Rate, 8 Share, 9 Support, 10 Logout. The profile page calls this with
     * a null view once its save prompt is answered.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row's RippleView reports the tap at once and again when its ripple completes;
        // DrawerAdapter marks the row only for the second, so the row acts once.
        if (view != null) {
            View icon = view.findViewById(R.id.img_drawer_row);
            if (!Boolean.TRUE.equals(icon.getTag())) {
                return;
            }
            // Clearing the mark means a later report for the same row is ignored until
            // DrawerAdapter marks it again.
            icon.setTag(false);
        }
        // A null view is the profile page's replay after its prompt was answered, so the prompt is
        // skipped here and cannot repeat.
        if (view != null && mViewPager != null) {
            // The view is the drawer row, whose tag holds its view holder, so the position goes
            // on a view of its own.
            View pending = new View(this);
            pending.setTag(position);
            // If the profile asks to save, the drawer closes and the row waits; the profile
            // replays it using the position kept in the pending view's tag.
            if (showProfileSaveDialog(pending)) {
                mDrawerLayout.closeDrawers();
                return;
            }
        }
        mDrawerLayout.closeDrawers();
        Intent intent;
        // Positions not handled here, such as 0 and 5, only close the drawer.
        switch (position) {
            case 1:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case 2:
                intent = new Intent(this, SetGoalsActivity.class);
                // The goals screen opens on the day chosen on the home page.
                intent.putExtra("currentTime", getSelectedTime());
                intent.putExtra("unit_settings", mSettingUnit);
                startActivityForResult(intent, AppConstants.GOAL_REQUEST_CODE);
                break;
            case 3:
                intent = new Intent(this, ReportsMainActivity.class);
                // May be null when no stored user was found.
                intent.putExtra("email", mUserEmail);
                startActivity(intent);
                break;
            case 4:
                // A returned "unit_settings" is applied in onActivityResult.
                startActivityForResult(new Intent(this, SettingActivity.class), AppConstants.SETTING_REQ_CODE);
                break;
            case 6:
                openUri("http://healthapp.example/");
                break;
            case 7:
                openUri("market://details?id=" + getPackageName());
                break;
            case 8:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text ends with the store link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, "I keep my diabetes log with WellBing: "
                        + Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case 9:
                // The care program: doctor notes and coach chat.
                startActivity(new Intent(this, DoctorActivity.class));
                break;
            case 10:
                startLogout();
                break;
        }
    }

    private void openUri(String uri) {
        // When no installed app handles the scheme, for example the market link on a device
        // without a store, a toast is shown instead of the activity failing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            showToast("No application found to open this");
        }
    }

    /**
     * Asks CheckSynchDataService whether unsynced data is left; its broadcast opens the logout
     * prompt.
     */
    private void startLogout() {
        // Set before the service starts so that the service's reply is accepted by
        // mUpdateReceiver.
        mLogoutRequested = true;
        showProgressDialog("Checking your data", false);
        Intent intent = new Intent(this, CheckSynchDataService.class);
        // Falls back to an empty uuid and to location "0,0" when these preferences were never
        // stored.
        intent.putExtra("uuid", AppPreference.getString("uuid", "", this));
        intent.putExtra("location", AppPreference.getString("location", "0,0", this));
        // Asks the service only to check for unsynced data; its answer arrives as the "update"
        // broadcast with "show_sync".
        intent.putExtra("check_for_synch", true);
        startService(intent);
    }

    private void showLogoutDialog(boolean showSync) {
        MedBoxDialog dialog;
        // With unsynced data, the dialog's cancel action starts a sync instead of logging out, and
        // the user stays logged in.
        if (showSync) {
            dialog = new MedBoxDialog(this, "Logout",
                    "Some of your data is not synced yet. Sync it now, or logout and lose it.", MedBoxDialog.LOGOUT_SYNC);
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, RecurringSynch.class);
                    intent.putExtra("uuid", AppPreference.getString("uuid", "", HomeActivity.this));
                    intent.putExtra("location", AppPreference.getString("location", "0,0", HomeActivity.this));
                    startService(intent);
                    showToast("Syncing your data");
                }
            });
        } else {
            dialog = new MedBoxDialog(this, "Logout", "Are you sure you want to logout?", MedBoxDialog.LOGOUT);
        }
        // Confirming either dialog logs out, discarding any unsynced data.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LogoutController().execute();
            }
        });
        dialog.show();
    }

    /**
     * Removes the account's local data, so that the next login starts clean, and returns to the
     * welcome screen.
     */
    private class LogoutController extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Logging out", false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each table is dropped on its own with ignoreErrors true. Any other exception is
            // printed and the loop moves on, so one failure does not keep the remaining tables.
            for (Class table : TABLES) {
                try {
                    TableUtils.dropTable(getHelper().getConnectionSource(), table, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            removeProgressDialog();
            // Clears the login flag and the drawer name. Each pending-delete key gets an empty
            // set, so the next account does not inherit deletions.
            AppPreference.putBoolean("isLogged", false, HomeActivity.this);
            AppPreference.putString("u", "", HomeActivity.this);
            for (String key : PENDING_DELETE_KEYS) {
                AppPreference.putStringSet(key, new HashSet<String>(), HomeActivity.this);
            }
            Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
            // Clearing the task removes this and every other activity of the task, so Back on the
            // welcome screen cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens started by a page go back to that page through super.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful settings result that carries data changes the units.
        if (requestCode == AppConstants.SETTING_REQ_CODE && resultCode == RESULT_OK && data != null) {
            SettingUnit setting = data.getParcelableExtra("unit_settings");
            // A result without "unit_settings" leaves the current settings and pages untouched.
            if (setting != null) {
                mSettingUnit = setting;
                saveBgUnitPreference();
                updatePagesSettings();
            }
        }
    }

    /**
     * The "app_bg_unit" preference, which the home list and new readings read
     * (AppUtils.getSettingBgUnit), follows the account's BG unit; any unit but mg/dL is mmol/L.
     */
    private void saveBgUnitPreference() {
        // Does nothing while the settings are null. A unit equal to BG_UNIT[0], ignoring case,
        // stores BG_UNIT[0]; every other value stores BG_UNIT[1].
        if (mSettingUnit != null) {
            AppPreference.putString("app_bg_unit", mSettingUnit.getBgUnit().equalsIgnoreCase(AppConstants.BG_UNIT[0])
                    ? AppConstants.BG_UNIT[0] : AppConstants.BG_UNIT[1], this);
        }
    }

    private void updatePagesSettings() {
        // Each page is updated only once its view exists. The stream page is updated only if
        // already built; otherwise onPageSelected builds it later with the current settings.
        HomeFragment home = (HomeFragment) getPage(0);
        if (home != null && home.getView() != null) {
            home.updateSettingsData(mSettingUnit);
        }
        StreamUnitActivity stream = (StreamUnitActivity) getPage(1);
        if (stream != null && mStreamBuilt) {
            stream.refreshPage(mSettingUnit);
        }
        AnalysisFragment analysis = (AnalysisFragment) getPage(2);
        if (analysis != null && analysis.getView() != null) {
            analysis.refreshPage(mSettingUnit);
        }
        ProfileFragment profile = (ProfileFragment) getPage(3);
        if (profile != null && profile.getView() != null) {
            profile.updateSettingsData(mSettingUnit);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's drawer arrow toggles the left drawer.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it can leave the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The drawer header shows the name kept under preference "u".
     */
    public void updateUserName(String name, String gender) {
        // A null or empty name keeps the name stored earlier.
        if (!StringUtils.isNullOrEmpty(name)) {
            AppPreference.putString("u", name, this);
            // Redraws the drawer so its header shows the new "u" value.
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * May be null if no settings were passed or stored.
     */
    public SettingUnit getSettingUnit() {
        return mSettingUnit;
    }

    /**
     * Midnight of the day chosen on the home page; today until another day is chosen.
     */
    @Override
    public long getSelectedTime() {
        return mSelectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        // Stored as given; callers are expected to pass a day's midnight, as the getter's contract
        // says.
        mSelectedTime = selectedTime;
    }
}
