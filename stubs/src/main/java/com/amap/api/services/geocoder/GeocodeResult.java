// Stand-in for AMap search's GeocodeResult: only the listener's signature names it (the app geocodes no names).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
