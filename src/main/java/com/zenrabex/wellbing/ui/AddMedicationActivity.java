package com.zenrabex.wellbing.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.adapter.AddMedicationTabAdapter;
import com.zenrabex.wellbing.widgets.SlidingTabLayout;

/**
 * Add (or resume) a medicine: ORAL MED and INSULIN tabs. The optional extras "med_id" and
 * "med_type" (0 oral, 1 insulin) name a stored medicine to resume; its tab is shown first. The
 * tab fragments set RESULT_OK and finish this screen once they have saved.
 */
public class AddMedicationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication);
        initActionBar();
        setActionBarTitle("Add Medication");

        long medId = getIntent().getLongExtra("med_id", -1);
        byte medType = getIntent().getByteExtra("med_type", (byte) -1);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_add_medication);
        viewPager.setAdapter(new AddMedicationTabAdapter(getSupportFragmentManager(), medId, medType));
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_add_medication);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.indicator_color);
            }
        });
        slidingTabLayout.setViewPager(viewPager);
        if (medType == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
