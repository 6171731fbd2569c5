/*
 * Models one dish as the server sends it, plus a count that the app writes directly. Food and both
 * nested beans implement Serializable, so a Food can go into an Intent or Bundle whole. Every
 * server field has only a getter except type_name, which also has a setter.
 */
package com.gardelin.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Dish of a takeaway shop; prices in fen. count is the cart quantity kept on the item.
 */
public class Food implements Serializable {

    private int id;

    public int getId() {
        return id;
    }

    private int type_id;

    public int getType_id() {
        return type_id;
    }

    private String type_name;

    public String getType_name() {
        return type_name;
    }

    /**
     * Lets callers overwrite the category name, for example with the owning FoodType's name when
     * the server leaves it empty.
     */
    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    private TypeBean type;

    public TypeBean getType() {
        return type;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String unit;

    public String getUnit() {
        return unit;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    private int price;

    public int getPrice() {
        return price;
    }

    private int package_fee;

    public int getPackage_fee() {
        return package_fee;
    }

    /**
     * Integer flag saying whether package_fee applies to this dish.
     */
    private int is_package_fee;

    public int getIs_package_fee() {
        return is_package_fee;
    }

    private float goodrate;

    public float getGoodrate() {
        return goodrate;
    }

    private List<ImgsBean> imgs;

    public List<ImgsBean> getImgs() {
        return imgs;
    }

    private int agent_id;

    public int getAgent_id() {
        return agent_id;
    }

    /**
     * Public and mutable so list and cart code can change the quantity in place. It starts at 0
     * when the JSON has no count.
     */
    public int count;

    /**
     * Must stay Serializable: otherwise serializing a Food that holds a type fails with
     * NotSerializableException.
     */
    public static class TypeBean implements Serializable {

        @SerializedName("name")
        private String nameX;

        public String getNameX() {
            return nameX;
        }

    }

    /**
     * Serializable for the same reason as TypeBean, since imgs is part of Food's serialized state.
     */
    public static class ImgsBean implements Serializable {

        private String uri;

        public String getUri() {
            return uri;
        }

    }

}
