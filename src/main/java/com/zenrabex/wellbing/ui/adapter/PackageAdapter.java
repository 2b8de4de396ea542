package com.zenrabex.wellbing.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.PackageModel;
import com.zenrabex.wellbing.ui.PackageNew;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import java.util.ArrayList;

/**
 * Lists packages, with a single "No Data" row when the list is empty. A row tap fires when its
 * ripple completes and calls PackageNew.onItemClick, so the activity passed in must be a
 * PackageNew.
 */
public class PackageAdapter extends BaseAdapter implements
        RippleView.OnRippleCompleteListener {

    private Activity activity;
    private ArrayList data;
    /**
     * Inflater obtained from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    public Resources res;
    PackageModel packageModel = null;
    int i = 0;

    /*************** PackageAdapter Constructor *****************/
    public PackageAdapter(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        activity = a;
        data = d;
        res = resLocal;

        /*********** Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** Size of passed Arraylist, at least one row for "No Data" ***********/
    public int getCount() {
        // At least one row so the placeholder can show, e.g. 0 items gives 1 row and 3 items give
        // 3.
        return data.size() <= 0 ? 1 : data.size();

    }

    public Object getItem(int position) {
        // Returns the position itself, not the PackageModel.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row layout's root must be a RippleView, for both recycled and newly inflated rows.
        RippleView row = (RippleView) convertView;
        final ViewHolder holder;

        if (convertView == null) {
            /****** Inflate essential_package_layout.xml file for each row *******/
            row = (RippleView) inflater
                    .inflate(R.layout.essential_package_layout, null);

            /****** View Holder Object to contain essential_package_layout.xml file elements ******/

            holder = new ViewHolder();
            holder.mPackageHeader = (AppTextView) row
                    .findViewById(R.id.package_header);
            holder.mPackageDescription = (AppTextView) row
                    .findViewById(R.id.package_description);
            holder.mPackagePrice = (AppTextView) row
                    .findViewById(R.id.package_price);
            holder.mPackageDuration = (AppTextView) row
                    .findViewById(R.id.package_duration);
            holder.mPackageImage = (ImageView) row
            .findViewById(R.id.package_id);

            /************ Set holder as view tag ************/
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        /***** Get each Model object from Arraylist ********/
        if (data.size() <= 0) {
            // Placeholder row: only the header text is set and no tap listener is attached.
            holder.mPackageHeader.setText("No Data");

        } else {
            packageModel = null;
            packageModel = (PackageModel) data.get(position);

            /************ Set Model values in Holder elements ***********/

            holder.mPackageHeader.setText(packageModel.getPackageHeader());
            holder.mPackageDescription.setText(packageModel
                    .getPackageDescription());
            
            holder.mPackagePrice.setText(packageModel.getPackagePrice());
            holder.mPackageDuration.setText(packageModel
                    .getPackageDuratiton());
            // Looks up the drawable by name in this package, e.g. "basic" resolves
            // "com.zenrabex.wellbing:drawable/basic". getIdentifier returns 0 when no such drawable
            // exists.
            holder.mPackageImage.setImageResource(res.getIdentifier(
                    "com.zenrabex.wellbing:drawable/"+packageModel.getPackageImage(),null,null));
            // A new listener on every bind, so the captured position always matches the item now
            // in this row.
            row.setOnRippleCompleteListener(new OnRippleCompleteListener(position));
        }
        return row;
    }

    /******* Create a holder Class to contain inflated xml file elements *******/
    public static class ViewHolder {

        public AppTextView mPackageHeader;
        public AppTextView mPackageDescription;
        public AppTextView mPackagePrice;
        public AppTextView mPackageDuration;
        public ImageView mPackageImage;

    }

    /********* Logs when a ripple completes ************/
    @Override
    public void onComplete(RippleView rippleView) {
        // Only logs; row taps are handled by the inner OnRippleCompleteListener.
        Log.v("CustomAdapter", "=====Row button clicked=====");
    }
    /**
     * Carries the row position fixed at bind time and forwards it to the hosting PackageNew
     * activity.
     */
    private class OnRippleCompleteListener implements RippleView.OnRippleCompleteListener{
        
        private int mPosition;
        
        OnRippleCompleteListener(final int position){
           mPosition = position; 
        }
        @Override
        public void onComplete(RippleView rippleView) {
            PackageNew packageActivity = (PackageNew) activity;
            packageActivity.onItemClick(mPosition);
        }
    }
}
