/*
 * Asks for an email address in a dialog and hands it to a ForgotPasswordListener. Both buttons are
 * RippleViews, and their action runs when the ripple completes, through onComplete forwarding to
 * onClick. A text watcher shows the input in bold while it holds text. It also slides a hint label
 * in when typing starts and out again when the field is emptied.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.ForgotPasswordListener;
import com.zenrabex.wellbing.ui.LoginActivity;

public class ForgotPassDialog extends Dialog implements View.OnClickListener, RippleView.OnRippleCompleteListener {
	private RippleView mDone, mCancel;
	private TextView mtxt;
	private EditText medt;
	private Context context;
	private ForgotPasswordListener mListener;

	/**
	 * The listener may be null; Done then does nothing.
	 */
	public ForgotPassDialog(Context context, ForgotPasswordListener listener) {
		super(context);
		this.context = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_forgot_password);

		mtxt = (TextView) findViewById(R.id.txt_forgot_hint);
		medt = (EditText) findViewById(R.id.edt_forgot_enter_email);
		mCancel = (RippleView) findViewById(R.id.txt_forgot_Cancel);
		mDone = (RippleView) findViewById(R.id.txt_forgot_Done);

		mCancel.setOnRippleCompleteListener(this);
		mDone.setOnRippleCompleteListener(this);

		medt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, including the one that empties the field;
				// afterTextChanged then switches the typeface back to normal.
				medt.setTypeface(null, Typeface.BOLD);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int size = medt.getText().length();
				// The INVISIBLE check keeps the entry animation from replaying on every keystroke
				// once the hint is shown.
				if (size > 0 && mtxt.getVisibility() == View.INVISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
					mtxt.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// The label is made visible when the animation starts, so the slide-in
							// can be seen.
							mtxt.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				} else if (size <= 0) {
					medt.setTypeface(null, Typeface.NORMAL);
					// The context is cast to LoginActivity here, so the dialog must be built with
					// a LoginActivity or clearing the field throws ClassCastException.
					Animation animation = AnimationUtils.loadAnimation(((LoginActivity) context), R.anim.up_bottom);
					mtxt.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The label is hidden only after the exit animation ends, so it stays
							// visible while it slides out.
							mtxt.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_forgot_Cancel:
			dismiss();
			break;
		case R.id.txt_forgot_Done:
			if (mListener != null) {
				// Passes the raw text without any check, and this branch does not dismiss the
				// dialog.
				mListener.done(medt.getText().toString());
			}
			break;

		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		// The ripple views carry the same ids as the onClick cases, so the switch can route them.
		onClick(rippleView);
	}
}
