/*
 * A serializable place record with plain getters and setters; toMap turns it into request
 * parameters.
 */
package com.gardelin.fresh.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A located or hand-picked place; travels in Intents as "params".
 */
public class BasicLocation implements Serializable {

    private String province;
    private String city;
    private String district;
    /**
     * Primitive doubles stay 0.0 when never set, and toMap sends them anyway.
     */
    private double latitude;
    private double longitude;
    private String title;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Query parameters under the keys the other location requests use; unset names are left out.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (province != null) map.put("province", province);
        if (city != null) map.put("city", city);
        // district goes out under the key "county", the same name that Address uses.
        if (district != null) map.put("county", district);
        // String.valueOf prints Java's double text, so 120.5 becomes "120.5" and an unset
        // coordinate becomes "0.0".
        map.put("lng", String.valueOf(longitude));
        map.put("lat", String.valueOf(latitude));
        return map;
    }
}
