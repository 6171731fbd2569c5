/*
 * Holds one menu category and the dishes listed under it, as deserialized.
 */
package com.gardelin.model;

import java.util.List;

/**
 * Menu category of a shop with its foods.
 */
public class FoodType {

    private int id;

    public int getId() {
        return id;
    }

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Integer deletion flag; callers skip categories where it is set.
     */
    private int is_delete;

    public int getIs_delete() {
        return is_delete;
    }

    private List<Food> foods;

    public List<Food> getFoods() {
        return foods;
    }

}
