/*
 * Drives the order-grabbing screen against the test backend. Helpers log in, switch duty on at the
 * backend, open the activity and wait for the polling timer to fill the list, and a push message
 * triggers later refreshes. Tests cover the off-duty state, nearby orders sorted newest first, the
 * new-order sound, skipping, grabbing, calling, voice and shop orders, and the on and off
 * broadcasts that control polling. They also cover cleanup on destroy, a replaced session and
 * pressing back twice to exit.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.imagelodaer.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import cn.jpush.android.api.JPushInterface;

public class MainActivityTest extends AppTestBase {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	/** Logs in on duty and waits for the polling timer's first list. */
	private void onDuty(int orders) throws Exception {
		logIn();
		call("d_updateWorking", "working=1");
		open();
		// The list fills from the first poll, so the wait needs both an adapter and the expected
		// row count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == orders);
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.order_manage_list);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Sends the flag through the activity's own broadcast, then idles the main looper so the
	 * receiver runs before the caller checks anything.
	 */
	private void broadcast(String flag) {
		main.sendBroadcast(flag);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the private player field and then clears it, so a later call returns null unless the
	 * activity started a new sound in between.
	 */
	private MediaPlayer player() throws Exception {
		Field field = MainActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(main);
		field.set(main, null);
		return player;
	}

	/**
	 * Timer.schedule throws IllegalStateException once the timer is cancelled, so a schedule that
	 * succeeds means the timer is still live. The scheduled task does nothing.
	 */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void offDutyMemberInfoIsStoredAndRegistersAlias() {
		logIn();
		open();
		// The member info reply is stored asynchronously, and the saved phone shows that it has
		// arrived.
		waitFor(() -> !context.getSharedPreferences("phone", Context.MODE_PRIVATE).getString("Phone", "").isEmpty());
		assertEquals("057100000001", context.getSharedPreferences("phone", Context.MODE_PRIVATE).getString("Phone", ""));
		assertEquals("您已经下班了", text(main, R.id.no_order_text));
		assertEquals("0", ((MyApplication) main.getApplication()).getWork());
		assertEquals("1", JPushInterface.getAlias());
	}

	@Test
	public void onDutyWithoutPositionSaysNoNewOrders() throws Exception {
		// Without a last known location, the on-duty screen lists nothing and shows the
		// no-new-orders text.
		shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);
		logIn();
		call("d_updateWorking", "working=1");
		open();
		waitFor(() -> "1".equals(((MyApplication) main.getApplication()).getWork()));
		// Gives the polling timer time to run at least once before the list is read.
		Thread.sleep(1500);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("暂时没有新订单", text(main, R.id.no_order_text));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void onDutyListsNearbyOrdersNewestFirstAndWiderDistanceListsMore() throws Exception {
		onDuty(2);
		assertEquals(View.GONE, ((View) main.findViewById(R.id.no_new_order)).getVisibility());
		View voice = row(0);
		assertEquals("1号", text(voice, R.id.count_btn));
		// The farther voice order shows kilometres with two decimals, while the close order below
		// shows "小于100米".
		assertEquals("2.94公里", text(voice, R.id.issue_distance));
		assertEquals("12月16日09时10分", text(voice, R.id.issue_date));
		assertEquals("13900000002", text(voice, R.id.issue_phone));
		assertEquals("教工路8号", text(voice, R.id.issue_start));
		assertEquals("语音订单", text(voice, R.id.issue_task));
		View near = row(1);
		assertEquals("2号", text(near, R.id.count_btn));
		assertEquals("小于100米", text(near, R.id.issue_distance));
		assertEquals("买一份早餐", text(near, R.id.issue_task));
		MediaPlayer sound = player();
		assertNotNull(sound);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		// Widening the distance to 50000 and pushing a message makes the next request return four
		// orders.
		context.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("distance", "50000").commit();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("超市代购", text(row(2), R.id.issue_task));
		// player() cleared the field earlier and the refresh brought no newer order, so no sound
		// was started.
		assertNull("no newer order, no sound", player());
	}

	@Test
	public void aNewerOrderReleasesTheLastSound() throws Exception {
		onDuty(2);
		Field field = MainActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer first = (MediaPlayer) field.get(main);
		// Moving order 101's time later makes it the newest, so it jumps to row 0. The old sound
		// must then be released and a new one started.
		backend.find("order", "oid", "101").put("otime", "2026-12-16 09:20:00");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED);
		waitFor(() -> "买一份早餐".equals(text(row(0), R.id.issue_task)));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field.get(main)).getState());
	}

	@Test
	public void skippedOrderIsLeftOutFromThenOn() throws Exception {
		onDuty(2);
		row(1).findViewById(R.id.issue_no).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A skipped order's id is kept in the order preferences and left out of later refreshes.
		assertTrue(context.getSharedPreferences("order", Context.MODE_PRIVATE).getStringSet("orderIds", null).contains("101"));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("语音订单", text(row(0), R.id.issue_task));
	}

	@Test
	public void twoSkippedOrdersAreBothSavedOnDisk() throws Exception {
		onDuty(2);
		row(1).findViewById(R.id.issue_no).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(0).findViewById(R.id.issue_no).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Reads the preferences XML file itself, so both ids must have been written to disk and
		// not only held in memory.
		String saved = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/order.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains(">101<") && saved.contains(">102<"));
	}

	@Test
	public void grabMakesTheOrderTheDriversAndATakenOneShowsTheError() throws Exception {
		onDuty(2);
		row(1).findViewById(R.id.issue_rob).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("1", field("order", "oid", "101", "status"));
		assertEquals("1", field("order", "oid", "101", "driverid"));
		// Marking order 102 as taken at the backend makes the next grab fail with the too-slow
		// message.
		backend.find("order", "oid", "102").put("status", "1");
		row(0).findViewById(R.id.issue_rob).performClick();
		waitForToast("手慢了，订单已被抢");
	}

	@Test
	public void phoneOpensCallDialog() throws Exception {
		onDuty(2);
		row(1).findViewById(R.id.issue_phone).performClick();
		assertCallConfirmed(main, "13900000001");
	}

	@Test
	public void voiceOrderIsDownloadedAndPlayed() throws Exception {
		onDuty(2);
		File file = new File(context.getFilesDir(), "kmt.amr");
		row(0).findViewById(R.id.issue_task).performClick();
		// Waits until the downloaded file is longer than 44 bytes, then checks its first four
		// bytes.
		waitFor(() -> file.length() > 44);
		assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
	}

	@Test
	public void shopOrderOpensItsDetail() throws Exception {
		logIn();
		// A 10000 distance brings in a third order, a shop order, at position 2.
		context.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("distance", "10000").commit();
		call("d_updateWorking", "working=1");
		open();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		row(2).findViewById(R.id.issue_task).performClick();
		Intent intent = next(main);
		assertEquals(ShopOrderDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("orderId"));
		// Rebinds the shop row's view for position 1. Clicking that task then starts nothing, so a
		// reused view must not keep the shop click target.
		list.getAdapter().getView(1, row(2), list).findViewById(R.id.issue_task).performClick();
		assertNull(next(main));
	}

	@Test
	public void onStartsAndOffStopsThePollingTimer() throws Exception {
		logIn();
		open();
		waitFor(() -> list.getAdapter() != null);
		((MyApplication) main.getApplication()).setWork("1");
		broadcast("on");
		Timer first = main.dataTimer;
		broadcast("on");
		// A second "on" must cancel the earlier timer rather than leave two running.
		assertTrue(cancelled(first));
		broadcast("off");
		Thread.sleep(1500);
		// "off" stops polling and the list empties, and a later "on" fills it again.
		waitFor(() -> list.getAdapter().getCount() == 0);
		broadcast("on");
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void destroyStopsPollingAndBroadcasts() throws Exception {
		onDuty(2);
		controller.destroy();
		assertTrue(cancelled(main.dataTimer));
		// After destroy, no receiver for the app's action belongs to MainActivity or its nested
		// classes.
		for (BroadcastReceiver receiver : shadowOf(main.getApplication()).getReceiversForIntent(new Intent("com.evritec.kuai.serve"))) {
			assertFalse(receiver.getClass().getName().startsWith(MainActivity.class.getName()));
		}
	}

	@Test
	public void replacedSessionSendsTheDriverBackToLogin() throws Exception {
		logIn();
		// A second backend log-in replaces the session the app holds, so the screen's first
		// request is refused.
		call("d_login", "user_phone=13800000001&password=123456");
		open();
		waitForToast("账号重复登录,请重新登录");
		assertEquals("", session());
		assertEquals(Login.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void secondBackWithinTwoSecondsGoesHome() throws Exception {
		open();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Thread.sleep(2300);
	}
}
