package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.StreamUnitFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager of StreamUnitFragment pages, one per entry in tabs; each entry supplies the page title and
 * the fragment's "stream_month_and_year" argument.
 */
public class StreamTabsAdapter extends FragmentPagerAdapter {

	private SettingUnit mSetting;
	private ArrayList<String> tabs;
	private HashMap<Integer, BaseFragment> mFragMap = new HashMap<Integer, BaseFragment>();
	/**
	 * -1 matches no page, so the first setPrimaryItem call always counts as a change of page.
	 */
	private int lastPosition = -1;
	private int mId;
	FragmentManager mFm;

	public StreamTabsAdapter(FragmentManager fm, ArrayList<String> tabs,
			SettingUnit setting, int id, int position) {
		super(fm);
		mFm = fm;
		mId = id;
		this.tabs = tabs;
		mSetting = setting;
		// After recreation the FragmentManager can already hold earlier pages, so they get the
		// settings and fetch flag here too.
		updateSettingsInFragments(mSetting, position);
	}

	/**
	 * Stores the new unit settings and passes them on to the fragments that
	 * already exist.
	 * 
	 * Only the fragment at fetchDataPosition is flagged to fetch data, so the
	 * other months are not fetched as well.
	 * 
	 * NOTE: This can be called before creation of any fragments.
	 */
	public void updateSettingsInFragments(SettingUnit settingUnit,
			int fetchDataPosition) {
		mSetting = settingUnit;

		buildFragCacheWithIndex(fetchDataPosition);

	}

	/**
	 * Clears mFetchData on every existing fragment, so that only the fragment
	 * made primary in setPrimaryItem has it set to true and old fragments do
	 * not rebuild their stale data.
	 */
	public void updateForData() {
		for (int i = 0; i < tabs.size(); i++) {
			// FragmentPagerAdapter tags its fragments this way, using the item id, which by
			// default is the position. mId must be the ViewPager's id for the lookup to find them.
			final String tag = "android:switcher:" + mId + ":" + i;
			StreamUnitFragment frag = (StreamUnitFragment) mFm
					.findFragmentByTag(tag);
			if (frag != null) {
				frag.mFetchData = false;
			}
		}
	}

	/**
	 * Puts the current settings into the arguments of every fragment the view
	 * pager already holds, and flags the one at fetchDataPosition to fetch
	 * data.
	 * 
	 * NOTE: Pages without a fragment are skipped; getItem creates new
	 * fragments with the latest settings.
	 */
	public void buildFragCacheWithIndex(int fetchDataPosition) {

		for (int i = 0; i < tabs.size(); i++) {
			// the tag that each page will hold should follow a certain naming
			// rule.
			final String tag = "android:switcher:" + mId + ":" + i;
			Fragment frag = mFm.findFragmentByTag(tag);
			if (frag != null) {
				// the page exists, we will put the settings into its arguments
				Bundle args = frag.getArguments();
				if (args != null) {
					if (i == fetchDataPosition) {
						args.putBoolean("fetch_data", true);
					}
					args.putParcelable("unit_settings", mSetting);
				} else {
					args = new Bundle();
					if (i == fetchDataPosition) {
						args.putBoolean("fetch_data", true);
					}
					args.putParcelable("unit_settings", mSetting);
				}
			}
		}

	}

	@Override
	public Fragment getItem(int index) {
		// Only called when no fragment is tagged for this position, so new pages start from the
		// latest mSetting.
		StreamUnitFragment mFragment = new StreamUnitFragment();
		Bundle args = new Bundle();
		args.putParcelable("unit_settings", mSetting);
		args.putString("stream_month_and_year", tabs.get(index));
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (lastPosition != position) {
			lastPosition = position;
			// Clearing every page first leaves the new primary page as the only one with
			// mFetchData set.
			updateForData();
			((StreamUnitFragment) object).mFetchData = true;
			// A page not yet added has nothing to build into, so only its flag is set.
			if (((StreamUnitFragment) object).isAdded()) {
				((StreamUnitFragment) object).build();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// this will get the fragment that was instantiated for that position.
		return super.instantiateItem(container, position);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is the text before the first comma, e.g. "A,B" gives "A". With no comma it is
		// the whole entry.
		return tabs.get(position).split(",")[0];
	}

	public void destroy() {
		if (mFragMap != null) {

		}
	}
}
