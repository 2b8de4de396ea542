/*
 * Holds one carbohydrate entry and moves it between Android components as a Parcelable.
 * writeToParcel writes the eight fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR rebuilds an entry through that constructor.
 */
package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One carbohydrate entry: the grams eaten and the meal they belong to.
 */
public class Carbs extends StreamBaseModel implements Parcelable {
    private long id = 0;
    /**
     * Set by the sync reply inside the stored JSON; kept here so that re-saving an entry keeps it.
     */
    @SerializedName("server_id")
    private long serverId = 0;
    private long goalId = 0;
    private String carbsReading = "";
    private String carbMealType = "";
    /**
     * Defaults to "grams" and has no setter here, so only the Parcel constructor replaces it.
     */
    private String unit = "grams";
    private long logTime = 0;
    private long lastUpdateTime = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public String getCarbsReading() {
        return carbsReading;
    }

    public void setCarbsReading(String carbsReading) {
        this.carbsReading = carbsReading;
    }

    /**
     * @return the meal label, for example "Breakfast", "Lunch", "Dinner" or "Snacks"
     */
    public String getCarbMealType() {
        return carbMealType;
    }

    public void setCarbMealType(String carbMealType) {
        this.carbMealType = carbMealType;
    }

    public String getUnit() {
        return unit;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    /**
     * Overrides StreamBaseModel's accessor so that the base type can read this entry's last update
     * time.
     */
    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Android uses this to rebuild entries from a Parcel, and newArray sizes arrays of them.
     */
    public static final Parcelable.Creator<Carbs> CREATOR = new Parcelable.Creator<Carbs>() {

        @Override
        public Carbs[] newArray(int size) {
            return new Carbs[size];
        }

        @Override
        public Carbs createFromParcel(Parcel source) {
            return new Carbs(source);
        }
    };

    public Carbs() {

    }

    /**
     * Reads the fields in writeToParcel's order.
     */
    public Carbs(Parcel in) {
        // Four longs, then three strings, then two longs. A field added to only one of the two
        // methods would shift every later read onto the wrong value.
        this.id = in.readLong();
        this.serverId = in.readLong();
        this.goalId = in.readLong();
        this.carbsReading = in.readString();
        this.carbMealType = in.readString();
        // Whatever the sender wrote replaces the "grams" default, including a null if the sender's
        // unit was null.
        this.unit = in.readString();
        this.logTime = in.readLong();
        this.lastUpdateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeLong(goalId);
        dest.writeString(carbsReading);
        dest.writeString(carbMealType);
        dest.writeString(unit);
        dest.writeLong(logTime);
        dest.writeLong(lastUpdateTime);
    }
}
