/*
 * Adds no fields; hba1c entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class Hba1cDao extends BaseDao {
    public Hba1cDao() {
        super();
    }

    public Hba1cDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
