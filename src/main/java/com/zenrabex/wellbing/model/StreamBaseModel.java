/*
 * Base for entries shown in a stream. It keeps a selected time, a last-update time and a class
 * identifier string, which subclasses extend with their own data.
 */
package com.zenrabex.wellbing.model;

import com.zenrabex.wellbing.utils.DateTimeUtils;

public class StreamBaseModel {
	private long selectedTime;
	private long lastTimeUpdated;
	private String classIdentifierString;	
	public long getSelectedTime() {
		// Returns the stored value after passing it through
		// DateTimeUtils.getMidNightMsFromLongDate, not the raw value given to setSelectedTime.
		return DateTimeUtils.getMidNightMsFromLongDate(selectedTime);
	}
	public void setSelectedTime(long selectedTime) {
		this.selectedTime = selectedTime;
	}
	public String getClassIdentifierString() {
		return classIdentifierString;
	}
	public void setClassIdentifierString(String classIdentifierString) {
		this.classIdentifierString = classIdentifierString;
	}
	
	public long getLastUpdateTime() {
		return lastTimeUpdated;
	}
	
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastTimeUpdated = lastUpdateTime;
	}
	
}
