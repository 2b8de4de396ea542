/*
 * Stores one triglyceride result in mg/dL and mmol/L as strings, normalised by the setters, with a
 * goal id and a server id on top of BaseModel's id and times. Gson skips the transient formatters
 * and maps server_id to serverId. As a Parcelable, the Parcel constructor reads fields in exactly
 * the order that writeToParcel writes them.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Trig extends BaseModel implements Parcelable {

    transient DecimalFormat mgDl = new DecimalFormat("#");
    /**
     * Locale.US symbols make the decimal separator a dot on every device, so the stored text can
     * be parsed again by Float.parseFloat. Pattern "#.#" requires no integer digit, so 0.5 formats
     * as ".5".
     */
    transient DecimalFormat mmol = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    private String triglycerIdeValueInMgdl;
    private String triglycerIdeValueInMmol;
    private long goalId;
    @SerializedName("server_id")
    private long serverId;

    public long getServerId() {
        return serverId;
    }

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public String getTriglycerIdeValueInMgdl() {
        return triglycerIdeValueInMgdl;
    }

    public void setTriglycerIdeValueInMgdl(String triglycerIdeValueInMgdl) {
        this.triglycerIdeValueInMgdl = !StringUtils.isNullOrEmpty(triglycerIdeValueInMgdl) ? mgDl.format(Float.parseFloat(triglycerIdeValueInMgdl)) : "0";
    }

    public String getTriglycerIdeValueInMmol() {
        return triglycerIdeValueInMmol;
    }

    public void setTriglycerIdeValueInMmol(String triglycerIdeValueInMmol) {
        // Null or empty input stores "0.0", but a whole number such as "2" is stored as "2",
        // because "#.#" prints no trailing zero. Non-numeric text throws NumberFormatException.
        this.triglycerIdeValueInMmol = !StringUtils.isNullOrEmpty(triglycerIdeValueInMmol) ? mmol.format(Float.parseFloat(triglycerIdeValueInMmol)) : "0.0";
    }

    public Trig() {

    }

    /**
     * Fields are assigned directly, so the setters' formatting is skipped. readString returns null
     * here if null was written.
     */
    public Trig(Parcel in) {
        setId(in.readLong());
        triglycerIdeValueInMgdl = in.readString();
        triglycerIdeValueInMmol = in.readString();
        setTestTime(in.readLong());
        setLastUpdatedTime(in.readLong());
        goalId = in.readLong();
        setSelectedTime(in.readLong());
        setLastUpdateTime(in.readLong());
        setClassIdentifierString(in.readString());
        serverId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(triglycerIdeValueInMgdl);
        dest.writeString(triglycerIdeValueInMmol);
        dest.writeLong(getTestTime());
        dest.writeLong(getLastUpdatedTime());
        dest.writeLong(goalId);
        dest.writeLong(getSelectedTime());
        dest.writeLong(getLastUpdateTime());
        dest.writeString(getClassIdentifierString());
        dest.writeLong(serverId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Trig createFromParcel(
                Parcel in) {
            return new Trig(in);
        }

        public Trig[] newArray(int size) {
            return new Trig[size];
        }
    };
}
