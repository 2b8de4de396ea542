/*
 * Adds no fields; cholestrol entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class CholestrolDao extends BaseDao {
    public CholestrolDao() {
        super();
    }

    public CholestrolDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
