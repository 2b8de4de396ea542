/*
 * Binds a list of medicines to rows that show the name, a "Suspended" label and a type icon, plus
 * a hidden action menu that a dot button opens. The menu's suspend/resume, delete and edit buttons
 * each open a MedBoxDialog. Confirming a dialog passes an operation code and the row position to
 * the listener given in the constructor, and the adapter itself never changes the medicine list.
 * Each button carries its row position as a view tag, and the click reads that tag to find the
 * medicine. The dot toggles the menu with slide animations, which also restore the row's
 * visibility state when they end.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.MedboxListener;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

public class MedBoxAdapter extends BaseAdapter implements
        DialogInterface.OnCancelListener {

    private LayoutInflater mInflater;
    /**
     * Positions stored in button tags index into this list, so a tag is only valid while the list
     * keeps the order it had when the row was bound.
     */
    private ArrayList<AddMedicine> mMedicines;
    private Context mContext;
    /**
     * Receives every confirmed menu action as an operation code plus a position; any change to the
     * list is left to it.
     */
    private MedboxListener mClickListener;

    public MedBoxAdapter(Context context, ArrayList<AddMedicine> mMedicines,
            MedboxListener clickListener) {
        this.mContext = context;
        this.mMedicines = mMedicines;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row.
        return mMedicines == null ? 0 : mMedicines.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range.
        return (mMedicines != null && mMedicines.size() > 0) ? mMedicines
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AddMedicine addMedicine = mMedicines.get(position);

        ViewHolder holder;
        // A new row is inflated against the parent without attaching it, and its child views are
        // cached in a holder stored as the tag. A recycled row skips the lookups and reuses that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.row_med_box_layout,
                    parent, false);
            holder.mtvHeader = (TextView) convertView
                    .findViewById(R.id.txt_med_box_read_header);
            holder.mtvLower = (TextView) convertView
                    .findViewById(R.id.txt_med_box_read_lower);
            holder.mmedIcon = (ImageView) convertView
                    .findViewById(R.id.img_med_box_read);
            holder.dotView = convertView.findViewById(R.id.med_dot_menu);

            holder.menuLayout = convertView.findViewById(R.id.med_menu_layout);
            holder.editBtn = convertView.findViewById(R.id.med_edit_bg);
            holder.deleteBtn = convertView.findViewById(R.id.med_delete_bg);
            holder.medRefil = convertView.findViewById(R.id.med_refil);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mtvHeader.setText(addMedicine.getMedicineName());
        // A recycled row may still show the previous item's open menu; start each row closed.
        holder.menuLayout.setVisibility(View.GONE);
        holder.dotView.setVisibility(View.VISIBLE);

        // A suspended medicine shows the label and the suspended icon, and its menu button shows
        // the reload image because pressing it will resume. An active medicine hides the label and
        // shows the suspend image.
        if (addMedicine.isSuspended()) {
            holder.mtvLower.setText("Suspended");
            // Finds the same view that is cached as editBtn, so its image tells whether that
            // button suspends or resumes.
            ImageView editIcon = (ImageView) convertView
                    .findViewById(R.id.med_edit_bg);

            editIcon.setImageResource(R.drawable.reload);
            holder.mmedIcon.setImageResource(R.drawable.suspendeds);
            holder.mtvLower.setVisibility(View.VISIBLE);
        } else {
            ImageView editIcon = (ImageView) convertView
                    .findViewById(R.id.med_edit_bg);
            editIcon.setImageResource(R.drawable.suspened);
            // The empty text matters: when the slide-out animation ends it hides the label only if
            // the text is empty.
            holder.mtvLower.setText("");
            // Insulin medicines get the insulin icon; every other type gets the generic medicine
            // icon.
            if (addMedicine.getMedType() == AddMedicine.INSULIN_MED) {
                holder.mmedIcon.setImageResource(R.drawable.inculin);
            } else {
                holder.mmedIcon.setImageResource(R.drawable.med);
            }
            holder.mtvLower.setVisibility(View.GONE);
        }

        // A final copy lets the anonymous listener capture this row's holder.
        final ViewHolder medholder = holder;
        holder.dotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // GONE means the menu is closed, so it slides in; VISIBLE means it is open, so it
                // slides out. The dot is INVISIBLE while either animation runs.
                if (medholder.menuLayout.getVisibility() == View.GONE) {
                    setSlideInRight(medholder.menuLayout, medholder);
                } else if (medholder.menuLayout.getVisibility() == View.VISIBLE) {
                    setSlideOutRight(medholder.menuLayout, medholder);
                }
            }
        });

        // Tags are reset on every bind, so a recycled row's buttons point at the position the row
        // now shows.
        holder.editBtn.setTag(position);
        holder.editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button suspends or resumes the medicine; the medicine's state at click time
                // picks which dialog opens.
                buildSuspendResume(v);
            }
        });

        holder.deleteBtn.setTag(position);
        holder.deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag at click time rather than from the bind-time
                // parameter.
                final int pos = (Integer) v.getTag();
                final AddMedicine medicine = mMedicines.get(pos);
                final MedBoxDialog medBoxDialog = new MedBoxDialog(mContext,
                        "Delete-" + medicine.getMedicineName(),
                        "Remove this medicine from my medbox", pos);
                medBoxDialog.setClickListener(new OnClickListener() {
                    public void onClick(final View view) {
                        // operation 1: delete
                        mClickListener.onMedboxOperation(MedboxListener.MEDBOX_MED_DELETE, pos, null);
                    }
                });
                medBoxDialog.show();
            }
        });

        holder.medRefil.setTag(position);
        // This button asks to edit the medicine; confirming sends MEDBOX_EDIT for the tagged
        // position.
        holder.medRefil.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) v.getTag();
                final AddMedicine medicine = mMedicines.get(pos);
                final MedBoxDialog medBoxDialog = new MedBoxDialog(mContext,
                        "Edit-" + medicine.getMedicineName(),
                        "Do you want to edit the Medicine",
                        0);
                medBoxDialog.setClickListener(new OnClickListener() {
                    public void onClick(final View view) {
                        // operation 4: edit
                        mClickListener.onMedboxOperation(MedboxListener.MEDBOX_EDIT, pos, null);
                    }
                });
                medBoxDialog.show();
            }
        });

        return convertView;
    }

	private class ViewHolder {
        private TextView mtvHeader;
        private TextView mtvLower;
        private ImageView mmedIcon;
        private View dotView;
        private View menuLayout;
        private View editBtn;
        private View deleteBtn;
        private View medRefil;
    }

    /**
     * Slides the menu in over 700 ms with an accelerate-decelerate curve. The menu has to become
     * VISIBLE when the animation starts, or nothing would be seen sliding. The dot is hidden for
     * the run and shown again at the end.
     */
    private void setSlideInRight(View view, final ViewHolder holder) {
        YoYo.with(Techniques.SlideInRight)
                .duration(700).interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                holder.menuLayout.setVisibility(View.VISIBLE);
                holder.dotView.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
            
            @Override
            public void onAnimationEnd(final Animator animation) {
                holder.dotView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationCancel(final Animator animation) {

            }
        }).playOn(view);
    }

    /**
     * Slides the menu out over 700 ms. The menu stays VISIBLE until the end so the slide is seen,
     * and then it is set to GONE. The header, the label and the dot are shown again, with the
     * label shown only when it has text.
     */
    private void setSlideOutRight(View view, final ViewHolder holder) {
        YoYo.with(Techniques.SlideOutRight)
                .duration(700)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

                // INVISIBLE rather than GONE keeps the dot's space in the layout, so the row does
                // not shift during the slide.
                holder.dotView.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
            
            @Override
            public void onAnimationEnd(final Animator animation) {
                holder.menuLayout.setVisibility(View.GONE);
                holder.mtvHeader.setVisibility(View.VISIBLE);

                // Matches the state getView set: the text "Suspended" keeps the label shown, and
                // "" hides it.
                if (holder.mtvLower.getText().toString()
                        .equalsIgnoreCase("")) {
                    holder.mtvLower.setVisibility(View.GONE);
                } else {
                    holder.mtvLower.setVisibility(View.VISIBLE);
                }
                holder.dotView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationCancel(final Animator animation) {

            }
        }).playOn(view);
    }
    public void onCancel(DialogInterface arg0) {

    }
    /**
     * A suspended medicine gets a resume dialog that sends MEDBOX_MED_RESUME. Otherwise a suspend
     * dialog sends MEDBOX_MED_SUSPEND. Both use the position read from the clicked view's tag.
     */
    private void buildSuspendResume(View v) {
        final int pos = (Integer) v.getTag();
        final AddMedicine medicine = mMedicines.get(pos);
        if (medicine.isSuspended()) {
            final MedBoxDialog medBoxDialog = new MedBoxDialog(mContext,
                    "Resume-" + medicine.getMedicineName(),
                    "Do you want to restart this Medicine",
                    2);
            medBoxDialog.setClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // operation 3: resume
                    mClickListener.onMedboxOperation(MedboxListener.MEDBOX_MED_RESUME, pos, null);
                }
            });
            medBoxDialog.show();
        } else {
            final MedBoxDialog medBoxDialog = new MedBoxDialog(mContext,
                    "Suspend-" + medicine.getMedicineName(),
                    "I want to stop taking this medicine", 2);
            medBoxDialog.setClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // operation 0: suspend
                    mClickListener.onMedboxOperation(MedboxListener.MEDBOX_MED_SUSPEND, pos, null);
                }
            });
            medBoxDialog.show();
        }
    }

}
