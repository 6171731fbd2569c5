package com.gardelin.fresh.bean;

import java.util.List;

/**
 * A recommended category on the fresh home: title image, name and its goods.
 */
public class RecommendGoodsType {

    private String img;
    private String name;
    /**
     * May be null; FreshHomeAdapter then shows an empty grid for this type.
     */
    private List<Goods> goods;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public List<Goods> getGoods() {
        return goods;
    }
}
