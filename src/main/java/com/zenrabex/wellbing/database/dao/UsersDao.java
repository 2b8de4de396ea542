/*
 * Adds no fields; user entries use BaseDao's id, value and sync columns.
 */
package com.zenrabex.wellbing.database.dao;

public class UsersDao extends BaseDao {
    public UsersDao() {
        super();
    }

    public UsersDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
