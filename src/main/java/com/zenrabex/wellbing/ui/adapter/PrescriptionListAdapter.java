/*
 * Lists prescriptions from three parallel lists of dates, image URLs and doctor names, all indexed
 * by row position. Tapping a row opens a full-screen dialog that loads the same image URL into a
 * zoomable view. It also shows a toast naming the doctor. The row count comes from the date list
 * alone, so the other two lists must be at least as long.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.ReportsActivity;
import com.zenrabex.wellbing.utils.TouchImageView;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListAdapter extends BaseAdapter {
    /**
     * Inflater obtained from this adapter's context.
     */
    private LayoutInflater inflater = null;
    List<String> dates = new ArrayList<String>();
    List<String> imageUrls = new ArrayList<String>();
    List<String> doctorNames = new ArrayList<String>();
    Context context;

    public PrescriptionListAdapter(ReportsActivity reportsActivity,
            List<String> prgmDateList, List<String> prgmImages,
            List<String> prgmDoctorList) {        
        // The caller's lists are kept by reference, replacing the empty lists set at declaration.
        dates = prgmDateList;
        context = reportsActivity;
        imageUrls = prgmImages;
        doctorNames = prgmDoctorList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row. The new holder is never
        // stored as a tag and only groups this call's lookups.
        final Holder holder = new Holder();
        final View rowView = inflater.inflate(R.layout.prescription_list, null);
        holder.tvDate = (AppTextView) rowView.findViewById(R.id.prescription_date);
        holder.imgPrescription = (SmartImageView) rowView.findViewById(R.id.prescription_img);
        holder.tvDoctor = (AppTextView) rowView.findViewById(R.id.prescription_doctor);
        holder.tvDate.setText(dates.get(position));
        holder.tvDoctor.setText(doctorNames.get(position));
        // SmartImageView loads the image from the URL itself; the list holds only URLs.
        holder.imgPrescription.setImageUrl(imageUrls.get(position));
        // The listener captures position, so each row's click opens the image and doctor of the
        // row it was built for.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog uses a full-screen theme with no title bar. Its layout must hold
                // prescription_exp as a TouchImageView, or the cast on the next line fails.
                final Dialog dialog = new Dialog(context,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_prescription_image);
                final TouchImageView image = (TouchImageView) dialog
                        .findViewById(R.id.prescription_exp);
                
                image.setImageUrl(imageUrls.get(position));
                dialog.show();
                Toast.makeText(context, "Prescription by "+ doctorNames.get(position), Toast.LENGTH_SHORT).show();
            }

        });
        return rowView;
    }

    public class Holder {
        AppTextView tvDate;
        AppTextView tvDoctor;
        SmartImageView imgPrescription;
    }

}
