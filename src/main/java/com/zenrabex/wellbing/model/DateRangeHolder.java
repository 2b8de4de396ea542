/*
 * Plain holder pairing display date strings with numeric start and end bounds and a scatter value.
 */
package com.zenrabex.wellbing.model;

/**
 * Date range holder model.
 */

public class DateRangeHolder {
	public String startDate;

	public String endDate;
	public long start;
	public long end;
	public float scatterValue;

	@Override
	public String toString() {
		return startDate + " " + endDate;
	}
}
