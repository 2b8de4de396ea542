/*
 * Renders a list of StreamUnit entries as one of two row kinds: date-header rows, whose header
 * text is an epoch-millisecond string, and log cards, whose integer card type picks the model
 * class to cast to and how its reading is formatted. Unit choices come from the SettingUnit passed
 * in, except lipid cards, which read theirs from the hosting HomeActivity. Each card has a dot
 * button that toggles a menuOpen flag kept on the StreamUnit itself, and getView plays slide
 * animations so the menu matches that flag after rows are recycled. Edit and delete report to
 * CardOverflowListener with the list position stored in each button's tag. Delete first asks for
 * confirmation in a MedBoxDialog.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.listner.CardOverflowListener;
import com.zenrabex.wellbing.model.ActivityPhysical;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.BloodGlucose;
import com.zenrabex.wellbing.model.Carbs;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.StreamBaseMedModel;
import com.zenrabex.wellbing.model.StreamUnit;
import com.zenrabex.wellbing.model.healthdata.BloodPressure;
import com.zenrabex.wellbing.model.healthdata.Cholestrol;
import com.zenrabex.wellbing.model.healthdata.Hba1c;
import com.zenrabex.wellbing.model.healthdata.Hdl;
import com.zenrabex.wellbing.model.healthdata.HealthDataLogging;
import com.zenrabex.wellbing.model.healthdata.Ldl;
import com.zenrabex.wellbing.model.healthdata.Trig;
import com.zenrabex.wellbing.model.healthdata.Waist;
import com.zenrabex.wellbing.model.healthdata.Weight;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * BaseAdapter that owns the stream list and the per-row view holders, and turns taps on a card's
 * menu into listener calls.
 */
public class StreamListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list, which may be null; getCount reports 0 then. Click handlers index into it by
	 * the position saved in view tags, so it must still match what is on screen when a tap
	 * happens.
	 */
	private ArrayList<StreamUnit> data;
	private LayoutInflater inflater;
	private CardOverflowListener mListener;
	/**
	 * Unit preferences. When null, glucose cards get no value text, and HbA1c, weight and waist
	 * cards show their sentence with an empty value.
	 */
	private SettingUnit mSetting;

	/**
	 * The context is used for the inflater and the delete dialog, and getLipidFormattedvalue casts
	 * it to HomeActivity, so lipid cards need that activity as the context.
	 */
	public StreamListAdapter(Context context, CardOverflowListener listener,
			ArrayList<StreamUnit> data, SettingUnit settingUnit) {
		this.context = context;
		this.data = data;
		this.mListener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSetting = settingUnit;
	}

	/**
	 * Unlike appendData, this adopts the given list object itself when no list is held yet, so
	 * later appends add to the caller's list.
	 */
	public void appendList(ArrayList<StreamUnit> mList) {
		if(data==null) {
			data = mList;
		}else {
		data.addAll(mList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds check; it relies on being called only with positions below getCount.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {

		// A non-blank header text means a header row (type 0), and anything else is a card (type
		// 1). The header text must not be null, because trim() is called on it.
		StreamUnit mStreamObj = (StreamUnit) getItem(position);
		if (!mStreamObj.getDateHeaderText().trim().equalsIgnoreCase(""))
			return 0;
		else
			return 1;
	}

	/**
	 * Does nothing while data is null, so the first page must arrive through setData or
	 * appendList.
	 */
	public void appendData(ArrayList<StreamUnit> list) {
		if (data != null) {
			data.addAll(list);
			notifyDataSetChanged();
		}

	}

	/**
	 * Passing null is allowed and empties the list, since getCount treats null as 0.
	 */
	public void setData(ArrayList<StreamUnit> list) {
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values from getItemViewType. ListView only hands back a convertView
		// of the same type, which keeps each holder paired with the layout it was built from.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StreamUnit mObj = (StreamUnit) getItem(position);
		ViewHolder holder;
		// A new row finds its child views once and caches them in a holder. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.row_stream_date_layout,
						parent, false);
				holder.dateHeaderTV = (AppTextView) convertView
						.findViewById(R.id.cardDateTV);

			} else {
				convertView = inflater.inflate(R.layout.row_stream_layout,
						parent, false);

				holder.cardHeaderTV = (AppTextView) convertView
						.findViewById(R.id.cardHeaderTV);
				holder.cardSubHeaderTV = (AppTextView) convertView
						.findViewById(R.id.cardSubHeaderTV);
				holder.cardValueTV = (AppTextView) convertView
						.findViewById(R.id.cardIntakeValueTV);
				holder.cardIcon = (ImageView) convertView
						.findViewById(R.id.cardIcon);

				holder.cardDotImage = (ImageView) convertView
						.findViewById(R.id.bg_dot_menu);
				holder.menuLayout = convertView.findViewById(R.id.menu_layout);

				holder.editBtn = convertView.findViewById(R.id.edit_icon);
				holder.deleteBtn = convertView.findViewById(R.id.delete_icon);

			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Header rows take this branch and card rows the other. Only the holder fields of the
		// matching layout are set, so card fields are null for header rows and dateHeaderTV is
		// null for card rows.
		if (!mObj.getDateHeaderText().trim().equalsIgnoreCase("")) {
			Log.d("***", "" + new Date().getTime());
			// The stored text is epoch milliseconds as a decimal string. getDateHeaderText turns
			// it into "Today" or a day-and-month label.
			holder.dateHeaderTV.setText(getDateHeaderText(mObj
					.getDateHeaderText()));
		} else {

			if (holder.deleteBtn == null)
				holder.deleteBtn = convertView.findViewById(R.id.delete_icon);

			// A recycled card may come from a type that hid the delete button (type 4) or the sub
			// header and value (types 6 to 10), so all three are shown again before this card's
			// type hides what it does not use.
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.cardSubHeaderTV.setVisibility(View.VISIBLE);
			holder.cardValueTV.setVisibility(View.VISIBLE);
			holder.cardHeaderTV.setTextSize(15.0F);

			// The card type decides the model cast: 1 glucose, 2 carbs, 3 physical activity, 4
			// medicine, 6 HbA1c, 7 blood pressure, 8 lipids, 9 weight, 10 waist. Type 5 and
			// unknown types only set an icon.
			switch (mObj.getCardType()) {

			case 1:
				holder.cardIcon.setImageResource(R.drawable.bg);

				BloodGlucose bgObj = (BloodGlucose) mObj.getStreamBaseModel();

				// A first id of "Others", in any case, shows only the second id as the header.
				// Otherwise both ids are joined with a space.
				if (bgObj.getFirstId().equalsIgnoreCase("Others"))
					holder.cardHeaderTV.setText(bgObj.getSecondId());
				else
					holder.cardHeaderTV.setText(bgObj.getFirstId() + " "
							+ bgObj.getSecondId());

				putSubHeaderTextVal(holder.cardSubHeaderTV, bgObj.getLogTime());

				if (mSetting != null) {
					String unitVal = mSetting.getBgUnit();
					// Any unit other than "mg/dl" (compared without case) shows the mmol reading.
					// The boolean tells bGValueFormat which of the two scales it is formatting.
					if (unitVal.equalsIgnoreCase("mg/dl")) {
						Float bgReading = bgObj.getBgReadingInMGDL();
						holder.cardValueTV
								.setText(AppUtils.bGValueFormat(
										bgReading.floatValue(), true) + " " + "mg/dL");
					} else {
						Float bgReading = bgObj.getBgReadingInMMOL();
						holder.cardValueTV
								.setText(AppUtils.bGValueFormat(
										bgReading.floatValue(), false) + " " + "mmol/L");
					}
				}

				break;

			case 2:
				holder.cardIcon.setImageResource(R.drawable.carbo_stream);
				Carbs carbsObj = (Carbs) mObj.getStreamBaseModel();

				holder.cardHeaderTV.setText(carbsObj.getCarbMealType());
				putSubHeaderTextVal(holder.cardSubHeaderTV, carbsObj.getLogTime());

				holder.cardValueTV.setText(carbsObj.getCarbsReading() + " "
						+ carbsObj.getUnit());
				break;
			case 3:
				holder.cardIcon.setImageResource(R.drawable.physical_stream);
				ActivityPhysical activityPhysicalObj = (ActivityPhysical) mObj
						.getStreamBaseModel();

				holder.cardHeaderTV.setText(activityPhysicalObj
						.getActivity_type());
				putSubHeaderTextVal(holder.cardSubHeaderTV,
						activityPhysicalObj.getLogTime());

				// Reads back the time that putSubHeaderTextVal just wrote and appends the
				// intensity, so a 9:05 AM log with intensity "Moderate" reads "09:05 AM - Moderate
				// intensity".
				String text = holder.cardSubHeaderTV.getText().toString();

				holder.cardSubHeaderTV.setText(text + " - "
						+ activityPhysicalObj.getIntensity() + " intensity");
				holder.cardValueTV.setText(activityPhysicalObj.getDuration()
						+ " mins");
				break;
			case 4:
				// Medicine cards get no delete button. The reset above shows it again when this
				// row is reused for another type.
				holder.deleteBtn.setVisibility(View.GONE);
				StreamBaseMedModel medObj = (StreamBaseMedModel) mObj
						.getStreamBaseModel();

				// Oral medicines show no value. Other medicines show the units taken, pluralised
				// only above 1: 2 gives "2 Units" and 1 gives "1 Unit".
				if (medObj.mMedType == AddMedicine.ORAL_MED) {
					holder.cardValueTV.setText("");
					holder.cardValueTV.setVisibility(View.GONE);
					holder.cardIcon.setImageResource(R.drawable.med_stream);
				} else {
					holder.cardValueTV.setText(medObj.mUnitsTaken
							+ (medObj.mUnitsTaken > 1 ? " Units" : " Unit"));
					holder.cardValueTV.setVisibility(View.VISIBLE);
					holder.cardIcon
							.setImageResource(R.drawable.inculin_stream);
				}
				holder.cardHeaderTV.setText(medObj.mMedName);
				// The time shown for medicine comes from the last update time, not a log time.
				putSubHeaderTextVal(holder.cardSubHeaderTV, medObj.getLastUpdateTime());
				break;
			case 5:
				holder.cardIcon.setImageResource(R.drawable.symptoms_stream);
				break;
			case 6:
				holder.cardIcon.setImageResource(R.drawable.drop_hd);

				Hba1c hb = (Hba1c) mObj.getStreamBaseModel();
				// frmtdVal is declared in this case but is in scope for the later cases of the
				// switch. Cases 9, 10 and 7 each assign it before use, because a value set here
				// would not carry over to them.
				String frmtdVal = "";
				if (mSetting != null) {
					String unit = mSetting.getHba1cUnit();

					// "%" gives, for example, "My HbA1c was 6.5%". Any other unit uses the
					// mmol/mol value with no space before the unit.
					if (unit.equalsIgnoreCase("%"))
						frmtdVal = hb.getHba1cValueInPrct() + "%";
					else
						frmtdVal = hb.getHba1cValueInMmol() + "mmol/mol";
				}

				holder.cardHeaderTV.setText("My HbA1c was " + frmtdVal);
				holder.cardSubHeaderTV.setVisibility(View.GONE);
				holder.cardValueTV.setVisibility(View.GONE);
				break;
			case 8:
				holder.cardIcon.setImageResource(R.drawable.lipids_hd);
				HealthDataLogging hdLog = (HealthDataLogging) mObj
						.getStreamBaseModel();
				// The whole lipid summary goes into the header, so the sub header and value views
				// are hidden.
				String lipidVal = getLipidFormattedvalue(hdLog);
				holder.cardHeaderTV.setText(lipidVal);
				holder.cardSubHeaderTV.setVisibility(View.GONE);
				holder.cardValueTV.setVisibility(View.GONE);
				break;
			case 9:
				holder.cardIcon.setImageResource(R.drawable.weight_hd);
				Weight weight = (Weight) mObj.getStreamBaseModel();
				frmtdVal = "";
				if (mSetting != null) {
					String unit = mSetting.getWeightUnit();

					// "Kg" or "Kgs", in any case, uses the kilogram value. Any other unit uses
					// pounds. Either way the unit string from the settings is printed after the
					// number.
					if (unit.equalsIgnoreCase("Kgs")
							|| unit.equalsIgnoreCase("Kg"))
						frmtdVal = weight.getValueInKg() + " " + unit;
					else
						frmtdVal = weight.getValueInLbs() + " " + unit;
				}
				holder.cardHeaderTV.setText("My weight is " + frmtdVal);
				holder.cardSubHeaderTV.setVisibility(View.GONE);
				holder.cardValueTV.setVisibility(View.GONE);
				break;
			case 10:
				holder.cardIcon.setImageResource(R.drawable.waist_hd);
				Waist waist = (Waist) mObj.getStreamBaseModel();
				frmtdVal = "";
				if (mSetting != null) {
					String unit = mSetting.getLengthUnit();
					// "cm" or "cms" uses centimetres with the settings unit. Any other unit uses
					// the inch value.
					if (unit.equalsIgnoreCase("cms")
							|| unit.equalsIgnoreCase("cm"))
						frmtdVal = waist.getValueInCms() + " " + unit;
					else
						frmtdVal = waist.getValueInInches() + " inches"; // Hardcoded inches
				}
				holder.cardHeaderTV.setText("My waist is " + frmtdVal);
				holder.cardSubHeaderTV.setVisibility(View.GONE);
				holder.cardValueTV.setVisibility(View.GONE);
				break;
			case 7:
				holder.cardIcon.setImageResource(R.drawable.bp);
				BloodPressure bp = (BloodPressure) mObj.getStreamBaseModel();
				// Systolic 120 and diastolic 80 give "My BP was 120/80 mmHg", with the test time
				// as the sub header.
				frmtdVal = bp.getSystolic() + "/" + bp.getDiastolic();
				putSubHeaderTextVal(holder.cardSubHeaderTV, bp.getTestTime());
				holder.cardHeaderTV.setText("My BP was "
						+ frmtdVal + " mmHg");
				holder.cardValueTV.setVisibility(View.GONE);
				break;
			default:
				holder.cardIcon.setImageResource(R.drawable.symptoms_stream);
				break;
			}

			// Positions are stored as tags on every bind because rows are recycled. The listeners
			// read the tag at tap time to find the item in data.
			holder.editBtn.setTag(position);
			holder.deleteBtn.setTag(position);
			holder.cardDotImage.setTag(position);

			// New listeners are attached on each bind and capture this holder, so the menu
			// animations act on the row's current views.
			setViewListener(holder);

		}

		// Header rows have no menuLayout. An animation runs only when the visibility disagrees
		// with the item's menuOpen flag, so rebinding a row that already matches does nothing.
		if (holder.menuLayout != null) {
			if (mObj.isMenuOpen()) {
				if (holder.menuLayout.getVisibility() == View.GONE)
					setSlideInRight(holder.menuLayout, holder);
			} else {
				if (holder.menuLayout.getVisibility() == View.VISIBLE)
					setSlideOutRight(holder.menuLayout, holder);
			}
		}

		return convertView;
	}

	/**
	 * Also makes the sub header visible, undoing a GONE set for another card type on a recycled
	 * row.
	 */
	private void putSubHeaderTextVal(
			AppTextView subHeaderTV, long logTime) {
		Date recordDate = new Date(logTime);
		// "h" is the hour from 1 to 12, so 12:30 PM shows as "12:30 PM" and 9:05 AM as "09:05 AM".
		// The default locale and time zone apply.
		String time = new SimpleDateFormat("hh:mm a").format(recordDate);
		subHeaderTV.setText(time);
		subHeaderTV.setVisibility(View.VISIBLE);
	}

	private String getDateHeaderText(String strDateLong) {
		String s;
		// Throws NumberFormatException if the header text is not a plain number.
		long msVal = Long.valueOf(strDateLong);
		Calendar cal = GregorianCalendar.getInstance();
		Date recordDate = new Date(msVal);
		cal.setTime(recordDate);
		
		Calendar todaysCal = GregorianCalendar.getInstance();
		todaysCal.setTime(new Date());
		// Compares year, month and day using the default calendar and time zone. Only the current
		// day gets "Today"; every other day, yesterday included, gets a label such as "3rd March",
		// with the full month name from DateFormat.
		if(cal.get(Calendar.YEAR)==todaysCal.get(Calendar.YEAR)
				&&cal.get(Calendar.MONTH)==todaysCal.get(Calendar.MONTH)
				&&cal.get(Calendar.DAY_OF_MONTH)==todaysCal.get(Calendar.DAY_OF_MONTH)) {
			s = "Today";
		}else {
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			String monthname = (String) DateFormat.format("MMMM",recordDate);
			s = dayOfMonth+getdayOfMonthSuffix(dayOfMonth) + " "
					+ monthname;
		}
			
		return s;
	}

	/**
	 * Days 11 to 13 take "th". Otherwise the last digit decides: 1 gives "st", 22 gives "nd", 23
	 * gives "rd", and 12 or 30 give "th".
	 */
	String getdayOfMonthSuffix(final int n) {
		String s;

		if (n >= 11 && n <= 13) {
			s = "th";
		} else {
			switch (n % 10) {
			case 1:
				s = "st";
				break;
			case 2:
				s = "nd";
				break;
			case 3:
				s = "rd";
				break;
			default:
				s = "th";
				break;
			}
		}
		return s;
	}

	/**
	 * Header rows fill only dateHeaderTV. Card rows fill the other fields.
	 */
	private class ViewHolder {
		AppTextView cardHeaderTV;
		AppTextView cardSubHeaderTV;

		AppTextView cardValueTV;
		ImageView cardIcon;

		ImageView cardDotImage;

		View menuLayout;
		AppTextView dateHeaderTV;

		View deleteBtn;
		View editBtn;

	}

	private void setViewListener(final ViewHolder viewHolder) {
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlertDialog(view);
			}

		});
		viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the tapped row's position and its StreamUnit to the listener.
				mListener.onOverflowOperation(CardOverflowListener.EDIT, (Integer) v.getTag(),
						data.get((Integer) v.getTag()));
			}
		});
		viewHolder.cardDotImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetList((Integer) v.getTag());

				StreamUnit obj = data.get((Integer) v.getTag());
				// The flag lives on the data item, not the view, so getView can restore the menu
				// state when the row is rebound.
				obj.setMenuOpen(obj.isMenuOpen() ? false : true);
				data.set((Integer) v.getTag(), obj);

				// Animates the row that was tapped straight away, using the same visibility checks
				// as getView.
				if (obj.isMenuOpen()) {
					if (viewHolder.menuLayout.getVisibility() == View.GONE)
						setSlideInRight(viewHolder.menuLayout, viewHolder);
				} else {
					if (viewHolder.menuLayout.getVisibility() == View.VISIBLE)
						setSlideOutRight(viewHolder.menuLayout, viewHolder);
				}

			}

		});

	}

	private void resetList(int position) {
	}

	/**
	 * The position is read from the delete button's tag when the dialog is confirmed, not when it
	 * is created.
	 */
	private void showAlertDialog(final View view) {
		MedBoxDialog dialog = new MedBoxDialog(context,
				"Delete",
				"Are you sure you want to delete this reading ?", MedBoxDialog.STREAM_DELETE_VIEW);

		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is reported only from the dialog's confirm click. The listener receives
				// the position and the item.
				mListener.onOverflowOperation(CardOverflowListener.DELETE, (Integer) view.getTag(),
						data.get((Integer) view.getTag()));
			}
		});

		dialog.show();
	}

	/**
	 * Over 700 ms, the menu becomes visible at the start while the dot is hidden, and the dot
	 * returns when the slide ends.
	 */
	private void setSlideInRight(View view, final ViewHolder viewHolder) {
		YoYo.with(Techniques.SlideInRight).duration(700)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						viewHolder.cardDotImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
						viewHolder.menuLayout.setVisibility(View.VISIBLE);
						viewHolder.cardDotImage.setVisibility(View.INVISIBLE);
					}
				}
				).playOn(view);
	}

	/**
	 * The menu is set to GONE only when the slide ends, so it stays VISIBLE until then, and
	 * getView treats it as open during the animation.
	 */
	private void setSlideOutRight(View view, final ViewHolder viewHolder) {
		YoYo.with(Techniques.SlideOutRight).duration(700)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						viewHolder.menuLayout.setVisibility(View.GONE);
						viewHolder.cardDotImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
						viewHolder.cardDotImage.setVisibility(View.INVISIBLE);
					}
				}
				).playOn(view);
	}

	/**
	 * The unit defaults to "mg/dl" when the activity has no settings. Any other unit selects the
	 * mmol values.
	 */
	private String getLipidFormattedvalue(HealthDataLogging hdLog) {
		String unit = "mg/dl";
		HomeActivity activity = (HomeActivity) context;
		SettingUnit settingUnit = activity.getSettingUnit();
		if (settingUnit != null)
			unit = settingUnit.getLipidUnit();

		String chVal = "";
		if (hdLog != null && hdLog.getCholestrols() != null) {
			// Only the first entry of each list is read. A null list leaves that part out.
			Cholestrol ch = hdLog.getCholestrols().get(0);
			if (unit.equalsIgnoreCase("mg/dl")) {
				chVal = "Cholestrol: " + ch.getCholestrolValueInMgdl();
			} else {
				chVal = "Cholestrol: " + ch.getCholestrolValueInMmol();
			}
		}

		String trigVal = "";
		String hdlVal = "";
		String ldlVal = "";

		if (hdLog != null && hdLog.getTrigs() != null) {
			Trig trig = hdLog.getTrigs().get(0);
			if (unit.equalsIgnoreCase("mg/dl")) {
				trigVal = "triglycerides: " + trig.getTriglycerIdeValueInMgdl();
			} else {
				trigVal = "triglycerides: " + trig.getTriglycerIdeValueInMmol();
			}
		}

		if (hdLog != null && hdLog.getHdls() != null) {
			Hdl hdl = hdLog.getHdls().get(0);
			if (unit.equalsIgnoreCase("mg/dl")) {
				hdlVal = "hdl: " + hdl.getHdlValueInMgdl();
			} else {
				hdlVal = "hdl: " + hdl.getHdlValueInMmol();
			}
		}

		if (hdLog != null && hdLog.getLdls() != null) {
			Ldl ldl = hdLog.getLdls().get(0);
			if (unit.equalsIgnoreCase("mg/dl")) {
				ldlVal = "ldl: " + ldl.getLdlvalueInMgdl();
			} else {
				ldlVal = "ldl: " + ldl.getLdlValueInMmol();
			}
		}

		// Parts are joined in the order cholesterol, hdl, ldl, triglycerides, with ", " between
		// those present.
		if (!hdlVal.equalsIgnoreCase("")) {
			if (chVal.length() > 0) {
				chVal = chVal + ", ";
			}
			chVal = chVal + hdlVal;
		}

		if (!ldlVal.equalsIgnoreCase("")) {
			if (chVal.length() > 0) {
				chVal = chVal + ", ";
			}
			chVal = chVal + ldlVal;
		}

		if (!trigVal.equalsIgnoreCase("")) {
			if (chVal.length() > 0) {
				chVal = chVal + ", ";
			}
			chVal = chVal + trigVal;
		}

		// The unit is appended with no space, for example "My Lipid profile is Cholestrol: 200,
		// hdl: 50mg/dl". If no list is present the result is "".
		if (chVal.length() > 0) {
			chVal = chVal + (unit);
			chVal = "My Lipid profile is " + chVal;
		}

		return chVal;
	}

}
