/*
 * Shows a title-less dialog that lists years as strings, from 1915 through the current year,
 * through BirthDialogAdapter. Row taps go straight to the listener passed to the constructor; the
 * dialog does no selection handling of its own. setSelectedPosition scrolls the list and marks a
 * row in the adapter, but only once onCreate has built both, so calling it earlier just stores the
 * position.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.adapter.BirthDialogAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthDialog extends Dialog {

	private ListView mlist;
	private Context context;
	private ArrayList<String> data = new ArrayList<String>();
	private BirthDialogAdapter adapter;
	private TextView mtxt;
	private int tag;
	private AdapterView.OnItemClickListener mItemClickListener;
	private int mSelectedPosition;

	public BirthDialog(Context context, TextView txt,AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.mtxt = txt;
		this.mItemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.dialog_birth);
		mlist = (ListView) findViewById(R.id.list_dialog_birth);
		// A text view without a tag is given 0; an existing tag must be an Integer or the cast
		// throws.
		if (mtxt.getTag() != null) {

			tag = (Integer) mtxt.getTag();
		} else {
			mtxt.setTag(0);
		}
		adapter = new BirthDialogAdapter(context, getData(), R.layout.row_dialog_birth);
		mlist.setAdapter(adapter);
		mlist.setSelection(60);
		mlist.setOnItemClickListener(mItemClickListener);
	}

	public void setSelectedPosition(int position) {
		// Negative positions are ignored and leave the previous selection as it was.
		if (position >= 0) {
			this.mSelectedPosition = position;
			if (mlist != null) {

				mlist.setSelection(mSelectedPosition);
				if (adapter != null) {
					adapter = (BirthDialogAdapter) mlist.getAdapter();
					adapter.setSelection(mSelectedPosition);
					adapter.notifyDataSetChanged();

				}
			}

		}
	}

	/**
	 * Appends to the data field, so each call adds another run of years; onCreate is the only
	 * caller here. The year Y sits at index Y − 1915, so 1915 is index 0.
	 */
	private ArrayList<String> getData() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int currentYear = c.get(Calendar.YEAR);
		for (int i = 1915; i <= currentYear; i++) {
			data.add("" + i);
		}
		return data;
	}
}
