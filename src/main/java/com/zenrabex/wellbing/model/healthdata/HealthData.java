/*
 * Groups one reading of each tracked measure (HbA1c, lipids, weight, blood pressure, waist) with a
 * goal id, so the set can travel between Android components as a Parcelable. Each part is
 * flattened through its own Parcelable code. The Parcel constructor reads the six values back in
 * the same order that writeToParcel writes them, so any field that is added or moved must be
 * changed in both places together.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthData implements Parcelable {
    private Hba1c hba1c;
    private Lipids lipids;
    private Weight weight;
    private BloodPressure bloodPressure;
    private Waist waist;
    private long goalId;

    public BloodPressure getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(BloodPressure bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public Weight getWeight() {
        return weight;
    }

    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    public Hba1c getHba1c() {
        return hba1c;
    }

    public void setHba1c(Hba1c hba1c) {
        this.hba1c = hba1c;
    }

    public Lipids getLipids() {
        return lipids;
    }

    public void setLipids(Lipids lipids) {
        this.lipids = lipids;
    }

    public Waist getWaist() {
        return waist;
    }

    public void setWaist(Waist waist) {
        this.waist = waist;
    }

    public HealthData()
    {

    }

    /**
     * Runs through CREATOR. Any part can come back null, because writeParcelable records a null
     * reference and readParcelable returns null for it.
     */
    public HealthData(Parcel in ) {
        hba1c = in.readParcelable(Hba1c.class.getClassLoader());
        lipids = in.readParcelable(Lipids.class.getClassLoader());
        weight = in.readParcelable(Weight.class.getClassLoader());
        bloodPressure = in.readParcelable(BloodPressure.class.getClassLoader());
        waist = in.readParcelable(Waist.class.getClassLoader());
        goalId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: hba1c, lipids, weight, blood pressure, waist, then goal
        // id. The Parcel constructor reads them in the same order.
        dest.writeParcelable(hba1c, flags);
        dest.writeParcelable(lipids, flags);
        dest.writeParcelable(weight, flags);
        dest.writeParcelable(bloodPressure, flags);
        dest.writeParcelable(waist, flags);
        dest.writeLong(goalId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public HealthData createFromParcel(
                Parcel in) {
            return new HealthData(in);
        }

        public HealthData[] newArray(int size) {
            return new HealthData[size];
        }
    };

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }
}
