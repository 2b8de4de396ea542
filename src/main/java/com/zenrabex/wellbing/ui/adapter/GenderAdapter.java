/*
 * Shows up to three option rows built from "label:flag" strings. The label is the row text, and a
 * flag of "1" turns it blue while anything else leaves it black. Positions 0 and 1 show the
 * divider and position 2 hides it; positions past 2 are bound with no text or colour change.
 * setData swaps the array and redraws, and ripple completion does nothing.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

public class GenderAdapter extends BaseAdapter implements
		RippleView.OnRippleCompleteListener {

	private String[] data;
	private LayoutInflater inflater;
	private Context context;

	public GenderAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Every entry must contain a colon, because getView reads the part after it.
	 */
	public void setData(String[] data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public String getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_gender, parent, false);

			viewHolder.mtxt = (AppTextView) convertView
					.findViewById(R.id.txt_gender);
			viewHolder.mdivider = convertView.findViewById(R.id.view_divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// entries are "label:flag"; flag "1" marks the selected entry
		String tempData[];
		switch (position) {
		case 0:
			viewHolder.mdivider.setVisibility(View.VISIBLE);
			// "X:1" gives the text "X" in blue. An entry without a colon yields a one-element
			// array, and tempData[1] then throws ArrayIndexOutOfBoundsException.
			tempData = data[position].split(":");
			viewHolder.mtxt.setText(tempData[0]);
			if (tempData[1].equalsIgnoreCase("1"))
				viewHolder.mtxt.setTextColor(Color.BLUE);
			else
				viewHolder.mtxt.setTextColor(Color.BLACK);
			break;
		case 1:
			viewHolder.mdivider.setVisibility(View.VISIBLE);
			tempData = data[position].split(":");
			viewHolder.mtxt.setText(tempData[0]);
			if (tempData[1].equalsIgnoreCase("1"))
				viewHolder.mtxt.setTextColor(Color.BLUE);
			else
				viewHolder.mtxt.setTextColor(Color.BLACK);
			break;
		case 2:
			viewHolder.mtxt.setText(data[position]);
			// Only the third row hides the divider.
			viewHolder.mdivider.setVisibility(View.GONE);
			tempData = data[position].split(":");
			viewHolder.mtxt.setText(tempData[0]);
			if (tempData[1].equalsIgnoreCase("1"))
				viewHolder.mtxt.setTextColor(Color.BLUE);
			else
				viewHolder.mtxt.setTextColor(Color.BLACK);
			break;

		}

		return convertView;
	}

	@Override
	public void onComplete(RippleView rippleView) {

	}

	private class ViewHolder {
		AppTextView mtxt;
		View mdivider;
	}

}
