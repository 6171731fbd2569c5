// Stand-in for AMap 2D map's Marker (see MapView): keeps its position and whether its info window is shown.
package com.amap.api.maps2d.model;

public final class Marker {
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
