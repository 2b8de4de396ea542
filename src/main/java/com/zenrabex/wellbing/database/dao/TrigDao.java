/*
 * Adds no fields; trigs entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class TrigDao extends BaseDao {
    public TrigDao() {
        super();
    }

    public TrigDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
