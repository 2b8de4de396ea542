/*
 * Bundles a full goal set: a BgGoal, activity and carbs goals, a HealthData goal and two longs, id
 * and serverId. It travels between components as a Parcel of nested Parcelables and longs in one
 * fixed order. Gson maps it to JSON, where only serverId is renamed, to server_id.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.model.healthdata.HealthData;
import com.google.gson.annotations.SerializedName;

public class SetGoal implements Parcelable {
    BgGoal bg;
    ActivityGoal activityGoal;
    CarboGoal carboGoal;
    long id;
    HealthData healthGoal;
    /**
     * Gson reads this field from, and writes it to, the JSON key server_id. The other fields use
     * their Java names.
     */
    @SerializedName("server_id")
    long serverId;

    public ActivityGoal getActivityGoal() {
        return activityGoal;
    }

    public void setActivityGoal(ActivityGoal activityGoal) {
        this.activityGoal = activityGoal;
    }

    public void setCarboGoal(CarboGoal carboGoal) {
        this.carboGoal = carboGoal;
    }

    public HealthData getHealthGoal() {
        return healthGoal;
    }

    public void setHealthGoal(HealthData healthGoal) {
        this.healthGoal = healthGoal;
    }

    public BgGoal getBg() {
        return bg;
    }

    public void setBg(BgGoal bg) {
        this.bg = bg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SetGoal() {

    }

    /**
     * Reads in the order writeToParcel writes: bg, activityGoal, carboGoal, id, healthGoal,
     * serverId. Any nested goal may come back null.
     */
    public SetGoal(Parcel in) {
        bg = in.readParcelable(BgGoal.class.getClassLoader());
        activityGoal = in.readParcelable(ActivityGoal.class.getClassLoader());
        carboGoal = in.readParcelable(CarboGoal.class.getClassLoader());
        id = in.readLong();
        healthGoal=in.readParcelable(HealthData.class.getClassLoader());
        serverId=in.readLong();


    }

    /**
     * Nested parts are written with flags 0, and a null part becomes a null marker, so the longs
     * after it still line up.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(bg, 0);
        parcel.writeParcelable(activityGoal,0);
        parcel.writeParcelable(carboGoal,0);
        parcel.writeLong(id);
        parcel.writeParcelable(healthGoal,0);
        parcel.writeLong(serverId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SetGoal createFromParcel(Parcel in) {
            return new SetGoal(in);
        }

        @Override
        public SetGoal[] newArray(int size) {
            return new SetGoal[size];
        }
    };

    /**
     * Returns the same field as getActivityGoal.
     */
    public ActivityGoal getActivity() {
        return activityGoal;
    }

    /**
     * The only getter for carboGoal.
     */
    public CarboGoal getCarbsGoal() {
        return carboGoal;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
