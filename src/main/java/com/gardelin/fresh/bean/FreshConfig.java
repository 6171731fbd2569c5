/*
 * Carries one agent's store settings: opening day and time strings, a distance, fee and amount
 * integers, several integer flags and two service contact numbers. Every field except is_open has
 * a plain getter and setter; is_open is read only through isBusiness, which turns it into a
 * boolean.
 */
package com.gardelin.fresh.bean;

public class FreshConfig {

    /**
     * Numeric here, while Agent keeps its agent id as a String, so an id passed between the two
     * must be converted.
     */
    private int agent_id;

    public int getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    /**
     * Kept as a raw string; nothing here parses or checks its format.
     */
    private String open_day;

    public String getOpen_day() {
        return open_day;
    }

    public void setOpen_day(String open_day) {
        this.open_day = open_day;
    }

    private String open_time;

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    private int distance;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    private int delivery_fee;

    public int getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(int delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    private int open_no_delivery;

    public int getOpen_no_delivery() {
        return open_no_delivery;
    }

    public void setOpen_no_delivery(int open_no_delivery) {
        this.open_no_delivery = open_no_delivery;
    }

    private int send_out_fee;

    public int getSend_out_fee() {
        return send_out_fee;
    }

    public void setSend_out_fee(int send_out_fee) {
        this.send_out_fee = send_out_fee;
    }

    private int is_first;

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    private int first_amount;

    public int getFirst_amount() {
        return first_amount;
    }

    public void setFirst_amount(int first_amount) {
        this.first_amount = first_amount;
    }

    private int is_ladder;

    public int getIs_ladder() {
        return is_ladder;
    }

    public void setIs_ladder(int is_ladder) {
        this.is_ladder = is_ladder;
    }

    private String service_mobile;

    public String getService_mobile() {
        return service_mobile;
    }

    public void setService_mobile(String service_mobile) {
        this.service_mobile = service_mobile;
    }

    private String service_telephone;

    public String getService_telephone() {
        return service_telephone;
    }

    public void setService_telephone(String service_telephone) {
        this.service_telephone = service_telephone;
    }

    /**
     * Has no setter, and being private it can only be set by reflection; a new instance holds 0,
     * so isBusiness reports false until the field is filled.
     */
    private int is_open;

    public boolean isBusiness() {

        // True only for exactly 1; 0, 2 or any other value gives false.
        return is_open == 1 ? true : false;
    }

}
