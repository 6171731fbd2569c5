// Stand-in for AMap 2D map's BitmapDescriptorFactory (see MapView).
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
