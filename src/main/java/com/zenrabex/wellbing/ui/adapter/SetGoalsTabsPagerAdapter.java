package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.setgoal.SetGoal;
import com.zenrabex.wellbing.ui.fragments.ActivityFragment;
import com.zenrabex.wellbing.ui.fragments.BGFragment;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.CarboFragment;
import com.zenrabex.wellbing.ui.fragments.HealthParametersFragment;

import java.util.HashMap;

/**
 * SetGoals Tab Adapter handles fragment based on views
 * 
 * 
 */
public class SetGoalsTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles, which also serve as the keys of mFragMap; each index matches a case in getItem.
     */
    private String[] tabs = { "BG", "ACTIVITY", "CARBS", "HEALTH PARAMETERS" };

    /**
     * setting unit passed to each fragment
     */
    private SettingUnit mSetting;
    
    /**
     * goals values passed to each fragment
     */
    private SetGoal mGoals;

    /**
     * Fragments instantiated for each tab, keyed by tab title. FragmentPagerAdapter calls getItem only
     * when the FragmentManager does not already hold the fragment, so restored fragments are
     * recorded in instantiateItem.
     */
    private HashMap<String, BaseFragment> mFragMap;

    /**
     * Leaves mSetting and mGoals null, so every fragment then receives null under "unit_settings"
     * and "goals".
     */
    public SetGoalsTabsPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragMap = new HashMap<String, BaseFragment>(4);
    }

    public SetGoalsTabsPagerAdapter(FragmentManager fm,
            SettingUnit settingUnit, SetGoal goals) {
        super(fm);
        mSetting = settingUnit;
        mGoals = goals;
        mFragMap = new HashMap<String, BaseFragment>(4);
    }

    /**
     * Returns the live map, so callers see entries added later.
     */
    public HashMap<String, BaseFragment> getFragmentMap() {
        return mFragMap;
    }

    @Override
    public Fragment getItem(int index) {
        // Every tab gets the same two arguments, the unit settings and the goals. An index outside
        // 0..3 returns null, which getCount prevents.
        BaseFragment baseFragment = null;
        switch (index) {
            case 0:
                // BG fragment            
                baseFragment = new BGFragment();
                Bundle b = new Bundle();
                b.putParcelable("unit_settings", mSetting);
                b.putParcelable("goals", mGoals);
                baseFragment.setArguments(b);
                // Creating the same tab again replaces the earlier entry for that title.
                mFragMap.put(tabs[index], baseFragment);
                break;
            case 1:
                // ACTIVITY fragment               
                baseFragment = new ActivityFragment();
                b = new Bundle();
                b.putParcelable("unit_settings", mSetting);
                b.putParcelable("goals", mGoals);
                baseFragment.setArguments(b);
                mFragMap.put(tabs[index], baseFragment);
                break;
            case 2:
              
                // CARBS fragment
              
                baseFragment = new CarboFragment();
                b = new Bundle();
                b.putParcelable("unit_settings", mSetting);
                b.putParcelable("goals", mGoals);
                baseFragment.setArguments(b);
                mFragMap.put(tabs[index], baseFragment);
                break;
            case 3:
                // Health Parameters fragment               
                baseFragment = new HealthParametersFragment();
                b = new Bundle();
                b.putParcelable("unit_settings", mSetting);
                b.putParcelable("goals", mGoals);
                baseFragment.setArguments(b);
                mFragMap.put(tabs[index], baseFragment);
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

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            mFragMap.put(tabs[position], (BaseFragment) item);
        }
        return item;
    }

    public BaseFragment getFragment(String name) {
        // Both constructors set the map, so the null branch is not taken. Returns null for an
        // unknown title or for a tab whose fragment has not been instantiated.
        return mFragMap != null ? mFragMap.get(name) : null;
    }

}
