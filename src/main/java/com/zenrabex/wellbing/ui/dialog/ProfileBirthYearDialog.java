/*
 * Shows the same year list as the birth dialog, but with profile layouts and a starting selection
 * taken from a birth-year string. getData builds the years and sets mSelectedPosition to the index
 * of that string. onCreate then applies that index to both the adapter and the list, so getData
 * must run before those two calls. A position passed to setSelectedPosition before onCreate is
 * replaced by this derived index.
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

public class ProfileBirthYearDialog extends Dialog {

	private ListView mlist;
	private Context context;
	private ArrayList<String> data = new ArrayList<String>();
	private BirthDialogAdapter adapter;
	private TextView mtxt;
	private int tag;
	private AdapterView.OnItemClickListener mItemClickListener;
	private int mSelectedPosition;
	private String mBirthYear;

	public ProfileBirthYearDialog(Context context, TextView txt,AdapterView.OnItemClickListener itemClickListener,String birthYear) {
		super(context);
		this.context = context;
		this.mtxt = txt;
		mBirthYear = birthYear;
		this.mItemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.profile_dialog_birth);
		mlist = (ListView) findViewById(R.id.list_dialog_birth);
		if (mtxt.getTag() != null) {

			// An existing tag must be an Integer or the cast throws.
			tag = (Integer) mtxt.getTag();
		} else {
			mtxt.setTag(0);
		}
		adapter = new BirthDialogAdapter(context, getData(), R.layout.profile_row_dialog_birth);
		mlist.setAdapter(adapter);
		adapter.setSelection(mSelectedPosition);
		mlist.setSelection(mSelectedPosition);
		mlist.setOnItemClickListener(mItemClickListener);
	}

	public void setSelectedPosition(int position) {
			// Unlike the birth dialog's version, negative positions are passed through here.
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

	private ArrayList<String> getData() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int currentYear = c.get(Calendar.YEAR);
		for (int i = 1915; i <= currentYear; i++) {
			data.add("" + i);
		}
		// indexOf matches by String equality, so birthYear must match an entry exactly; "1915"
		// gives 0, and a null or unlisted value gives -1.
		mSelectedPosition =data.indexOf(mBirthYear);
		return data;
	}
}
