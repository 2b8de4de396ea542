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
     * Reads activityDate and then the grams, matching writeToParcel's order.
     */
    public  CarboGoal(Parcel in){

        activityDate=in.readLong();
        carbsValueInGrams=in.readLong();



    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(activityDate);
        parcel.writeLong(carbsValueInGrams);


    }


    public long getCarbsValueInGrams() {
        return carbsValueInGrams;
    }

    /**
     * Also stamps activityDate with the current epoch milliseconds, recording when the carbs value
     * was last set.
     */
    public void setCarbsValueInGrams(long carbsValueInGrams) {
        this.carbsValueInGrams = carbsValueInGrams;
        this.activityDate=System.currentTimeMillis();
    }
}
