/*
 * Relays incoming push messages and notifications as the app's own broadcast, using the same
 * action and "broadcast" extra that BaseActivity.sendBroadcast uses, with the flag "jpush"; other
 * push actions are ignored.
 */
package com.evritec.kuai.serve.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

// 极光推送：收到消息或通知时，发出刷新订单的广播
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Intent broadcast = new Intent("com.evritec.kuai.serve");
			broadcast.putExtra("broadcast", "jpush");
			context.sendBroadcast(broadcast);
		}
	}
}
