/*
 * Map screen that drops one marker at the coordinates passed in its starting intent, titled with
 * the task and showing the phone as the snippet.
 */
package com.evritec.kuai.serve.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;

/**
 * 在地图上标出订单位置
 */
public class WatchMap extends BaseActivity {

	private Button backButton;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_map);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.map_back);
		mapView = (MapView) findViewById(R.id.my_mapView);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The "lat" and "lng" extras must be decimal strings: a missing one gives a
		// NullPointerException and bad text a NumberFormatException, both thrown during onCreate.
		// Latitude comes first in LatLng.
		LatLng position = new LatLng(Double.parseDouble(bundle("lat")),
				Double.parseDouble(bundle("lng")));
		mapView.getMap().addMarker(new MarkerOptions().position(position)
				.title(bundle("task")).snippet(bundle("phone")));
	}
}
