/*
 * Receives the location that LocationHelper builds from each successful fix.
 */
package com.gardelin.fresh.location;

import com.gardelin.fresh.bean.BasicLocation;

/**
 * 地图定位回调
 */
public interface LocationCallback {
	void onLocationResult(BasicLocation locationResult);
}
