/*
 * Static shortcut to Connection's network check for the push code.
 */
package com.evritec.kuai.serve.jpush;

import android.content.Context;

import com.evritec.kuai.serve.conn.Connection;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return new Connection().isNetworkAvailable(context);
	}
}
