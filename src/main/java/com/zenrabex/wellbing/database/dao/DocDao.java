/*
 * Stores one doctor_profile string per string id, the table's primary key. The id is fixed at
 * construction because it has no setter.
 */
package com.zenrabex.wellbing.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class DocDao {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String doctor_profile;

    /**
     * Used by ORMLite to build instances when reading rows.
     */
    public DocDao() {
    }

    public DocDao(String id, String profile) {
        this.id = id;
        this.doctor_profile = profile;
    }


    public String getDoctor_profile() {
        return doctor_profile;
    }

    public void setDoctor_profile(String doctor_profile) {
        this.doctor_profile = doctor_profile;
    }

    public String getId() {
        return id;
    }
}
