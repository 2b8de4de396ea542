/*
 * Popup for choosing how long a medicine is taken: long term, or a fixed number of days. The
 * constructor keeps the previous term and day text, then init inflates the layout, wires the
 * controls and restores both. Picking long term reports LONG_TERM with an empty duration and
 * closes at once. Picking fixed term only highlights it and reveals the day row, where minus and
 * plus change the count and Done reports FIXED_TERM with "N Day(s)". Every report goes to
 * SelectedItemsListener.
 */
package com.zenrabex.wellbing.widgets.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.zenrabex.wellbing.R;

public class MedicineDayPicker extends BasePopupWindow implements View.OnClickListener, RippleView
        .OnRippleCompleteListener {

    /**
     * These strings are what the listener receives and also what setUi compares against.
     */
    public static String LONG_TERM = "Long term";
    public static String FIXED_TERM = "Fixed term";

    private TextView mLongTermTv, mFixedTermTv, mDaysCounter;
    private String mSelectedItem, mSelectedDays;

    private Context mContext;
    private View mView;

    private SelectedItemsListener mListener;

    public MedicineDayPicker(Context context, SelectedItemsListener listener, String previousSelection, String
            selectedDays) {
        super(context);
        mContext = context;
        mListener = listener;
        // previousSelection must not be null. Anything other than Long term (any case) shows the
        // fixed-term day row.
        mSelectedItem = previousSelection;
        mSelectedDays = selectedDays;
        init();
    }

    private void init() {

        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_day_picker, null);

        mLongTermTv = (TextView) mView.findViewById(R.id.long_term_tv);
        mFixedTermTv = (TextView) mView.findViewById(R.id.fix_term_tv);
        mDaysCounter = (TextView) mView.findViewById(R.id.txt_unit_counter);

        mContentView = (LinearLayout) mView.findViewById(R.id.popup);

        setContentView(mView);

        //onclick events
        ((RippleView) mView.findViewById(R.id.fix_term_rv)).setOnRippleCompleteListener(this);
        mLongTermTv.setOnClickListener(this);
        ((RippleView) mView.findViewById(R.id.txt_pop_Done)).setOnRippleCompleteListener(this);
        ((RippleView) mView.findViewById(R.id.txt_pop_Cancel)).setOnRippleCompleteListener(this);

        mView.findViewById(R.id.img_minus).setOnClickListener(this);
        mView.findViewById(R.id.img_plus).setOnClickListener(this);

        setFocusable(true);
        setUi();
        // setDaysValue runs last so the counter shows the day text passed to the constructor.
        setDaysValue();
    }

    /**
     * This initializer runs before the constructor body, so setDaysValue in init overwrites the 1.
     */
    int days = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_minus:
            case R.id.img_plus:
                setNoOfDaysCount(v.getId());
                break;

            case R.id.long_term_tv:
                // Reports at once with an empty duration; the day count is not sent.
                mListener.onSelectedTerms(LONG_TERM, "");
                dismiss();
                break;
            case R.id.fix_term_tv:
                mSelectedItem = FIXED_TERM;
                setUi();
                break;
            case R.id.txt_pop_Cancel:
                dismiss();
                break;
            case R.id.txt_pop_Done:
                // Done reports FIXED_TERM with the current count, whichever term is highlighted.
                mListener.onSelectedTerms(FIXED_TERM, days + " Day(s)");
                dismiss();
                break;
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The fixed-term ripple wraps the text view, so its inner view is passed on to reach the
        // fix_term_tv case. The Done and Cancel ripples carry the ids the switch expects, so they
        // are passed as they are.
        if (rippleView.getId() == R.id.fix_term_rv) {
            View v = rippleView.findViewById(R.id.fix_term_tv);
            onClick(v);
        } else {
            onClick(rippleView);
        }
    }

    @Override
    public void showDialog(View anchor) {
        super.showDialog(anchor);
    }

    private void setUi() {
        // The comparison ignores case, so "long term" also highlights long term.
        if (mSelectedItem.equalsIgnoreCase(LONG_TERM)) {
            mLongTermTv.setTextColor(mContext.getResources().getColor(R.color.profile_blue_color));
            mFixedTermTv.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
            showHideDayLayout(false);
        } else {
            mFixedTermTv.setTextColor(mContext.getResources().getColor(R.color.profile_blue_color));
            mLongTermTv.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
            showHideDayLayout(true);
        }
    }

    private void showHideDayLayout(boolean show) {
        mView.findViewById(R.id.day_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setNoOfDaysCount(int id) {
        switch (id) {
            case R.id.img_minus:
                // The count never drops below 1; plus has no upper limit.
                if (days > 1) {
                    days--;
                    mDaysCounter.setText(days + " Day(s)");
                }
                break;
            case R.id.img_plus:
                days++;
                mDaysCounter.setText(days + " Day(s)");
                break;
        }
    }

    // set the previous selected day
    private void setDaysValue() {
        try {
            // Strips the suffix that Done adds, so "3 Day(s)" becomes 3. Null, empty or
            // non-numeric text ends in the catch and resets the count to 1.
            String daysText = mSelectedDays.replace(" Day(s)", "");
            days = Integer.parseInt(daysText);
        } catch (Exception e) {
            days = 1;
            e.printStackTrace();
        }

        mDaysCounter.setText(days + " Day(s)");
    }


    public interface SelectedItemsListener {
        void onSelectedTerms(String term, String duration);
    }
}
