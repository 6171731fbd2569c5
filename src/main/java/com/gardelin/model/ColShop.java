/*
 * Models one favourite shop. It holds the shop's delivery settings in ConfigBean and its display
 * data in MerchantBean, whose ladder carries promotion titles. There are only getters, so every
 * value comes from deserialization.
 */
package com.gardelin.model;

import java.util.List;

/**
 * Favourite shop entry of user/collections; amounts are in fen.
 */
public class ColShop {

    private int id;

    public int getId() {
        return id;
    }

    private int merchant_id;

    public int getMerchant_id() {
        return merchant_id;
    }

    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }

    private MerchantBean merchant;

    public MerchantBean getMerchant() {
        return merchant;
    }

    /**
     * Delivery settings of the favourite shop. The is_ fields are integer flags kept as int rather
     * than boolean, so callers compare them against numbers.
     */
    public static class ConfigBean {

        private int deliver_price;

        public int getDeliver_price() {
            return deliver_price;
        }

        private int is_deliver;

        public int getIs_deliver() {
            return is_deliver;
        }

        private int deliver_fee;

        public int getDeliver_fee() {
            return deliver_fee;
        }

        private int is_reach_free_deliver;

        public int getIs_reach_free_deliver() {
            return is_reach_free_deliver;
        }

        private int reach_free_deliver_fee_amount;

        public int getReach_free_deliver_fee_amount() {
            return reach_free_deliver_fee_amount;
        }

    }

    /**
     * Shop data shown for the favourite: logo, name, monthly count and the is_business flag.
     */
    public static class MerchantBean {

        private String logo;

        public String getLogo() {
            return logo;
        }

        private String name;

        public String getName() {
            return name;
        }

        private int monthcount;

        public int getMonthcount() {
            return monthcount;
        }

        private int is_business;

        public int getIs_business() {
            return is_business;
        }

        private LadderBean ladder;

        public LadderBean getLadder() {
            return ladder;
        }

        /**
         * Promotion ladder of the merchant. Only each tier's title is kept here; a missing configs
         * array leaves the list null.
         */
        public static class LadderBean {

            private List<ConfigsBean> configs;

            public List<ConfigsBean> getConfigs() {
                return configs;
            }

            public static class ConfigsBean {

                private String title;

                public String getTitle() {
                    return title;
                }

            }

        }

    }

}
