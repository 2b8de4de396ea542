/*
 * An HbA1c reading kept as a percent string and an mmol string, plus a unit, goal id and server
 * id, and it can be passed as a Parcelable. The value setters normalize their input through two
 * formatters: one decimal for percent, whole numbers for mmol. writeToParcel and the Parcel
 * constructor share the order id, percent, mmol, unit, test time, last-updated time, goal id,
 * selected time, last-update time, class identifier and server id.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Hba1c extends BaseModel implements Parcelable {
	private String hba1cValueInPrct;
	private String hba1cValueInMmol;
	private String unit;
	/**
	 * Keeps at most one decimal with a dot separator, and drops a trailing zero. Gson skips it
	 * because it is transient.
	 */
	transient DecimalFormat percent = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Rounds to a whole number using the default locale's symbols.
	 */
	transient DecimalFormat mmol = new DecimalFormat("#");
	private long goalId;
	@SerializedName("server_id")
	private long serverId;

	public Hba1c() {
	}

	/**
	 * Must mirror writeToParcel field for field. The unit sits between the mmol value and the test
	 * time.
	 */
	public Hba1c(Parcel parcel) {
		setId(parcel.readLong());
		hba1cValueInPrct = parcel.readString();
		hba1cValueInMmol = parcel.readString();
		unit = parcel.readString();
		setTestTime(parcel.readLong());
		setLastUpdatedTime(parcel.readLong());
		goalId = parcel.readLong();
		setSelectedTime(parcel.readLong());
		setLastUpdateTime(parcel.readLong());
		setClassIdentifierString(parcel.readString());
		serverId = parcel.readLong();
	}

	public long getGoalId() {
		return goalId;
	}

	public void setGoalId(long goalId) {
		this.goalId = goalId;
	}

	public String getHba1cValueInPrct() {
		return hba1cValueInPrct;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setHba1cValueInPrct(String hba1cValueInPrct) {

		// Null or empty input becomes "0.0". Otherwise "6.75" gives "6.8" and "7.04" gives "7".
		// Non-numeric text throws NumberFormatException.
		this.hba1cValueInPrct = !StringUtils.isNullOrEmpty(hba1cValueInPrct) ? percent
				.format(Float.parseFloat(hba1cValueInPrct)) : "0.0";
	}

	public String getHba1cValueInMmol() {
		return hba1cValueInMmol;
	}

	public void setHba1cValueInMmol(String hba1cValueInMmol) {
		// Null or empty input becomes "0". Otherwise "48.6" gives "49".
		this.hba1cValueInMmol = !StringUtils
				.isNullOrEmpty(hba1cValueInMmol) ? mmol
				.format(Float.parseFloat(hba1cValueInMmol)) : "0";
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * The unit is stored as given, with no formatting or check.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(hba1cValueInPrct);
		dest.writeString(hba1cValueInMmol);
		dest.writeString(unit);
		dest.writeLong(getTestTime());
		dest.writeLong(getLastUpdatedTime());
		dest.writeLong(goalId);
		dest.writeLong(getSelectedTime());
		dest.writeLong(getLastUpdateTime());
		dest.writeString(getClassIdentifierString());
		dest.writeLong(serverId);
	}

	/**
	 * Parcelable requires this creator to rebuild Hba1c objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Hba1c createFromParcel(Parcel in) {
			return new Hba1c(in);
		}

		public Hba1c[] newArray(int size) {
			return new Hba1c[size];
		}

	};

	public long getServerId() {
		return serverId;
	}
}
