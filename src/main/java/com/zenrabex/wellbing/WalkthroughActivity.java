/*
 * Runs a five-page swipeable walkthrough: a ViewPager gets an adapter that inflates one image page
 * per position, a listener that reacts to each page selection, and a CircleIndicator bound to the
 * same pager. The next_new and prev_new TextViews and the walkthrough_background layout live in
 * the activity layout, not in any page, so all pages share them. Their text, colour and click
 * handlers show whatever the adapter's page 0 setup or the most recent selection callback last
 * set. Each selected page replaces both click handlers, so a tap always acts for the page now
 * shown.
 */
package com.zenrabex.wellbing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrabex.wellbing.widgets.CircleIndicator;

public class WalkthroughActivity extends Activity {


    /**
     * Page count returned by the adapter; both switch statements handle positions 0 to 4, so
     * changing this needs matching cases in each.
     */
    private static final int MAX_VIEWS = 5;
    /**
     * Shared by every click handler, which moves pages through setCurrentItem; it is assigned in
     * onCreate before the adapter or listener can run.
     */
    ViewPager mViewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthrough_activity);
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mViewPager.setAdapter(new WalkthroughPagerAdapter());
        mViewPager.setOnPageChangeListener(new WalkthroughPageChangeListener());

        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circ_ind);
        circleIndicator.setViewPager(mViewPager);

    }


    class WalkthroughPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(final int position, float v, int i) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The buttons are looked up again on each selection, through the outer activity,
            // because the listener keeps no references of its own.
            TextView next = (TextView)findViewById(R.id.next_new) ;
            TextView prev = (TextView)findViewById(R.id.prev_new) ;
            RelativeLayout mWalkthroughBack = (RelativeLayout) findViewById(R.id.walkthrough_background) ;
            // Each case installs fresh handlers for both buttons; e.g. selecting page 2 makes Next
            // jump to page 3 and Prev close the walkthrough.
            switch(position) {
                case 0 :
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(1);

                        }
                    });
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    break;

                case 1 :
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(2);

                        }
                    });
                    break ;

                case 2 :
                    // Only cases 2 and 3 change the background, so on pages 1 and 4 the colour
                    // last set stays in place.
                    mWalkthroughBack.setBackgroundColor(Color.parseColor("#FAFBFB"));
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(3);

                        }
                    });
                    break ;

                // From page 3 the buttons read Skip and an arrow; pages 1 and 2 set no text, so
                // they keep what page 0's creation or an earlier case left.
                case 3 :
                    mWalkthroughBack.setBackgroundColor(Color.parseColor("#F8F8F8"));
                    prev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    prev.setText("Skip");
                    next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    next.setText(">");
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(4);

                        }
                    });
                    break ;

                // On the last page the roles swap: Next, now "Get started", closes the activity,
                // and Prev, now "<", returns to page 3.
                case 4 :
                    next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    next.setText("Get started");
                    prev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    prev.setText("<");
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(3);

                        }
                    });
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    break ;

            }


        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }


    /**
     * Builds each page from a fresh layout and uses the page's root view as the key the pager
     * tracks it by.
     */
    class WalkthroughPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MAX_VIEWS;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated view itself as the key, so an identity check
            // pairs each page with its view.
            return view == (View) o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.e("walkthrough", "instantiateItem(" + position + ");");
            ImageView imageView;

            LayoutInflater inflater;
            inflater = (LayoutInflater) WalkthroughActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent so the view can be added to the pager by hand below.
            View imageViewContainer = inflater.inflate(R.layout.walkthrough_single_view, null);
            imageView = (ImageView) imageViewContainer.findViewById(R.id.image_view);
            // These find the activity's shared buttons, not views in the inflated page, so case 0
            // below changes the controls every page shows.
            TextView next = (TextView)findViewById(R.id.next_new) ;
            TextView prev = (TextView)findViewById(R.id.prev_new) ;
            RelativeLayout mWalkthroughBack = (RelativeLayout) findViewById(R.id.walkthrough_background) ;
            switch(position){

                // The pager creates page 0 when the adapter is first set, so this is where the
                // buttons get their first text, colour and handlers; it runs again whenever the
                // pager recreates page 0.
                case 0:
                    next.setText(">");
                    mWalkthroughBack.setBackgroundColor(Color.parseColor("#FAFBFB"));
                    prev.setText("Skip");
                    next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(1);

                        }
                    });
                    prev.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });

                    imageView.setImageResource(R.drawable.w1);
                    break ;

                case 1 :
                    imageView.setImageResource(R.drawable.w2);
                    break ;

                case 2 :
                    imageView.setImageResource(R.drawable.w3);
                    break ;

                case 3 :
                    imageView.setImageResource(R.drawable.w4);
                    break ;

                case 4 :
                    imageView.setImageResource(R.drawable.w5);

                    break ;

            }

            ((ViewPager) container).addView(imageViewContainer, 0);
            // This view is the key later passed to isViewFromObject and destroyItem.
            return imageViewContainer;
        }

        /**
         * Removes the view that instantiateItem returned as the key for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

    }
}
