/*
 * A blood-pressure reading. Its systolic and diastolic values are stored as strings that the
 * setters normalize, alongside a unit, a goal id and a server id, and it can travel as a
 * Parcelable. The Parcel constructor reads the inherited id and times and its own fields in
 * exactly the order writeToParcel writes them. Changing either order without the other shifts
 * every later field.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BloodPressure extends BaseModel implements Parcelable {
	private String systolic;
	private String diastolic;
	private String unit;
	/**
	 * Marked transient, so Gson leaves it out. US symbols keep a dot as the decimal separator, and
	 * "#.#" keeps at most one decimal and drops a trailing zero.
	 */
	transient DecimalFormat bpFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	private long goalId;
	@SerializedName("server_id")
	private long serverId;
	
	public BloodPressure() {
	}
	
	public BloodPressure(Parcel parcel) {
		setId(parcel.readLong());
		systolic = parcel.readString();
		diastolic = parcel.readString();
		unit = parcel.readString();
		goalId = parcel.readLong();
		setTestTime(parcel.readLong());
		setLastUpdatedTime(parcel.readLong());
		// The stored value is whatever getSelectedTime returned when written, meaning it has
		// already passed through DateTimeUtils.
		setSelectedTime(parcel.readLong());
		// writeToParcel wrote getLastUpdateTime(), which BaseModel overrides to return
		// lastUpdatedTime. Here the value goes into the parent's separate field.
		setLastUpdateTime(parcel.readLong());
		setClassIdentifierString(parcel.readString());
		serverId = parcel.readLong();
	}	
	
	public long getServerId() {
		return serverId;
	}
	public long getGoalId() {
		return goalId;
	}


	public void setGoalId(long goalId) {
		this.goalId = goalId;
	}

	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDiastolic() {
		return diastolic;
	}
	public void setDiastolic(String diastolic) {
		// Null or empty input becomes "0.0". Any other input is parsed as a float and formatted,
		// so "80.46" gives "80.5" and "120.0" gives "120". Non-numeric text makes parseFloat throw
		// NumberFormatException.
		this.diastolic = !StringUtils.isNullOrEmpty(diastolic) ? bpFormat.format(Float.parseFloat(diastolic)) : "0.0";
	}
	public String getSystolic() {
		return systolic;
	}
	public void setSystolic(String systolic) {
		// Follows the same rules as setDiastolic: "0.0" for empty input, at most one decimal
		// otherwise.
		this.systolic = !StringUtils.isNullOrEmpty(systolic) ? bpFormat.format(Float.parseFloat(systolic)) : "0.0";
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(systolic);
		dest.writeString(diastolic);
		dest.writeString(unit);
		dest.writeLong(goalId);
		dest.writeLong(getTestTime());
		dest.writeLong(getLastUpdatedTime());
		dest.writeLong(getSelectedTime());
		dest.writeLong(getLastUpdateTime());
		dest.writeString(getClassIdentifierString());
		dest.writeLong(serverId);
	}
	
	/**
	 * Parcelable requires this creator to rebuild BloodPressure objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BloodPressure createFromParcel(Parcel in) {
			return new BloodPressure(in);
		}

		public BloodPressure[] newArray(int size) {
			return new BloodPressure[size];
		}

	};
}
