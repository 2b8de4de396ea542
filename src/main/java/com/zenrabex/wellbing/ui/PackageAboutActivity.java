package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;

public class PackageAboutActivity extends BaseActivity{
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
    boolean mactivate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.package_about_layout);

        RippleView mCall = (RippleView) findViewById(R.id.footer);
        mCall.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Parse the uri and set it as data for the intent
                intent.setData(Uri.parse("tel:+910000000000"));
                // Fire off an intent to go to the dialer
                startActivity(intent);

            }
        });

    }
}
