// Stand-in for AMap 2D map's BitmapDescriptor (see MapView): the plain map draws no marker icons.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
