package com.gardelin.model;

/**
 * Pairs a state with its created_at string; nothing here parses the time.
 */
public class OrderLog {

    private int state;

    public int getState() {
        return state;
    }

    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

}
