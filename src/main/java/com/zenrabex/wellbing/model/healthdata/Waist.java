/*
 * Stores one waist measurement in inches and centimetres as strings, plus a unit, a goal id and a
 * server id on top of BaseModel's id and times. Each value setter rounds through its own
 * DecimalFormat and turns null or empty input into a zero string. Gson skips the transient
 * formatters and reads serverId from server_id. The Parcelable code writes and reads fields in one
 * shared order.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Waist extends BaseModel implements Parcelable {

    private String valueInInches;
    private String valueInCms;
    /**
     * Centimetres keep no decimals ("81.6" becomes "82"), while inches keep one decimal with a dot
     * separator ("32.14" becomes "32.1").
     */
    transient DecimalFormat cms = new DecimalFormat("#");
    transient DecimalFormat inches = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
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


    public String getValueInInches() {
        return valueInInches;
    }

    public void setValueInInches(String valueInInches) {
        // Null or empty input gives "0.0" here but "0" in setValueInCms, following each
        // formatter's pattern. Neither setter fills in the other unit.
        this.valueInInches = !StringUtils.isNullOrEmpty(valueInInches) ? inches.format(Float.parseFloat(valueInInches)) : "0.0";
    }

    public String getValueInCms() {
        return valueInCms;
    }

    public void setValueInCms(String valueInCms) {
        this.valueInCms = !StringUtils.isNullOrEmpty(valueInCms) ? cms.format(Float.parseFloat(valueInCms)) : "0";
    }

    public Waist() {

    }

    /**
     * Unlike Ldl and Trig, goalId comes right after unit and before the test time. This
     * constructor must read in exactly the order that writeToParcel writes.
     */
    public Waist(Parcel in) {
        setId(in.readLong());
        valueInInches = in.readString();
        valueInCms = in.readString();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(valueInInches);
        dest.writeString(valueInCms);
        dest.writeString(unit);
        dest.writeLong(goalId);
        dest.writeLong(getTestTime());
        dest.writeLong(getLastUpdatedTime());
        dest.writeLong(getSelectedTime());
        dest.writeLong(getLastUpdateTime());
        dest.writeString(getClassIdentifierString());
        dest.writeLong(serverId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Waist createFromParcel(
                Parcel in) {
            return new Waist(in);
        }

        public Waist[] newArray(int size) {
            return new Waist[size];
        }
    };
}
