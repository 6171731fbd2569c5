/*
 * Holds the quantity chosen for one food of one category. Its setters let the cart update the
 * quantity in place.
 */
package com.gardelin.model;

/**
 * In-memory cart line kept by MyApplication per shop and food id.
 */
public class MyFoodsHistory {

    /**
     * Chosen quantity; a count of 0 means nothing is ordered for this food.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int food_id;

    public int getFood_id() {
        return food_id;
    }

    public void setFood_id(int food_id) {
        this.food_id = food_id;
    }

    private int type_id;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

}
