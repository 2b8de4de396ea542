/*
 * Extends the stream model with a medication entry: when it was taken, its name, a type code and
 * the units taken.
 */
package com.zenrabex.wellbing.model;

public class StreamBaseMedModel extends StreamBaseModel {
	public long mTakenTime;
	public String mMedName;
	public int mMedType;
	public float mUnitsTaken;
}
