/*
 * Declares no members, so implementing it adds no methods a class must provide.
 */
package com.zenrabex.wellbing.database;

public interface IDatabase {
}
