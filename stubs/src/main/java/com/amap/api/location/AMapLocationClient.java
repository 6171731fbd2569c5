// Stand-in for AMap location's AMapLocationClient (it needs AMap's servers and the device). Reports, through the main looper,
// the position set by the system property amap.location=lat,lng (default: the first place of amap/places.tsv), with the
// address of the nearest place within 5 km; amap.location.error=<code> makes every fix fail with that error code.
// Without setOnceLocation(true) it reports again every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.List;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(locate());
            if (!option.onceLocation) handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation();
        String error = System.getProperty("amap.location.error");
        if (error != null) {
            location.errorCode = Integer.parseInt(error);
            location.errorInfo = "location failed (amap.location.error=" + error + ")";
            return location;
        }
        String setting = System.getProperty("amap.location");
        if (setting != null) {
            String[] latLng = setting.split(",");
            location.setLatitude(Double.parseDouble(latLng[0].trim()));
            location.setLongitude(Double.parseDouble(latLng[1].trim()));
        } else {
            location.setLatitude(Places.ALL.get(0).lat);
            location.setLongitude(Places.ALL.get(0).lng);
        }
        List<Places.Place> near = Places.near(Places.ALL, location.getLatitude(), location.getLongitude(), 5000);
        if (option.needAddress && !near.isEmpty()) {
            Places.Place p = near.get(0);
            location.province = p.province;
            location.city = p.city;
            location.district = p.district;
            location.poiName = p.name;
        }
        return location;
    }
}
