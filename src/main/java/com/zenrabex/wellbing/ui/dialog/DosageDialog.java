/*
 * Shows a title-less dialog with a numeric counter, minus and plus buttons, and a spinner of unit
 * strings. All four buttons go through onClick. Cancel and Done both only dismiss, and the chosen
 * number is read afterwards through getDosageCount.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.adapter.DosageAdapter;

public class DosageDialog extends Dialog implements View.OnClickListener {

	private TextView mDone, mCancel, mCounter;
	private ImageView mMinus, mPlus;
	private Spinner mspinner;
	private DosageAdapter adapter;
	private Context context;
	/**
	 * The counter starts at 10 and is shown as plain digits.
	 */
	private int count = 10;
	/**
	 * The spinner's two entries come from this array.
	 */
	private String data[] = { "mg", "mg" };

	public DosageDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_dosage);
		mspinner = (Spinner) findViewById(R.id.spiner_mg);
		mMinus = (ImageView) findViewById(R.id.img_minus);
		mPlus = (ImageView) findViewById(R.id.img_plus);
		mCancel = (TextView) findViewById(R.id.txt_dosage_Cancel);
		mDone = (TextView) findViewById(R.id.txt_dosage_Done);
		mCounter = (TextView) findViewById(R.id.txt_dosage_counter);
		mCounter.setText(count + "");
		adapter = new DosageAdapter(context, data);
		mspinner.setAdapter(adapter);
		mMinus.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mDone.setOnClickListener(this);

	}

	/**
	 * Reads the counter's displayed text, not count, so it only works after onCreate has found
	 * mCounter; before that mCounter is null.
	 */
	public String getDosageCount() {
		return mCounter.getText().toString();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_minus:
			// The counter stops at 0; plus has no upper limit.
			if (count > 0) {
				mCounter.setText(--count + "");
			}
			break;
		case R.id.img_plus:
			mCounter.setText(++count + "");
			break;

		case R.id.txt_dosage_Cancel:
			dismiss();
			break;
		case R.id.txt_dosage_Done:
			dismiss();
			break;

		default:
			break;
		}

	}
}
