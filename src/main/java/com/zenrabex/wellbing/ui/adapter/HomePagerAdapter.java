/*
 * Supplies four pages to a FragmentPagerAdapter. Each page is a new fragment given the same
 * SettingUnit under the "unit_settings" argument key. Each created fragment is also stored in
 * mFragMap under a fixed key, replacing any earlier one with that key, while getFragment looks
 * fragments up by tag in the FragmentManager instead.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.StreamUnitActivity;
import com.zenrabex.wellbing.ui.fragments.AnalysisFragment;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.HomeFragment;
import com.zenrabex.wellbing.ui.fragments.ProfileFragment;

import java.util.HashMap;

/**
 * Dynamically creating fragments in this class
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
	private FragmentManager mFm;
	private SettingUnit mSettingUnit;
	/**
	 * Keyed "home", "goals", "analysis" and "profile"; it is written in getItem and not read by
	 * any code here.
	 */
	private HashMap<String, BaseFragment> mFragMap = new HashMap<String, BaseFragment>(
			4);

	public HomePagerAdapter(FragmentManager fm, SettingUnit mSettingUnit) {
		super(fm);
		this.mSettingUnit = mSettingUnit;
		mFm = fm;
	}

	public Fragment getFragment(String tag) {
		// Returns null when the adapter was built without a FragmentManager.
		return mFm != null ? mFm.findFragmentByTag(tag) : null;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			mFragMap.put("home", fragment);
			Bundle bundle = new Bundle();
			bundle.putParcelable("unit_settings",
					mSettingUnit);
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new StreamUnitActivity();
			mFragMap.put("goals", fragment);

			bundle = new Bundle();
			bundle.putParcelable("unit_settings",
					mSettingUnit);
			fragment.setArguments(bundle);
			break;
		case 2:
			fragment = new AnalysisFragment();
			mFragMap.put("analysis", fragment);
			bundle = new Bundle();
			bundle.putParcelable("unit_settings",
					mSettingUnit);
			fragment.setArguments(bundle);

			break;
		case 3:
			fragment = new ProfileFragment();
			mFragMap.put("profile", fragment);
			bundle = new Bundle();
			bundle.putParcelable("unit_settings",
					mSettingUnit);
			fragment.setArguments(bundle);
			break;
		// Not reached by the pager while getCount returns 4; this path adds no arguments.
		default:
			fragment = new HomeFragment();
			mFragMap.put("home", fragment);

			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {

		return 4;
	}

}
