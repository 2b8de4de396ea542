/*
 * Gson- and Parcelable-backed model of one blood glucose reading, holding the reading text and
 * unit, numeric values in both mg/dL and mmol/L, ids, a goal id and timestamps. isHyper and isHypo
 * compare the numeric value for the chosen unit against fixed thresholds and cache the result in
 * fields that are then parcelled. Equality compares only id. The Parcel constructor and
 * writeToParcel share one field order and encode booleans as 0 for true.
 */
package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BloodGlucose extends StreamBaseModel implements Parcelable {
    private long id = 0;
    @SerializedName("server_id")
    private long serverId = 0;
    private long goalId = 0;
    private String bgReading = "";
    private String unit = "";
    private long logTime = 0;
    private long lastUpdateTime = 0;
    private String firstId = "";
    private String secondId = "";

    /**
     * The JSON keys bgReadingMgdl and bgReadingMmol map to these two float fields, which are the
     * values the range checks use.
     */
    @SerializedName("bgReadingMgdl")
    private float bgReadingInMGDL;

    @SerializedName("bgReadingMmol")
    private float bgReadingInMMOL;

    /**
     * Not written to the parcel, so a parcelled copy always starts with this flag false.
     */
    private boolean menuOpen;

    /**
     * These two fields hold the result of the last isHyper or isHypo call, or the value read from
     * a parcel; no plain getter exposes them.
     */
    private boolean isHyper;
    private boolean isHypo;
    private boolean isSynched;

    public boolean isSynched() {
        return isSynched;
    }

    public void setIsSynched(boolean isSynched) {
        this.isSynched = isSynched;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Picks the mg/dL or mmol/L value by the flag and uses a strict greater-than test: 180 mg/dL
     * is not hyper, but 180.5 is. It also stores the result, so the next writeToParcel carries it.
     */
    public boolean isHyper(boolean isMgdl) {

        if (!isMgdl) {
            if (bgReadingInMMOL > HYPER_VALUE_MMOL) {
                this.isHyper = true;
            } else {
                this.isHyper = false;
            }

        } else {
            if (bgReadingInMGDL > HYPER_VALUE_MGDL) {
                this.isHyper = true;
            } else {
                this.isHyper = false;
            }
        }
        return isHyper;
    }

    /**
     * Uses a strict less-than test on the numeric field, not on the bgReading string: 3.9 mmol/L
     * is not hypo, but 3.8 is. The result is stored for parcelling.
     */
    public boolean isHypo(boolean isMgdl) {
        if (!isMgdl) {

            if (bgReadingInMMOL < HYPO_VALUE_MMOL) {
                this.isHypo = true;
            } else {
                this.isHypo = false;
            }

        } else {
            if (bgReadingInMGDL < HYPO_VALUE_MGDL) {
                this.isHypo = true;
            } else {
                this.isHypo = false;
            }
        }
        return isHypo;
    }

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    /**
     * Because the checks are strict, a reading exactly on a threshold counts as in range.
     */
    private static final float HYPO_VALUE_MMOL = 3.9f;
    private static final float HYPER_VALUE_MMOL = 10.0f;

    private static final float HYPO_VALUE_MGDL = 70f;
    private static final float HYPER_VALUE_MGDL = 180f;

    public float getBgReadingInMMOL() {
        return bgReadingInMMOL;
    }

    public void setBgReadingInMMOL(float bgReadingInMMOL) {
        this.bgReadingInMMOL = bgReadingInMMOL;
    }

    public float getBgReadingInMGDL() {
        return bgReadingInMGDL;
    }

    public void setBgReadingInMGDL(float bgReadingInMGDL) {
        this.bgReadingInMGDL = bgReadingInMGDL;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void setMenuOpen(boolean menuOpen) {
        this.menuOpen = menuOpen;
    }

    public String getFirstId() {
        return firstId;
    }

    public void setFirstId(String firstId) {
        this.firstId = firstId;
    }

    public String getSecondId() {
        return secondId;
    }

    public void setSecondId(String secondId) {
        this.secondId = secondId;
    }

    /**
     * Overrides the StreamBaseModel accessor so that the value comes from this class's own
     * lastUpdateTime field, which is parcelled.
     */
    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBgReading() {
        return bgReading;
    }

    public void setBgReading(String bgReading) {
        this.bgReading = bgReading;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public BloodGlucose[] newArray(int size) {
            return new BloodGlucose[size];
        }

        @Override
        public BloodGlucose createFromParcel(Parcel source) {
            return new BloodGlucose(source);
        }
    };

    public BloodGlucose() {

    }

    /**
     * Must mirror writeToParcel field for field; booleans are decoded as 0 meaning true.
     */
    public BloodGlucose(Parcel in) {
        this.id = in.readLong();
        this.bgReading = in.readString();
        this.unit = in.readString();
        this.logTime = in.readLong();
        this.lastUpdateTime = in.readLong();
        this.firstId = in.readString();
        this.secondId = in.readString();
        this.bgReadingInMGDL = in.readFloat();
        this.bgReadingInMMOL = in.readFloat();
        this.goalId = in.readLong();
        this.isHyper = (in.readInt() == 0) ? true : false;
        this.isHypo = (in.readInt() == 0) ? true : false;
        this.isSynched = (in.readInt() == 0) ? true : false;
        this.serverId = in.readLong();
    }

    /**
     * Two readings with the same id are equal whatever their values, so any two unsaved readings
     * that still have the default id 0 compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BloodGlucose)) {
            return false;
        }

        BloodGlucose that = (BloodGlucose) o;

        if (id != that.id) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(bgReading);
        dest.writeString(unit);
        dest.writeLong(logTime);
        dest.writeLong(lastUpdateTime);
        dest.writeString(firstId);
        dest.writeString(secondId);
        dest.writeFloat(bgReadingInMGDL);
        dest.writeFloat(bgReadingInMMOL);
        dest.writeLong(goalId);
        // Writes the cached flags as they stand; they are not recomputed here, so they reflect the
        // last isHyper or isHypo call.
        dest.writeInt(isHyper ? 0 : 1);
        dest.writeInt(isHypo ? 0 : 1);
        dest.writeInt(isSynched ? 0 : 1);
        dest.writeLong(serverId);
    }
}
