/*
 * Supplies the two medication tabs to a view pager. Position 0 builds the schedule fragment and
 * position 1 the med box fragment, and each gets the constructor's time under the "currentTime"
 * argument key. The page count and titles come from tabs, so the order of that array must match
 * the switch cases.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.MedBoxFragment;
import com.zenrabex.wellbing.ui.fragments.TodaysMedFragment;

/**
 * Medication Tab Adapter handles fragment based on views
 * 
 * 
 */
public class MedicationTabAdapter extends FragmentPagerAdapter {

    private String[] tabs = { "MED SCHEDULE", "MED BOX" };
    
    /**
     * The time is passed unchanged to both fragments and fixed at construction, so a different
     * time needs a new adapter.
     */
    private long mCurrentTime;

    public MedicationTabAdapter(FragmentManager fm, long currentTime) {        
        super(fm);
        mCurrentTime = currentTime;
    }

    @Override
    public Fragment getItem(int index) {
        BaseFragment baseFragment = null;
        // Any index other than 0 or 1 matches no case and returns null.
        switch (index) {
            case 0:
                // MED SCHEDULE fragment            
                baseFragment = new TodaysMedFragment();
                Bundle b = new Bundle();
                b.putLong("currentTime", mCurrentTime);
                baseFragment.setArguments(b);
                break;
            case 1:
                // MED BOX fragment               
                baseFragment = new MedBoxFragment();
                b = new Bundle();
                b.putLong("currentTime", mCurrentTime);
                baseFragment.setArguments(b);
                break;
        }

        return baseFragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

}
