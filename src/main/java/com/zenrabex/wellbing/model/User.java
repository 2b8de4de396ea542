/*
 * Models a user profile that Gson reads from and writes to JSON. Besides scalar fields, it holds
 * arrays of height entries (one value per unit), treatment plans and diabetes types, each plan or
 * type with a selection flag. The index-based accessors read and change entries of those arrays in
 * place. getIndexForDiabetes and getIndexForTreatmentPlan turn a name into the index those
 * accessors take.
 */
package com.zenrabex.wellbing.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class User {

	@SerializedName("user_id")
	public long userId;
	@SerializedName("email")
	public String email;
	@SerializedName("access_token")
	public String accessToken;
	@SerializedName("name")
	public String name;
	@SerializedName("birth_year")
	public String birthYear;
	@SerializedName("signup_time")
	public long signUpTime;
	@SerializedName("gender")
	public String gender;
	@SerializedName("image_url")
	public String imageUrl;

	@SerializedName("height")
	public Item[] height;

	@SerializedName("treatment_plans")
	public TreatmentPlans[] plans;

	@SerializedName("diabetes")
	public DiaType[] diabetes;

	public DiaType[] getDiabetes() {
		return diabetes;
	}

	public int getDiabetesArrayLength() {
		return diabetes == null ? 0 : diabetes.length;
	}

	public int getTreatmentPlansLength() {
		return plans == null ? 0 : plans.length;
	}

	/**
	 * Does nothing when the array or that entry is null. idx must still lie within the array's
	 * bounds.
	 */
	public void setHeight(int idx, String value, String units) {
		if (height != null && height[idx] != null) {
			height[idx].value = value;
			height[idx].units = units;
		}
	}

	/**
	 * Returns the value of the first entry whose unit matches while ignoring case, or an empty
	 * string if none matches. height itself must be non-null, because the loop reads it directly.
	 */
	public String getHeight(String units) {
		for (Item item : height) {
			if (item != null && item.units != null
					&& item.units.equalsIgnoreCase(units)) {
				return item.value;
			}
		}
		return "";
	}

	public String getHeightUnit(int idx) {
		return height[idx].units;
	}

	public void setTreatmentPlanSelection(int idx, boolean selection) {
		if (plans != null) {
			plans[idx].selection = selection;
		}
	}

	public void setDiabetesType(int idx, boolean selection) {
		if (diabetes != null) {
			diabetes[idx].selection = selection;
		}
	}

	public boolean getTreatmentPlanSelection(int idx) {
		// A null array or entry gives false, but an idx out of range still throws.
		return plans != null && plans[idx] != null ? plans[idx].selection
				: false;
	}

	public String getTreatmentPlanName(int idx) {
		// A null array or entry gives an empty string instead of a name.
		return plans != null && plans[idx] != null ? plans[idx].planType : "";
	}

	public boolean getDiabetesSelection(int idx) {
		return diabetes[idx].selection;
	}

	public String getDiabetesTypeName(int idx) {
		return diabetes[idx].planType;
	}

	/**
	 * One height reading: its value kept as a string, with the unit it is measured in.
	 */
	class Item {
		@SerializedName("unit")
		public String units;
		@SerializedName("value")
		public String value;
	}

	class TreatmentPlans {
		@SerializedName("plan_type")
		public String planType;
		@SerializedName("selection")
		public boolean selection;
	}

	class DiaType {
		@SerializedName("diabete_type")
		public String planType;
		@SerializedName("selection")
		public boolean selection;
	}

	class PlanItem {
		@SerializedName("plan_type")
		public String planType;
		@SerializedName("selection")
		public boolean selection;
	}

	/**
	 * Returns the position of the first diabetes type whose name matches while ignoring case, for
	 * example 1 when the second entry matches, or -1 if none does. Every entry and its name must
	 * be non-null.
	 */
	public int getIndexForDiabetes(String name) {
		int idx = 0;
		for (DiaType item : diabetes) {
			if (item.planType.equalsIgnoreCase(name)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	/**
	 * Same search as getIndexForDiabetes, run over the treatment plans.
	 */
	public int getIndexForTreatmentPlan(String name) {
		int idx = 0;
		for (TreatmentPlans item : plans) {
			if (item.planType.equalsIgnoreCase(name)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	@Override
	public String toString() {
		// Builds a new Gson on each call and writes every field under its @SerializedName key.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
