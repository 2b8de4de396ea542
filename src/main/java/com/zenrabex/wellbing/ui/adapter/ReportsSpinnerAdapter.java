/*
 * Supplies a spinner with the entries of one string-array resource, read once in the constructor,
 * one text row per entry. The item id is just the position, so ids shift if the array changes
 * order.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

/**
 * Spinner adapter over a string-array resource, e.g. the reading types of the analysis screens.
 * getItem returns the entry text.
 */
public class ReportsSpinnerAdapter extends BaseAdapter {

	private String[] mEntries;
	private LayoutInflater mInflater;

	public ReportsSpinnerAdapter(Context context, int arrayRes) {
		mEntries = context.getResources().getStringArray(arrayRes);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mEntries.length;
	}

	@Override
	public String getItem(int position) {
		return mEntries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; the text is set on every call because
			// a recycled row still shows its old entry.
			convertView = mInflater.inflate(R.layout.row_reports_spinner, parent, false);
		}
		((AppTextView) convertView.findViewById(R.id.txt_reports_spinner)).setText(mEntries[position]);
		return convertView;
	}
}
