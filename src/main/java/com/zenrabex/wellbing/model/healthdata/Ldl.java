/*
 * Stores one LDL result in both mg/dL and mmol/L as strings, each normalised by its setter through
 * a fixed DecimalFormat, along with a goal id and a server id; id and times come from BaseModel.
 * Gson skips the transient formatters and maps server_id to serverId. As a Parcelable, the Parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.zenrabex.wellbing.model.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Ldl extends BaseModel implements Parcelable {

    private String ldlvalueInMgdl;
    private String ldlValueInMmol;
    private long goalId;
    /**
     * Pattern "#" keeps no decimals, so "130.7" is stored as "131".
     */
    transient DecimalFormat mgDl = new DecimalFormat("#");
    transient DecimalFormat mmol = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    @SerializedName("server_id")
    private long serverId;

    public long getServerId() {
        return serverId;
    }

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public String getLdlvalueInMgdl() {
        return ldlvalueInMgdl;
    }

    public void setLdlvalueInMgdl(String ldlvalueInMgdl) {
        // Null or empty input stores "0". Any other text must parse as a float; otherwise
        // Float.parseFloat throws NumberFormatException and the field keeps its previous value.
        this.ldlvalueInMgdl = !StringUtils.isNullOrEmpty(ldlvalueInMgdl) ? mgDl.format(Float.parseFloat(ldlvalueInMgdl)) : "0";

    }

    public String getLdlValueInMmol() {
        return ldlValueInMmol;
    }

    public void setLdlValueInMmol(String ldlValueInMmol) {
        // Keeps at most one decimal, so "3.36" becomes "3.4". Null or empty input becomes "0.0".
        // The decimal separator is always a dot, from the Locale.US symbols.
        this.ldlValueInMmol = !StringUtils.isNullOrEmpty(ldlValueInMmol) ? mmol.format(Float.parseFloat(ldlValueInMmol)) : "0.0";
    }

    public Ldl() {

    }

    /**
     * Assigns the value fields directly rather than through the setters, so the strings come back
     * exactly as written and are not formatted again.
     */
    public Ldl(Parcel in) {
        setId(in.readLong());
        ldlvalueInMgdl = in.readString();
        ldlValueInMmol = in.readString();
        setTestTime(in.readLong());
        setLastUpdatedTime(in.readLong());
        goalId = in.readLong();
        setSelectedTime(in.readLong());
        setLastUpdateTime(in.readLong());
        setClassIdentifierString(in.readString());
        serverId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(ldlvalueInMgdl);
        dest.writeString(ldlValueInMmol);
        dest.writeLong(getTestTime());
        dest.writeLong(getLastUpdatedTime());
        dest.writeLong(goalId);
        dest.writeLong(getSelectedTime());
        dest.writeLong(getLastUpdateTime());
        dest.writeString(getClassIdentifierString());
        dest.writeLong(serverId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Ldl createFromParcel(
                Parcel in) {
            return new Ldl(in);
        }

        public Ldl[] newArray(int size) {
            return new Ldl[size];
        }
    };
}
