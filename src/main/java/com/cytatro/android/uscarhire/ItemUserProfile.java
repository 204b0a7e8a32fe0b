/*
 * Eleven strings, each with its own getter and setter and null until set. Apart from the email
 * address, they match the profile fields that WebServiceHelper.updateUserDetails sends: title,
 * both names, age, licence country, two address lines, city, state and postcode. Being
 * Serializable, the whole profile can be put into a Bundle or an intent extra.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * The account details of the logged-on user.
 */
public class ItemUserProfile implements Serializable {

    private String mTitle;
    private String mFirstName;
    private String mLastName;
    /**
     * Age is text like every other field here; nothing converts it or checks its range.
     */
    private String mAge;
    /**
     * The email address is the key that account calls in WebServiceHelper take, such as
     * getUserDetails and deleteUserDetails.
     */
    private String mEmailAddress;
    private String mAddress1;
    private String mAddress2;
    private String mCity;
    private String mState;
    private String mPostcode;
    private String mLicenceCountry;

    /**
     * Each getter returns exactly what its setter stored, null included, with no trimming.
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String postcode) {
        mPostcode = postcode;
    }

    public String getLicenceCountry() {
        return mLicenceCountry;
    }

    public void setLicenceCountry(String licenceCountry) {
        mLicenceCountry = licenceCountry;
    }

}
