// Stand-in for AMap search's PoiItem (AMap search needs AMap's servers, so its stand-ins answer from amap/places.tsv).
package com.amap.api.services.core;

public class PoiItem {
    private final Places.Place place;

    public PoiItem(Places.Place place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getCityName() {
        return place.city;
    }

    public String getAdName() {
        return place.district;
    }

    public String getTitle() {
        return place.name;
    }

    public String getSnippet() {
        return place.street + place.number;
    }
}
