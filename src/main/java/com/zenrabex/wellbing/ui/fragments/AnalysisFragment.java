/*
 * Hosts the analysis pages in a swipeable pager with evenly spread sliding tabs, built from the
 * unit settings passed under "unit_settings". buildUI attaches a fresh AnalysisAdaptor to the
 * pager. refreshPage pushes new settings into the current adapter's fragments before rebuilding
 * with another adapter. Each page change slides the activity's bottom bar back into view.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.adapter.AnalysisAdaptor;
import com.zenrabex.wellbing.widgets.CustomViewPager;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;

public class AnalysisFragment extends BaseFragment {
    private SlidingTabLayout mSlidingTabLayout;
    private CustomViewPager mViewPager;
    private AnalysisAdaptor mAdapter;
    private SettingUnit mSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis_fragment, container, false);
        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs_analysis);
        if (getArguments() != null) {
            mSettings = getArguments().getParcelable("unit_settings");
        }
        buildUI(rootView);
        getHelper();
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Slide the bottom bar back into view when the page changes
                if (isAdded()) {

                    View footerView = getActivity().findViewById(R.id.bottombar);
                    footerView.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "translationY", footerView.getTranslationY(), 0f);
                    anim.setDuration(100);
                    anim.start();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A null view falls back to getView, and nothing is built if that is null too. Each call
     * creates a new adapter on the activity's fragment manager, not a child manager, and gives it
     * the pager id.
     */
    private void buildUI(View v) {
        if (v == null) {
            v = getView();
            if (v == null) {
                return;
            }
        }
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager_analysis);
        mViewPager.setPagingEnabled(true);
        mAdapter = new AnalysisAdaptor(getActivity().getSupportFragmentManager(), mSettings, R.id.pager_analysis);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.indicator_color);
            }
        });
        mViewPager.setAdapter(mAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Order matters: the current adapter's fragments get the settings first, then buildUI replaces
     * the adapter using the stored settings. This needs onCreateView to have run, since
     * updateSettingsData reads mViewPager.
     */
    public void refreshPage(SettingUnit settingUnit) {
        mSettings = settingUnit;
        updateSettingsData(settingUnit);
        buildUI(null);

    }

    @Override
    public void updateSettingsData(SettingUnit setting) {
        AnalysisAdaptor analysisAdaptor = (AnalysisAdaptor) mViewPager.getAdapter();
        analysisAdaptor.updateSettingsInFragments(setting);
    }
}
