/*
 * Shows a screen with an auto-advancing five-page image pager above a list of package entries.
 * onCreate connects the pager to the inner PackagePagerAdapter and starts a Timer that steps the
 * pager every few seconds on the UI thread. It then fills PackageValuesArr and binds it to a
 * PackageAdapter. The timer is shared state that must be cancelled when the screen goes away,
 * which onBackPressed and onDestroy both do. onItemClick reads the same list by position.
 */
package com.zenrabex.wellbing.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.PackageModel;
import com.zenrabex.wellbing.ui.adapter.PackageAdapter;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PackageNew extends BaseActivity {
    PackageAdapter mPackageAdapter;
    public PackageNew mPackageView = null;
    public ArrayList<PackageModel> PackageValuesArr = new ArrayList<PackageModel>();
    ListView mPackageList;
    /**
     * Page count used both by getCount and by the timer's wrap-around check, so the two stay in
     * step.
     */
    private final static int MAX_VIEWS = 5;//number of pages in the pager
    ViewPager mViewPager;
    /**
     * Index of the next page the timer will show; it is read and advanced only inside the
     * UI-thread runnable.
     */
    int currentPage = 0;
    private Timer swipeTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_new);

        mViewPager = (ViewPager) findViewById(R.id.package_page_viewer);
        mViewPager.setAdapter(new PackagePagerAdapter());
        mPackageView = this;
        currentPage = mViewPager.getCurrentItem();

        //this allows us to do a slideshow from launch
        swipeTimer = new Timer();
        // The first tick fires 500 ms after launch, then every 3000 ms. Timer runs its tasks on
        // its own background thread, so the page change is posted to the UI thread, where views
        // may be touched.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        // Ticks show pages 0, 1, 2, 3 and 4. After page 4, currentPage is 5, which
                        // equals MAX_VIEWS, so it resets and the next tick shows page 0 again.
                        if (currentPage == MAX_VIEWS) {
                            currentPage = 0;
                        }
                        mViewPager.setCurrentItem(currentPage++, true);
                    }
                });

            }
        }, 500, 3000);

        // Fills PackageValuesArr before the adapter is built over it.
        setListData();
        Resources res = getResources();

        mPackageList = (ListView) findViewById(R.id.package_list);
        mPackageAdapter = new PackageAdapter(mPackageView, PackageValuesArr, res);
        mPackageList.setAdapter(mPackageAdapter);
    }
    public void onDestroy(){
        super.onDestroy();
        // Stops the slideshow timer; without this its thread keeps posting page changes after the
        // activity is gone. A second cancel after onBackPressed has no further effect.
        swipeTimer.cancel();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        swipeTimer.cancel();
    }
    public void setListData() {

        // Builds 11 entries with indexes 0 to 10. Only the header and description vary with the
        // index; for example, i = 3 gives the header Essential 3. Duration, price and image name
        // are the same for all.
        for (int i = 0; i < 11; i++) {

            final PackageModel mPackageModel = new PackageModel();
            mPackageModel.setPackageHeader("Essential " + i);
            mPackageModel.setPackageDescription("Hello world" + i);
            mPackageModel.setPackageDuratiton("Duration: 10 months");
            mPackageModel.setPackagePrice("3000");
            mPackageModel.setPackageImage("bg");


            PackageValuesArr.add(mPackageModel);
        }

    }


    public void onItemClick(int mPosition) {
        // Throws IndexOutOfBoundsException if mPosition is outside 0 to size-1. Otherwise the
        // toast shows the header, description and price of that entry.
        PackageModel tempValues = PackageValuesArr.get(mPosition);

        Toast.makeText(
                PackageNew.this,
                tempValues.getPackageHeader()
                        + " Image:"
                        + tempValues.getPackageDescription()
                        + " Url:" + tempValues.getPackagePrice(),
                Toast.LENGTH_LONG).show();
    }

    class PackagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MAX_VIEWS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.e("package", "instantiateItem(" + position + ");");
            LayoutInflater inflater = (LayoutInflater) PackageNew.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View imageViewContainer = inflater.inflate(R.layout.package_iv, null);
            SmartImageView imageView = (SmartImageView) imageViewContainer
                    .findViewById(R.id.package_image_view);

            // Each of the five positions maps to its own drawable; getCount keeps positions within
            // 0 to 4, so one of these cases always applies.
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.w1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.w2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.w3);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.w4);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.w5);
                    break;

            }
            ((ViewPager) container).addView(imageViewContainer, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
