package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.Constants;
import com.zenrabex.wellbing.ui.adapter.MedicationTabAdapter;
import com.zenrabex.wellbing.ui.fragments.MedBoxFragment;
import com.zenrabex.wellbing.ui.fragments.TodaysMedFragment;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;

/**
 * Medication screen for one day: the day's doses (MED SCHEDULE) and the stored medicines (MED
 * BOX). The day comes from the "bg_time_mills" extra and defaults to today's midnight.
 */
public class MedicationActivity extends BaseActivity {

    private long mSelectedTime;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);
        initActionBar();
        setActionBarTitle("Medication");

        mSelectedTime = getIntent().getLongExtra("bg_time_mills", DateTimeUtils.getTodayMidNightMillis());

        mViewPager = (ViewPager) findViewById(R.id.pager_medication);
        mViewPager.setAdapter(new MedicationTabAdapter(getSupportFragmentManager(), mSelectedTime));
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_medication);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.indicator_color);
            }
        });
        slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The med box sets "refresh_todays_med" after suspending, resuming, deleting or
                // editing a medicine, so the schedule is rebuilt when it is shown again.
                if (position == 0 && AppPreference.getBoolean("refresh_todays_med", false, MedicationActivity.this)) {
                    TodaysMedFragment todaysMed = (TodaysMedFragment) getPage(0);
                    if (todaysMed != null && todaysMed.isAdded()) {
                        todaysMed.refreshTodaysMed();
                    }
                }
            }
        });
        slidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * The pages are tagged by FragmentPagerAdapter with the pager id and position.
     */
    private Fragment getPage(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_medication + ":" + position);
    }

    @Override
    public long getSelectedTime() {
        return mSelectedTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests started by a fragment are handed to that fragment by super.
        super.onActivityResult(requestCode, resultCode, data);
        // "Add medication" on the schedule tab starts AddMedicationActivity from this activity.
        if (requestCode == Constants.ADD_MEDICINE_REQUEST_CODE && resultCode == RESULT_OK) {
            TodaysMedFragment todaysMed = (TodaysMedFragment) getPage(0);
            if (todaysMed != null && todaysMed.isAdded()) {
                todaysMed.refreshTodaysMed();
            }
            MedBoxFragment medBox = (MedBoxFragment) getPage(1);
            if (medBox != null && medBox.isAdded()) {
                medBox.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, null);
        finish();
    }
}
