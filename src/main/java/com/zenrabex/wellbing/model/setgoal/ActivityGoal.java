/*
 * Stores an activity amount and the time it was last set. Both longs go into an Android Parcel so
 * the goal can be passed between components and rebuilt through CREATOR.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityGoal implements Parcelable{
    private long activityDate;
    private long activityValInMints;

    /**
     * Each call also overwrites activityDate with the current epoch milliseconds, so the date
     * marks the latest value change.
     */
    public void setActivityValInMints(long activityValInMints) {
        this.activityValInMints = activityValInMints;
        this.activityDate=System.currentTimeMillis();
    }


    public ActivityGoal(){

    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads activityDate first and then the value, in the same order writeToParcel writes them.
     */
    public  ActivityGoal(Parcel in){

        activityDate=in.readLong();
        activityValInMints=in.readLong();



    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(activityDate);
        parcel.writeLong(activityValInMints);


    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ActivityGoal createFromParcel(Parcel in) {
            return new ActivityGoal(in);
        }

        @Override
        public ActivityGoal[] newArray(int size) {
            return new ActivityGoal[size];
        }
    };

    /**
     * Returns the stored long narrowed to int.
     */
    public int getActivityValInMints() {
        return (int) activityValInMints;
    }
}
