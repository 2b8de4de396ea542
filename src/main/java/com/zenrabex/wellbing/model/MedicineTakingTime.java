/*
 * Gson- and Parcelable-backed model of one scheduled dose time (hours and min) for a medicine,
 * carrying its name, id, start date, snooze data, insulin event type, med type, index and server
 * id. Taken, skipped and rescheduled times, insulin units and the taking state live in a
 * MedDosageStateDao. Most accessors create that object the first time they are called. The parcel
 * carries only the schedule fields, never the dosage state, so a parcelled copy has none. State
 * codes 0 to 5 also index a label array used for logging state changes.
 */
package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.google.gson.annotations.SerializedName;

public class MedicineTakingTime implements Parcelable {

    private int hours;
    /**
     * The JSON key mins maps to this field.
     */
    @SerializedName("mins")
    private int min;
    private String unit;
    private String mMedName;
    private long mMedId;
    private long mStartDate;
    private int mSnoozeCount;
    private boolean isSnoozed;
    private String insulinEventType;
    /**
     * Stays null until one of the lazy accessors or setDosageState runs, so getDosageState can
     * return null.
     */
    private MedDosageStateDao dosageState;
    private byte medType;
    private int index;
    private long logTime;
    private long lastUpdateTime;

    /**
     * Gson maps med_taking_time_id here; the value is written last in the parcel.
     */
    @SerializedName("med_taking_time_id")
    private long serverId;

    /**
     * Unlike the other getters, this one returns 0 without creating the state object when none
     * exists.
     */
    public float getInsulinPillsTaken() {
        return dosageState == null ? 0 : dosageState.unitsTaken;
    }

    /**
     * Creates the state object on demand so that the units can be recorded before any other dose
     * data.
     */
    public void setInsulinPillsTaken(float insulinPillsTaken) {
        if (dosageState == null) {
            dosageState = new MedDosageStateDao();
        }
        dosageState.unitsTaken = insulinPillsTaken;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long mStartDate) {
        this.mStartDate = mStartDate;
    }

    public long getmMedId() {
        return mMedId;
    }

    public void setmMedId(long mMedId) {
        this.mMedId = mMedId;
    }

    public String getmMedName() {
        return mMedName;
    }

    public void setmMedName(String mMedName) {
        this.mMedName = mMedName;
    }

    public String getInsulinEventType() {
        return insulinEventType;
    }

    public void setInsulinEventType(String insulinEventType) {
        this.insulinEventType = insulinEventType;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getSnoozeCount() {
        return mSnoozeCount;
    }

    public void setSnoozeCount(int mSnoozeCount) {
        this.mSnoozeCount = mSnoozeCount;
    }

    public boolean isSnoozed() {
        return isSnoozed;
    }

    public void setIsSnoozed(boolean isSnoozed) {
        this.isSnoozed = isSnoozed;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMedType(byte medType) {
        this.medType = medType;
    }

    public byte getMedType() {
        return medType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }



    /**
     * Reading creates the state object as a side effect, so getDosageState returns non-null after
     * any call to this getter.
     */
    public long getTakenTime() {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        return this.dosageState.takenTime;
    }

    public void setTakenTime(long takenTime) {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        this.dosageState.takenTime = takenTime;
    }

    public long getSkippedTime() {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        return this.dosageState.skippedTime;
    }

    public void setSkippedTime(long skippedTime) {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        this.dosageState.skippedTime = skippedTime;
    }

    public long getRescheduledTime() {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        return this.dosageState.reschTime;
    }

    public void setRescheduledTime(long rescheduledTime) {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }
        this.dosageState.reschTime = rescheduledTime;
    }

    /**
     * With no state object yet, a new MedDosageStateDao is created and its default state is
     * returned.
     */
    public int getState() {
        if (this.dosageState == null) {
            this.dosageState = new MedDosageStateDao();
        }

        return this.dosageState.state;
    }

    public void setDosageState(MedDosageStateDao dosageState) {
        this.dosageState = dosageState;
    }

    public MedDosageStateDao getDosageState() {
        return dosageState;
    }

    /**
     * Labels are indexed by the state constants, from VIRGIN 0 to RESCHEDULED 5, so the two must
     * keep the same order.
     */
    private static String[] stateStr = {"Virgin", "Taken", "Untaken", "Skipped", "UnSkipped", "Rescheduled"};

    /**
     * Both the old and the new state index stateStr for the log line, so a value outside 0 to 5
     * throws ArrayIndexOutOfBoundsException before the state is assigned. For example, moving from
     * 0 to 1 logs "Change state from [Virgin] to [Taken]".
     */
    public void setState(int state) {
        if (this.dosageState == null) {
            this.dosageState =new MedDosageStateDao();
        }

        Log.d("MedicineNotification", "Change state from [" + stateStr[this.dosageState.state] + "] to [" + stateStr[state] + "]");
        this.dosageState.state = state;
    }

    /**
     * Medicine Taking States
     */
    public static final int VIRGIN = 0;
    public static final int TAKEN = 1;
    public static final int UNTAKEN = 2;
    public static final int SKIPPED = 3;
    public static final int UNSKIPPED = 4;
    public static final int RESCHEDULED = 5;

    /**
     * default to support parcelable
     */
    public MedicineTakingTime() {
        super();
    }

    /**
     * get values from parcel
     *
     * @param in
     */
    public MedicineTakingTime(Parcel in) {
        // Reads fields in writeToParcel's order; any field added to one method must be added at
        // the same position in the other.
        hours = in.readInt();
        min = in.readInt();
        unit = in.readString();
        mMedName = in.readString();
        mMedId = in.readLong();
        mStartDate = in.readLong();
        // The snooze flag is read before the count because writeToParcel writes isSnoozed first; 0
        // means snoozed.
        int temp = in.readInt();
        mSnoozeCount = in.readInt();
        isSnoozed = (temp == 0) ? true : false;
        insulinEventType = in.readString();
        medType = in.readByte();
        index = in.readInt();
        // dosageState, logTime and lastUpdateTime are not read, so a rebuilt instance has no
        // dosage state until an accessor creates one.
        serverId = in.readLong();

    }

    /**
     * AddMedicine's Parcel constructor passes this CREATOR to readTypedList to rebuild each dose
     * slot.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public MedicineTakingTime[] newArray(int size) {
            return new MedicineTakingTime[size];
        }

        @Override
        public MedicineTakingTime createFromParcel(Parcel source) {
            return new MedicineTakingTime(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * write values to parcel
     *
     * @param parcel
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here fixes the read order in the Parcel constructor.
        parcel.writeInt(hours);
        parcel.writeInt(min);
        parcel.writeString(unit);
        parcel.writeString(mMedName);
        parcel.writeLong(mMedId);
        parcel.writeLong(mStartDate);
        // 0 is written for true so that the constructor's temp == 0 test restores the flag.
        parcel.writeInt((isSnoozed) ? 0 : 1);
        parcel.writeInt(mSnoozeCount);
        parcel.writeString(insulinEventType);
        parcel.writeByte(medType);
        parcel.writeInt(index);
        parcel.writeLong(serverId);
    }
}
