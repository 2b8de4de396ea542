/*
 * Shows each dose of the day as a row and turns the row's buttons into state changes on its
 * MedicineTakingTime. getView binds a row and wires Take, Skip, Reschedule and Undo to onEvent;
 * Take and Reschedule first open a dialog whose answer feeds back into onEvent or straight into
 * save. Each change is written onto the dose object and passed to the save listener together with
 * the medicine id and dose index kept in its dose state. Dose and reschedule times are built by
 * getDoseTime on the dose's own day.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.SaveTodaysMedUpdateListener;
import com.zenrabex.wellbing.listner.TodayMedDialogEventListener;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the day's doses. Each row shows the medicine, its dose time and its state, with Take,
 * Skip and Reschedule for a pending dose and Undo for a taken or skipped one. The buttons and
 * dialogs raise TodayMedDialogEventListener events on this adapter, and every state change is
 * handed to the SaveTodaysMedUpdateListener, which stores it and reloads the list.
 */
public class TodaysMedAdapter extends BaseAdapter implements TodayMedDialogEventListener {

	/**
	 * Used to build the take and reschedule dialogs, so it has to be a context that can host a
	 * dialog.
	 */
	private Context mContext;
	/**
	 * Dose rows in display order; a null list shows no rows.
	 */
	private ArrayList<MedicineTakingTime> mList;
	private SaveTodaysMedUpdateListener mListener;
	/**
	 * "notif" when the list shows the single dose of a reminder; Undo is not offered there.
	 */
	private String mFrom;
	private LayoutInflater mInflater;

	public TodaysMedAdapter(Context context, ArrayList<MedicineTakingTime> list,
			SaveTodaysMedUpdateListener listener, String from) {
		mContext = context;
		mList = list;
		mListener = listener;
		mFrom = from;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setData(ArrayList<MedicineTakingTime> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MedicineTakingTime getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the row's views so a recycled row skips the findViewById lookups; it
		// travels as the row's tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_todays_med, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.todays_med_icon);
			holder.name = (AppTextView) convertView.findViewById(R.id.todays_med_name);
			holder.time = (AppTextView) convertView.findViewById(R.id.todays_med_time);
			holder.state = (AppTextView) convertView.findViewById(R.id.todays_med_state);
			holder.take = convertView.findViewById(R.id.todays_med_take);
			holder.skip = convertView.findViewById(R.id.todays_med_skip);
			holder.reschedule = convertView.findViewById(R.id.todays_med_reschedule);
			holder.undo = convertView.findViewById(R.id.todays_med_undo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below capture this row's dose; they are set again on every
		// bind because a recycled row would otherwise act on the dose it showed before.
		final MedicineTakingTime mdkt = mList.get(position);
		boolean isInsulin = mdkt.getMedType() == AddMedicine.INSULIN_MED;
		holder.icon.setImageResource(isInsulin ? R.drawable.inculin : R.drawable.med);
		holder.name.setText(mdkt.getmMedName());

		// Planned time on the dose's day; for insulin the planned units are appended and a
		// non-empty event type goes in front, giving "event, time - units Unit(s)".
		String time = DateTimeUtils.getTimeInFormat(getDoseTime(mdkt, mdkt.getHours(), mdkt.getMin()));
		if (isInsulin) {
			time = time + " - " + mdkt.getUnit() + " Unit(s)";
			if (!StringUtils.isNullOrEmpty(mdkt.getInsulinEventType())) {
				time = mdkt.getInsulinEventType() + ", " + time;
			}
		}
		holder.time.setText(time);

		// RESCHEDULED counts as pending along with any state not listed, so a rescheduled dose can
		// still be taken, skipped or rescheduled again.
		int state = mdkt.getState();
		boolean pending = false;
		switch (state) {
		case MedicineTakingTime.TAKEN:
			String taken = "Taken at " + DateTimeUtils.getTimeInFormat(mdkt.getTakenTime());
			if (isInsulin) {
				taken = taken + " - " + mdkt.getInsulinPillsTaken() + " Unit(s)";
			}
			holder.state.setText(taken);
			break;
		case MedicineTakingTime.SKIPPED:
			holder.state.setText("Skipped");
			break;
		case MedicineTakingTime.RESCHEDULED:
			holder.state.setText("Rescheduled to " + DateTimeUtils.getTimeInFormat(mdkt.getRescheduledTime()));
			pending = true;
			break;
		default:
			holder.state.setText("Pending");
			pending = true;
			break;
		}
		holder.take.setVisibility(pending ? View.VISIBLE : View.GONE);
		holder.skip.setVisibility(pending ? View.VISIBLE : View.GONE);
		holder.reschedule.setVisibility(pending ? View.VISIBLE : View.GONE);
		// Undo shows only for taken or skipped doses and never when mFrom is "notif", compared
		// ignoring case; a null mFrom still shows it.
		holder.undo.setVisibility(!pending && !"notif".equalsIgnoreCase(mFrom) ? View.VISIBLE : View.GONE);

		holder.take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvent(OPEN_TAKE, mdkt);
			}
		});
		holder.skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvent(SKIP, mdkt);
			}
		});
		holder.reschedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvent(RESCHEDULE, mdkt);
			}
		});
		holder.undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read at click time, so a skipped dose is undone with UNSKIP and a
				// taken one with UNTAKE.
				onEvent(mdkt.getState() == MedicineTakingTime.SKIPPED ? UNSKIP : UNTAKE, mdkt);
			}
		});
		return convertView;
	}

	/**
	 * data is the MedicineTakingTime of the row.
	 */
	@Override
	public void onEvent(int event, Object data) {
		// OPEN_TAKE and RESCHEDULE only open a dialog; TAKE, SKIP, UNSKIP and UNTAKE change the
		// dose in place and save it at once.
		final MedicineTakingTime mdkt = (MedicineTakingTime) data;
		switch (event) {
		case OPEN_TAKE:
			showTakeDialog(mdkt);
			break;
		case TAKE:
			mdkt.setState(MedicineTakingTime.TAKEN);
			// Taken and skipped times record the moment of the tap, not the planned dose time.
			mdkt.setTakenTime(System.currentTimeMillis());
			save(mdkt);
			break;
		case SKIP:
			mdkt.setState(MedicineTakingTime.SKIPPED);
			mdkt.setSkippedTime(System.currentTimeMillis());
			save(mdkt);
			break;
		case UNSKIP:
			mdkt.setState(MedicineTakingTime.UNSKIPPED);
			save(mdkt);
			break;
		case UNTAKE:
			mdkt.setState(MedicineTakingTime.UNTAKEN);
			// Undoing a take also clears the recorded insulin units, so the shown units come only
			// from a later take.
			mdkt.setInsulinPillsTaken(0);
			save(mdkt);
			break;
		case RESCHEDULE:
			showRescheduleDialog(mdkt);
			break;
		// Cancel from the take dialog leaves the dose unchanged and saves nothing.
		case CANCEL:
		default:
			break;
		}
	}

	/**
	 * The listener finds the stored medicine by its local id and the dose by its index, both set
	 * on the dose state when the list was built.
	 */
	private void save(MedicineTakingTime mdkt) {
		// Needs the dose state set on the dose; both ids come from it.
		mListener.save(mdkt.getDosageState().medicineId, mdkt.getDosageState().index, mdkt);
	}

	/**
	 * Confirms the dose. An insulin dose asks for the units taken, prefilled with the planned
	 * units.
	 */
	private void showTakeDialog(final MedicineTakingTime mdkt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Take " + mdkt.getmMedName());
		final EditText unitsEt;
		if (mdkt.getMedType() == AddMedicine.INSULIN_MED) {
			unitsEt = new EditText(mContext);
			// Number input that allows a decimal point, so units such as 2.5 can be entered.
			unitsEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			unitsEt.setHint("Units taken");
			unitsEt.setText(mdkt.getUnit());
			builder.setView(unitsEt);
		} else {
			unitsEt = null;
			builder.setMessage("Mark the dose of " + DateTimeUtils.getTimeInFormat(getDoseTime(mdkt, mdkt.getHours(), mdkt.getMin())) + " as taken?");
		}
		builder.setPositiveButton("Take", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (unitsEt != null) {
					float units = 0;
					try {
						units = Float.parseFloat(unitsEt.getText().toString().trim());
					} catch (NumberFormatException e) {
						// An empty or unreadable entry is stored as 0 units.
					}
					mdkt.setInsulinPillsTaken(units);
				}
				// For insulin the units are stored before TAKE, which then sets state and taken
				// time and saves them together.
				onEvent(TAKE, mdkt);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onEvent(CANCEL, mdkt);
			}
		});
		builder.show();
	}

	/**
	 * Picks the new time of the dose on the dose's own day.
	 */
	private void showRescheduleDialog(final MedicineTakingTime mdkt) {
		// The picker opens at the current clock time in 12-hour mode; the chosen hour and minute
		// are placed on the dose's day by getDoseTime, not on today.
		Calendar now = Calendar.getInstance();
		TimePickerDialog picker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mdkt.setState(MedicineTakingTime.RESCHEDULED);
				mdkt.setRescheduledTime(getDoseTime(mdkt, hourOfDay, minute));
				save(mdkt);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
		picker.show();
	}

	/**
	 * The given hour and minute on the dose's day; the dose state id is that day's midnight.
	 */
	private long getDoseTime(MedicineTakingTime mdkt, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Without a dose state, or with an id of 0 or less, the time falls on today's date
		// instead. Example: an id at a day's midnight with hour 14 and minute 5 gives 14:05:00.000
		// of that day.
		if (mdkt.getDosageState() != null && mdkt.getDosageState().getId() > 0) {
			c.setTimeInMillis(mdkt.getDosageState().getId());
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Views of one row, looked up once per inflated row.
	 */
	private class ViewHolder {
		ImageView icon;
		AppTextView name;
		AppTextView time;
		AppTextView state;
		View take;
		View skip;
		View reschedule;
		View undo;
	}
}
