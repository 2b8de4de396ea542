/*
 * Builds a scrollable numeric ruler. loadMeter fills a list of Meter values that extends noOfRow/2
 * past each end of the range, binds it through MeterAdapter to a TwoWayView found under the root
 * view, and reports the centred cell to MeterListener whenever scrolling stops. In the middle of
 * the list it also re-snaps the scroll so the chosen cell is centred, using a short AsyncTask that
 * posts a delayed setSelection. centerToPosition and loadDefaultCenterTOValue need loadMeter to
 * have run first.
 */
package com.zenrabex.wellbing.widgets.meter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.Meter;
import com.zenrabex.wellbing.widgets.calendar.TwoWayView;

import java.util.ArrayList;

public class MeterView extends View {

	private View mRootViewParent;
	private ArrayList<Meter> mMeterArrayList;
	private MeterAdapter mMeterAdapter;
	private TwoWayView mListView;
	private MeterListener listener;
	/**
	 * Static, so it is shared by every MeterView; only CenterToPositionTask writes it.
	 */
	public static int positionOfCenterItem;
	private int noOfRow;

	public MeterView(Context context, MeterListener listener) {
		super(context);
		this.listener = listener;
		init(null);
	}

	public MeterView(Context context, View rootView, MeterListener listener) {
		super(context);
		this.listener = listener;
		init(rootView);
	}

	private void init(View rootViewParent) {

		if (rootViewParent != null) {
			mRootViewParent = rootViewParent;
		} else {
			// Without a root view the Activity's content view is searched, so the context must be
			// an Activity.
			mRootViewParent = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mListView != null) {
			mListView.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Load the meter with max and min value
	 * 
	 * @param min
	 *            min value of the meter
	 * @param max
	 *            max value of the meter
	 * @param unit
	 *            the unit of the meter
	 * @param meterType
	 *            not used
	 * @param noOfRow
	 *            number of cells visible at once
	 * @param parentID
	 *            the id of the list view that shows the meter
	 */
	public void loadMeter(int min, int max, int unit, final int meterType, final int noOfRow, int parentID) {
		this.noOfRow = noOfRow;
		int halfRow = noOfRow / 2;

		mMeterArrayList = new ArrayList<Meter>();
		// With min 0, max 10, unit 1 and noOfRow 5, halfRow is 2 and the loop makes 15 cells for
		// -2..12. The padding cells let 0 and 10 reach the centre. unit must be positive, or the
		// loop never ends.
		for (int i = min - halfRow; i <= max + halfRow; i += unit) {
			Meter meter = new Meter();
			meter.setValue(i + "");
			meter.setLayoutId(parentID);
			// Math.abs also makes negative multiples of 5 big ticks; only those within min..max
			// get a label, so padding cells stay blank.
			if (Math.abs(i) % 5 == 0) {
				meter.setBigUnit(true);
				if (i >= min && i <= max) {
					meter.setVisibleValue(i + "");
				}
			}
			mMeterArrayList.add(meter);
		}

		mListView = (TwoWayView) mRootViewParent.findViewById(parentID);
		mListView.setHorizontalScrollBarEnabled(false);
		mListView.setClickable(false);
		mListView.setSelector(R.drawable.transparent_selector);
		mMeterAdapter = new MeterAdapter(getContext(), mMeterArrayList, noOfRow);
		mListView.setAdapter(mMeterAdapter);
		mListView.setOnScrollListener(new TwoWayView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {

					mListView.getFirstVisiblePosition();
					int position;
					// At the very start the centre is index noOfRow/2, and at the end it is the
					// last visible index minus noOfRow/2. Otherwise it comes from the first
					// visible cell and the list is re-snapped; for example, noOfRow 5 with first
					// visible 7 gives 9.
					if (mListView.getFirstVisiblePosition() == 0) {
						position = noOfRow / 2;
					} else if (mListView.getLastVisiblePosition() < mMeterArrayList.size() - 1) {
						position = getPositionOfCenterItem();
						centerToPosition(position);
					} else {
						position = mListView.getLastVisiblePosition() - (noOfRow / 2);
					}

					if (listener != null) {
						// The listener receives the Meter object at the centre index, not a
						// number.
						listener.onValueSelected(position, mMeterArrayList.get(position));
					}
				}
			}

			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View child, int position, long id) {

			}
		});
	}

	private int getPositionOfCenterItem() {

		// Relies on exactly noOfRow cells fitting across the list, which MeterAdapter's cell width
		// arranges.
		return mListView.getFirstVisiblePosition() + noOfRow / 2;
	}

	public void centerToPosition(final int position) {
		CenterToPositionTask centerTask = new CenterToPositionTask();
		centerTask.position = position;
		centerTask.execute();
	}

	public void loadDefaultCenterTOValue(int position) {
		// The given position becomes the first visible cell, not the centred one.
		mListView.setSelection(position);
	}

	private class CenterToPositionTask extends AsyncTask<Void, Void, String[]> {

		int position;

		@Override
		protected void onPreExecute() {

			// A position of -1 posts nothing. Otherwise, after 400 ms, selecting position minus
			// noOfRow/2 puts position in the centre: 9 with noOfRow 5 selects 7. Positions at or
			// below the shift are selected directly.
			if (position != -1) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						int shift = noOfRow / 2;
						if ((position - shift) > 0) {
							mListView.setSelection(position - shift);
						} else {
							mListView.setSelection(position);
						}
						mListView.invalidate();
					}
				}, 400);
			}

		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Runs after the 100 ms background sleep, stores position plus noOfRow/2 in the shared
			// static field, and redraws the cells.
			positionOfCenterItem = position + noOfRow / 2;
			mMeterAdapter.notifyDataSetChanged();
		}

	}

	public interface MeterListener {
		void onValueSelected(int position, Object value);
	}
}
