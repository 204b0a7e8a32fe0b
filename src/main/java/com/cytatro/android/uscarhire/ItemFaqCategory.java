/*
 * Holds four strings, each null until its setter runs, and the getters hand them back unchecked.
 * Being Serializable, the whole item can be put into a Bundle or an intent extra.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

/**
 * One question of an FAQ category, with the category it belongs to.
 */
public class ItemFaqCategory implements Serializable {

    private String mId;
    private String mCategoryDescription;
    private String mTitle;
    /**
     * Stored as given; any XML entities in it are not decoded here.
     */
    private String mDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCategoryDescription() {
        return mCategoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        mCategoryDescription = categoryDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

}
