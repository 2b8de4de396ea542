/*
 * Pages two fragment forms for adding a medication: page 0 is the oral-medication form and page 1
 * the insulin form. When a medication id is given, only the page whose type matches mMedType
 * receives the id and type as arguments. The other page is created with no arguments.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.ui.fragments.InsulinFragment;
import com.zenrabex.wellbing.ui.fragments.OralMedFragment;

public class AddMedicationTabAdapter extends FragmentPagerAdapter {
    /**
     * getCount is derived from this array, so its length must stay in step with the cases handled
     * in getItem.
     */
    private String[] tabs = {"ORAL MED", "INSULIN"};
    private final long mMedId;
    private final byte mMedType;

    public AddMedicationTabAdapter(FragmentManager fm, long medId, byte medType) {
        super(fm);
        mMedId = medId;
        mMedType = medType;
    }

    @Override
    public Fragment getItem(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new OralMedFragment();
                // When the type does not match, setArguments is never called and the fragment
                // starts with no arguments bundle at all.
                if (mMedType == AddMedicine.ORAL_MED) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("med_id", mMedId);
                    bundle.putByte("med_type", mMedType);
                    fragment.setArguments(bundle);
                }
                break;
            case 1:
                fragment = new InsulinFragment();
                // The type check mirrors page 0, so a given medication type opens its data on at
                // most one of the two pages.
                if (mMedType == AddMedicine.INSULIN_MED) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("med_id", mMedId);
                    bundle.putByte("med_type", mMedType);
                    fragment.setArguments(bundle);
                }
                break;
        }
        return fragment;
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
