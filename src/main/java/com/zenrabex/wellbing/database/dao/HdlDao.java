/*
 * Adds no fields; hdl entries rely on BaseDao's three columns.
 */
package com.zenrabex.wellbing.database.dao;

public class HdlDao extends BaseDao {
    public HdlDao() {
        super();
    }

    public HdlDao(long id, String value, boolean isSync) {
        super(id, value, isSync);
    }
}
