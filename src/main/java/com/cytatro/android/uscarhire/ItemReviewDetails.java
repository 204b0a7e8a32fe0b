/*
 * Holds one customer review as thirteen strings covering supplier, location and car identifiers
 * and descriptions, the rating and comments, the reviewer name, the vehicle driven, and the dates
 * involved. The accessors store and return values unchanged. Unset fields therefore read null, and
 * no field is derived from another.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemReviewDetails implements Serializable {

    /**
     * mPickupDateBase and mPickupDate are separate strings with their own setters; setting one
     * leaves the other unchanged.
     */
    private String mPickupDateBase;
    private String mSupplierName;
    private String mId;
    private String mDateAdded;
    private String mSupplierCode;
    private String mLocationName;
    /**
     * mCarCode and mCarDescription, like mSupplierCode and mSupplierName, pair an identifier with
     * display text, and each is set separately.
     */
    private String mCarCode;
    private String mCarDescription;
    /**
     * The rating is a string with no range enforced here, so any numeric use needs parsing outside
     * this class.
     */
    private String mRating;
    private String mComments;
    private String mCustomerName;
    /**
     * mVehicleDriven is stored independently of mCarCode and mCarDescription, and none of the
     * three is filled from the others.
     */
    private String mVehicleDriven;
    private String mPickupDate;

    public String getPickupDateBase() {
        return mPickupDateBase;
    }

    public void setPickupDateBase(String pickupDateBase) {
        mPickupDateBase = pickupDateBase;
    }

    public String getSupplierName() {
        return mSupplierName;
    }

    public void setSupplierName(String supplierName) {
        mSupplierName = supplierName;
    }

    public String getId() {

        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDateAdded() {
        return mDateAdded;
    }

    public void setDateAdded(String dateAdded) {
        mDateAdded = dateAdded;
    }

    public String getSupplierCode() {
        return mSupplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        mSupplierCode = supplierCode;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public String getCarCode() {
        return mCarCode;
    }

    public void setCarCode(String carCode) {
        mCarCode = carCode;
    }

    public String getCarDescription() {
        return mCarDescription;
    }

    public void setCarDescription(String carDescription) {
        mCarDescription = carDescription;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public String getVehicleDriven() {
        return mVehicleDriven;
    }

    public void setVehicleDriven(String vehicleDriven) {
        mVehicleDriven = vehicleDriven;
    }

    public String getPickupDate() {
        return mPickupDate;
    }

    public void setPickupDate(String pickupDate) {
        mPickupDate = pickupDate;
    }

}
