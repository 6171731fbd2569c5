/*
 * Holds one image URL, filled by Gson from {"url": ...}.
 */
package com.gardelin.fresh.bean;

public class ImgsBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
