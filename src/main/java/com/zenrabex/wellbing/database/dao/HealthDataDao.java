/*
 * Adds no fields; health data entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class HealthDataDao extends BaseDao {
    public HealthDataDao() {
        super();
    }

    public HealthDataDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
