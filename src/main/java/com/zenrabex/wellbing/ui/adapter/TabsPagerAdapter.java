package com.zenrabex.wellbing.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.SettingReminderFragment;
import com.zenrabex.wellbing.ui.fragments.SettingUnitFragment;

/**
 * Two fixed settings pages. The titles in tabs follow getItem's order: reminders at 0, units at 1.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager mFm;
	private final int mId;

	public TabsPagerAdapter(FragmentManager fm,int pagerId) {
		super(fm);
		mFm = fm;
		mId=pagerId;
	}

	// Top Tabs
	private String tabs[] = { "MED REMINDERS", "UNITS" };

	@Override
	public Fragment getItem(int index) {

		// Stays null for any index other than 0 or 1. getCount keeps the pager within those two.
		BaseFragment mFragment = null;

		switch (index) {
		case 0:
			mFragment = new SettingReminderFragment();
			break;
		case 1:
			mFragment = new SettingUnitFragment();
			break;
		}

		return mFragment;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position];
	}
	
	/**
	 * Return the Fragment the pager holds for the given tab name: "units"
	 * (ignoring case) gives the second page, any other name the first.
	 * 
	 * @param tabName name of the tab
	 * @return the fragment for that page, or null if it does not exist yet
	 */
	public Fragment getFragment(String tabName) {
		int index = 0;
		// tabName must not be null, since the method is called on it directly.
		if (tabName.equalsIgnoreCase("units")) {
			index = 1;
		}
		
		// This is the tag FragmentPagerAdapter gives its fragments, so mId must be the ViewPager's
		// id.
		String name = "android:switcher:" + mId + ":" + index;
		return mFm.findFragmentByTag(name);

	}
	
	
	@Override
	public void destroyItem (View container, int position, Object object){
		super.destroyItem(container, position, object);
	}


}
