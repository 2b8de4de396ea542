/*
 * Adds a record id to the stream model, plus a test time under JSON key logTime and a last-updated
 * time under lastUpdateTime.
 */
package com.zenrabex.wellbing.model.healthdata;

import com.zenrabex.wellbing.model.StreamBaseModel;
import com.google.gson.annotations.SerializedName;

public class BaseModel extends StreamBaseModel {
	private long id;
	
	@SerializedName("logTime")
	private long testTime;
	
	@SerializedName("lastUpdateTime")
	private long lastUpdatedTime;
	
	public long getTestTime() {
		return testTime;
	}
	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}
	

	/**
	 * Returns this class's lastUpdatedTime in place of the parent's field. The parent's
	 * setLastUpdateTime still writes only the parent's own field.
	 */
	@Override
	public long getLastUpdateTime() {
		return lastUpdatedTime;
	}
	
	public void setLastUpdatedTime(long lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
	
}
