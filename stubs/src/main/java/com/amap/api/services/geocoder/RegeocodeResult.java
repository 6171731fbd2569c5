// Stand-in for AMap search's RegeocodeResult (AMap search needs AMap's servers, so its stand-ins answer from amap/places.tsv).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
