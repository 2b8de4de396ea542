/*
 * Feeds the cells of a horizontal meter strip in a TwoWayView, one cell per Meter. The constructor
 * sizes every cell so noOfCell of them fill the screen width. getView draws a tall tick for big
 * units and a short one otherwise, and shows a label only when the Meter has a visible value. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.zenrabex.wellbing.widgets.meter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.Meter;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.calendar.TwoWayView;

import java.util.ArrayList;

public class MeterAdapter extends BaseAdapter {
	private ArrayList<Meter> meterArrayList;

	private Context mContext;
	private LayoutInflater mInflater;
	private int widthCell;

	public MeterAdapter(Context context, ArrayList<Meter> meterArrayList, int noOfCell) {
		super();
		
		this.mContext = context;

		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = mContext.getResources().getDisplayMetrics().widthPixels;

		// Integer division spreads the screen width minus the meter padding over noOfCell cells.
		// For example, 1080 px with 60 px padding and 5 cells gives 204 px each; any remainder is
		// dropped, and 0 cells throws ArithmeticException.
		this.widthCell = (width - mContext.getResources().getDimensionPixelOffset(R.dimen.meter_screen_padding)) / noOfCell;
		this.meterArrayList = meterArrayList;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return meterArrayList == null ? 0 : meterArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.row_meter_layout, parent, false);
			// Width is set only when a row is inflated, because every cell shares widthCell and
			// recycled rows keep it.
			convertView.setLayoutParams(new TwoWayView.LayoutParams(widthCell, convertView.getLayoutParams().height));

			viewHolder.fullView = convertView.findViewById(R.id.full_line);
			viewHolder.halfView = convertView.findViewById(R.id.half_line);
			viewHolder.valueView = (TextView) convertView.findViewById(R.id.value_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Meter meter = meterArrayList.get(position);

		// Both branches set both ticks because a recycled row may still show the other state.
		if (meter.isBigUnit()) {
			viewHolder.fullView.setVisibility(View.VISIBLE);
			viewHolder.halfView.setVisibility(View.GONE);
		} else {
			viewHolder.fullView.setVisibility(View.GONE);
			viewHolder.halfView.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isNullOrEmpty(meter.getVisibleValue())) {
			viewHolder.valueView.setVisibility(View.VISIBLE);
			viewHolder.valueView.setText(meter.getVisibleValue());
		} else {
			// INVISIBLE rather than GONE, so unlabelled cells keep the label's space and the ticks
			// stay aligned.
			viewHolder.valueView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		private View fullView;
		private View halfView;
		private TextView valueView;
	}
}
