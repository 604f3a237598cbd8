/*
 * Stand-in for the AMap location SDK (a location device), which can't be had here: a position as
 * Android's location manager reports it. The device gives no district code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAdCode() {
		return "";
	}
}
