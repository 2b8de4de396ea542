/*
 * Builds a title-less confirmation dialog with a title, a message and two RippleView buttons. The
 * fromView code given at construction chooses the button labels and the icon. Taps arrive through
 * onComplete, which forwards to onClick. Done calls the listener from setClickListener; Cancel
 * calls the one from setCancelListener only when its label reads "Sync". Both buttons then
 * dismiss.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

public class MedBoxDialog extends Dialog implements View.OnClickListener, RippleView.OnRippleCompleteListener {

	private RippleView mDone, mCancel;
	private AppTextView mTitle, mMsg, mDonetxt, mCanceltxt;
	private String title, msg;
	private Context context;
	private View.OnClickListener mClickListener, mCancelListener;
	private String st;
	int fromView;

	/**
	 * These are the fromView codes; each one selects a branch in onCreate. Any other value keeps
	 * the labels and icon from the layout.
	 */
	public static final int STREAM_DELETE_VIEW = 1001;
	public static final int BUILD_NON_EDITABLE_INSULIN_VIEW = 1010;
	public static final int LOGOUT_SYNC = 1100;
	public static final int LOGOUT = 1200;

	public MedBoxDialog(Context context, String title, String msg, int fromView) {
		super(context);
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.fromView = fromView;
	}

	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		mCancelListener = cancelListener;
	}

	/**
	 * Returns the title given to the constructor.
	 */
	public String getTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_medbox);
		mDonetxt = ((AppTextView) findViewById(R.id.dialog_done));
		// mCancel is looked up before the branches because the insulin case hides it.
		mCancel = (RippleView) findViewById(R.id.txt_med_pop_Cancel);
		mCanceltxt = ((AppTextView) findViewById(R.id.dialog_cancel));

		// In the insulin case there is no cancel button and the pending-insulin icon is set; the
		// Done label stays as in the layout.
		if (fromView == BUILD_NON_EDITABLE_INSULIN_VIEW) {
			mCancel.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.title_icon)).setImageResource(R.drawable._insulin_pending);
		} else if (fromView == STREAM_DELETE_VIEW) {
			findViewById(R.id.title_icon).setVisibility(View.GONE);
			mDonetxt.setText("Done");
			mCanceltxt.setText("Cancel");
		} else if (fromView == LOGOUT_SYNC) {
			findViewById(R.id.title_icon).setVisibility(View.GONE);
			mDonetxt.setText("Logout");
			// Only this case relabels Cancel as "Sync", which is the condition onClick checks
			// before running the cancel listener.
			mCanceltxt.setText("Sync");
		} else if (fromView == LOGOUT) {
			findViewById(R.id.title_icon).setVisibility(View.GONE);
			mDonetxt.setText("Logout");
			mCanceltxt.setText("Cancel");
		}
		mDone = (RippleView) findViewById(R.id.txt_med_pop_Done);
		mMsg = (AppTextView) findViewById(R.id.txt_med_pop_msg);
		mTitle = (AppTextView) findViewById(R.id.txt_med_pop_title);
		mTitle.setText(title);
		mMsg.setText(msg);
		mCancel.setOnRippleCompleteListener(this);
		mDone.setOnRippleCompleteListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_med_pop_Cancel:
			if ((mCanceltxt.getText() == "Sync") && (mCancelListener != null))
				mCancelListener.onClick(v);
			dismiss();
			break;
		case R.id.txt_med_pop_Done:
			// The listener may be null; when set, it runs before the dialog is dismissed.
			if (mClickListener != null) {
				mClickListener.onClick(v);
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		onClick(rippleView);

	}
}
