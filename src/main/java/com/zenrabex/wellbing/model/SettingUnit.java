/*
 * Holds the user's chosen unit and display label for five measurement kinds (blood glucose, HbA1c,
 * lipids, weight and length), each as a nested Item pair mapped from JSON by Gson, plus a user id.
 * The accessors reach straight into the nested Item, so the matching Item must be non-null before
 * any getter or setter is called. The object can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share one fixed order: the five Items, then
 * the user id.
 */
package com.zenrabex.wellbing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SettingUnit implements Parcelable {
	@SerializedName("blood-glucose")
	public Item mBG;
	@SerializedName("hbA1c")
	public Item mHba1c;
	@SerializedName("lipids")
	public Item mLipids;
	@SerializedName("weight")
	public Item mWeight;
	@SerializedName("length")
	public Item mLength;
	public long mUserId;
	
	/**
	 * Leaves all five Items null, so every accessor below needs them assigned first.
	 */
	public SettingUnit() {

	}

	public String getHba1cLabel() {
		return mHba1c.mLabel;
	}
	
	public String getHba1cUnit() {
		return mHba1c.mUnit;
	}
	
	public void setHba1cUnit(String unit) {
		mHba1c.mUnit = unit;
	}


	public String getWeightLabel() {
		return mWeight.mLabel;
	}
	
	public String getWeightUnit() {
		return mWeight.mUnit;
	}
	
	public void setWeightUnit(String unit) {
		mWeight.mUnit = unit;
	}
	
	public String getLengthLabel() {
		return mLength.mLabel;
	}
	
	public String getLengthUnit() {
		return mLength.mUnit;
	}

	public void setLengthUnit(String unit) {
		mLength.mUnit = unit;
	}
	
	public String getLipidabel() {
		return mLipids.mLabel;
	}
	
	public String getLipidUnit() {
		return mLipids.mUnit;
	}

	public void setLipidUnit(String unit) {
		mLipids.mUnit = unit;
	}	
	
	public String getBgLabel() {
		return mBG.mLabel;
	}
	
	public String getBgUnit() {
		return mBG.mUnit;
	}

	public void setBgUnit(String unit) {
		mBG.mUnit = unit;
	}	
	// Parcelling part
    public SettingUnit(Parcel in){
    	// Reads in the same order writeToParcel writes. Item's class loader lets readParcelable
    	// find Item.CREATOR.
    	mBG = in.readParcelable(Item.class.getClassLoader());
    	mHba1c = in.readParcelable(Item.class.getClassLoader());
    	mLipids = in.readParcelable(Item.class.getClassLoader());
    	mWeight = in.readParcelable(Item.class.getClassLoader());
    	mLength = in.readParcelable(Item.class.getClassLoader());
    	// The user id comes last here, matching its position in writeToParcel.
    	mUserId = in.readLong();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// We just need to write each field into the
		// parcel. When we read from parcel, they
		// will come back in the same order
		dest.writeParcelable(mBG, flags);
		dest.writeParcelable(mHba1c, flags);
		dest.writeParcelable(mLipids, flags);
		dest.writeParcelable(mWeight, flags);
		dest.writeParcelable(mLength, flags);
		dest.writeLong(mUserId);
	}
	
	/**
	 * Parcelable requires this creator to rebuild a SettingUnit, and arrays of them, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    	public SettingUnit createFromParcel(Parcel in) {
            return new SettingUnit(in);  
        }
 
        public SettingUnit[] newArray(int size) {
            return new SettingUnit[size];
        }

    };
    
    /**
     * One unit and label pair. It is parcelled as unit first, then label.
     */
    static class Item implements Parcelable {
    	@SerializedName("unit")
		String mUnit;
		@SerializedName("label")
		String mLabel;
		
		
		/**
		 * Reads the unit before the label, the same order writeToParcel uses.
		 */
		public Item(Parcel in) {
			mUnit = in.readString();
			mLabel = in.readString();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mUnit);
			dest.writeString(mLabel);
		}
		
		/**
		 * readParcelable in SettingUnit finds this creator through Item's class loader.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public Item createFromParcel(Parcel in) {
	            return new Item(in);  
	        }
	 
	        public Item[] newArray(int size) {
	            return new Item[size];
	        }
	 
	    };
		
    }
}
