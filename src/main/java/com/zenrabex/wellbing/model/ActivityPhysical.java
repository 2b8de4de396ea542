package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One physical activity entry: its type, duration in whole minutes and intensity.
 */
public class ActivityPhysical extends StreamBaseModel implements Parcelable {
    private long id = 0;
    /**
     * Set by the sync reply inside the stored JSON; kept here so that re-saving an entry keeps it.
     */
    @SerializedName("server_id")
    private long serverId = 0;
    private long goalId = 0;
    private String activity_type = "";
    private String duration = "";
    private String intensity = "";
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

    /**
     * @return the activity name, for example "Walking", "Running", "Cycling", "Swim", "Aerobics"
     * or "Other"
     */
    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    /**
     * @return the duration in whole minutes, as text
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return "Light", "Medium" or "High"
     */
    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public static final Parcelable.Creator<ActivityPhysical> CREATOR = new Parcelable.Creator<ActivityPhysical>() {

        @Override
        public ActivityPhysical[] newArray(int size) {
            return new ActivityPhysical[size];
        }

        @Override
        public ActivityPhysical createFromParcel(Parcel source) {
            return new ActivityPhysical(source);
        }
    };

    public ActivityPhysical() {

    }

    /**
     * Reads the fields in writeToParcel's order.
     */
    public ActivityPhysical(Parcel in) {
        this.id = in.readLong();
        this.serverId = in.readLong();
        this.goalId = in.readLong();
        this.activity_type = in.readString();
        this.duration = in.readString();
        this.intensity = in.readString();
        this.logTime = in.readLong();
        this.lastUpdateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeLong(goalId);
        dest.writeString(activity_type);
        dest.writeString(duration);
        dest.writeString(intensity);
        dest.writeLong(logTime);
        dest.writeLong(lastUpdateTime);
    }
}
