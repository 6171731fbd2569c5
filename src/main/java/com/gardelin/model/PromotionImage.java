/*
 * Holds a promotion image with its slot position and link target.
 */
package com.gardelin.model;

public class PromotionImage {

    /**
     * Slot index that tells where on the page the image is placed.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    private String url;

    public String getUrl() {
        return url;
    }

}
