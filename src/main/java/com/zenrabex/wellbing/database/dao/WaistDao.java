/*
 * Adds no fields; waist entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class WaistDao extends BaseDao {
    public WaistDao() {
        super();
    }

    public WaistDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
