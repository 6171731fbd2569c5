/*
 * Holds only the config part of an agent answer; Gson fills every config value as an int.
 */
package com.gardelin.model;

/**
 * Agent of the located area (user/find_agent); only its delivery config is read.
 */
public class AgentModel {

    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }

    /**
     * The nested class is static, so Gson can build it without an outer AgentModel instance.
     */
    public static class ConfigBean {

        private int agent_id;

        public int getAgent_id() {
            return agent_id;
        }

        private int deliver_fee;

        public int getDeliver_fee() {
            return deliver_fee;
        }

        /**
         * The is_ fields are int flags rather than booleans, so a missing key reads as 0.
         */
        private int is_first;

        public int getIs_first() {
            return is_first;
        }

        private int first_amount;

        public int getFirst_amount() {
            return first_amount;
        }

        private int is_reach_free_deliver;

        public int getIs_reach_free_deliver() {
            return is_reach_free_deliver;
        }

        private int reach_free_deliver_amount;

        public int getReach_free_deliver_amount() {
            return reach_free_deliver_amount;
        }

    }

}
