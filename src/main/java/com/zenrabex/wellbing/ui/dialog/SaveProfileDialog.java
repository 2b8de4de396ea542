package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.SaveProfileDialogListener;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

/**
 * Asks whether unsaved changes should be saved. "Save" calls listener.save and "Don't save" calls
 * listener.dontSave, each with the view given here (it may be null), then the dialog closes.
 * A msgRes of -1 shows the profile message; any other value is a string resource to show.
 */
public class SaveProfileDialog extends Dialog implements RippleView.OnRippleCompleteListener {

	private SaveProfileDialogListener mListener;
	private View mView;
	private int mMsgRes;

	public SaveProfileDialog(Context context, SaveProfileDialogListener listener, View view, int msgRes) {
		super(context);
		mListener = listener;
		mView = view;
		mMsgRes = msgRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_save_profile);
		if (mMsgRes != -1) {
			((AppTextView) findViewById(R.id.txt_save_pop_msg)).setText(mMsgRes);
		}
		((RippleView) findViewById(R.id.txt_save_pop_save)).setOnRippleCompleteListener(this);
		((RippleView) findViewById(R.id.txt_save_pop_dont_save)).setOnRippleCompleteListener(this);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		// The dialog is closed first, so a listener that leaves the screen does not leak it.
		dismiss();
		switch (rippleView.getId()) {
		case R.id.txt_save_pop_save:
			mListener.save(mView);
			break;
		case R.id.txt_save_pop_dont_save:
			mListener.dontSave(mView);
			break;
		}
	}
}
