/*
 * Models a takeaway shop as deserialized, and moves it whole between screens through Java
 * serialization. ConfigBean holds the delivery terms and opening time strings, Ladder the
 * promotion tiers, and FoodsBean short dish entries. Every nested class implements Serializable,
 * because a non-serializable member would make putting a Shops into an Intent fail.
 */
package com.gardelin.model;

import java.io.Serializable;
import java.util.List;

/**
 * Takeaway shop; travels in Intents as "shops" / "shop". Amounts are in fen.
 */
public class Shops implements Serializable {

    private int id;

    public int getId() {
        return id;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String logo;

    public String getLogo() {
        return logo;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    private String notice;

    public String getNotice() {
        return notice;
    }

    /**
     * A string, not a number, so it is shown as the server sends it.
     */
    private String distance;

    public String getDistance() {
        return distance;
    }

    private int monthcount;

    public int getMonthcount() {
        return monthcount;
    }

    private int duration;

    public int getDuration() {
        return duration;
    }

    private float goodrate;

    public float getGoodrate() {
        return goodrate;
    }

    /**
     * Integer open-for-business flag, compared numerically by callers.
     */
    private int is_business;

    public int getIs_business() {
        return is_business;
    }

    private int agent_id;

    public int getAgent_id() {
        return agent_id;
    }

    private int manager_id;

    public int getManager_id() {
        return manager_id;
    }

    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }

    private Ladder ladder;

    public Ladder getLadder() {
        return ladder;
    }

    private List<FoodsBean> foods;

    public List<FoodsBean> getFoods() {
        return foods;
    }

    /**
     * Delivery terms and hours. The amounts are ints in fen; time1 to time3 are kept as the
     * server's strings.
     */
    public static class ConfigBean implements Serializable {

        private int deliver_price;

        public int getDeliver_price() {
            return deliver_price;
        }

        private int deliver_fee;

        public int getDeliver_fee() {
            return deliver_fee;
        }

        private int is_deliver;

        public int getIs_deliver() {
            return is_deliver;
        }

        /**
         * Integer flag that turns reach_free_deliver_fee_amount on or off.
         */
        private int is_reach_free_deliver;

        public int getIs_reach_free_deliver() {
            return is_reach_free_deliver;
        }

        private int reach_free_deliver_fee_amount;

        public int getReach_free_deliver_fee_amount() {
            return reach_free_deliver_fee_amount;
        }

        private int state;

        public int getState() {
            return state;
        }

        private String time1;

        public String getTime1() {
            return time1;
        }

        private String time2;

        public String getTime2() {
            return time2;
        }

        private String time3;

        public String getTime3() {
            return time3;
        }

    }

    /**
     * Promotion tiers with an approval state. A missing configs array leaves the list null.
     */
    public static class Ladder implements Serializable {

        private int approved_state;

        public int getApproved_state() {
            return approved_state;
        }

        private List<ConfigsBean> configs;

        public List<ConfigsBean> getConfigs() {
            return configs;
        }

        /**
         * One tier: its title and three integer amounts in fen.
         */
        public static class ConfigsBean implements Serializable {

            private String title;

            public String getTitle() {
                return title;
            }

            private int amount_min;

            public int getAmount_min() {
                return amount_min;
            }

            private int amount_max;

            public int getAmount_max() {
                return amount_max;
            }

            private int amount_discount;

            public int getAmount_discount() {
                return amount_discount;
            }

        }

    }

    /**
     * Short dish entry. Unlike Food, id, price and monthcount are strings here, so callers must
     * parse them before doing arithmetic.
     */
    public static class FoodsBean implements Serializable {

        private String id;

        public String getId() {
            return id;
        }

        private String name;

        public String getName() {
            return name;
        }

        private String price;

        public String getPrice() {
            return price;
        }

        private String monthcount;

        public String getMonthcount() {
            return monthcount;
        }

    }

}
