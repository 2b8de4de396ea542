/*
 * Adds no fields; weight entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class WeightDao extends BaseDao {
    public WeightDao() {
        super();
    }

    public WeightDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
