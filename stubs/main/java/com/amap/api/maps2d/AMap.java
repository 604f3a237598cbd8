/*
 * Stand-in for the AMap 2D map SDK (a map renderer), which can't be had here: it keeps the markers
 * it is given, so a run can read them.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public List<MarkerOptions> getMapScreenMarkers() {
		return markers;
	}
}
