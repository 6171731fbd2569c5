package com.gardelin.model;

import com.gardelin.widget.ContactItem;

/**
 * A city of the city list: nickName is the shown name, fullName the spelling it is sorted,
 * indexed and searched by.
 */
public class CityItem implements ContactItem {

    private String nickName;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The index and sort key is fullName, not the shown nickName; the two may differ.
     */
    @Override
    public String getItemForIndex() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

}
