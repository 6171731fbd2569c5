// Stand-in for AMap search's PoiSearch (it needs AMap's servers): answers on the main looper from amap/places.tsv with the
// places whose name or street holds the keyword, in the query's city (name prefix; "" = any) and within the bound if one is
// set (nearest first when it asks for distance order), one page of pageSize at pageNum (0 = first page).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum;

        /**
         * The category argument is ignored here; AMap's search also filters by this POI type.
         */
        public Query(String query, String ctgr, String city) {
            this.keyword = query;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Places.Place> found = new ArrayList<>();
                for (Places.Place p : Places.ALL) {
                    if ((p.name.contains(query.keyword) || p.street.contains(query.keyword))
                            && p.city.startsWith(query.city)) {
                        found.add(p);
                    }
                }
                if (bound != null) {
                    List<Places.Place> near = Places.near(found, bound.center.getLatitude(), bound.center.getLongitude(), bound.radius);
                    if (bound.distanceSort) found = near;
                    else found.retainAll(near);
                }
                ArrayList<PoiItem> page = new ArrayList<>();
                for (int i = query.pageNum * query.pageSize; i < found.size() && i < (query.pageNum + 1) * query.pageSize; i++) {
                    page.add(new PoiItem(found.get(i)));
                }
                listener.onPoiSearched(new PoiResult(page), 1000);
            }
        });
    }
}
