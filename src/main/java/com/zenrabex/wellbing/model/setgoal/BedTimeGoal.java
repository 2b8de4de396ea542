/*
 * Holds one range goal made of the inherited min, max and selected values in both units plus its
 * date, and parcels them as six floats followed by a long. A Parcel stores raw values with no
 * names, so writeToParcel and the Parcel constructor must walk the fields in the same order.
 * CREATOR calls that constructor when Android rebuilds the object.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

public class BedTimeGoal extends BaseBgGoal implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
    public BedTimeGoal(){

    }

    /**
     * This order is the wire format: min, max and selected, each Mgdl before Mmol, then
     * setGoalDate. Reordering or adding a field means changing the Parcel constructor to match.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeFloat(minValueInMgdl);
        parcel.writeFloat(minValueInMmol);
        parcel.writeFloat(maxValueInMgdl);
        parcel.writeFloat(maxValueInMmol);
        parcel.writeFloat(selectedValueInMgdl);
        parcel.writeFloat(selectedValueInMmol);
        parcel.writeLong(setGoalDate);

    }

    /**
     * Raw Creator type, so createFromParcel and newArray override it with covariant BedTimeGoal
     * return types.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BedTimeGoal createFromParcel(Parcel in) {
            return new BedTimeGoal(in);
        }

        @Override
        public BedTimeGoal[] newArray(int size) {
            return new BedTimeGoal[size];
        }
    };

    /**
     * Reads the same six floats and one long in exactly the order writeToParcel wrote them.
     */
    public BedTimeGoal(Parcel in){

        minValueInMgdl=in.readFloat();
        minValueInMmol=in.readFloat();
        maxValueInMgdl=in.readFloat();
        maxValueInMmol=in.readFloat();
        selectedValueInMgdl=in.readFloat();
        selectedValueInMmol=in.readFloat();
        setGoalDate=in.readLong();



    }


    /**
     * Getters and setters pass values straight through. Nothing keeps min at or below max, ties a
     * Mgdl value to its Mmol twin, or stamps setGoalDate, so callers set each unit and the date
     * themselves.
     */
    public float getMinValueInMgdl() {
        return minValueInMgdl;
    }

    public void setMinValueInMgdl(float minValueInMgdl) {
        this.minValueInMgdl = minValueInMgdl;
    }

    public float getMinValueInMmol() {
        return minValueInMmol;
    }

    public void setMinValueInMmol(float minValueInMmol) {
        this.minValueInMmol = minValueInMmol;
    }

    public float getMaxValueInMgdl() {
        return maxValueInMgdl;
    }

    public void setMaxValueInMgdl(float maxValueInMgdl) {
        this.maxValueInMgdl = maxValueInMgdl;
    }

    public float getMaxValueInMmol() {
        return maxValueInMmol;
    }

    public void setMaxValueInMmol(float maxValueInMmol) {
        this.maxValueInMmol = maxValueInMmol;
    }

    public float getSelectedValueInMgdl() {
        return selectedValueInMgdl;
    }

    public void setSelectedValueInMgdl(float selectedValueInMgdl) {
        this.selectedValueInMgdl = selectedValueInMgdl;
    }

    public float getSelectedValueInMmol() {
        return selectedValueInMmol;
    }

    public void setSelectedValueInMmol(float selectedValueInMmol) {
        this.selectedValueInMmol = selectedValueInMmol;
    }

    public long getSetGoalDate() {
        return setGoalDate;
    }

    public void setSetGoalDate(long setGoalDate) {
        this.setGoalDate = setGoalDate;
    }
}
