/*
 * Shared image-loader options: placeholder images while loading, for an empty URI and on failure,
 * with results cached in memory.
 */
package com.evritec.kuai.serve.imagelodaer;

import com.evritec.kuai.serve.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constants {

	public static final DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.build();
}
