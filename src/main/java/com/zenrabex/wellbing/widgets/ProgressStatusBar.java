/*
 * Draws a horizontal bar split into a left and a right segment, with widths set by a left
 * percentage and an optional caption. The constructor reads styled attributes by index, inflates
 * the bar layout into itself, and then applies visibility, weights, text and colors. The right
 * share is always 100 minus the left share. A color or text size of 0 means unset, so the layout's
 * own value is kept.
 */
package com.zenrabex.wellbing.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrabex.wellbing.R;

@SuppressLint("NewApi")
public class ProgressStatusBar extends LinearLayout {
	private boolean mLeftViewVisible = true;
	private boolean mRightViewVisible = true;
	private int mLeftViewColor;
	private int mRightViewColor;
	private int mProgressTextColor;
	private String mProgressText;
	private int mLeftP = 50;
	/**
	 * The default 50 gives a right share of 50.
	 */
	private int mRightP = 100 - mLeftP;
	private Context context;
	private AttributeSet attrs;
	private int mLeftViewHeight;
	private int mRightViewHeight;
	private int mProgressTextSize;

	public ProgressStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		initViewData();
	}

	private void initViewData() {
		// attributes are read by their index within the progress_status_bar styleable
		TypedArray tb = context.obtainStyledAttributes(attrs,
				R.styleable.progress_status_bar, 0, 0);
		mLeftViewVisible = tb.getBoolean(0, true);
		mRightViewVisible = tb.getBoolean(3, true);
		mLeftViewColor = tb.getColor(1, 0);
		mRightViewColor = tb.getColor(4, 0);
		mLeftViewHeight = tb.getDimensionPixelOffset(2, 0);
		mRightViewHeight = tb.getDimensionPixelOffset(5, 0);
		mProgressText = tb.getString(7);
		mProgressTextColor = tb.getColor(9, 0);
		mProgressTextSize = tb.getDimensionPixelOffset(8, 0);
		// A missing attribute gives an even split of 50/50.
		mLeftP = tb.getInteger(10, 50);
		mRightP = 100 - mLeftP;
		tb.recycle();
		LayoutInflater.from(context).inflate(R.layout.progress_bar_layout,
				this, true);
		// The right segment is hidden only by the setWeight call below. The condition before it
		// always makes that call when either side is hidden.
		findViewById(R.id.left_view).setVisibility(
				mLeftViewVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.text_view_layout).setVisibility(
				!TextUtils.isEmpty(mProgressText) ? View.VISIBLE : View.GONE);
		// An even split with both sides shown keeps the weights from the layout XML.
		if (mLeftP != mRightP || !mLeftViewVisible || !mRightViewVisible) {
			// For example, a left share of 30 gives weights of 0.3 on the left and 0.7 on the
			// right.
			setWeight(mLeftP);
		}
		setText(mProgressText);
		TextView progressTextView = (TextView) findViewById(R.id.progress_text_v);
		// Because 0 counts as unset, a fully transparent color cannot be applied here.
		if (mProgressTextColor != 0) {
			progressTextView.setTextColor(mProgressTextColor);
		}
		if (mProgressTextSize != 0) {
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mProgressTextSize);
		}
		setLeftLineColor(mLeftViewColor);
		setRightLineColor(mRightViewColor);
	}

	private void setWeight(View v, int weight) {
		LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		// A width of 0 lets the weight alone decide how much of the row each view takes.
		loparams.width = 0;
		loparams.weight = weight / 100f;
		v.setLayoutParams(loparams);
	}

	public void setWeight(int leftWeight) {
		mLeftP = leftWeight;
		mRightP = 100 - mLeftP;
		// When a side is hidden, the weights are left unchanged. If both sides are hidden, only
		// the left pair is hidden, because of the else-if.
		if (mLeftViewVisible && mRightViewVisible) {
			setWeight(findViewById(R.id.left_view), mLeftP);
			setWeight(findViewById(R.id.left_view_blank), mLeftP);
			setWeight(findViewById(R.id.right_view), mRightP);
			setWeight(findViewById(R.id.right_view_blank), mRightP);
		} else {
			if (!mLeftViewVisible) {
				findViewById(R.id.left_view).setVisibility(View.GONE);
				findViewById(R.id.left_view_blank).setVisibility(View.GONE);
			} else if (!mRightViewVisible) {
				findViewById(R.id.right_view).setVisibility(View.GONE);
				findViewById(R.id.right_view_blank).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Null or empty text hides the whole caption container, not just the text.
	 */
	public void setText(String text) {
		findViewById(R.id.text_view_layout).setVisibility(
				TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.progress_text_v)).setText(text);
	}

	private void setLeftLineColor(int color) {
		if (color != 0) {
			mLeftViewColor = color;
			findViewById(R.id.left_view).setBackgroundColor(mLeftViewColor);
		}
	}

	public void setRightLineColor(int color) {
		if (color != 0) {
			mRightViewColor = color;
			findViewById(R.id.right_view).setBackgroundColor(mRightViewColor);
		}
	}

	public void setGoalText(String text){

	}

}
