/*
 * Lists strings in rows whose root is a RippleView. The row at the selected position shows bold
 * text with its image visible, and every other row shows normal text with the image gone. Row taps
 * are reported only after the ripple animation completes: onComplete finds the row's position in
 * its parent AdapterView and forwards it to that view's item click listener.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;

import java.util.ArrayList;

public class BirthDialogAdapter extends BaseAdapter implements
		RippleView.OnRippleCompleteListener {
	private int mLayoutId;
	private Context context;
	private ArrayList<String> data;
	private LayoutInflater inflater;
	/**
	 * -1 marks no selection, since no row position matches it.
	 */
	private int selection=-1;
	
	public BirthDialogAdapter(Context c, ArrayList<String> data, int resId) {
		this.context = c;
		this.data = data;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLayoutId = resId;

	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView = inflater.inflate(mLayoutId, parent,false);
			// The layout passed as resId must have a RippleView root, otherwise this cast throws.
			RippleView mRowRippleView = (RippleView) convertView;
			mRowRippleView.setOnRippleCompleteListener(this);
			mViewHolder.mtxt = (TextView) convertView
					.findViewById(R.id.txt_row_birth);
			mViewHolder.mimg = (ImageView) convertView
					.findViewById(R.id.img_birth);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		mViewHolder.mtxt.setText(data.get(position));
		if(selection==position){
				mViewHolder.mtxt.setTypeface(null, Typeface.BOLD);
				mViewHolder.mimg.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.mtxt.setTypeface(null, Typeface.NORMAL);
			mViewHolder.mimg.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Only stores the position; rows change only when the list next redraws.
	 */
	public void setSelection(int position){
		this.selection=position;
	}

	@Override
	public void onComplete(RippleView rippleView) {
		if (rippleView.getParent() instanceof AdapterView) {
			AdapterView<?> mAdapterView = (AdapterView<?>) rippleView
					.getParent();
			final int mPosition = mAdapterView
					.getPositionForView(rippleView);
			// Always 0 here, because getItemId returns 0 for every row.
			final long mId = mAdapterView.getItemIdAtPosition(mPosition);
			View v = rippleView.findViewById(R.id.layout_container);
			// Marks the container with Boolean true before the item click is dispatched.
			v.setTag(Boolean.valueOf(true));
			if (mAdapterView.getOnItemClickListener() != null) {
				mAdapterView.getOnItemClickListener().onItemClick(mAdapterView,
						rippleView, mPosition, mId);
			}

		}

	}

	private class ViewHolder {
		TextView mtxt;
		ImageView mimg;
	}

}
