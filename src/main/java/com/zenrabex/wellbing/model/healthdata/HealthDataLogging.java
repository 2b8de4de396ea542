/*
 * Holds lists of logged entries for each measure, with the four lipid parts kept as separate
 * lists, together with a goal id, and passes them across Android components as a Parcelable.
 * writeToParcel writes the eight lists and then the goal id. The Parcel constructor reads them
 * back in that same order, using each element type's class loader. isDataPresent checks all eight
 * lists for entries.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HealthDataLogging extends BaseModel implements Parcelable {


    private ArrayList<Hba1c> hba1c;
    private ArrayList<Cholestrol> cholestrols;
    private ArrayList<Trig> trigs;
    private ArrayList<Hdl> hdls;
    private ArrayList<Ldl> ldls;
    private ArrayList<Weight> weight;
    private ArrayList<BloodPressure> bloodPressure;
    private ArrayList<Waist> waist;
    private long goalId;

    public ArrayList<Cholestrol> getCholestrols() {
        return cholestrols;
    }

    public void setCholestrols(ArrayList<Cholestrol> cholestrols) {
        this.cholestrols = cholestrols;
    }

    public ArrayList<Hdl> getHdls() {
        return hdls;
    }

    public void setHdls(ArrayList<Hdl> hdls) {
        this.hdls = hdls;
    }

    public ArrayList<Ldl> getLdls() {
        return ldls;
    }

    public void setLdls(ArrayList<Ldl> ldls) {
        this.ldls = ldls;
    }

    public ArrayList<Trig> getTrigs() {
        return trigs;
    }

    public void setTrigs(ArrayList<Trig> trigs) {
        this.trigs = trigs;
    }

    public ArrayList<BloodPressure> getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(ArrayList<BloodPressure> bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public ArrayList<Weight> getWeight() {
        return weight;
    }

    public void setWeight(ArrayList<Weight> weight) {
        this.weight = weight;
    }

    public ArrayList<Hba1c> getHba1c() {
        return hba1c;
    }

    public void setHba1c(ArrayList<Hba1c> hba1c) {
        this.hba1c = hba1c;
    }

    public ArrayList<Waist> getWaist() {
        return waist;
    }

    public void setWaist(ArrayList<Waist> waist) {
        this.waist = waist;
    }

    public HealthDataLogging()
    {

    }

    /**
     * A list written as null comes back null, because writeList marks a null list and
     * readArrayList returns null for it. Each element is rebuilt through its own Parcelable
     * CREATOR, found with the given class loader.
     */
    public HealthDataLogging(Parcel in ) {
        hba1c = in.readArrayList(Hba1c.class.getClassLoader());
        cholestrols = in.readArrayList(Cholestrol.class.getClassLoader());
        trigs = in.readArrayList(Trig.class.getClassLoader());
        hdls = in.readArrayList(Hdl.class.getClassLoader());
        ldls = in.readArrayList(Ldl.class.getClassLoader());
        weight = in.readArrayList(Weight.class.getClassLoader());
        bloodPressure = in.readArrayList(BloodPressure.class.getClassLoader());
        waist = in.readArrayList(Waist.class.getClassLoader());
        goalId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element together with its class name, so every element's class
        // must be loadable on the reading side. These nine writes must keep the order that the
        // Parcel constructor reads.
        dest.writeList(hba1c);
        dest.writeList(cholestrols);
        dest.writeList(trigs);
        dest.writeList(hdls);
        dest.writeList(ldls);
        dest.writeList(weight);
        dest.writeList(bloodPressure);
        dest.writeList(waist);
        dest.writeLong(goalId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public HealthDataLogging createFromParcel(
                Parcel in) {
            return new HealthDataLogging(in);
        }

        public HealthDataLogging[] newArray(int size) {
            return new HealthDataLogging[size];
        }
    };

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    /** Returns true when every list is null or empty. */
    public boolean isDataPresent()
    {
        // Each clause is true when its list is null or has no elements, and the && chain stops at
        // the first list that holds an entry. For example, one blood pressure entry makes the
        // first clause false, so the method returns false without checking the other lists.
        return !(bloodPressure != null && bloodPressure.size() > 0) && !(hba1c != null && hba1c.size() > 0)
                && !(cholestrols != null && cholestrols.size() > 0) && !(trigs != null && trigs.size() > 0)
                && !(hdls != null && hdls.size() > 0) && !(ldls != null && ldls.size() > 0)
                && !(waist != null && waist.size() > 0) && !(weight != null && weight.size() > 0);
    }
}
