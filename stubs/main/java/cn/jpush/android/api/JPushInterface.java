/*
 * Stand-in for the JPush push service SDK, which can't be had here: it keeps the alias and tags it is
 * given and answers the callback with 0 (success). A push arrives as the push service's broadcast intent,
 * ACTION_MESSAGE_RECEIVED or ACTION_NOTIFICATION_RECEIVED with the app's package as category; the push
 * service sends it, which in tests is the test.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	private static String alias;

	public static void setAliasAndTags(Context context, String alias,
			Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** The alias last registered. */
	public static String getAlias() {
		return alias;
	}
}
