package com.zenrabex.wellbing.model;

public class PackageModel {
	/**
	 * Fields start as empty strings, so getters return null only after a setter is passed null.
	 */
	private String PackageHeader = "";
	private String PackageImage = "";
	private String PackageDescription = "";
	private String PackagePrice = "";
	private String PackageDuration = "";

	
	public PackageModel() {
		
	}
	
	public void setPackageHeader(String Header) {
		PackageHeader = Header;
	}
	
	public void setPackageImage(String Image) {
		PackageImage = Image;
	}
	
	public void setPackageDescription(String Description) {
		PackageDescription = Description;
	}
	
	public void setPackagePrice(String Price) {
		PackagePrice = Price;
	}
	
	/**
	 * The duration setter and getter are named setPackageDuratiton and getPackageDuratiton;
	 * callers use those names.
	 */
	public void setPackageDuratiton(String Duration) {
		PackageDuration = Duration;
	}
	
	public String getPackageHeader() {
		return PackageHeader;
	}

	public String getPackageImage() {
		return PackageImage;
	}

	public String getPackageDescription() {
		return PackageDescription;
	}

	public String getPackagePrice() {
		return PackagePrice;
	}
	
	public String getPackageDuratiton() {
		return PackageDuration;
	}
}
