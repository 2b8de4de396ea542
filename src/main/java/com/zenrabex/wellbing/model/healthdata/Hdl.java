/*
 * An HDL reading kept as formatted mg/dL and mmol strings, plus a goal id and a server id, and it
 * can be passed as a Parcelable. The setters turn empty input into zero and round parsed numbers,
 * to a whole number for mg/dL and one decimal for mmol. The Parcel constructor reads in the order
 * writeToParcel writes: id, the two values, test time, last-updated time, goal id, selected time,
 * last-update time, class identifier and server id.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Hdl extends BaseModel implements Parcelable {
	private String hdlValueInMgdl;
	private String hdlValueInMmol;
	/**
	 * Rounds to a whole number, so 52.5 gives "52" under the formatter's default half-even
	 * rounding. Gson skips it because it is transient.
	 */
	transient DecimalFormat mgDl = new DecimalFormat("#");
	/**
	 * Keeps at most one decimal with a dot separator, whatever the device locale.
	 */
	transient DecimalFormat mmol = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	private long goalId;
	@SerializedName("server_id")
	private long serverId;

	public Hdl() {
	}

	/**
	 * Any change to this read order must be matched in writeToParcel, or every later field reads
	 * the wrong bytes.
	 */
	public Hdl(Parcel parcel) {
		setId(parcel.readLong());
		hdlValueInMgdl = parcel.readString();
		hdlValueInMmol = parcel.readString();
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

	public String getHdlValueInMgdl() {
		return hdlValueInMgdl;
	}

	public void setHdlValueInMgdl(String hdlValueInMgdl) {
		// Null or empty input becomes "0". Non-numeric text makes parseFloat throw
		// NumberFormatException.
		this.hdlValueInMgdl = !StringUtils.isNullOrEmpty(hdlValueInMgdl) ? mgDl
				.format(Float.parseFloat(hdlValueInMgdl)) : "0";
	}

	public String getHdlValueInMmol() {
		return hdlValueInMmol;
	}

	public void setHdlValueInMmol(String hdlValueInMmol) {
		// Null or empty input becomes "0.0". Otherwise "1.36" gives "1.4".
		this.hdlValueInMmol = !StringUtils.isNullOrEmpty(hdlValueInMmol) ? mmol
				.format(Float.parseFloat(hdlValueInMmol)) : "0.0";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(hdlValueInMgdl);
		dest.writeString(hdlValueInMmol);
		dest.writeLong(getTestTime());
		dest.writeLong(getLastUpdatedTime());
		dest.writeLong(goalId);
		dest.writeLong(getSelectedTime());
		dest.writeLong(getLastUpdateTime());
		dest.writeString(getClassIdentifierString());
		dest.writeLong(serverId);
	}

	/**
	 * Parcelable requires this creator to rebuild Hdl objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Hdl createFromParcel(Parcel in) {
			return new Hdl(in);
		}

		public Hdl[] newArray(int size) {
			return new Hdl[size];
		}

	};

	public long getServerId() {
		return serverId;
	}
}
