/*
 * Mutable holder for five display strings describing a package: header, image, description, price
 * and duration. Setters and getters read and write the fields directly.
 */
package com.zenrabex.wellbing.model;

public class PackageModel {
	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter has
	 * been given null.
	 */
	private String PackageHeader = "";
	private String PackageImage = "";
	private String PackageDescription = "";
	private String PackagePrice = "";
	private String PackageDuration = "";

	
	public PackageModel() {
		
	}
	
	public void setPackageHeader(String header) {
		PackageHeader = header;
	}
	
	public void setPackageImage(String image) {
		PackageImage = image;
	}
	
	public void setPackageDescription(String description) {
		PackageDescription = description;
	}
	
	public void setPackagePrice(String price) {
		PackagePrice = price;
	}
	
	public void setPackageDuratiton(String duration) {
		PackageDuration = duration;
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
