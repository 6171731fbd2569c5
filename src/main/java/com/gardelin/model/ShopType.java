/*
 * Holds a shop category for the category list: id, name and thumbnail image.
 */
package com.gardelin.model;

public class ShopType {

    private int id;

    public int getId() {
        return id;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Integer deletion flag; callers filter out deleted categories.
     */
    private int is_delete;

    public int getIs_delete() {
        return is_delete;
    }

}
