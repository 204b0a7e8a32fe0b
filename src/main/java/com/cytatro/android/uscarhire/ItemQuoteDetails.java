/*
 * Pairs an icon with a line of detail text, both as strings. Unlike the int icon in ItemMainMenu,
 * the icon here is text and is stored unchanged.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemQuoteDetails implements Serializable {

    private String mIcon;

    private String mDetails;

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

}
