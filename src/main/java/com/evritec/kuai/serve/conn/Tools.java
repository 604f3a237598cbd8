package com.evritec.kuai.serve.conn;

import android.os.Environment;

public class Tools {

	/**
	 * check whether the external memory is available
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
