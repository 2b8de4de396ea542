/*
 * Stores a carbs amount in grams together with the time it was last set, parceled as two longs.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

public class CarboGoal implements Parcelable {

    private long activityDate;
    private long carbsValueInGrams;

    public CarboGoal(){

    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads activityDate first and then grams, mirroring writeToParcel.
     */
    public  CarboGoal(Parcel in){

        activityDate=in.readLong();
        carbsValueInGrams=in.readLong();



    }

    /**
     * Typed Creator, unlike the raw ones in the sibling goals, so its overrides match the generic
     * signatures directly.
     */
    public static final Parcelable.Creator<CarboGoal> CREATOR = new Parcelable.Creator<CarboGoal>() {
        @Override
        public CarboGoal createFromParcel(Parcel in) {
            return new CarboGoal(in);
        }

        @Override
        public CarboGoal[] newArray(int size) {
            return new CarboGoal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(activityDate);
        parcel.writeLong(carbsValueInGrams);


    }


    public long getCarbsValueInGrams() {
        return carbsValueInGrams;
    }

    /**
     * Each call also overwrites activityDate with the current epoch milliseconds, so the date
     * marks the last grams change rather than creation.
     */
    public void setCarbsValueInGrams(long carbsValueInGrams) {
        this.carbsValueInGrams = carbsValueInGrams;
        this.activityDate=System.currentTimeMillis();
    }
}
