/*
 * Holds a full lipid panel (cholesterol, triglycerides, HDL and LDL), each as a pair of mg/dL and
 * mmol/L strings, plus a unit, on top of BaseModel's id and times. Unlike Ldl, Trig, Waist and
 * Weight, its setters store the text as given, with no formatting and no default for null. It
 * travels between Android components as a Parcelable. The Parcel constructor reads the id, the
 * eight values, the unit, the test time and the last updated time in the order that writeToParcel
 * writes them.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

public class Lipids  extends BaseModel implements Parcelable {

    private String cholestrolValueInMgdl;
    private String cholestrolValueInMmol;
    private String triglycerIdeValueInMgdl;
    private String triglycerIdeValueInMmol;
    private String hdlValueInMgdl;
    private String hdlValueInMmol;
    private String ldlvalueInMgdl;
    private String ldlValueInMmol;
    private String unit;



    /**
     * Builds a compact debug string with one bracketed mg/dL and mmol/L pair per measure, tagged
     * c, t, hd and ld. Null fields print as "null".
     */
    @Override
    public String toString() {
        return "c mg ["+cholestrolValueInMgdl+"] mm ["+cholestrolValueInMmol+"]\\n" +
                " t mg ["+triglycerIdeValueInMgdl+"] mm ["+triglycerIdeValueInMmol+"]\\n" +
                " hd mg ["+hdlValueInMgdl+"] mm ["+hdlValueInMmol+"]\\n" +
                " ld mg ["+ldlvalueInMgdl+"] mm ["+ldlValueInMmol+"]";
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCholestrolValueInMgdl() {
        return cholestrolValueInMgdl;
    }

    /**
     * Stores the string unchanged, null included; no rounding is applied here, unlike the Ldl and
     * Trig setters.
     */
    public void setCholestrolValueInMgdl(String cholestrolValueInMgdl) {
        this.cholestrolValueInMgdl = cholestrolValueInMgdl;
    }

    public String getCholestrolValueInMmol() {
        return cholestrolValueInMmol;
    }

    public void setCholestrolValueInMmol(String cholestrolValueInMmol) {
        this.cholestrolValueInMmol = cholestrolValueInMmol;
    }

    public String getTriglycerIdeValueInMgdl() {
        return triglycerIdeValueInMgdl;
    }

    public void setTriglycerIdeValueInMgdl(String triglycerIdeValueInMgdl) {
        this.triglycerIdeValueInMgdl = triglycerIdeValueInMgdl;
    }

    public String getTriglycerIdeValueInMmol() {
        return triglycerIdeValueInMmol;
    }

    public void setTriglycerIdeValueInMmol(String triglycerIdeValueInMmol) {
        this.triglycerIdeValueInMmol = triglycerIdeValueInMmol;
    }

    public String getHdlValueInMgdl() {
        return hdlValueInMgdl;
    }

    public void setHdlValueInMgdl(String hdlValueInMgdl) {
        this.hdlValueInMgdl = hdlValueInMgdl;
    }

    public String getHdlValueInMmol() {
        return hdlValueInMmol;
    }

    public void setHdlValueInMmol(String hdlValueInMmol) {
        this.hdlValueInMmol = hdlValueInMmol;
    }

    public String getLdlvalueInMgdl() {
        return ldlvalueInMgdl;
    }

    public void setLdlvalueInMgdl(String ldlvalueInMgdl) {
        this.ldlvalueInMgdl = ldlvalueInMgdl;
    }

    public String getLdlValueInMmol() {
        return ldlValueInMmol;
    }

    public void setLdlValueInMmol(String ldlValueInMmol) {
        this.ldlValueInMmol = ldlValueInMmol;
    }

    public Lipids()
    {

    }

    /**
     * Only the id, the nine strings, the test time and the last updated time are carried. Every
     * other BaseModel field keeps whatever a freshly constructed object holds.
     */
    public Lipids(Parcel in) {
        setId(in.readLong());
        cholestrolValueInMgdl = in.readString();
        cholestrolValueInMmol = in.readString();
        triglycerIdeValueInMgdl = in.readString();
        triglycerIdeValueInMmol = in.readString();
        hdlValueInMgdl = in.readString();
        hdlValueInMmol = in.readString();
        ldlvalueInMgdl = in.readString();
        ldlValueInMmol = in.readString();
        unit = in.readString();
        setTestTime(in.readLong());
        setLastUpdatedTime(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: id; the cholesterol, triglyceride, HDL and LDL pairs with
        // mg/dL first; unit; test time; last updated time. Any change here needs the same change
        // in the Parcel constructor.
        dest.writeLong(getId());
        dest.writeString(cholestrolValueInMgdl);
        dest.writeString(cholestrolValueInMmol);
        dest.writeString(triglycerIdeValueInMgdl);
        dest.writeString(triglycerIdeValueInMmol);
        dest.writeString(hdlValueInMgdl);
        dest.writeString(hdlValueInMmol);
        dest.writeString(ldlvalueInMgdl);
        dest.writeString(ldlValueInMmol);
        dest.writeString(unit);
        dest.writeLong(getTestTime());
        dest.writeLong(getLastUpdatedTime());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Lipids createFromParcel(
                Parcel in) {
            return new Lipids(in);
        }

        public Lipids[] newArray(int size) {
            return new Lipids[size];
        }
    };
}
