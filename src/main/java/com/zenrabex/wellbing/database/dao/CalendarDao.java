/*
 * Calendar row keyed by logTime that holds twelve boolean flags: bg, carbo, activity, medication,
 * weight, waist, hba1c, trigs, hdl, ldl, cholestrol and bp. Each flag is an ORMLite column that
 * starts false. Callers set them one at a time through setters, or, for the first four, by direct
 * field access.
 */
package com.zenrabex.wellbing.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class CalendarDao {

    /**
     * Primary key, so only one row can exist for a given logTime value.
     */
    @DatabaseField(id = true)
    long logTime;

    /**
     * These first four flags are package-private, so code in this package can set them directly;
     * the later flags are private and change only through their setters.
     */
    @DatabaseField
    boolean bg;

    @DatabaseField
    boolean carbo;

    @DatabaseField
    boolean activity;

    @DatabaseField
    boolean medication;

    @DatabaseField
    private boolean weight;

    @DatabaseField
    private boolean waist;

    @DatabaseField
    private boolean hba1c;

    @DatabaseField
    private boolean trigs;

    @DatabaseField
    private boolean hdl;

    @DatabaseField
    private boolean ldl;

    /**
     * No-arg constructor that ORMLite uses when reading rows; it leaves logTime at 0 and every
     * flag false.
     */
    public CalendarDao() {
    }

    public boolean isWeight() {
        return weight;
    }

    public void setWeight(boolean weight) {
        this.weight = weight;
    }

    public boolean isWaist() {
        return waist;
    }

    public void setWaist(boolean waist) {
        this.waist = waist;
    }

    public boolean isHba1c() {
        return hba1c;
    }

    public void setHba1c(boolean hba1c) {
        this.hba1c = hba1c;
    }

    public boolean isTrigs() {
        return trigs;
    }

    public void setTrigs(boolean trigs) {
        this.trigs = trigs;
    }

    public boolean isHdl() {
        return hdl;
    }

    public void setHdl(boolean hdl) {
        this.hdl = hdl;
    }

    public boolean isLdl() {
        return ldl;
    }

    public void setLdl(boolean ldl) {
        this.ldl = ldl;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public boolean isBg() {
        return bg;
    }

    public void setBg(boolean bg) {
        this.bg = bg;
    }

    public boolean isCarbo() {
        return carbo;
    }

    public void setCarbo(boolean carbo) {
        this.carbo = carbo;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public boolean isMedication() {
        return medication;
    }

    public void setMedication(boolean medication) {
        this.medication = medication;
    }


    /**
     * Mapped like the other flags even though it is declared after the accessors; ORMLite takes
     * the column name from the field, keeping the cholestrol spelling.
     */
    @DatabaseField
    private boolean cholestrol;


    public boolean isCholestrol() {
        return cholestrol;
    }

    public void setCholestrol(boolean cholestrol) {
        this.cholestrol = cholestrol;
    }


    /**
     * Declared last, but stored like the other flags and false until setBp is called.
     */
    @DatabaseField
    private boolean bp;


    public boolean isBp() {
        return bp;
    }

    public void setBp(boolean bp) {
        this.bp = bp;
    }


}
