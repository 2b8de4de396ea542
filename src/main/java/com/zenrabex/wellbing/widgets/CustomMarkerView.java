package com.zenrabex.wellbing.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Custom implementation of the MarkerView.
 */
public class CustomMarkerView extends MarkerView {

    private AppTextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (AppTextView) findViewById(R.id.tvContent);

        // this markerview only displays a textview
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText("" + e.getVal()); // set the entry-value as the display text
    }

    /**
     * isReverse true shows gb_r behind marker_top, false restores gb.
     */
    public void changeImage(boolean isReverse) {

        if (isReverse) {
            Log.d(CustomMarkerView.class.getSimpleName(), "Reversed [" + tvContent.getText().toString() + "]");
            findViewById(R.id.marker_top).setBackgroundResource(R.drawable.gb_r);
        } else {
            findViewById(R.id.marker_top).setBackgroundResource(R.drawable.gb);
        }
    }

  /**
   * A negative half-width moves the marker left so its centre sits on the entry. A 120 px wide
   * marker gives -60.
   */
  @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value

        BitmapDrawable bmd = (BitmapDrawable)getResources().getDrawable(R.drawable.gb);
        // The offset always uses the height of gb, even while gb_r is shown. A 40 px bitmap gives
        // -(40 + 6) = -46 px.
        int bitmap_height = bmd.getBitmap().getHeight();
        int margin = 6;
        return -(bitmap_height + margin);

    }
}
