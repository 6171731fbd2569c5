/*
 * Holds an agent id string and an integer is_fresh flag.
 */
package com.gardelin.fresh.bean;

public class Agent {

    private String agent;

    /**
     * Reads and writes the field named agent, not agent_id.
     */
    public String getAgent_id() {
        return agent;
    }

    public void setAgent_id(String agent_id) {
        this.agent = agent_id;
    }

    private int is_fresh;

    public int getIs_fresh() {
        return is_fresh;
    }

    public void setIs_fresh(int is_fresh) {
        this.is_fresh = is_fresh;
    }

}
