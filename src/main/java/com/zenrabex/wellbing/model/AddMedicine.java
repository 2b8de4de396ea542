/*
 * Gson- and Parcelable-backed model of one medicine schedule: its name, start date, schedule type,
 * fixed days, day and pill counts, suspension, insulin details and a list of MedicineTakingTime
 * dose slots. setLocalMedId is the only shown way to change logTime and id, and it writes the same
 * value into all three fields. The Parcel constructor and writeToParcel must read and write in the
 * same order. Booleans are encoded as 0 for true, and lastUpDateTime is not parcelled.
 */
package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrabex.wellbing.constants.AppConstants;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddMedicine extends StreamBaseModel implements Parcelable {

    private long medicineId;
    private long localMedId;
    @SerializedName("server_id")
    private long serverId;
    private long logTime;
    private long id;
    private String medicineName;
    private long startDate;
    /**
     * Stored as an enum ordinal, so reordering AppConstants.StartMedicineType would change the
     * meaning of values already saved or parcelled.
     */
    private int startMedicineType = AppConstants.StartMedicineType.DAILY.ordinal();
    private ArrayList<Integer> fixedDays = new ArrayList<Integer>();
    private int noOfDays = -1;
    private int noOfPills = 1;
    private int typeOfMedicine;
    private boolean suspended;
    private int insulinTimeType;
    /**
     * Defaults to ORAL_MED (0); the only other value declared here is INSULIN_MED (1).
     */
    private byte medType = ORAL_MED;
    private boolean sync = false;
    /**
     * Gson maps the JSON key lastUpdateTime to this field, even though the field name is
     * capitalised differently.
     */
    @SerializedName("lastUpdateTime")
    private long lastUpDateTime = 0;

    public long getLastUpDateTime() {
        return lastUpDateTime;
    }

    public void setLastUpDateTime(long lastUpDateTime) {
        this.lastUpDateTime = lastUpDateTime;
    }

    public long getLocalMedId() {
        return localMedId;
    }

    /**
     * Keeps localMedId, logTime and id equal; for example, setLocalMedId(42) leaves all three at
     * 42.
     */
    public void setLocalMedId(long localMedId) {
        this.localMedId = localMedId;
        this.logTime = localMedId;
        this.id = logTime;
    }

    /**
     * Created non-null at declaration because the Parcel constructor fills this existing list with
     * readTypedList rather than assigning a new one.
     */
    private ArrayList<MedicineTakingTime> medicineTakingTimes = new ArrayList<>();

    public int getInsulinTimeType() {
        return insulinTimeType;
    }

    public void setInsulinTimeType(int insulinTimeType) {
        this.insulinTimeType = insulinTimeType;
    }

    public static final byte ORAL_MED = 0;
    public static final byte INSULIN_MED = 1;

    public byte getMedType() {
        return medType;
    }

    public void setMedType(byte medType) {
        this.medType = medType;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int getTypeOfMedicine() {
        return typeOfMedicine;
    }

    public void setTypeOfMedicine(int typeOfMedicine) {
        this.typeOfMedicine = typeOfMedicine;
    }

    public int getNoOfPills() {
        return noOfPills;
    }

    public void setNoOfPills(int noOfPills) {
        this.noOfPills = noOfPills;
    }

    public long getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(long medicineId) {
        this.medicineId = medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getStartMedicineType() {
        return startMedicineType;
    }

    public void setStartMedicineType(int startMedicineType) {
        this.startMedicineType = startMedicineType;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this object, and the change is
     * parcelled.
     */
    public ArrayList<Integer> getFixedDays() {
        return fixedDays;
    }

    public void setFixedDays(ArrayList<Integer> fixedDays) {
        this.fixedDays = fixedDays;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public ArrayList<MedicineTakingTime> getMedicineTakingTimes() {
        return medicineTakingTimes;
    }

    public void setMedicineTakingTimes(ArrayList<MedicineTakingTime> medicineTakingTimes) {
        this.medicineTakingTimes = medicineTakingTimes;
    }

    /**
     * required for deserializing json to model
     */
    public AddMedicine() {
        super();
        serverId = 0;
    }

    /**
     * Parcelable needs this static CREATOR; it rebuilds each instance through the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public AddMedicine[] newArray(int size) {
            return new AddMedicine[size];
        }

        @Override
        public AddMedicine createFromParcel(Parcel source) {
            return new AddMedicine(source);
        }
    };

    /**
     * get values from parcel
     *
     * @param in
     */
    public AddMedicine(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
        // one method without the other shifts every later read.
        medicineId = in.readLong();
        localMedId = in.readLong();
        medicineName = in.readString();
        startDate = in.readLong();
        startMedicineType = in.readInt();
        noOfDays = in.readInt();
        noOfPills = in.readInt();
        typeOfMedicine = in.readInt();
        // An inverted encoding is used: 0 means suspended and 1 means active, matching the write
        // in writeToParcel.
        int temp = in.readInt();
        if (temp == 0) {
            suspended = true;
        } else {
            suspended = false;
        }
        insulinTimeType = in.readInt();
        medType = in.readByte();
        // Each MedicineTakingTime is rebuilt by its own CREATOR, which does not carry dosage
        // state, so dose states do not survive a parcel round trip.
        in.readTypedList(medicineTakingTimes, MedicineTakingTime.CREATOR);
        serverId = in.readLong();
        // Same inverted encoding as suspended: 0 is read back as true.
        sync = (in.readInt() == 0);
        logTime = in.readLong();
        id = in.readLong();
        // Fills the fixedDays list created at declaration, using the Integer class loader to
        // unmarshal the boxed values.
        in.readList(fixedDays, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lastUpDateTime is not written, so a parcelled copy keeps its field default.
        dest.writeLong(medicineId);
        dest.writeLong(localMedId);
        dest.writeString(medicineName);
        dest.writeLong(startDate);
        dest.writeInt(startMedicineType);
        dest.writeInt(noOfDays);
        dest.writeInt(noOfPills);
        dest.writeInt(typeOfMedicine);
        // 0 is written for true so that the Parcel constructor's temp == 0 test restores the same
        // flag.
        if (suspended) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeInt(insulinTimeType);
        dest.writeByte(medType);
        dest.writeTypedList(medicineTakingTimes);
        dest.writeLong(serverId);
        dest.writeInt(sync ? 0 : 1);
        dest.writeLong(logTime);
        dest.writeLong(id);
        dest.writeList(fixedDays);
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

}
