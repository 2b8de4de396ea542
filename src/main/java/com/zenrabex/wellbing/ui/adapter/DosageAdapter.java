package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

/**
 * Dosage unit choices for the dosage dialog's spinner, one text row per unit.
 */
public class DosageAdapter extends BaseAdapter {

	private String[] mUnits;
	private LayoutInflater mInflater;

	public DosageAdapter(Context context, String[] units) {
		mUnits = units;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUnits == null ? 0 : mUnits.length;
	}

	@Override
	public String getItem(int position) {
		return mUnits[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_dosage_unit, parent, false);
		}
		((AppTextView) convertView.findViewById(R.id.txt_dosage_unit)).setText(mUnits[position]);
		return convertView;
	}
}
