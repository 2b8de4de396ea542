/*
 * Adds no fields; ldl entries rely on BaseDao's three columns.
 */
package com.zenrabex.wellbing.database.dao;

public class LdlDao extends BaseDao {
    public LdlDao() {
        super();
    }

    public LdlDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
