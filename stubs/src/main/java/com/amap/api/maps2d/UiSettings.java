// Stand-in for AMap 2D map's UiSettings (see MapView): the plain map view draws no buttons, so these change nothing.
package com.amap.api.maps2d;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
