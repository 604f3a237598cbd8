/*
 * Blocking download of a URL into the app's private files directory that overwrites any existing
 * file of that name and returns it; because it does network I/O, it must run off the main thread.
 */
package com.evritec.kuai.serve.voice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileHelper {

	/**
	 * 下载url到应用files目录下的fileName
	 */
	public static File DownloadFromUrlToData(String url, String fileName,
			Context context) throws Exception {
		File file = new File(context.getFilesDir(), fileName);
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// A read or write exception still propagates, after both streams are closed.
			in.close();
			out.close();
		}
		return file;
	}
}
