/*
 * Holds a range goal with min, max and selected values in two forms, percentages as floats and
 * Mmol values as doubles, plus a goal date. It parcels these fields itself instead of inheriting
 * them from BaseBgGoal, interleaving float and double writes. The Parcel constructor must read the
 * same types in the same order, because reading a float where a double was written shifts every
 * later value.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

public class HbaicGoal implements Parcelable {

    private float minValueInPercentage;
    private double minValueInMmol;
    private float maxValueInPercentage;
    private double maxValueInMmol;
    private float selectedValueInPercentage;
    private double selectedValueInMmol;
    private long setGoalDate;
    public HbaicGoal(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire order: min, max and selected, each as a percentage float followed by an Mmol double,
     * then the date as a long.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(minValueInPercentage);
        parcel.writeDouble(minValueInMmol);
        parcel.writeFloat(maxValueInPercentage);
        parcel.writeDouble(maxValueInMmol);
        parcel.writeFloat(selectedValueInPercentage);
        parcel.writeDouble(selectedValueInMmol);
        parcel.writeLong(setGoalDate);

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public HbaicGoal createFromParcel(Parcel in) {
            return new HbaicGoal(in);
        }

        @Override
        public HbaicGoal[] newArray(int size) {
            return new HbaicGoal[size];
        }
    };

    /**
     * Mirror of writeToParcel. Changing a field's type on one side only, such as float to double,
     * breaks every field read after it.
     */
    public HbaicGoal(Parcel in){

        minValueInPercentage=in.readFloat();
        minValueInMmol=in.readDouble();
        maxValueInPercentage=in.readFloat();
        maxValueInMmol=in.readDouble();
        selectedValueInPercentage=in.readFloat();
        selectedValueInMmol=in.readDouble();
        setGoalDate=in.readLong();



    }
    public long getSetGoalDate() {
        return setGoalDate;
    }

    /**
     * Nothing sets this date automatically, unlike ActivityGoal. It keeps whatever the caller
     * passes, and stays 0 on a new instance until then.
     */
    public void setSetGoalDate(long setGoalDate) {
        this.setGoalDate = setGoalDate;
    }
    /**
     * Plain accessors with no range or unit checks, so callers keep the percentage and Mmol forms
     * consistent themselves.
     */
    public float getMinValueInPercentage() {
        return minValueInPercentage;
    }

    public void setMinValueInPercentage(float minValueInPercentage) {
        this.minValueInPercentage = minValueInPercentage;
    }

    public double getMinValueInMmol() {
        return minValueInMmol;
    }

    public void setMinValueInMmol(double minValueInMmol) {
        this.minValueInMmol = minValueInMmol;
    }

    public double getMaxValueInMmol() {
        return maxValueInMmol;
    }

    public void setMaxValueInMmol(double maxValueInMmol) {
        this.maxValueInMmol = maxValueInMmol;
    }

    public float getMaxValueInPercentage() {
        return maxValueInPercentage;
    }

    public void setMaxValueInPercentage(float maxValueInPercentage) {
        this.maxValueInPercentage = maxValueInPercentage;
    }


    public float getSelectedValueInPercentage() {
        return selectedValueInPercentage;
    }

    public void setSelectedValueInPercentage(float selectedValueInPercentage) {
        this.selectedValueInPercentage = selectedValueInPercentage;
    }

    public double getSelectedValueInMmol() {
        return selectedValueInMmol;
    }

    public void setSelectedValueInMmol(double selectedValueInMmol) {
        this.selectedValueInMmol = selectedValueInMmol;
    }
}
