/*
 * Collects the inputs of a quote search: driver age and licence, currency, hire type, pickup and
 * dropoff dates, and each location as both a name and an ID. Age is held as a string and the two
 * dates as java.util.Date objects. Setters store values as given, without validation.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;
import java.util.Date;

public class ItemQuoteParameters implements Serializable {

    private String mAge;
    private String mLicence;
    private String mCurrency;
    private String mHireType;
    /**
     * The Date passed to a setter is stored by reference, and the getter returns that same object.
     * A caller that mutates it therefore changes this instance's date too. The class accepts any
     * pair of dates and does not compare pickup with dropoff.
     */
    private Date mPickupDate;
    private Date mDropoffDate;
    private String mPickupLocation; //Pickup location name
    private String mDropoffLocation; //Dropoff location name
    /**
     * Name and ID are set independently. Changing a location name leaves its ID as it was, so both
     * setters must be called to keep a location consistent.
     */
    private String mPickupLocationID; //ID for pickup location
    private String mDropoffLocationID; //ID for dropoff location

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getLicence() {
        return mLicence;
    }

    public void setLicence(String licence) {
        mLicence = licence;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getHireType() {
        return mHireType;
    }

    public void setHireType(String hireType) {
        mHireType = hireType;
    }

    public Date getPickupDate() {
        return mPickupDate;
    }

    public void setPickupDate(Date pickupDate) {
        mPickupDate = pickupDate;
    }

    public Date getDropoffDate() {
        return mDropoffDate;
    }

    public void setDropoffDate(Date dropoffDate) {
        mDropoffDate = dropoffDate;
    }

    public String getPickupLocation() {
        return mPickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {

        mPickupLocation = pickupLocation;

    }

    public String getDropoffLocation() {
        return mDropoffLocation;
    }

    public void setDropoffLocation(String dropoffLocation) {

        mDropoffLocation = dropoffLocation;

    }

    public String getPickupLocationID() {
        return mPickupLocationID;
    }

    public void setPickupLocationID(String pickupLocationID) {
        this.mPickupLocationID = pickupLocationID;
    }

    public String getDropoffLocationID() {
        return mDropoffLocationID;
    }

    public void setDropoffLocationID(String dropoffLocationID) {
        this.mDropoffLocationID = dropoffLocationID;
    }

}
