/*
 * Wraps one BasicLocation set at construction; with no setter, the reference cannot be replaced
 * afterwards.
 */
package com.gardelin.event;

import com.gardelin.fresh.bean.BasicLocation;

public class LocationHolder {

	private BasicLocation location;

	public LocationHolder(BasicLocation location) {
		this.location = location;
	}

	public BasicLocation getLocation() {
		return location;
	}

}
