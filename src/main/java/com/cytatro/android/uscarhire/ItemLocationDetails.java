/*
 * Carries one location's name, coordinates and HTML text, plus the supplier's name and
 * coordinates, all as plain strings. Each field has a getter and a setter, and the class does no
 * checks and no conversion. Because every field is a String, a whole instance can pass through
 * Java serialization.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemLocationDetails implements Serializable {

    private String mLocationName;
    /**
     * Coordinates are kept as text, not numbers. Nothing here parses or range-checks them, so any
     * string, including null, is stored as given.
     */
    private String mLatitude;
    private String mLongitude;
    private String mLocationHtml;
    private String mSupplierName;
    /**
     * The supplier's coordinates are a separate pair and are never derived from mLatitude and
     * mLongitude.
     */
    private String mSuppliersLatitude;
    private String mSuppliersLongitude;

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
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

    public String getLocationHtml() {
        return mLocationHtml;
    }

    public void setLocationHtml(String locationHtml) {
        mLocationHtml = locationHtml;
    }

    public String getSupplierName() {
        return mSupplierName;
    }

    public void setSupplierName(String supplierName) {
        mSupplierName = supplierName;
    }

    public String getSuppliersLatitude() {
        return mSuppliersLatitude;
    }

    public void setSuppliersLatitude(String suppliersLatitude) {
        mSuppliersLatitude = suppliersLatitude;
    }

    public String getSuppliersLongitude() {
        return mSuppliersLongitude;
    }

    public void setSuppliersLongitude(String suppliersLongitude) {
        mSuppliersLongitude = suppliersLongitude;
    }

}
