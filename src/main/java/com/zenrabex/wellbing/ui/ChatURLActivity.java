/*
 * Shows one chat article: a header image loaded from a URL in the launching intent, the body text
 * below it, a close button and a share button. The toolbar starts fully transparent and fades to
 * the primary color as the page scrolls, while the image moves at half the scroll speed.
 * onScrollChanged computes both from the scroll offset, and onRestoreInstanceState reapplies them
 * after a state restore.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.image.SmartImageView;
import com.nineoldandroids.view.ViewHelper;

public class ChatURLActivity extends BaseActivity implements ObservableScrollViewCallbacks {


    private View mToolbarView;
    private ObservableScrollView mScrollView;
    private int mParallaxImageHeight;

    /**
     * Same view as the image loaded in onCreate, since both look up chat_image, so the parallax
     * offset moves the loaded picture.
     */
    private View mImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.chat_url_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.chat_content_toolbar));
        initActionBar();

        setActionBarTitle("");

        mImageView = findViewById(R.id.chat_image);
        mToolbarView = findViewById(R.id.chat_content_toolbar);
        // Alpha 0 makes the toolbar fully transparent until the first scroll callback recolors it.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.color_primary)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll_chat);
        mScrollView.setScrollViewCallbacks(this);
        // Scroll distance over which the toolbar reaches full opacity; it is the divisor in
        // onScrollChanged.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height_article);


        Intent getDetails = getIntent();
        // Both extras are read from the launching intent's extras bundle, which must be present.
        String chatUrl = getDetails.getExtras().getString("chatUrl");
        final  String urlBody = getDetails.getExtras().getString("urlBody");

        final AppTextView mBody = (AppTextView) findViewById(R.id.chat_body);
        SmartImageView mImageChat = (SmartImageView) findViewById(R.id.chat_image);
        mImageChat.setImageUrl(chatUrl);
        mBody.setText(urlBody);

        ImageView mCancelArticle = (ImageView) findViewById(R.id.cancel_article);
        ImageView mShareArticle = (ImageView) findViewById(R.id.share_article);

        mCancelArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mShareArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is the article body followed by a store listing link built from
                // this app's package name.
                String textToShare = "Hey found this useful health article on DailyDoc.\n"+urlBody+"\nDownload at\n";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare+ Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies toolbar alpha and image offset for the restored scroll position instead of
        // keeping the transparent start set in onCreate.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        int baseColor = getResources().getColor(R.color.color_primary);
        // Fraction of the parallax height scrolled, capped at 1: with a 300 px height, scrollY 150
        // gives 0.5 and scrollY 600 gives 1.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

        // Integer division halves the offset, so scrollY 151 moves the image down 75 px and it
        // trails the content.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
