package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * One value that the quote results can be filtered on.
 */
public class ItemQuoteResultsFilter implements Serializable {

    private String mCode;
    private String mDescription;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

}
