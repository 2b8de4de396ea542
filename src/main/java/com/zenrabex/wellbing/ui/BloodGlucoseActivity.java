/*
 * Shows a pager with a single "Log BG" tab for entering a blood glucose reading on a chosen day.
 * onCreate takes the unit settings and the day from the launching intent and passes both to
 * BGTabsPagerAdapter. currentTimeMills is a field inherited from BaseActivity, and
 * getBgSelectedTime exposes it to other classes. Pressing back starts the SyncData service and
 * then closes the screen.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.adapter.BGTabsPagerAdapter;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;

public class BloodGlucoseActivity extends BaseActivity {

    private SettingUnit mSettings;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private BGTabsPagerAdapter mAdapter;
    private boolean readingDirty = false;
    private int tabIndex = 0;
    /**
     * Unit used when the intent carries no "units_settings" parcel.
     */
    private String mSelectedUnit = "mg/dl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blood_glucose_main_layout);
        initActionBar();
        getSupportActionBar().setTitle(R.string.blood_glucose);
        mSettings = getIntent().getParcelableExtra("units_settings");
        if (mSettings != null) {
            mSelectedUnit = mSettings.getBgUnit();
        }
        // When there is no "bg_time_mills" extra, the reading is logged against today's midnight.
        currentTimeMills = getIntent().getLongExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis());
        String[] tabs;

        tabs = new String[]{"Log BG"};
        mViewPager = (ViewPager) findViewById(R.id.bg_pager);
        mAdapter = new BGTabsPagerAdapter(getSupportFragmentManager(), tabs, mSelectedUnit, currentTimeMills);
        mViewPager.setAdapter(mAdapter);

        // tabIndex is never changed in this class, so the pager always opens on the first tab.
        mViewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onBackPressed() {
        // The sync request carries the stored uuid and location, which default to "" and "0,0",
        // with reqType 1 and syncType 3. The service is started before super.onBackPressed
        // finishes the activity.
        Intent serviceIntent = new Intent(this, SyncData.class);
        String uuid = AppPreference.getString("uuid", "", this);
        String location = AppPreference.getString("location", "0,0", this);
        serviceIntent.putExtra("uuid", uuid);
        serviceIntent.putExtra("location", location);
        serviceIntent.putExtra("reqType", 1);
        serviceIntent.putExtra("syncType", 3);
        startService(serviceIntent);

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tabindex", mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }

    public long getBgSelectedTime() {
        return currentTimeMills;
    }

    /**
     * readingDirty starts as false and is not set anywhere in this class.
     */
    public boolean isReadingDirty() {
        return readingDirty;
    }

}
