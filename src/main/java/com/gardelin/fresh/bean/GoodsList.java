package com.gardelin.fresh.bean;

import java.util.List;

/**
 * One page of goods; has_next is false on the last page.
 */
public class GoodsList {

    private List<Goods> goods;
    /**
     * Defaults to false when it is missing, which reads as the last page.
     */
    private boolean has_next;

    public List<Goods> getGoods() {
        return goods;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
