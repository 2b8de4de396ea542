/*
 * Dose-state record for one medicine, stored by ORMLite and serialised by Gson. It holds the
 * state, the scheduled hours and mints, the taken, skipped and rescheduled times, and sync data.
 * The first constructor fills the dose fields and marks the row unsynced. The other two
 * constructors set only state and id.
 */
package com.zenrabex.wellbing.database.dao;

import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class MedDosageStateDao {

    @DatabaseField
    private long id;

    /**
     * Gson reads and writes this field as sync, and serverId as server_id.
     */
    @SerializedName("sync")
    @DatabaseField
    public boolean isSync;
    @DatabaseField
    public int state;
    @DatabaseField
    public long reschTime;
    @DatabaseField
    public long skippedTime;
    @DatabaseField
    public long takenTime;
    @DatabaseField
    public int hours;
    @DatabaseField
    public int mints;
    @DatabaseField
    public int index;
    @DatabaseField
    public long lastUpdateTime;
    @DatabaseField
    public long medicineId;
    /**
     * Not annotated, so ORMLite does not persist it, and no constructor here assigns it.
     */
    public long logTime;
    @SerializedName("server_id")
    @DatabaseField
    public long serverId;
    @DatabaseField
    public int medType;
    @DatabaseField
    public float unitsTaken;


    public MedDosageStateDao(long medId, long skippedTime, long takenTime, long reschTime, int index, int state) {
        medicineId = medId;
        this.index = index;
        this.reschTime = reschTime;
        this.skippedTime = skippedTime;
        this.takenTime = takenTime;
        this.state = state;
        this.isSync = false;
    }

    /**
     * The argument goes into id rather than the logTime field, which stays 0.
     */
    public MedDosageStateDao(long logTime) {
        state = 0;
        this.id = logTime;
    }

    /**
     * With no argument, id defaults to DateTimeUtils.getTodayMidNightMillis() and isSync stays
     * false.
     */
    public MedDosageStateDao() {
        state = 0;
        this.id = DateTimeUtils.getTodayMidNightMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
