/*
 * Pairs an int icon value with a menu label for one menu entry; the icon reads 0 and the text
 * reads null until their setters are called.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemMainMenu implements Serializable {

    private int mIcon;
    private String mMenuText;

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public String getMenuText() {
        return mMenuText;
    }

    public void setMenuText(String menuText) {
        mMenuText = menuText;
    }

}
