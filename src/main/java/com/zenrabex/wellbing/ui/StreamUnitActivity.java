/*
 * Shows a tabbed pager of months, one page per calendar month from a fixed start instant up to the
 * current month, newest first. onCreateView computes the "Mon,Year" titles into finalMonthsTitles,
 * reads the SettingUnit from the arguments and finds the tab strip. The pager, its adapter and the
 * tab strip are wired together only by buildUI, which runs when refreshPage is called once the
 * view exists. Selecting a page puts the year part of its title into the action bar title and
 * slides the activity's bottom bar back into view.
 */
package com.zenrabex.wellbing.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.adapter.StreamTabsAdapter;
import com.zenrabex.wellbing.ui.fragments.BaseFragment;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StreamUnitActivity extends BaseFragment implements View.OnClickListener {

    private SlidingTabLayout mSlidingTabLayout;
    private SettingUnit mSettingUnit;
    private ViewPager mViewPager;
    private StreamTabsAdapter mAdapter;
    private ArrayList<String> finalMonthsTitles;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Entries are ordered so that a Calendar.MONTH value (0 for January to 11 for December) can
     * index this list directly.
     */
    public static ArrayList<String> monthsArr =
            new ArrayList<String>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
                    "Dec"));


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_streamunit, container, false);

        // The start of the month range is a fixed instant in epoch milliseconds rather than a
        // value read from settings or arguments.
        Date signupDate = new Date();
        signupDate.setTime(1404248400000L);

        Date today = new Date();
        // Titles are computed here, before buildUI can run, because both the adapter and the page
        // listener read finalMonthsTitles.
        calculatePeriodInMonths(signupDate, today);

        // getArguments() is null when the fragment was created without a bundle, so this line
        // requires callers to supply one.
        mSettingUnit = getArguments().getParcelable("unit_settings");

        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs_stream);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Nothing is rebuilt if the view does not exist yet, because buildUI checks getView(); the new
     * setting is still kept for the next call.
     */
    public void refreshPage(SettingUnit setting) {
        mSettingUnit = setting;
        buildUI();
    }

    private void buildUI() {

        View root = getView();
        // getView() is null before onCreateView has returned and after the view is destroyed, and
        // in either case no widgets are touched.
        if (root != null) {
            // Each rebuild creates a new StreamTabsAdapter over the current titles and setting
            // instead of updating the previous adapter.
            mViewPager = (ViewPager) root.findViewById(R.id.stream_pager);
            //set up your adapter
            mAdapter = new StreamTabsAdapter(getActivity().getSupportFragmentManager(), finalMonthsTitles, mSettingUnit,
                    R.id.stream_pager, 0);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    // The same indicator color is returned for every position, so all tabs look
                    // alike.
                    return getResources().getColor(R.color.bg_indicator_color);
                }
            });

            // Dropping the listener from the previous build stops repeated refreshPage calls from
            // stacking listeners that would each run on every page change.
            if (mPageChangeListener != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    String title = getString(R.string.stream_unit_title);
                    // With a title such as "Mar,<year>", split(",") gives {"Mar", "<year>"}, so
                    // index 1 appends only the year. position indexes the titles directly, so
                    // pages are expected to follow the list's order.
                    if (finalMonthsTitles != null && finalMonthsTitles.size() > 0) {
                        String fetchedMonth = finalMonthsTitles.get(position);
                        String[] monthArr = fetchedMonth.split(",");
                        title = title + " " + monthArr[1];
                    }

                    // isAdded() ensures getActivity() is non-null before the activity's views are
                    // looked up.
                    if (isAdded()) {
                        setActionBarTitle(title);
                        View footerView = getActivity().findViewById(R.id.bottombar);
                        footerView.setVisibility(View.VISIBLE);
                        // Animating translationY from its current value to 0 over 100 ms slides a
                        // bar that was moved off screen back into place.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "translationY", footerView.getTranslationY(), 0);
                        anim.setDuration(100);
                        anim.start();
                    }
                }
            };
            // The listener is attached before the adapter, and the tab strip is bound only after
            // setAdapter so it can read the pages and their titles.
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            mViewPager.setAdapter(mAdapter);

            mSlidingTabLayout.setViewPager(mViewPager);
            // Page 0 holds the newest month, because the titles list starts at the current month.
            mViewPager.setCurrentItem(0);
            mAdapter.notifyDataSetChanged();
        }


    }

    // Builds "Mon,Year" titles from the end month back to the start month
    private void calculatePeriodInMonths(Date start, Date end) {
        finalMonthsTitles = new ArrayList<String>();
        Calendar cal1 = new GregorianCalendar();
        cal1.setTime(start);

        Calendar cal2 = new GregorianCalendar();
        cal2.setTime(end);

        int months1, months2, years1, years2;
        months1 = cal1.get(Calendar.MONTH);
        years1 = cal1.get(Calendar.YEAR);

        months2 = cal2.get(Calendar.MONTH);
        years2 = cal2.get(Calendar.YEAR);

        int diffYear = years2 - years1;
        // Months between the two dates, counting whole years as 12. Example: start month May (4)
        // in year Y and end month Feb (1) in Y+1 give 1 - 4 + 12 = 9.
        int diffMonth = months2 - months1 + diffYear * 12;
        String monthTitle;
        int index, year;
        year = years2;
        index = months2;
        // With diffMonth 9 the loop runs for i = 9 down to 0 and adds 10 titles: Feb and Jan of
        // Y+1, then Dec back to May of Y.
        if (diffMonth > 0) {
            for (int i = diffMonth; i >= 0; i--) {
                monthTitle = monthsArr.get(index) + "," + year;
                finalMonthsTitles.add(monthTitle);
                index = index - 1;
                // Stepping back from January (0) gives -1, which wraps to December (11) of the
                // previous year.
                if (index == -1) {
                    index = 11;
                    year = year - 1;
                }
            }
        } else {
            // When both dates fall in the same month (diffMonth 0), or the start month is later,
            // the list holds only the end month.
            monthTitle = monthsArr.get(index) + "," + year;
            finalMonthsTitles.add(monthTitle);
        }
    }

    public SettingUnit getSettingUnit() {
        return mSettingUnit;
    }
}
