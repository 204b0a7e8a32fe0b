/*
 * Carries a saved quote as 27 string fields covering supplier, car and hire type, pickup and
 * dropoff places, dates and times, price, currency, age and booking type. Each field has one
 * getter and one setter that only read or assign it. The class implements Serializable so an
 * instance can be written whole with Java serialization. No method computes, converts or
 * cross-checks anything.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemSavedQuoteDetails implements Serializable {

	/**
	 * All values are strings and start as null, numeric ones such as the total price and age
	 * included; any arithmetic or comparison needs them parsed first, and parsing an unset field
	 * will fail.
	 */
	private String mId, mQuoteId, mDateSaved, mSupplierCode, mSupplierName, mCarType, mHireType, mPickupLocationName,mPickupDate,mDropoffDate,mPickupTime, mDropoffTime,mCurrencySymbol, mTotalPrice,mCarDecsription,mHireTypedescription,mUSLocation,mCurrency,
			mPickupLocationId,mDropoffLocationId,mDateSavedBase,mPickupDateBase,mDropoffDateBase,mFormattedPickupDate,mFormattedDropoffDate,mAge,mBookingType;


	/**
	 * Dates come in up to three separate forms: plain, Base and Formatted for pickup and dropoff,
	 * and plain and Base for the saved date. The class never derives one form from another, so a
	 * caller that changes a date must set each form it relies on.
	 */
	public String getDateSavedBase() {
		return mDateSavedBase;
	}

	public void setDateSavedBase(String dateSavedBase) {
		this.mDateSavedBase = dateSavedBase;
	}

	public String getAge() {
		return mAge;
	}

	public void setAge(String age) {
		this.mAge = age;
	}

	public String getPickupDateBase() {
		return mPickupDateBase;
	}

	public void setPickupDateBase(String pickupDateBase) {
		this.mPickupDateBase = pickupDateBase;
	}

	public String getDropoffDateBase() {
		return mDropoffDateBase;
	}

	public void setDropoffDateBase(String dropoffDateBase) {
		this.mDropoffDateBase = dropoffDateBase;
	}

	public String getFormattedPickupDate() {
		return mFormattedPickupDate;
	}

	public void setFormattedPickupDate(String formattedPickupDate) {
		this.mFormattedPickupDate = formattedPickupDate;
	}

	public String getFormattedDropoffDate() {
		return mFormattedDropoffDate;
	}

	public void setFormattedDropoffDate(String formattedDropoffDate) {
		this.mFormattedDropoffDate = formattedDropoffDate;
	}

	public String getId() {
		return mId;
	}

	/**
	 * mId and mQuoteId are two separate values; the setter for each leaves the other unchanged.
	 */
	public void setId(String id) {
		this.mId = id;
	}

	public String getQuoteId() {
		return mQuoteId;
	}

	public void setQuoteId(String quoteId) {
		this.mQuoteId = quoteId;
	}

	public String getDateSaved() {
		return mDateSaved;
	}

	public void setDateSaved(String dateSaved) {
		this.mDateSaved = dateSaved;
	}

	public String getSupplierCode() {
		return mSupplierCode;
	}

	public void setSupplierCode(String supplierCode) {
		this.mSupplierCode = supplierCode;
	}

	public String getSupplierName() {
		return mSupplierName;
	}

	public void setSupplierName(String supplierName) {
		this.mSupplierName = supplierName;
	}

	public String getCarType() {
		return mCarType;
	}

	public void setCarType(String carType) {
		this.mCarType = carType;
	}

	public String getHireType() {
		return mHireType;
	}

	public void setHireType(String hireType) {
		this.mHireType = hireType;
	}

	public String getPickupLocationName() {
		return mPickupLocationName;
	}

	public void setPickupLocationName(String pickupLocationName) {
		this.mPickupLocationName = pickupLocationName;
	}

	public String getPickupDate() {
		return mPickupDate;
	}

	public void setPickupDate(String pickupDate) {
		this.mPickupDate = pickupDate;
	}

	public String getDropoffDate() {
		return mDropoffDate;
	}

	public void setDropoffDate(String dropoffDate) {
		this.mDropoffDate = dropoffDate;
	}

	public String getPickupTime() {
		return mPickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.mPickupTime = pickupTime;
	}

	public String getDropoffTime() {
		return mDropoffTime;
	}

	public void setDropoffTime(String dropoffTime) {
		this.mDropoffTime = dropoffTime;
	}

	/**
	 * The currency symbol and the currency set further down are stored apart and never matched
	 * against each other, so they can disagree.
	 */
	public String getCurrencySymbol() {
		return mCurrencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.mCurrencySymbol = currencySymbol;
	}

	public String getTotalPrice() {
		return mTotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.mTotalPrice = totalPrice;
	}

	public String getCarDecsription() {
		return mCarDecsription;
	}

	public void setCarDecsription(String carDecsription) {
		this.mCarDecsription = carDecsription;
	}

	public String getHireTypedescription() {
		return mHireTypedescription;
	}

	public void setHireTypedescription(String hireTypedescription) {
		this.mHireTypedescription = hireTypedescription;
	}

	public String getUSLocation() {
		return mUSLocation;
	}

	public void setUSLocation(String uSLocation) {
		this.mUSLocation = uSLocation;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}

	/**
	 * Pickup has both a location name and an id, while dropoff has only an id; there is no dropoff
	 * location name field.
	 */
	public String getPickupLocationId() {
		return mPickupLocationId;
	}

	public void setPickupLocationId(String pickupLocationId) {
		this.mPickupLocationId = pickupLocationId;
	}

	public String getDropoffLocationId() {
		return mDropoffLocationId;
	}

	public void setDropoffLocationId(String dropoffLocationId) {
		this.mDropoffLocationId = dropoffLocationId;
	}

	/**
	 * Booking type is free text like the rest; no set of allowed values is enforced.
	 */
	public String getBookingType() {
		return mBookingType;
	}

	public void setBookingType(String bookingType) {
		this.mBookingType = bookingType;
	}
}
