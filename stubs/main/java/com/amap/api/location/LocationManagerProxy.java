/*
 * Stand-in for the AMap location SDK (a location device), which can't be had here. A request is
 * answered once, on the main thread, with Android's last known network location, which the host sets.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime,
			float minDistance, final AMapLocationListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (last != null) {
					listener.onLocationChanged(new AMapLocation(last));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
	}
}
