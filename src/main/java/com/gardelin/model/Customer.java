/*
 * Holds the logged-in user's profile as the server sends it. It has only getters, so values come
 * from deserialization.
 */
package com.gardelin.model;

/**
 * The logged-in user of user/user.
 */
public class Customer {

    private int id;

    public int getId() {
        return id;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    private String username;

    public String getUsername() {
        return username;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    /**
     * Membership flag as an int; callers compare it numerically.
     */
    private int is_member;

    public int getIs_member() {
        return is_member;
    }

    /**
     * Number of favourite shops, shown without a separate request for the collection list.
     */
    private int merchant_collection_count;

    public int getMerchant_collection_count() {
        return merchant_collection_count;
    }

}
