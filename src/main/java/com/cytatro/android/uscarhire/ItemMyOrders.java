/*
 * Describes one existing order as a flat record of 25 string fields. They cover location,
 * supplier, car, customer, prices, and the order, pickup and dropoff dates and times. Every getter
 * returns the stored string and every setter replaces it without parsing, trimming or validation,
 * so unset fields read null. The class keeps no relation between fields; for example, nothing
 * recomputes a total when the paid or due amount changes. Since all fields are Strings, the whole
 * object can go through Java serialization.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemMyOrders implements Serializable {

    private String mUSLocation;
    private String mCurrency;
    /**
     * Each of the three date-Base fields sits beside a matching plain date field (mOrderDate,
     * mPickupDate, mDropoffDate). The two are set and read separately, and this class never
     * derives one from the other.
     */
    private String mOrderDateBase;
    private String mPickupDateBase;
    private String mDropoffDateBase;
    private String mSupplierName;
    private String mOrderDate;
    private String mBookingType;
    /**
     * Money amounts are strings, and mCurrency is a separate field that is not attached to them.
     * No arithmetic is done here, so any sum or comparison of paid, due and total price has to
     * parse the strings first.
     */
    private String mTotalPaid;
    private String mTotalDue;
    private String mName;
    /**
     * Name, email and flight number are stored exactly as passed; no format check is made on the
     * email or the flight number.
     */
    private String mEmail;
    private String mFlightNum;
    private String mTotalPrice;
    private String mDropoffLocationDescription;
    /**
     * Times are held apart from their dates. A full pickup or dropoff moment therefore has to be
     * read from the date getter and the time getter together.
     */
    private String mPickupTime;
    private String mDropoffTime;
    /**
     * The order identifier is a string, and this class does nothing to keep it unique or
     * non-empty.
     */
    private String mId;
    /**
     * mCarCode and mCarType, like mSupplierCode and mSupplierName, are separate fields with their
     * own setters; changing one never updates its partner.
     */
    private String mCarCode;
    private String mCarType;
    private String mHireType;
    private String mSupplierCode;
    private String mPickupLocationDescription;
    private String mPickupDate;
    private String mDropoffDate;

    public String getUSLocation() {
        return mUSLocation;
    }

    /**
     * The parameter keeps the capitalised name USLocation and is assigned straight to the field.
     */
    public void setUSLocation(String USLocation) {
        mUSLocation = USLocation;
    }

    public String getOrderDateBase() {
        return mOrderDateBase;
    }

    public void setOrderDateBase(String orderDateBase) {
        mOrderDateBase = orderDateBase;
    }

    public String getPickupDateBase() {
        return mPickupDateBase;
    }

    public void setPickupDateBase(String pickupDateBase) {
        mPickupDateBase = pickupDateBase;
    }

    public String getDropoffDateBase() {
        return mDropoffDateBase;
    }

    public void setDropoffDateBase(String dropoffDateBase) {
        mDropoffDateBase = dropoffDateBase;
    }

    public String getSupplierName() {
        return mSupplierName;
    }

    public void setSupplierName(String supplierName) {
        mSupplierName = supplierName;
    }

    public String getOrderDate() {
        return mOrderDate;
    }

    public void setOrderDate(String orderDate) {
        mOrderDate = orderDate;
    }

    public String getBookingType() {
        return mBookingType;
    }

    public void setBookingType(String bookingType) {
        mBookingType = bookingType;
    }

    public String getTotalPaid() {
        return mTotalPaid;
    }

    public void setTotalPaid(String totalPaid) {
        mTotalPaid = totalPaid;
    }

    public String getTotalDue() {
        return mTotalDue;
    }

    public void setTotalDue(String totalDue) {
        mTotalDue = totalDue;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFlightNum() {
        return mFlightNum;
    }

    public void setFlightNum(String flightNum) {
        mFlightNum = flightNum;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        mTotalPrice = totalPrice;
    }

    public String getDropoffLocationDescription() {
        return mDropoffLocationDescription;
    }

    public void setDropoffLocationDescription(String dropoffLocationDescription) {
        mDropoffLocationDescription = dropoffLocationDescription;
    }

    public String getPickupTime() {
        return mPickupTime;
    }

    public void setPickupTime(String pickupTime) {
        mPickupTime = pickupTime;
    }

    public String getDropoffTime() {
        return mDropoffTime;
    }

    public void setDropoffTime(String dropoffTime) {
        mDropoffTime = dropoffTime;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCarCode() {
        return mCarCode;
    }

    public void setCarCode(String carCode) {
        mCarCode = carCode;
    }

    public String getCarType() {
        return mCarType;
    }

    public void setCarType(String carType) {
        mCarType = carType;
    }

    public String getHireType() {
        return mHireType;
    }

    public void setHireType(String hireType) {
        mHireType = hireType;
    }

    public String getSupplierCode() {
        return mSupplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        mSupplierCode = supplierCode;
    }

    public String getPickupLocationDescription() {
        return mPickupLocationDescription;
    }

    public void setPickupLocationDescription(String pickupLocationDescription) {
        mPickupLocationDescription = pickupLocationDescription;
    }

    public String getPickupDate() {
        return mPickupDate;
    }

    public void setPickupDate(String pickupDate) {
        mPickupDate = pickupDate;
    }

    public String getDropoffDate() {
        return mDropoffDate;
    }

    public void setDropoffDate(String dropoffDate) {
        mDropoffDate = dropoffDate;
    }

}
