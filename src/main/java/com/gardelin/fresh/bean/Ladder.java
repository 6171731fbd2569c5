/*
 * Gson fills a list of full-cut tiers; each ConfigsBean gives an amount range and its discount.
 */
package com.gardelin.fresh.bean;

import java.util.List;

/**
 * Full-cut tiers of an agent, in fen, sorted by amount_min.
 */
public class Ladder {

    private List<ConfigsBean> configs;

    public List<ConfigsBean> getConfigs() {
        return configs;
    }

    public static class ConfigsBean {
        /**
         * All three amounts are fen ints, so amount_min 5000 means 50.00 yuan.
         */
        private int amount_min;
        private int amount_max;
        private int amount_discount;
        private String title;

        public int getAmount_min() {
            return amount_min;
        }

        public int getAmount_max() {
            return amount_max;
        }

        public int getAmount_discount() {
            return amount_discount;
        }

        public String getTitle() {
            return title;
        }
    }
}
