/*
 * Adds no fields; blood glucose entries live entirely in BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class BloodGlucoseDao extends BaseDao {
    public BloodGlucoseDao() {
        super();
    }

    public BloodGlucoseDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
