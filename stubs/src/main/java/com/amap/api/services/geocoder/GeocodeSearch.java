// Stand-in for AMap search's GeocodeSearch (it needs AMap's servers): a reverse geocode answers, on the main looper, with the
// address of the nearest place of amap/places.tsv within the query radius and all places in it, nearest first
// (no place in reach: no address and no places).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Places.Place> near = Places.near(Places.ALL, query.point.getLatitude(), query.point.getLongitude(), query.radius);
                List<PoiItem> pois = new ArrayList<>();
                for (Places.Place p : near) pois.add(new PoiItem(p));
                RegeocodeAddress address;
                if (near.isEmpty()) {
                    address = new RegeocodeAddress(null, null, null, null, new StreetNumber(null, null), pois);
                } else {
                    Places.Place p = near.get(0);
                    address = new RegeocodeAddress(p.province + p.city + p.district + p.street + p.number,
                            p.province, p.city, p.district, new StreetNumber(p.street, p.number), pois);
                }
                listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
            }
        });
    }
}
