/*
 * A cholesterol reading kept as two formatted strings, one in mg/dL and one in mmol, together with
 * a goal id and a server id. It can be passed as a Parcelable. Its parcel order is id, mg/dL
 * value, mmol value, test time, last-updated time, goal id, selected time, last-update time, class
 * identifier and server id. The Parcel constructor must read in that same order.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Cholestrol extends BaseModel implements Parcelable {
	private String cholestrolValueInMgdl;
	private String cholestrolValueInMmol;
	/**
	 * Rounds to a whole number, so 189.6 gives "190". Gson skips it because it is transient.
	 */
	transient DecimalFormat mgDl = new DecimalFormat("#");
	/**
	 * Keeps at most one decimal, with a dot as the separator whatever the device locale.
	 */
	transient DecimalFormat mmol = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	private long goalId;
	@SerializedName("server_id")
	private long serverId;

	public Cholestrol() {
	}

	/**
	 * The goal id comes after the two times here, unlike BloodPressure, so this order must follow
	 * this class's writeToParcel.
	 */
	public Cholestrol(Parcel parcel) {
		setId(parcel.readLong());
		cholestrolValueInMgdl = parcel.readString();
		cholestrolValueInMmol = parcel.readString();
		setTestTime(parcel.readLong());
		setLastUpdatedTime(parcel.readLong());
		goalId = parcel.readLong();
		setSelectedTime(parcel.readLong());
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

	public String getCholestrolValueInMmol() {
		return cholestrolValueInMmol;
	}

	public void setCholestrolValueInMmol(String cholestrolValueInMmol) {
		// Null or empty input becomes "0.0". Otherwise "5.16" gives "5.2", and non-numeric text
		// throws NumberFormatException.
		this.cholestrolValueInMmol = !StringUtils
				.isNullOrEmpty(cholestrolValueInMmol) ? mmol
				.format(Float.parseFloat(cholestrolValueInMmol)) : "0.0";
	}

	public String getCholestrolValueInMgdl() {
		return cholestrolValueInMgdl;
	}

	public void setCholestrolValueInMgdl(String cholestrolValueInMgdl) {
		// Null or empty input becomes "0". Otherwise the value is rounded to a whole number, so
		// "189.6" gives "190".
		this.cholestrolValueInMgdl = !StringUtils
				.isNullOrEmpty(cholestrolValueInMgdl) ? mgDl
				.format(Float.parseFloat(cholestrolValueInMgdl)) : "0";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(cholestrolValueInMgdl);
		dest.writeString(cholestrolValueInMmol);
		dest.writeLong(getTestTime());
		dest.writeLong(getLastUpdatedTime());
		dest.writeLong(goalId);
		dest.writeLong(getSelectedTime());
		dest.writeLong(getLastUpdateTime());
		dest.writeString(getClassIdentifierString());
		dest.writeLong(serverId);
	}

	/**
	 * Parcelable requires this creator to rebuild Cholestrol objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Cholestrol createFromParcel(Parcel in) {
			return new Cholestrol(in);
		}

		public Cholestrol[] newArray(int size) {
			return new Cholestrol[size];
		}

	};
}
