/*
 * A Serializable pair of an id and a description, both plain strings that stay null until set and
 * are returned exactly as stored.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemGenericIDDescription implements Serializable {

    private String mId;
    private String mDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

}
