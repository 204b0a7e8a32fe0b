/*
 * LogonFragment sets the user id from the reply's second '|' field and the first name from the
 * third, or "" when that field is missing.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * The account a log-on answered with.
 */
public class ItemLogon implements Serializable {

    private String mUserId;
    private String mFirstName;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

}
