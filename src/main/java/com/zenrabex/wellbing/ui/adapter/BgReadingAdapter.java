/*
 * Binds a list of blood glucose readings to rows. Each row shows a type label, a value converted
 * into the unit chosen in settings, and a slide-out menu with edit and delete actions. Each
 * reading carries its own menu-open flag. Tapping a row's dot view closes every other row's menu,
 * toggles this one and redraws, and getView then animates any row whose flag disagrees with its
 * current menu visibility. Edit taps reach the BloodGlucoseListener with the row position, and
 * delete taps reach it only through a confirmation dialog.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.listner.BloodGlucoseListener;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.zenrabex.wellbing.utils.AppUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

public class BgReadingAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports zero rows; it is replaced wholesale by
	 * setBgList.
	 */
	private ArrayList<BloodGlucose> mBloodGlucoses;
	private Context mContext;
	private LayoutInflater mInflater;
	private BloodGlucoseListener mListener;

	public BgReadingAdapter(Context cxt, BloodGlucoseListener listener,
			ArrayList<BloodGlucose> bloodGlucoses) {
		this.mContext = cxt;
		mInflater = LayoutInflater.from(mContext);
		mBloodGlucoses = bloodGlucoses;
		mListener = listener;

	}

	@Override
	public int getCount() {
		return mBloodGlucoses == null ? 0 : mBloodGlucoses.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder mViewHolder;

		// Read before the recycling branch; the framework only asks for positions below getCount,
		// so the list is non-null here.
		BloodGlucose mBloodGlucose = mBloodGlucoses.get(i);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_bg_reading_layout,
					viewGroup, false);
			mViewHolder.bgTypeTv = (TextView) convertView
					.findViewById(R.id.bg_type_tv);
			mViewHolder.logTimeTv = (TextView) convertView
					.findViewById(R.id.log_time_tv);
			mViewHolder.bgValueTv = (TextView) convertView
					.findViewById(R.id.log_value_tv);
			mViewHolder.dotView = convertView.findViewById(R.id.bg_dot_menu);
			mViewHolder.menuLayout = convertView
					.findViewById(R.id.menu_layout);
			mViewHolder.editBtn = convertView.findViewById(R.id.edit_bg);
			mViewHolder.deleteBtn = convertView.findViewById(R.id.delete_bg);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();

		}

		// A first id of "Others", in any case, shows only the second id; otherwise both are
		// joined, so first "A" and second "B" display as "A-B".
		if (mBloodGlucose.getFirstId().equalsIgnoreCase("Others")) {
			mViewHolder.bgTypeTv.setText(mBloodGlucose.getSecondId());
		} else
			mViewHolder.bgTypeTv.setText(mBloodGlucose.getFirstId() + "-"
					+ mBloodGlucose.getSecondId());

		// Comparing the model flag with the recycled view's current visibility means the animation
		// plays only on a change of state, not on every rebind of a row that is already open or
		// closed.
		if (mBloodGlucose.isMenuOpen()
				&& mViewHolder.menuLayout.getVisibility() == View.GONE) {
			setSlideInRight(mViewHolder.menuLayout, mViewHolder);
		} else if (!mBloodGlucose.isMenuOpen()
				&& mViewHolder.menuLayout.getVisibility() == View.VISIBLE) {
			setSlideOutRight(mViewHolder.menuLayout, mViewHolder);
		}

		// Positions are stored as tags on every bind because recycled views move between rows; the
		// click handlers read the tag rather than a position captured at inflation.
		mViewHolder.deleteBtn.setTag(i);
		mViewHolder.editBtn.setTag(i);
		mViewHolder.dotView.setTag(i);
		// Listeners are reattached on every bind, replacing whatever the recycled view held
		// before.
		setViewListener(mViewHolder);
		setUpdateBgTimeValue(mBloodGlucose, mViewHolder.logTimeTv);
		setBgTextValue(mBloodGlucose, mViewHolder.bgValueTv);

		return convertView;
	}

	private void setUpdateBgTimeValue(BloodGlucose mBloodGlucose,
			TextView logTimeTv) {

	}

	private void setBgTextValue(BloodGlucose mBloodGlucose,
			TextView bgValueTv){
		// getBgReading must hold text that Float.parseFloat accepts, otherwise a
		// NumberFormatException escapes from getView.
		Float fbgValue=Float.parseFloat(mBloodGlucose.getBgReading());
		// Converts only when the stored unit differs from the display unit. With mg/dL display and
		// a reading stored as BG_UNIT[1], convertMMOLToMGDL is applied; with the other display
		// unit and a reading stored as BG_UNIT[0], convertMGDLToMMOl is applied; any other stored
		// unit passes through unchanged.
		if(AppUtils.isMgDlUnit(mContext)){
			if(mBloodGlucose.getUnit().equalsIgnoreCase(AppConstants.BG_UNIT[1]))
				fbgValue=AppUtils.convertMMOLToMGDL(Float.parseFloat(mBloodGlucose.getBgReading()));
		}else{
			if(mBloodGlucose.getUnit().equalsIgnoreCase(AppConstants.BG_UNIT[0]))
				fbgValue=AppUtils.convertMGDLToMMOl(Float.parseFloat(mBloodGlucose.getBgReading()));
		}
		
		// The suffix is the unit from settings, not the reading's own unit, so it matches the
		// converted value.
		bgValueTv.setText(AppUtils.bGValueFormat(fbgValue,AppUtils.isMgDlUnit(mContext))+" "+AppUtils.getSettingBgUnit(mContext));
	}

	private void setViewListener(ViewHolder v) {
		v.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view is passed on so its position tag can be read later, when the
				// dialog's listener runs.
				showAlertDialog(v);
			}
		});
		v.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 = update operation
				mListener.onBgOperation(BloodGlucoseListener.BG_EDIT,
						(Integer) v.getTag(), null);
			}
		});

		v.dotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing every other row first keeps at most one menu open. notifyDataSetChanged
				// then rebinds the visible rows, and getView animates those whose flag changed.
				resetList((Integer) v.getTag());
				BloodGlucose bg = mBloodGlucoses.get((Integer) v.getTag());
				bg.setMenuOpen(!bg.isMenuOpen());
				mBloodGlucoses.set((Integer) v.getTag(), bg);
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Clears the menu flag of every reading except the one at pos, whose flag is left for the
	 * caller to toggle.
	 */
	private void resetList(int pos) {
		for (int i = 0; i < mBloodGlucoses.size(); i++) {
			if (i != pos) {
				BloodGlucose bg = mBloodGlucoses.get(i);
				bg.setMenuOpen(false);
				mBloodGlucoses.set(i, bg);
			}
		}
	}

	/**
	 * Replaces the list reference and redraws; null is accepted and shows an empty list.
	 */
	public void setBgList(ArrayList<BloodGlucose> bloodGlucoses) {
		mBloodGlucoses = bloodGlucoses;
		notifyDataSetChanged();
	}

	/**
	 * Runs over 700 ms. At the start the menu is shown and the value and dot are hidden; the dot
	 * returns only at the end, so it cannot be tapped mid-slide.
	 */
	private void setSlideInRight(View contentContainer, final ViewHolder view) {
		YoYo.with(Techniques.SlideInRight).duration(700)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						view.menuLayout.setVisibility(View.VISIBLE);
						view.bgValueTv.setVisibility(View.GONE);
						view.dotView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						view.dotView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				}).playOn(contentContainer);
	}

	private void setSlideOutRight(View contentContainer,
			final ViewHolder viewHolder) {
		// Reverses setSlideInRight: the dot is hidden while sliding, and only at the end is the
		// menu gone and the value and dot shown again.
		YoYo.with(Techniques.SlideOutRight).duration(700)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						viewHolder.dotView.setVisibility(View.GONE);

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						viewHolder.menuLayout.setVisibility(View.GONE);
						viewHolder.bgValueTv.setVisibility(View.VISIBLE);
						viewHolder.dotView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				}).playOn(contentContainer);
	}

	private void showAlertDialog(final View view) {
		String title = "Delete";
		String message = "Are you sure you want to delete this reading ?";
		MedBoxDialog mMedBoxDialog = new MedBoxDialog(mContext, title, message,
				1);
		// Only this listener reports the delete, reading the row position from the tag of the view
		// passed in.
		mMedBoxDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 = delete operation
				mListener.onBgOperation(BloodGlucoseListener.BG_DELETE,
						(Integer) view.getTag(), null);

			}
		});
		mMedBoxDialog.show();
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private TextView bgTypeTv;
		private TextView logTimeTv;
		private TextView bgValueTv;
		private View dotView;
		private View menuLayout;
		private View editBtn;
		private View deleteBtn;
	}

}
