/*
 * WebServiceHelper.getLocationList fills one item per "id|name" entry and trims both parts.
 * getLocationIDForLocationName then compares names with exact equals, so case and spacing must
 * match.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * One entry of R.array.location_array: the location's id and its name.
 */
public class ItemLocationList implements Serializable {

    private String mLocationID;
    private String mLocationName;

    public String getLocationID() {
        return mLocationID;
    }

    public void setLocationID(String locationID) {
        mLocationID = locationID;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

}
