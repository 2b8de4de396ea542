/*
 * Pages four analysis fragments (BG, activity, carbs, health parameters), each created with the
 * current SettingUnit in its arguments. Pages that already exist are found through the tag
 * FragmentPagerAdapter gives them, "android:switcher:<viewId>:<position>", which matches only when
 * mId is the id of the ViewPager using this adapter. Through those tags it writes a new setting
 * into existing pages' arguments. When the visible page changes, it clears mFetchData on every
 * page, sets it on the new primary page and calls that page's build().
 */
package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.fragments.ActivityAnalysisFragment;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.BgAnalysisFragment;
import com.zenrabex.wellbing.ui.fragments.CarboAnalysisFragment;
import com.zenrabex.wellbing.ui.fragments.HealthDataAnalysisFragment;

public class AnalysisAdaptor extends FragmentPagerAdapter {
    private String[] tabs = {"BG", "ACTIVITY", "CARBS", "HEALTH PARAMETERS"};
    private SettingUnit mSetting;
    private FragmentManager mFm;
    private int mId;
    /**
     * Starting at -1 makes the first setPrimaryItem call, for position 0, count as a change.
     */
    private int lastPosition = -1;

    public AnalysisAdaptor(FragmentManager fm, SettingUnit setting, int id) {
        super(fm);
        mSetting = setting;
        mId = id;
        mFm = fm;
        // On a new FragmentManager no tagged fragments exist yet and this does nothing. When
        // fragments are restored under the same tags, they receive the current setting.
        buildFragCacheWithIndex();
    }

    public void updateForData() {
        for (int index = 0; index < tabs.length; index++) {
            // For position 2 this builds "android:switcher:<mId>:2", the tag under which
            // FragmentPagerAdapter added that page.
            String name = "android:switcher:" + mId + ":" + index;
            BaseFragment fragment = (BaseFragment) mFm.findFragmentByTag(name);
            if (fragment != null) {
                fragment.mFetchData = false;
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly during layout and scrolling, so the work runs
        // only when the primary position changes.
        if (lastPosition != position) {
            lastPosition = position;
            updateForData();
            // The cast holds because getItem creates only BaseFragment subclasses. All flags are
            // cleared first, so only this page ends with mFetchData true.
            BaseFragment fragment = (BaseFragment) object;
            fragment.mFetchData = true;
            // build() is called only on a fragment attached to its activity; a detached one keeps
            // just the flag.
            if (fragment.isAdded()) {
                fragment.build();
            }
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    public void updateSettingsInFragments(SettingUnit settingUnit) {
        mSetting = settingUnit;
        // mSetting is replaced first, so pages created later by getItem get the new setting.
        // Existing pages only have their arguments bundle changed in place and are not rebuilt
        // here.
        buildFragCacheWithIndex();
    }

    public void buildFragCacheWithIndex() {
        for (int index = 0; index < tabs.length; index++) {
            String name = "android:switcher:" + mId + ":" + index;
            Fragment fragment = mFm.findFragmentByTag(name);
            if (fragment != null) {
                Bundle bundle = fragment.getArguments();
                // Fragments without an arguments bundle are skipped rather than given a new one.
                if (bundle != null) {
                    bundle.putParcelable("unit_settings", mSetting);
                }
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment fragment = null;
        switch (i) {
            case 0:
                fragment = new BgAnalysisFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("unit_settings", mSetting);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new ActivityAnalysisFragment();
                Bundle bundleActivity = new Bundle();
                bundleActivity.putParcelable("unit_settings", mSetting);
                fragment.setArguments(bundleActivity);
                break;
            case 2:
                fragment = new CarboAnalysisFragment();
                Bundle carboBundle = new Bundle();
                carboBundle.putParcelable("unit_settings", mSetting);
                fragment.setArguments(carboBundle);
                break;
            case 3:
                fragment = new HealthDataAnalysisFragment();
                Bundle healthBundle = new Bundle();
                healthBundle.putParcelable("unit_settings", mSetting);
                fragment.setArguments(healthBundle);
                break;
        }
        return fragment;
    }
}
