/*
 * Stand-in for the AMap 2D map SDK (a map renderer), which can't be had here: a plain view that
 * draws no map and holds the map's markers.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}
}
