/*
 * Displays a doctor's profile from a JSON object. The object comes from the launching intent's
 * "profile" extra or, when that is null or empty, from the first row of the local doctor table,
 * read on a background task. mDocProfile is the state shared between these paths: set in onCreate
 * or by the task, then read by buildUI, which copies each field into its view and hides the
 * section of any empty field. The toolbar fades in and the header image moves at half speed as the
 * page scrolls.
 */
package com.zenrabex.wellbing.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.RoundedImageView;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileActivity extends BaseActivity implements ObservableScrollViewCallbacks
{

    private View mToolbarView;
    private ObservableScrollView mScrollView;
    private int mParallaxImageHeight;

    private View mImageView;
    RequestQueue imageRq;
    /**
     * Null until parsed; buildUI does nothing while it stays null.
     */
    private JSONObject mDocProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_profile);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initActionBar();

        setActionBarTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        mImageView = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.color_primary)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        // Scroll distance over which the toolbar reaches full opacity.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        imageRq =   Volley.newRequestQueue(getApplicationContext());
        String profileJson = getIntent().getStringExtra("profile");
        if (StringUtils.isNullOrEmpty(profileJson)) {
            // LoadDocController's onPostExecute calls buildUI on the main thread once the database
            // read finishes.
            new LoadDocController().execute();
        } else {
            try {
                mDocProfile = new JSONObject(profileJson);
                buildUI();

            } catch (JSONException e) {
                // On a malformed extra mDocProfile stays null, so the layout keeps its defaults
                // and the database is not consulted.
                e.printStackTrace();
            }
        }
    }

    public void buildUI() {
        if (mDocProfile != null) {

            Log.d(getClass().getSimpleName(), mDocProfile.toString());

            // optString returns an empty string for a missing key, so absent fields count as empty
            // in the checks below.
            String about = mDocProfile.optString("about");
            String practiceAddress = mDocProfile.optString("Primary Practice Address");
            String pic = mDocProfile.optString("Doctors Pic");
            String exp = mDocProfile.optString("Experience");
            String name = mDocProfile.optString("Doctor's Name");
            JSONArray practiceArray = mDocProfile.optJSONArray("Also Practices at");
            String qualification = mDocProfile.optString("Qualification");

            if (StringUtils.isNullOrEmpty(about)) {
                findViewById(R.id.about_container).setVisibility(View.GONE);
            }

            // Name and photo are only filled when present; unlike the other sections they are
            // never hidden.
            if (!StringUtils.isNullOrEmpty(name)) {
                ((AppTextView) findViewById(R.id.title)).setText(name);
            }

            if (!StringUtils.isNullOrEmpty(pic)) {
                RoundedImageView mThumbnailView = (RoundedImageView) findViewById(R.id.doctor_photo);
                mThumbnailView.setBorderWidth(0);
                mThumbnailView.setImageUrl(pic);
            }

            if (StringUtils.isNullOrEmpty(qualification)) {
                findViewById(R.id.qual_container).setVisibility(View.GONE);
            } else {
                ((AppTextView) findViewById(R.id.qualification)).setText(qualification);
            }

            if (StringUtils.isNullOrEmpty(exp)) {
                findViewById(R.id.exp_container).setVisibility(View.GONE);
            } else {
                ((AppTextView) findViewById(R.id.experience)).setText(exp);
            }

            if (StringUtils.isNullOrEmpty(practiceAddress)) {
                findViewById(R.id.primary_address_container).setVisibility(View.GONE);
            } else {
                ((AppTextView) findViewById(R.id.address)).setText(practiceAddress);
            }

            // Each practice entry is followed by a blank line, so ["A","B"] gives "A\n\nB\n\n"; an
            // empty or missing array leaves the string empty and hides the section.
            String alpa = "";
            if (practiceArray != null) {
                for (int i = 0; i < practiceArray.length(); i++) {
                    alpa += practiceArray.optString(i)+"\n\n";
                }
            }

            if (StringUtils.isNullOrEmpty(alpa)) {
                findViewById(R.id.alpa_container).setVisibility(View.GONE);
            } else {
                ((AppTextView) findViewById(R.id.alpa)).setText(alpa);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (imageRq != null) {
            imageRq.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies toolbar alpha and image offset for the restored scroll position instead of
        // keeping the transparent start.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        int baseColor = getResources().getColor(R.color.color_primary);
        // With a 300 px parallax height, scrollY 150 gives alpha 0.5 and any scrollY of 300 or
        // more gives 1.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

        // Integer division halves the offset: scrollY 151 moves the image 75 px.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, and only the home item closes the screen.
        return true;
    }

    private class LoadDocController extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {


            try {
                // Creating the table first lets the query run on a fresh database, where it then
                // returns an empty list.
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);
                final Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);

                AppPreference.getString("doctor_code", "", DoctorProfileActivity.this);

                List<DocDao> docDaoList = docDaos.queryForAll();

                if (docDaoList != null) {

                    // An empty list makes get(0) throw; the catch below swallows it, leaving
                    // mDocProfile null so buildUI changes nothing.
                    DocDao docDao = docDaoList.get(0);

                    String profile = docDao.getDoctor_profile();

                    // Assigned on the worker thread; onPostExecute reads it on the main thread
                    // after this method returns.
                    if (!StringUtils.isNullOrEmpty(profile))
                        mDocProfile = new JSONObject(profile);


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Builds the UI whatever doInBackground returned, since the result value is not used.
            buildUI();
        }
    }
}
