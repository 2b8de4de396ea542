/*
 * Adds no fields; settings unit entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class SettingsUnitDao extends BaseDao {
    public SettingsUnitDao() {
        super();
    }

    public SettingsUnitDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
