/*
 * Holds one getSupplierDetails record, whose fields come in the same order as these eight:
 * address, opening hours, phone, latitude, longitude, average rating, review count and location
 * HTML. Each is a string and stays null until set.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * A supplier's desk at a pickup location.
 */
public class ItemSupplierDetails implements Serializable {

    private String mAddress;
    private String mOpeningHours;
    private String mPhoneNo;
    /**
     * Coordinates, rating and review count stay as the reply's text and nothing here parses or
     * range-checks them, so a caller that needs numbers must handle text that does not parse.
     */
    private String mLatitude;
    private String mLongitude;
    private String mAverageRating;
    private String mReviewCount;
    private String mLocationHtml;

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setOpeningHours(String openingHours) {
        mOpeningHours = openingHours;
    }

    public void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getAverageRating() {
        return mAverageRating;
    }

    public void setAverageRating(String averageRating) {
        mAverageRating = averageRating;
    }

    public String getReviewCount() {
        return mReviewCount;
    }

    public void setReviewCount(String reviewCount) {
        mReviewCount = reviewCount;
    }

    public String getLocationHtml() {
        return mLocationHtml;
    }

    public void setLocationHtml(String locationHtml) {
        mLocationHtml = locationHtml;
    }

}
