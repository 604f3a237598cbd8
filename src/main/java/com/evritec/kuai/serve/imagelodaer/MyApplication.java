/*
 * Application object that sets up the image loader once at startup and holds the on-duty flag
 * shared across screens.
 */
package com.evritec.kuai.serve.imagelodaer;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	// 上班状态："1"上班，"0"下班
	private String work = "0";
	private String status;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity, so screens can use ImageLoader.getInstance() without their own
		// init.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
