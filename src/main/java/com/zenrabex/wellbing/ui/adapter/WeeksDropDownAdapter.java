/*
 * Supplies list rows for a list of DateRangeHolder items, each row a single text showing a date
 * range. getView inflates the row layout only when no recycled view is given, and caches its text
 * view in a ViewHolder stored as the row's tag. Every row's text view gets its position as a tag
 * and the shared click listener, so the handler can tell which row was tapped by reading that tag.
 * setData only replaces the list reference; the adapter itself never calls notifyDataSetChanged.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.model.DateRangeHolder;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import java.util.List;

public class WeeksDropDownAdapter extends BaseAdapter{

	private List<DateRangeHolder> mDateRange;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private View.OnClickListener mClickListener;
	
	public WeeksDropDownAdapter(List<DateRangeHolder> dateHolder,Context context, View.OnClickListener clickListener){
		mDateRange = dateHolder;
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		this.mClickListener = clickListener;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown instead of failing.
		return mDateRange == null ? 0 :mDateRange.size() ;
	}

	@Override
	public Object getItem(int position) {
		return (mDateRange == null || position>=mDateRange.size()) ? null : mDateRange.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=	mInflater.inflate(R.layout.chart_week_row, parent, false);
			
			holder.mTitle = (AppTextView) convertView.findViewById(R.id.txt_title_week);

			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}	
		// The label puts endDate first, then startDate, joined by " - ".
		String range =  mDateRange.get(position).endDate+" - "+ mDateRange.get(position).startDate;
		holder.mTitle.setText(range);
		holder.mTitle.setTag(position);
		holder.mTitle.setOnClickListener(mClickListener);
		return convertView;
	}
	
	/**
	 * Can be called with null, because getCount and getItem both treat a null list as empty.
	 */
	public void setData(List<DateRangeHolder> dateList){
		this.mDateRange = dateList;
	}
	class ViewHolder{
		AppTextView mTitle;
	}
}
