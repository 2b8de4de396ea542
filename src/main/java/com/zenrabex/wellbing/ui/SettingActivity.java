/*
 * Hosts the settings tabs and stores unit settings. onCreate starts SettingsController, which
 * reads the first settings row off the main thread and only then builds the pager, adapter and
 * tabs; getSettingUnitData exposes that row. saveSettings runs SettingsSaveController, which
 * writes the settings as encrypted JSON into the same row and records whether a unit save failed.
 * On back, unless the last unit save failed, the unit settings from the tab at index 1 are
 * returned to the caller and passed to the SyncData service.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.adapter.TabsPagerAdapter;
import com.zenrabex.wellbing.ui.fragments.SettingUnitFragment;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity{

    /**
     * These are the save actions for saveSettings. Only SETTINGS_UNIT_SAVE writes anything; any
     * other value saves nothing and shows no toast.
     */
    public static final int SETTINGS_REM_SAVE = 2;
    public static final int SETTINGS_UNIT_SAVE = 1;

    private SettingsUnitDao mUnitSetting;
    private ViewPager mPager;
    private TabsPagerAdapter mAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Only unit saves set this flag, in onPostExecute. While it is true, onBackPressed neither
     * returns nor syncs settings.
     */
    private boolean mUnitSaveFailed;

    /**
     * Returns null until SettingsController finishes, and it stays null if no settings row could
     * be read.
     */
    public SettingsUnitDao getSettingUnitData(){
        return mUnitSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initActionBar();
        getSupportActionBar().setTitle(R.string.settings_menu);
        new SettingsController().execute();

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The adapter is only created once the settings have been loaded
        SettingUnitFragment suf = mAdapter == null ? null
                : (SettingUnitFragment)mAdapter.getFragment(mAdapter.getPageTitle(1).toString());
        // The result and sync need a loaded adapter, a fragment at page index 1 and settings
        // inside it. Otherwise the activity just finishes without setting a result.
        if(!mUnitSaveFailed && suf != null && suf.getSettingUnit() != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("unit_settings", suf.getSettingUnit());
            setResult(Activity.RESULT_OK, returnIntent);

            Intent serviceIntent = new Intent(SettingActivity.this, SyncData.class);
            String uuid = AppPreference.getString("uuid", "", SettingActivity.this);
            // The same settings go to SyncData with the stored uuid and location. The location
            // defaults to "0,0" when none is stored.
            String location = AppPreference.getString("location", "0,0", SettingActivity.this);
            serviceIntent.putExtra("uuid", uuid);
            serviceIntent.putExtra("location", location);
            serviceIntent.putExtra("reqType", 3);
            serviceIntent.putExtra("syncType", 1);
            serviceIntent.putExtra("settings", suf.getSettingUnit());
            startService(serviceIntent);
        }
        // finish runs in every case, including when the result and sync were skipped.
        finish();
    }

    public void saveSettings(SettingUnit unit, int saveAction) {
        new SettingsSaveController(unit, saveAction).execute();
    }

    private class SettingsSaveController extends AsyncTask<Void, Void, Boolean> {

        private SettingUnit mSettings;
        private int mSaveAction = 0;

        private SettingsSaveController(SettingUnit settings, int saveAction) {
            mSettings = settings;
            mSaveAction = saveAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSaved = false;
            try {
                // Only the unit action does any work here, and every other action returns false.
                if(mSaveAction == SETTINGS_UNIT_SAVE) {
                    TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                            SettingsUnitDao.class);
                    Dao<SettingsUnitDao, Long> settingsDaos = getHelper().getDao(SettingsUnitDao.class);
                    // A settings row must already exist. On an empty table get(0) throws, the
                    // catch logs it, and the save reports false.
                    ArrayList<SettingsUnitDao> settingExist = (ArrayList<SettingsUnitDao>) settingsDaos.queryForAll();

                    Gson gson = new Gson();
                    String json = gson.toJson(mSettings);
                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    // The stored value is the JSON of mSettings encrypted with the key literal,
                    // replacing the row's previous value.
                    json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");
                    settingExist.get(0).setValue(json);
                    // The row is marked not synced on every successful change.
                    settingExist.get(0).setSync(false);
                    settingsDaos.update(settingExist.get(0));
                    isSaved = true;
                }
            } catch (Exception e) {
                Utils.log("Setting", "Fetch is failed");
                e.printStackTrace();
            }
            return isSaved;
        }

        @Override
        protected void onPostExecute(Boolean isSaved) {
            super.onPostExecute(isSaved);
            if(mSaveAction == SETTINGS_UNIT_SAVE) {
                // The flag follows the latest unit save, so a later success clears an earlier
                // failure.
                mUnitSaveFailed = !isSaved;
            }
            if(isSaved){
                showToast("Settings saved");
            } else if(mSaveAction == SETTINGS_UNIT_SAVE) {
                showToast("Settings could not be saved");
            }
        }
    }

    private class SettingsController extends AsyncTask<Void, Void, Object> {

        private SettingsController() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is removed in onPostExecute, after the tabs exist.
            showProgressDialog("Loading", false);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            SettingsUnitDao settingsUnitDao = null;
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                        SettingsUnitDao.class);
                Dao<SettingsUnitDao, Long> settingsDaos = getHelper().getDao(SettingsUnitDao.class);
                ArrayList<SettingsUnitDao> settingExist = (ArrayList<SettingsUnitDao>) settingsDaos.queryForAll();
                // On an empty table get(0) throws and null is returned, but the tabs are still
                // built in onPostExecute.
                settingsUnitDao = settingExist.get(0);
            } catch (Exception e) {
                Utils.log("Setting", "Fetch is failed");
                e.printStackTrace();
            }
            return settingsUnitDao;
        }

        @Override
        protected void onPostExecute(Object settingObj) {
            super.onPostExecute(settingObj);
            mUnitSetting = (SettingsUnitDao)settingObj;
            mPager = (ViewPager) findViewById(R.id.pager);
            // The adapter exists only from this point on, which is why onBackPressed checks it for
            // null.
            mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), R.id.pager);
            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(
                            R.color.indicator_color);
                }
            });
            mPager.setAdapter(mAdapter);
            mSlidingTabLayout.setViewPager(mPager);
            removeProgressDialog();
        }
    }
}
