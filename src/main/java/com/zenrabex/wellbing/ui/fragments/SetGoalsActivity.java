/*
 * Shows a tabbed goals editor, loads the goal row stored for today or, failing that, the newest
 * earlier day, and writes edits back as one encrypted JSON row keyed by today's midnight. On
 * create, FetchGoals reads the row in the background and decodes it into mGoals, then buildUI
 * hands mGoals and the unit settings to the pager adapter. Saving first gathers each tab
 * fragment's data into mGoals through buildGoalsToBeSaved, then SaveGoal updates or inserts the
 * row, marks it unsynced and starts the SyncData service. Back navigation either opens the save
 * dialog in edit mode or returns mGoals to the caller once loading has finished.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.GoalDao;
import com.zenrabex.wellbing.listner.SaveProfileDialogListener;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.BaseActivity;
import com.zenrabex.wellbing.ui.adapter.SetGoalsTabsPagerAdapter;
import com.zenrabex.wellbing.ui.dialog.SaveProfileDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.CustomViewPager;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGoalsActivity extends BaseActivity implements SaveProfileDialogListener {

    /**
     * Goal being edited, shared by loading, building and saving; null until FetchGoals finishes or
     * buildGoalsToBeSaved creates one.
     */
    private SetGoal mGoals;

    private CustomViewPager mViewPager;
    private SetGoalsTabsPagerAdapter mAdapter;
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Taken from the "currentTime" extra, 0 when absent; buildGoalsToBeSaved stamps it on mGoals,
     * but SaveGoal then replaces the id with the stored row's id or today's midnight.
     */
    private long mSelectedTime;
    private SettingUnit mSettingUnit;
    /**
     * Becomes true only at the end of FetchGoals, so pressing back while loading is still running
     * returns RESULT_CANCELED.
     */
    private boolean isSaved = false;
    /**
     * Changed only through setEditMode; while true, back shows the save dialog instead of leaving.
     */
    private boolean isEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_set_goals);
        initActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_setgoals);

        mSelectedTime = getIntent().getLongExtra("currentTime", 0);
        mSettingUnit = getIntent().getParcelableExtra("unit_settings");
        setActionBarTitle("Set Goals");
        isSaved = false;
        // The pager and adapter are built in FetchGoals.onPostExecute, so none of the tab UI
        // exists until loading completes.
        new FetchGoals().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                /*edit mode
                  1) if goals is changed promp to save goals
                  2) if not back
                */
                onBackPressed();
                break;
        }
        // Reports every menu item as handled, including ids this switch does not match.
        return true;
    }

    public void showSaveDialog() {

        // This activity is passed as both context and listener, so the dialog's choices arrive in
        // save and dontSave below.
        SaveProfileDialog saveDialog = new SaveProfileDialog(
                SetGoalsActivity.this, SetGoalsActivity.this, null,
                R.string.save_alert_msg_goals);
        saveDialog.show();

    }

    @Override
    public void onBackPressed() {

        // In edit mode leaving is deferred to the dialog: save closes through SaveGoal, dontSave
        // closes with RESULT_CANCELED.
        if (isEditMode) {
            showSaveDialog();
        } else {

            // The goals are handed back only after loading has completed; mGoals is never null by
            // then because FetchGoals falls back to an empty SetGoal.
            if (isSaved && mGoals != null) {

                Intent i = new Intent();
                i.putExtra("goals", mGoals);
                setResult(RESULT_OK, i);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }

    /**
     * Saves the mGoals rebuilt from the tabs rather than the argument, and keeps the activity open
     * because closeAfterFinish is false.
     */
    public void saveGoals(SetGoal goal) {
        buildGoalsToBeSaved();
        new SaveGoal(mGoals, false).execute();
    }

    /**
     * The save task finishes the activity with RESULT_OK and the saved goals once the write is
     * done.
     */
    public void forceSaveGoals(SetGoal goal) {
        new SaveGoal(goal, true).execute();
    }

    @Override
    public void save(View toBeReturned) {
        // Dialog's save path: collect the tab values first, then save and close.
        buildGoalsToBeSaved();
        forceSaveGoals(mGoals);
    }

    /**
     * Tab fragments are looked up by their tab keys; a tab whose fragment is missing leaves that
     * section of mGoals unchanged, so values loaded earlier survive into the save.
     */
    private void buildGoalsToBeSaved() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager_setgoals);

        // Without the pager, nothing is collected and mGoals keeps its current contents.
        if (pager != null) {
            SetGoalsTabsPagerAdapter adapter = (SetGoalsTabsPagerAdapter) pager.getAdapter();

            BGFragment bgFragment = (BGFragment) adapter.getFragment("BG");
            ActivityFragment activityFragment = (ActivityFragment) adapter.getFragment("ACTIVITY");
            CarboFragment carboFragment = (CarboFragment) adapter.getFragment("CARBS");
            HealthParametersFragment hpFragment = (HealthParametersFragment) adapter.getFragment("HEALTH PARAMETERS");

            if (mGoals == null) {
                mGoals = new SetGoal();
            }
            mGoals.setId(mSelectedTime);

            if (bgFragment != null) {
                mGoals.setBg(bgFragment.fillDataToBeSaved());
            }

            if (activityFragment != null) {
                mGoals.setActivityGoal(activityFragment.fillDataToBeSaved());
            }

            if (carboFragment != null) {
                mGoals.setCarboGoal(carboFragment.fillDataToBeSaved());
            }

            if (hpFragment != null) {
                mGoals.setHealthGoal(hpFragment.fillDataToBeSaved());
            }
        }
    }

    @Override
    public void dontSave(View toBeReturned) {
        // Discards the edits; the caller gets RESULT_CANCELED even if a non-closing save already
        // ran.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Writes one goal set to the database and, when mCloseAfterFinish is set, ends the activity
     * with it as the result. The shown callers pass the activity's own mGoals, so the id and
     * server id changes made here also show in the activity's object.
     */
    private class SaveGoal extends AsyncTask<Void, Void, Object> {

        private SetGoal mGoals;
        private boolean mCloseAfterFinish;

        /**
         * Single-argument form never closes the activity after saving.
         */
        private SaveGoal(SetGoal goals) {
            this.mGoals = goals;
            this.mCloseAfterFinish = false;
        }

        private SaveGoal(SetGoal goals, boolean closeAfterFinish) {
            this.mGoals = goals;
            this.mCloseAfterFinish = closeAfterFinish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The false argument is passed the same way when loading, in FetchGoals.
            showProgressDialog("Saving your goals", false);
        }

        @Override
        protected Object doInBackground(Void... params) {

            GoalDao goal = null;

            try {

                if (mGoals != null) {

                    TableUtils.createTableIfNotExists(getHelper()
                            .getConnectionSource(), GoalDao.class);

                    Dao<GoalDao, Long> goalDaos = getHelper().getDao(
                            GoalDao.class);

                    Gson gson = new Gson();
                    // Every branch below serializes and encrypts again after adjusting ids, so
                    // this first value feeds only the length log.
                    String jsonValue = gson.toJson(mGoals);
                    Log.d("SetGoalJSON", "length " + jsonValue.length());

                    Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                    jsonValue = encryptor.encrypt(jsonValue, "YOUR_ENCRYPTION_KEY");

                    // Rows are keyed by midnight milliseconds, so at most one row per day; this
                    // asks for today's.
                    goal = goalDaos.queryForId(DateTimeUtils
                            .getTodayMidNightMillis());

                    // since we already have a record for current day, simply update the record
                    if (goal != null) {

                        // extract the server_id from the old_goal and add/replace it in current goals.
                        if (!StringUtils.isNullOrEmpty(goal.getValue())) {
                            String goalOldValue = encryptor.decrypt(goal.getValue(), "YOUR_ENCRYPTION_KEY");
                            try {
                                JSONObject goalJsonObject = new JSONObject(goalOldValue);
                                // optLong yields 0 when the key is missing or not a number, and 0
                                // means no server copy exists; e.g. a stored {"server_id":42,...}
                                // makes the new JSON carry server id 42.
                                long serverId = goalJsonObject.optLong("server_id", 0);
                                if (serverId > 0) {
                                    mGoals.setServerId(serverId);
                                    jsonValue = gson.toJson(mGoals);
                                    jsonValue = encryptor.encrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Keeps the id inside the JSON equal to the row key.
                        mGoals.setId(goal.getId());
                        jsonValue = gson.toJson(mGoals);
                        jsonValue = encryptor.encrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                        goal.setValue(jsonValue);
                        // Marks the row as changed so the sync service started in onPostExecute
                        // picks it up.
                        goal.setSync(false);
                        goalDaos.update(goal);

                    } else {

                        // no entry for midnight ms is found, check if there are any entries recorded before that.
                        long midnightMs = DateTimeUtils.getTodayMidNightMillis();

                        QueryBuilder<GoalDao, Long> qb = goalDaos.queryBuilder();
                        // Newest row at or before today's midnight; since the exact midnight
                        // lookup already failed it is an earlier day, e.g. rows 1000 and 2000 with
                        // midnight 3000 give 2000.
                        qb.where().le("id", midnightMs);
                        qb.orderBy("id", false);
                        goal = qb.queryForFirst();

                        //no entry exists.Directly create a new one for current date
                        if (goal == null) {
                            goal = new GoalDao();
                            goal.setId(DateTimeUtils
                                    .getTodayMidNightMillis());
                            mGoals.setId(DateTimeUtils
                                    .getTodayMidNightMillis());
                            jsonValue = gson.toJson(mGoals);
                            jsonValue = encryptor.encrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                            goal.setValue(jsonValue);
                            goal.setSync(false);
                            goalDaos.create(goal);
                        } else {
                            // change the id and create a new insert.do not copy the server id.
                            mGoals.setServerId(0);
                            mGoals.setId(DateTimeUtils
                                    .getTodayMidNightMillis());
                            goal.setId(mGoals.getId());
                            jsonValue = gson.toJson(mGoals);
                            jsonValue = encryptor.encrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                            goal.setValue(jsonValue);
                            goal.setSync(false);
                            goalDaos.create(goal);
                        }
                    }
                }

            } catch (Exception e) {
                // Any database or crypto error is logged and swallowed; the returned row may then
                // be null or partly written, and onPostExecute still runs.
                Utils.log("Goals", "Fetch  failed");
                e.printStackTrace();
            }

            return goal;
        }

        @Override
        protected void onPostExecute(Object goalObj) {
            super.onPostExecute(goalObj);

            removeProgressDialog();
            // Sync starts whenever there are goals, whether or not the write succeeded; uuid
            // defaults to an empty string and location to "0,0".
            if (mGoals != null) {
                Intent serviceIntent = new Intent(SetGoalsActivity.this, SyncData.class);
                String uuid = AppPreference.getString("uuid", "", SetGoalsActivity.this);
                String location = AppPreference.getString("location", "0,0", SetGoalsActivity.this);
                serviceIntent.putExtra("uuid", uuid);
                serviceIntent.putExtra("location", location);
                serviceIntent.putExtra("reqType", 3);
                serviceIntent.putExtra("syncType", 4);
                startService(serviceIntent);
            }

            // Only force-save closes the activity; the result carries the goals in the "goals"
            // extra like onBackPressed does.
            if (mCloseAfterFinish) {

                Intent i = new Intent();
                i.putExtra("goals", mGoals);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    private void buildUI() {

        mViewPager = (CustomViewPager) findViewById(R.id.pager_setgoals);
        mViewPager.setPagingEnabled(true);
        // Retains up to four pages on each side of the current one, so other tabs' fragments are
        // kept rather than destroyed when the user pages away, and buildGoalsToBeSaved can still
        // read their values.
        mViewPager.setOffscreenPageLimit(4);
        // The adapter receives the loaded mGoals so each tab starts from the stored values.
        mAdapter = new SetGoalsTabsPagerAdapter(getSupportFragmentManager(), mSettingUnit, mGoals);

        mSlidingTabLayout.setDistributeEvenly(true);

        // Set custom tab colorizer
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Same indicator colour for every tab position.
                return getResources().getColor(R.color.indicator_color);
            }
        });

        // Set the view pager to the tablayout
        mViewPager.setAdapter(mAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Only valid after FetchGoals has run buildUI, since mAdapter is created there; pushes the new
     * units to every fragment the adapter holds.
     */
    public void updateSettingsData(SettingUnit settingUnit) {

        mSettingUnit = settingUnit;

        HashMap<String, BaseFragment> fragMap = mAdapter.getFragmentMap();

        Set<String> fragmentKeys = fragMap.keySet();

        for (String key : fragmentKeys) {
            fragMap.get(key).updateSettingsData(settingUnit);
        }
    }

    /**
     * Loads goals with the same lookup SaveGoal uses: today's midnight row, else the newest
     * earlier one.
     */
    private class FetchGoals extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Loading goals ", false);
        }

        @Override
        protected Object doInBackground(Void... params) {
            GoalDao dao = null;

            try {

                TableUtils.createTableIfNotExists(getHelper()
                        .getConnectionSource(), GoalDao.class);

                Dao<GoalDao, Long> goalDaos = getHelper().getDao(
                        GoalDao.class);

                dao = goalDaos.queryForId(DateTimeUtils
                        .getTodayMidNightMillis());

                if (dao == null) {
                    //no goals are found for today. try to fetch last found goal with date less than today
                    long midnightMs = DateTimeUtils.getTodayMidNightMillis();
                    QueryBuilder<GoalDao, Long> qb = goalDaos.queryBuilder();
                    qb.where().le("id", midnightMs);
                    qb.orderBy("id", false);
                    dao = qb.queryForFirst();
                }
            } catch (Exception e) {
                Utils.log("Goals", "Fetch  failed");
                e.printStackTrace();
            }

            return dao;
        }

        @Override
        protected void onPostExecute(Object goalObj) {
            super.onPostExecute(goalObj);

            if (goalObj != null) {
                GoalDao goal = (GoalDao) goalObj;

                // Stays empty when the row has no value; Gson returns null for empty input, which
                // the fallback below turns into an empty SetGoal.
                String json = "";

                String goalValue = goal.getValue();
                if (goalValue != null && goalValue.length() > 0) {
                    json = new Pbkdf2Encryptor().decrypt(goalValue, "YOUR_ENCRYPTION_KEY");
                }

                Gson gson = new Gson();

                Type type = new TypeToken<SetGoal>() {
                }.getType();

                mGoals = gson.fromJson(json, type);
            }

            // Also covers no stored row and a failed query, so buildUI always receives a non-null
            // goal object.
            if (mGoals == null) {
                mGoals = new SetGoal();
            }


            buildUI();
            // Marks loading as complete, which lets onBackPressed return the goals as RESULT_OK.
            isSaved = true; // goal object is loaded.
            removeProgressDialog();
        }

    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEdit) {
        isEditMode = isEdit;
    }

}
