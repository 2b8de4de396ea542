package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

/**
 * One text row per given string, for the "how many times" spinners and list dialogs. getItem
 * returns the row's string.
 */
public class HowManyTakeAdapter extends BaseAdapter {

	private String[] mData;
	private LayoutInflater mInflater;

	public HowManyTakeAdapter(Context context, String[] data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_how_many_take, parent, false);
		}
		// Callers look the row text up by R.id.txt_how to restyle the selected row.
		((AppTextView) convertView.findViewById(R.id.txt_how)).setText(mData[position]);
		return convertView;
	}
}
