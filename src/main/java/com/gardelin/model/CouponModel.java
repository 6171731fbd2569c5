/*
 * Coupon with its creation and expiry times, kept as server strings.
 */
package com.gardelin.model;

public class CouponModel {

    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

    private String overdue_at;

    public String getOverdue_at() {
        return overdue_at;
    }

}
