/*
 * Adds nothing to BaseDao; only the implicit no-arg constructor exists.
 */
package com.zenrabex.wellbing.database.dao;

public class GoalDao extends BaseDao {

}
