/*
 * Id and name of one goods category, filled by Gson.
 */
package com.gardelin.fresh.bean;

public class GoodsType {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
