/*
 * Prescription row keyed by imgurl, holding doctor and date as plain strings. It has getters but
 * no setters, so its values are fixed once constructed.
 */
package com.zenrabex.wellbing.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class PrescriptionDao {

    @DatabaseField(id = true)
    private String imgurl;

    @DatabaseField
    private String date;

    @DatabaseField
    private String doctor;

    public PrescriptionDao() {
    }

    /**
     * Argument order puts doctor before date, unlike the field order; swapping them at a call site
     * stores each value in the other column.
     */
    public PrescriptionDao(String imgurl, String doctor, String date) {
        this.imgurl = imgurl;
        this.date = date;
        this.doctor = doctor;
    }

    public String getDate() {
        return date;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getImgurl() {
        return imgurl;
    }
}
