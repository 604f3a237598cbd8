/*
 * Stand-in for the JPush push service SDK, which can't be had here: it keeps the alias and tags it is
 * given and answers the callback with 0 (success). No push message is ever received.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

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
