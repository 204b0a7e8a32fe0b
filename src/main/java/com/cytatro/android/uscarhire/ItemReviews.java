/*
 * Holds one review as nine string fields, each with a plain getter and setter, and implements
 * Serializable so a whole instance can be written with Java serialization.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemReviews implements Serializable {

	/**
	 * Every field starts as null and stays null until its setter runs; nothing here parses or
	 * validates values, so the rating and dates are kept exactly as given.
	 */
	private String mId, mDateAdded, mSupplierCode, mSupplierName,mLocationName,mCarCode,mCarDescription,mRating,mDateAddedBase;


	/**
	 * The base date has its own field, independent of mDateAdded; setting one never updates the
	 * other.
	 */
	public String getDateAddedBase() {
		return mDateAddedBase;
	}

	public void setDateAddedBase(String dateAddedBase) {
		this.mDateAddedBase = dateAddedBase;
	}

	public String getSupplierName() {
		return mSupplierName;
	}

	public void setSupplierName(String supplierName) {
		this.mSupplierName = supplierName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getDateAdded() {
		return mDateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.mDateAdded = dateAdded;
	}

	public String getSupplierCode() {
		return mSupplierCode;
	}

	public void setSupplierCode(String supplierCode) {
		this.mSupplierCode = supplierCode;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public void setLocationName(String locationName) {
		this.mLocationName = locationName;
	}

	public String getCarCode() {
		return mCarCode;
	}

	public void setCarCode(String carCode) {
		this.mCarCode = carCode;
	}

	public String getCarDescription() {
		return mCarDescription;
	}

	public void setCarDescription(String carDescription) {
		this.mCarDescription = carDescription;
	}

	public String getRating() {
		return mRating;
	}

	public void setRating(String rating) {
		this.mRating = rating;
	}


}
