/*
 * Order body with public fields: ids, memo, amount, payment strings and a list of goods id and
 * count pairs.
 */
package com.gardelin.fresh.bean;

import java.util.List;

public class SubmitOrderRequest {

    /**
     * Defaults to 2; string fields start empty, while goods starts null.
     */
    public int terminal = 2;

    public String user_id = "";

    public String agent_id = "";

    public String address_id = "";

    public String memo = "";

    public long amount;

    public String payment_way = "";

    public String payment_type = "";

    public List<OrderGoodsBean> goods;

    public static class OrderGoodsBean {

        public int goods_id;

        public int count;

    }

}
