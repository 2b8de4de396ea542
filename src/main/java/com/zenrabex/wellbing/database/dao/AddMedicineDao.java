/*
 * Medicine entry that adds two ORMLite long columns, startDate and lastUsed, to BaseDao's id,
 * value and sync.
 */
package com.zenrabex.wellbing.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class AddMedicineDao extends BaseDao {

    @DatabaseField
    private long startDate;


    @DatabaseField
    private long lastUsed;


    public AddMedicineDao() {
        super();
    }

    /**
     * lastUsed starts equal to startDate, so a new entry reads as last used at its start until
     * setLastUsed changes it.
     */
    public AddMedicineDao(long id, String value, long startDate, boolean isSync) {
        super(id, value, isSync);
        this.startDate = startDate;
        this.lastUsed = startDate;
    }


    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

}
