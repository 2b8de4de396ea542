/*
 * Groups four goal parts, one HbaicGoal and three range goals, and parcels them as nested
 * Parcelables in a fixed order: hba1c, postMeal, preMeal, bedTime. Any part may be null, because
 * writeParcelable records a null marker and readParcelable returns null for it.
 */
package com.zenrabex.wellbing.model.setgoal;

import android.os.Parcel;
import android.os.Parcelable;

public class BgGoal implements Parcelable {

    private HbaicGoal hba1c;
    private PostMealGoal postMeal;
    private PreMealGoal preMeal;
    private  BedTimeGoal bedTime;

    /**
     * Each read passes that part's own class loader so Android can find its CREATOR. The order
     * must match writeToParcel.
     */
    public BgGoal(Parcel in) {
        hba1c=in.readParcelable(HbaicGoal.class.getClassLoader());
        postMeal=in.readParcelable(PostMealGoal.class.getClassLoader());
        preMeal=in.readParcelable(PreMealGoal.class.getClassLoader());
        bedTime=in.readParcelable(BedTimeGoal.class.getClassLoader());

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BgGoal createFromParcel(Parcel in) {
            return new BgGoal(in);
        }

        @Override
        public BgGoal[] newArray(int size) {
            return new BgGoal[size];
        }
    };

    public BgGoal(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each part is written with flags 0 and carries its class name, which readParcelable uses
        // to pick the right CREATOR.
        parcel.writeParcelable(hba1c,0);
        parcel.writeParcelable(postMeal,0);
        parcel.writeParcelable(preMeal,0);
        parcel.writeParcelable(bedTime,0);
    }


    public HbaicGoal getHba1c() {
        return hba1c;
    }

    public void setHba1c(HbaicGoal hba1c) {
        this.hba1c = hba1c;
    }

    public PostMealGoal getPostMeal() {
        return postMeal;
    }

    /**
     * Takes the base type but casts it, so passing a BaseBgGoal that is not a PostMealGoal throws
     * ClassCastException. A null argument passes the cast.
     */
    public void setPostMeal(BaseBgGoal postMeal) {
        this.postMeal = (PostMealGoal) postMeal;
    }

    public PreMealGoal getPreMeal() {
        return preMeal;
    }

    public void setPreMeal(PreMealGoal preMeal) {
        this.preMeal = preMeal;
    }

    public BedTimeGoal getBedTime() {
        return bedTime;
    }

    /**
     * Same cast as setPostMeal: only a BedTimeGoal or null is accepted at runtime.
     */
    public void setBedTime(BaseBgGoal bedTime) {
        this.bedTime = (BedTimeGoal) bedTime;
    }
}
