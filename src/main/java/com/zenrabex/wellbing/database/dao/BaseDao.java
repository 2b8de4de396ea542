/*
 * Shared ORMLite row shape for the value-style tables: a primary-key id, a long-text value and a
 * sync flag that setValue clears.
 */
package com.zenrabex.wellbing.database.dao;

import com.zenrabex.wellbing.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class BaseDao {
    @DatabaseField(id = true)
    long id;
    @DatabaseField(dataType = DataType.LONG_STRING)
    String value;

    @DatabaseField
    boolean sync;

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public BaseDao() {

    }

    public BaseDao(long id, String value, boolean isSync) {
        this.id = id;
        this.value = value;
        this.sync = isSync;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Null and empty both come back as the empty string, so callers never receive null here.
     */
    public String getValue() {
        return StringUtils.isNullOrEmpty(value) ? "" : value;
    }

    /**
     * Any edit marks the row unsynced, even one that stores the same value; only the constructor
     * sets value and sync together.
     */
    public void setValue(String value) {
        this.sync = false;
        this.value = value;
    }


}
