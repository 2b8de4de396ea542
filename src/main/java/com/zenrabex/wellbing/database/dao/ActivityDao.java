/*
 * Adds no fields; activity entries use only BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class ActivityDao extends BaseDao {


    public ActivityDao() {
        super();
    }

    public ActivityDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
