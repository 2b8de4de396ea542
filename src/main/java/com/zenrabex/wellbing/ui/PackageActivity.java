/*
 * Shows a doctor package screen and takes payment for it through the Checkout class. The doctor
 * profile JSON comes from the "profile" extra or, when that is absent, from the first stored
 * DocDao row loaded by LoadDocController; either way buildUI then fills price and duration from
 * preferences and name and photo from the profile. buildUI also sets mPackagePrice, which
 * startPayment reads, and the payment callbacks store the outcome in the "payment" preference.
 */
package com.zenrabex.wellbing.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.razorpay.Checkout;
import com.rey.material.widget.Button;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends BaseActivity {
    /**
     * Set by buildUI from the "package_price" preference (default 1); startPayment sends it
     * multiplied by 100, so 499 becomes "49900".
     */
    private int mPackagePrice;
    /**
     * Written on the background thread by LoadDocController and read by buildUI, which runs
     * afterwards on the main thread in onPostExecute.
     */
    private JSONObject mDocProfile;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    RequestQueue imageRq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        Button payButton = (Button) findViewById(R.id.pay_btn);
        RippleView packageHeader = (RippleView) findViewById(R.id.package_header);

        imageRq = Volley.newRequestQueue(getApplicationContext());

        String profileJson = getIntent().getStringExtra("profile");
        // With no profile extra the profile is loaded off the main thread; if the extra fails to
        // parse, buildUI is not called at all.
        if (StringUtils.isNullOrEmpty(profileJson)) {
            new LoadDocController().execute();
        } else {
            try {
                mDocProfile = new JSONObject(profileJson);
                buildUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        packageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent docProfile = new Intent(getBaseContext(), DoctorProfileActivity.class);
                startActivity(docProfile);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout is opened only when isOnline reports a connected network.
                if (isOnline()) {
                    startPayment();
                } else {
                    Toast.makeText(getBaseContext(), "Please connect to the Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (imageRq != null) {
            imageRq.stop();
        }
        super.onDestroy();
    }

    /**
     * Price and duration are filled even without a profile; name and photo need it, and optString
     * yields an empty string for a missing key, which the checks below skip.
     */
    public void buildUI() {
        AppTextView packagePrice = (AppTextView) findViewById(R.id.package_price);
        mPackagePrice = AppPreference.getInt("package_price", 1, this);
        packagePrice.setText(Integer.toString(mPackagePrice));
        AppTextView packageDuration = (AppTextView) findViewById(R.id.package_duration);
        packageDuration.setText(AppPreference.getString("package_duration", "", this));
        if (mDocProfile == null) {
            return;
        }
        Log.d(this.getClass().getSimpleName(), mDocProfile.toString());
        String name = mDocProfile.optString("Doctor's Name");
        String pic = mDocProfile.optString("Doctors Pic");
        if (!StringUtils.isNullOrEmpty(name)) {
            ((AppTextView) findViewById(R.id.doc_name_package)).setText(name);
        }

        if (!StringUtils.isNullOrEmpty(pic)) {
            final ImageView docPhoto = ((ImageView) findViewById(R.id.doc_image_package));
            ImageLoader imageLoader = VolleySingleton.getInstance(this).getImageLoader();
            // Shows R.drawable.doctor while loading and on error, and requests an image at most 50
            // by 50 pixels.
            imageLoader.get(pic, ImageLoader.getImageListener( docPhoto, R.drawable.doctor,R.drawable.doctor), 50,50);


        }
    }

    public void startPayment() {

        String your_public_key = "YOUR_RAZORPAY_PUBLIC_KEY";
        Uri.parse("R.drawable.ic_launcher");
        final Checkout razorpayCheckout = new Checkout();
        /**
         * Set your public key
         */

        razorpayCheckout.setPublicKey(your_public_key);
        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);

        try {
            // org.json accepts these unquoted keys and single-quoted values; the image option
            // carries the launcher icon as Base64 PNG, and amount and name are added afterwards.
            JSONObject options = new JSONObject("{" +
                    "description: '" + "" + "'," +
                    "image: '" + encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 50) + "'," +
                    "currency: '" + "INR" + "'" +
                    "}");
            options.put("amount", Integer.toString(mPackagePrice * 100));
            options.put("name", "DailyDoc");

            JSONObject preFill = new JSONObject("{" +
                    "email: '" + "" + "'," +
                    "contact: '" + "" + "'," +
                    "name: '" + "" + "'" +
                    "}");
            options.put("prefill", preFill);
            razorpayCheckout.open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPaymentSuccess(String razorpayPaymentID) {
        Toast.makeText(this, "Payment Successful: " + razorpayPaymentID, Toast.LENGTH_SHORT).show();
        // Records a successful payment in preferences and closes the screen.
        AppPreference.putBoolean("payment", true, this);
        finish();
    }

    public void onPaymentError(int code, String response) {
        Toast.makeText(this, "Payment failed: " + Integer.toString(code) + " " + response, Toast.LENGTH_SHORT).show();
        // Records the failure but keeps the screen open so the user can pay again.
        AppPreference.putBoolean("payment", false, this);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online only when an active network exists and reports itself connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect for the PNG format used here.
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Reads the doctor profile from the local database in the background; exceptions are caught
     * and printed, including the one get(0) throws on an empty table, which leaves mDocProfile
     * null.
     */
    private class LoadDocController extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);
                Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);
                AppPreference.getString("doctor_code", "", PackageActivity.this);
                List<DocDao> docDaoList = docDaos.queryForAll();
                if (docDaoList != null) {
                    DocDao docDao = docDaoList.get(0); // get first doc daos
                    String profile = docDao.getDoctor_profile();
                    if (!StringUtils.isNullOrEmpty(profile)) {
                        mDocProfile = new JSONObject(profile);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result value is never read; onPostExecute rebuilds the UI either way.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread; with no profile loaded only price and duration are shown.
            buildUI();
        }
    }


}
