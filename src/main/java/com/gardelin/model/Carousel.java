/*
 * Holds a banner's image address and link target. It is rebuilt from a Parcel by CREATOR, which
 * reads the two strings in the order writeToParcel wrote them.
 */
package com.gardelin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Banner item; travels in a Bundle as "advertising".
 */
public class Carousel implements Parcelable {

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public Carousel() {
    }

    /**
     * Reads imgurl, then url. This must stay in the same order as writeToParcel, or the two values
     * come back swapped.
     */
    protected Carousel(Parcel in) {
        imgurl = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgurl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel a Carousel; it must stay public,
     * static and final.
     */
    public static final Creator<Carousel> CREATOR = new Creator<Carousel>() {
        @Override
        public Carousel createFromParcel(Parcel source) {
            return new Carousel(source);
        }

        @Override
        public Carousel[] newArray(int size) {
            return new Carousel[size];
        }
    };

}
