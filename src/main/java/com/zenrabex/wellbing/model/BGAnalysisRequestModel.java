package com.zenrabex.wellbing.model;

/**
 * Request Object to provide range selection in Blood glucose analysis.
 */
public class BGAnalysisRequestModel {

	/**
	 * Plain holder; nothing here checks that mStartDate precedes mEndDate.
	 */
	public long mRequestType;
	public long mStartDate;
	public long mEndDate;

}
