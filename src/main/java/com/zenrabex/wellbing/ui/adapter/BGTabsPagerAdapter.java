/*
 * Page count and titles come from the tab array passed in, but getItem builds a page only for
 * index 0: a BGLogFragment given the selected unit and the supplied time in its arguments.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrabex.wellbing.ui.fragments.BGLogFragment;

public class BGTabsPagerAdapter extends FragmentPagerAdapter {
    private String[] mTabs;
    private String mUnit;
    private long mCurrentTime;

    public BGTabsPagerAdapter(FragmentManager fm, String[] tabs, String selectedUnit, long currentTime) {
        super(fm);
        mTabs = tabs;
        mUnit = selectedUnit;
        mCurrentTime = currentTime;
    }

    @Override
    public Fragment getItem(int index) {
        BGLogFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new BGLogFragment();
                // setRetainInstance(true) keeps this fragment instance across configuration
                // changes of the host activity.
                fragment.setRetainInstance(true);
                Bundle bundle = new Bundle();
                bundle.putString("unit", mUnit);
                bundle.putLong("currentTime", mCurrentTime);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null tab array yields zero pages, so the pager requests no items.
        return mTabs == null ? 0 : mTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be within mTabs; the pager asks only for positions below getCount().
        return mTabs[position];
    }
}
