/*
 * Groups promotion items into two lists, row1 and row2, with a getter and setter for each.
 */
package com.gardelin.fresh.bean;

import java.util.List;

public class Promotions {


    List<PromotionItem> row1;

    public List<PromotionItem> getRow1() {
        return row1;
    }

    public void setRow1(List<PromotionItem> row1) {
        this.row1 = row1;
    }

    public List<PromotionItem> getRow2() {
        return row2;
    }

    public void setRow2(List<PromotionItem> row2) {
        this.row2 = row2;
    }

    /**
     * Package-private like row1, so code in the same package can bypass the accessors.
     */
    List<PromotionItem> row2;

}
