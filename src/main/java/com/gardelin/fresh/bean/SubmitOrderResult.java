/*
 * Holds the id string returned for a submitted order.
 */
package com.gardelin.fresh.bean;

public class SubmitOrderResult {

    /**
     * {
     *   "id": "string"
     * }
     */

    public String id;

    public String getId() {
        return id;
    }
}
