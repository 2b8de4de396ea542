/*
 * Builds the side drawer from a fixed label array plus two extra positions, eleven rows in all.
 * Position 0 is a user header, 1 to 4 are menu rows, 5 is a separator, 6 to 9 are more menu rows
 * and 10 is a highlighted logout row. Each recycled row holds header, menu-row and separator
 * views, and getView shows the ones a position needs after restoring the styling the logout row
 * changes. Taps reach the parent list's item click listener only once the row's ripple animation
 * finishes.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.widgets.MaterialLetterIcon;

/**
 * DrawerAdapter is adapter class for side drawer using this to make dynamicly
 * view of side menu need to specify number of view for particular model
 */

public class DrawerAdapter extends BaseAdapter implements
		RippleView.OnRippleCompleteListener {

	private LayoutInflater inflater;
	/**
	 * Position p maps to drawerList[p-1] for 1 to 4 and to drawerList[p-2] for 6 to 10, so adding
	 * or removing labels shifts both getCount and these offsets.
	 */
	private String[] drawerList = { "Home", "Set Goals", "Reports", "Settings",
			"About", "Rate", "Share", "Support", "Logout" };;
	private Context context;

	public DrawerAdapter(Context c) {
		this.context = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		// Nine labels plus the header and separator positions give 11.
		return drawerList.length + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup mParentView) {
		ViewHolder mViewHolder;

		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_drawer_layout,
					mParentView, false);
			RippleView mRowRippleView = (RippleView) convertView;
			mRowRippleView.setOnRippleCompleteListener(this);
			mViewHolder.imgRow = (ImageView) convertView
					.findViewById(R.id.img_drawer_row);
			mViewHolder.txtRow = (TextView) convertView
					.findViewById(R.id.txt_drawer_row);
			mViewHolder.llDrawerHeader = (LinearLayout) convertView
					.findViewById(R.id.ll_drawer_header);
			mViewHolder.llDrawerRow = (RelativeLayout) convertView
					.findViewById(R.id.ll_drawer_row);
			mViewHolder.drawerSeprator = convertView
					.findViewById(R.id.drawer_seprator);
			mViewHolder.imgLogout = (ImageView) convertView
					.findViewById(R.id.img_drawer_logout);
			// The inflated background and logout-icon visibility are captured once, so every later
			// bind can undo the logout styling on a recycled row.
			mViewHolder.rowBackground = mViewHolder.llDrawerRow.getBackground();
			mViewHolder.logoutVisibility = mViewHolder.imgLogout.getVisibility();
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Without this reset, a view last used for the logout row would keep the logout background
		// and icon when reused for another position.
		mViewHolder.llDrawerRow.setBackgroundDrawable(mViewHolder.rowBackground);
		mViewHolder.imgRow.setVisibility(View.VISIBLE);
		mViewHolder.imgLogout.setVisibility(mViewHolder.logoutVisibility);

		if (position == 0) {
			mViewHolder.llDrawerHeader.setVisibility(View.VISIBLE);
			TextView mTxtUser = (TextView) mViewHolder.llDrawerHeader
					.findViewById(R.id.user_name);
			// Reads the user name from preferences, empty if unset; it fills both the letter icon
			// and the name text.
			String name = AppPreference.getString("u", "",
					context);
			MaterialLetterIcon icon = (MaterialLetterIcon) mViewHolder.llDrawerHeader
					.findViewById(R.id.profile_img);
			icon.setLetter(name);
			mTxtUser.setText(name);
			// The header position hides the menu row and separator that share the same row layout.
			mViewHolder.llDrawerRow.setVisibility(View.GONE);
			mViewHolder.drawerSeprator.setVisibility(View.GONE);

		} else if (position >= 1 && position <= 4) {
			// rows before the separator map directly after the header
			mViewHolder.llDrawerHeader.setVisibility(View.GONE);
			mViewHolder.llDrawerRow.setVisibility(View.VISIBLE);
			mViewHolder.drawerSeprator.setVisibility(View.GONE);
			mViewHolder.txtRow.setText(drawerList[position - 1]);

		} else if (position == 5) {
			mViewHolder.llDrawerHeader.setVisibility(View.GONE);
			mViewHolder.llDrawerRow.setVisibility(View.GONE);
			mViewHolder.drawerSeprator.setVisibility(View.VISIBLE);

		} else if (position == 10) {

			// Position 10 shows drawerList[8], "Logout", on the logout background. The logout icon
			// replaces the row icon, which is made INVISIBLE so the text keeps its place.
			mViewHolder.llDrawerHeader.setVisibility(View.GONE);
			mViewHolder.llDrawerRow.setVisibility(View.VISIBLE);
			mViewHolder.drawerSeprator.setVisibility(View.GONE);
			mViewHolder.llDrawerRow.setBackgroundResource(R.color.logout_bg_color);
			mViewHolder.imgRow.setVisibility(View.INVISIBLE);
			mViewHolder.imgLogout.setVisibility(View.VISIBLE);
			mViewHolder.txtRow.setText(drawerList[position - 2]);

		} else {
			// Positions 6 to 9 skip the separator slot, so position 6 shows drawerList[4],
			// "About".
			mViewHolder.llDrawerHeader.setVisibility(View.GONE);
			mViewHolder.llDrawerRow.setVisibility(View.VISIBLE);
			mViewHolder.drawerSeprator.setVisibility(View.GONE);

			mViewHolder.txtRow.setText(drawerList[position - 2]);

		}

		// Positions 0, 5 and 10 get no row icon here; 0 and 5 hide the row, and 10 uses the logout
		// icon.
		switch (position) {
		case 1:
			mViewHolder.imgRow.setImageResource(R.drawable.home1);
			break;
		case 2:
			mViewHolder.imgRow.setImageResource(R.drawable.set_goals);
			break;
		case 3:
			mViewHolder.imgRow.setImageResource(R.drawable.report);
			break;
		case 4:
			mViewHolder.imgRow.setImageResource(R.drawable.settings);
			break;
		case 6:
			mViewHolder.imgRow.setImageResource(R.drawable.d);
			break;
		case 7:
			mViewHolder.imgRow.setImageResource(R.drawable.slide_rate);
			break;
		case 8:
			mViewHolder.imgRow.setImageResource(R.drawable.slide_share);
			break;
		case 9:
			mViewHolder.imgRow.setImageResource(R.drawable.slide_feedback);
			break;
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imgRow, imgLogout;
		TextView txtRow;
		LinearLayout llDrawerHeader;
		RelativeLayout llDrawerRow;
		View drawerSeprator;
		Drawable rowBackground;
		int logoutVisibility;
	}

	@Override
	public void onComplete(RippleView rippleView) {
		if (rippleView.getParent() instanceof AdapterView) {
			AdapterView<?> mAdapterView = (AdapterView<?>) rippleView
					.getParent();
			final int mPosition = mAdapterView
					.getPositionForView(rippleView);
			final long mId = mAdapterView.getItemIdAtPosition(mPosition);
			View v = rippleView.findViewById(R.id.img_drawer_row);
			v.setTag(Boolean.valueOf(true));
			if (mAdapterView.getOnItemClickListener() != null) {
				mAdapterView.getOnItemClickListener().onItemClick(mAdapterView,
						rippleView, mPosition, mId);
			}

		}

	}

}
