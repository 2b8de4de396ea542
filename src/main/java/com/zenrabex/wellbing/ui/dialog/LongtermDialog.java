/*
 * Lets the user choose between long term and fixed term for a target text view. The fixed-term
 * panel, with a day counter, starts hidden. Tapping the fixed-term row reveals it and tints the
 * row blue. Tapping long term writes "Long term" and closes. Done writes "Fixed term", and Cancel
 * only closes.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrabex.wellbing.R;

public class LongtermDialog extends Dialog implements View.OnClickListener {

	private TextView mfixedTerm,mlongTerm,mCounter,mcancel,mDone;
	private ImageView mMinus,mPlus;
	private LinearLayout mllFixed;
	private Context context;
	private TextView txt;
	/**
	 * The day count starts at 10 and is shown as "10 days".
	 */
	private int count = 10;
	public LongtermDialog(Context context,TextView txt) {
		super(context);
		this.context =context;
		this.txt=txt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_forlong_term);
		
		mllFixed =(LinearLayout) findViewById(R.id.ll_fixed);
		mfixedTerm =(TextView) findViewById(R.id.row_fixed_term);
		mlongTerm =(TextView) findViewById(R.id.row_long_term);
		mCounter =(TextView) findViewById(R.id.txt_fixed_counter);
		
		mcancel =(TextView) findViewById(R.id.txt_Cancel);
		mDone =(TextView) findViewById(R.id.txt_Done);
		
		mMinus =(ImageView) findViewById(R.id.img_fixed_minus);
		mPlus =(ImageView) findViewById(R.id.img_fixed_plus);
		
		// The panel is hidden until the fixed-term row is tapped.
		mllFixed.setVisibility(View.GONE);
		mCounter.setText(count+" days");
		mMinus.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mllFixed.setOnClickListener(this);
		mfixedTerm.setOnClickListener(this);
		mlongTerm.setOnClickListener(this);
		mcancel.setOnClickListener(this);
		mDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.row_long_term:
			mllFixed.setVisibility(View.GONE);
			txt.setText("Long term");
			dismiss();
			break;
		case R.id.row_fixed_term:
			
			mfixedTerm.setTextColor(Color.BLUE);
			mllFixed.setVisibility(View.VISIBLE);
			break;
		case R.id.img_fixed_minus:
			// The counter stops at 0 days; plus has no upper limit.
			if (count > 0) {
				mCounter.setText(--count + " days");
			}
			break;
		case R.id.img_fixed_plus:
			mCounter.setText(++count + " days");
			break;
		case R.id.txt_Cancel:
			dismiss();
			break;
		case R.id.txt_Done:
			// Only the label is written to txt; count stays in this dialog's field.
			txt.setText("Fixed term");
			dismiss();
			break;
		}
	}
}
