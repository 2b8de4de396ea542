/*
 * Adds no fields; carbo entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class CarbsDao extends BaseDao {
    public CarbsDao() {
        super();
    }

    public CarbsDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
