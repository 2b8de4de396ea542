/*
 * Declares no fields or methods; only the implicit no-arg constructor exists.
 */
package com.zenrabex.wellbing.database.dao;

public class MedicineScheduleDao {
}
