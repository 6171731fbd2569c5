/*
 * A product record that Gson fills and the app reads through getters; the class has no setters.
 */
package com.gardelin.fresh.bean;

import java.util.List;

/**
 * One fresh product. Prices are in fen; is_bargain 1 means bargain_price applies.
 */
public class Goods {

    private int id;
    private String name;
    private String unit;
    /**
     * price and bargain_price are integer fen, so 1280 stands for 12.80 yuan.
     */
    private int price;
    private int bargain_price;
    private int is_bargain;
    private String description;
    /**
     * Comma-separated detail image URLs.
     */
    private String detail;
    private ImgsBean thumbnail;
    private List<ImgsBean> imgs;
    /**
     * goodsCount is a primitive int, so it stays 0 when the JSON leaves it out.
     */
    private int goodsCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public int getPrice() {
        return price;
    }

    public int getBargain_price() {
        return bargain_price;
    }

    public int getIs_bargain() {
        return is_bargain;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public ImgsBean getThumbnail() {
        return thumbnail;
    }

    public List<ImgsBean> getImgs() {
        return imgs;
    }

    public int getGoodsCount() {
        return goodsCount;
    }
}
