/*
 * Reports whether the device has an active network that is also connected, using the platform
 * connectivity service.
 */
package com.evritec.kuai.serve.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {

	/**
	 * 当前网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which the short-circuit turns into false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
