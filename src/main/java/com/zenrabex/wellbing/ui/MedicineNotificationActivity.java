/*
 * Shows today's medicine screen for a reminder, handing the notification's med_id, med_index and
 * scheduled_time extras to a TodaysMedFragment under the tag "medFrag". A new intent while the
 * activity is alive replaces the stored intent and asks that same fragment to rebuild from the new
 * values instead of adding another.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.fragments.TodaysMedFragment;
import com.zenrabex.wellbing.utils.DateTimeUtils;

public class MedicineNotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_layout);
        initActionBar();
        getSupportActionBar().setTitle("Take Medicine");
        TodaysMedFragment medFragment = new TodaysMedFragment();
        Bundle frag = new Bundle();
        // Missing extras default to 0 here, while getSelectedTime falls back to today's midnight
        // instead.
        final long medId = getIntent().getLongExtra("med_id", 0);
        final int index = getIntent().getIntExtra("med_index", 0);
        long reschTime = getIntent().getLongExtra("scheduled_time", 0);
        frag.putLong("med_id", medId);
        frag.putLong("scheduled_time", reschTime);
        frag.putInt("med_index", index);
        frag.putString("from", "notif");
        medFragment.setArguments(frag);
        // After recreation the fragment manager restores the fragment under its tag, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.frag_container, medFragment, "medFrag");
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getSelectedTime and later getIntent reads see the new
        // scheduled time.
        setIntent(intent);
        // Relies on the tag used in onCreate; this bundle carries no "from" entry.
        TodaysMedFragment medFragment = (TodaysMedFragment) getSupportFragmentManager().findFragmentByTag("medFrag");
        Bundle frag = new Bundle();
        final long medId = getIntent().getLongExtra("med_id", 0);
        final int index = getIntent().getIntExtra("med_index", 0);
        long reschTime = getIntent().getLongExtra("scheduled_time", 0);
        frag.putLong("med_id", medId);
        frag.putLong("scheduled_time", reschTime);
        frag.putInt("med_index", index);
        medFragment.buildTodaysMedUI(null, frag);
    }

    /**
     * @param containerViewId fragment container id in which to add the fragment
     * @param fragment        fragment to be added
     * @param fragmentTag     tag under which the fragment is added
     */
    protected void addFragment(@IdRes int containerViewId,
                               @NonNull Fragment fragment, @NonNull String fragmentTag) {
        // Not placed on the back stack, so back finishes the activity rather than removing the
        // fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public long getSelectedTime() {
        return getIntent().getLongExtra("scheduled_time", DateTimeUtils.getTodayMidNightMillis());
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
        // Back reports RESULT_OK with no data.
        setResult(RESULT_OK, null);
        finish();
    }
}
