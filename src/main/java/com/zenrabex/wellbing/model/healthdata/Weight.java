/*
 * Stores one weight reading in kilograms and pounds as strings, plus a unit, a goal id and a
 * server id on top of BaseModel's id and times. Both value setters share one formatter that keeps
 * at most one decimal with a dot separator, and both turn null or empty input into "0.0". Gson
 * skips the transient formatter and reads serverId from server_id. As a Parcelable, its
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Weight extends BaseModel implements Parcelable {

    private String valueInKg;
    private String valueInLbs;
    /**
     * This formatter is shared by both units, so "70.26" kg becomes "70.3" and "154" lbs stays
     * "154", with no trailing ".0".
     */
    transient DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    private String unit;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public String getValueInLbs() {
        return valueInLbs;
    }


    public void setValueInLbs(String valueInLbs) {
        this.valueInLbs = !StringUtils.isNullOrEmpty(valueInLbs) ? df
                .format(Float.parseFloat(valueInLbs)) : "0.0";
    }

    public String getValueInKg() {
        return valueInKg;
    }

    /**
     * Sets only kilograms; pounds are not derived from it. Non-numeric text makes Float.parseFloat
     * throw NumberFormatException.
     */
    public void setValueInKg(String valueInKg) {
        this.valueInKg = !StringUtils.isNullOrEmpty(valueInKg) ? df
                .format(Float.parseFloat(valueInKg)) : "0.0";
    }

    public Weight() {

    }

    /**
     * Reads straight into the fields, so the values skip the one-decimal formatting. The read
     * order must stay identical to writeToParcel below.
     */
    public Weight(Parcel in) {
        setId(in.readLong());
        valueInKg = in.readString();
        valueInLbs = in.readString();
        unit = in.readString();
        goalId = in.readLong();
        setTestTime(in.readLong());
        setLastUpdatedTime(in.readLong());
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
        dest.writeString(valueInKg);
        dest.writeString(valueInLbs);
        dest.writeString(unit);
        dest.writeLong(goalId);
        dest.writeLong(getTestTime());
        dest.writeLong(getLastUpdatedTime());
        dest.writeLong(getSelectedTime());
        dest.writeLong(getLastUpdateTime());
        dest.writeString(getClassIdentifierString());
        dest.writeLong(serverId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Weight createFromParcel(
                Parcel in) {
            return new Weight(in);
        }

        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };
}
