/*
 * Covers the more screen, a list of menu rows plus a duty button and a distance row. Tests check
 * that each row opens its screen or a call to the manager phone saved by MainActivity. They also
 * check that the duty button toggles at the backend and broadcasts "on" or "off", how it fails
 * without a network, that the distance choice is stored, and that pressing back twice exits.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.imagelodaer.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends AppTestBase {

	private MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void menuRowsOpenTheirScreensAndCallTheManagerMainActivitySaved() {
		logIn();
		// MainActivity fetches the member info and saves the manager phone, which the call row
		// later dials.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !context.getSharedPreferences("phone", Context.MODE_PRIVATE).getString("Phone", "").isEmpty());
		MoreActivity more = more();
		ListView list = (ListView) more.findViewById(R.id.more_list_login);
		// Row 4 has no menu label to check, and position 6 is the distance row, which is read
		// separately below.
		String[] labels = { "我的资料", "我的订单", "修改密码", "联系市场经理", null, "关于我们" };
		for (int i = 0; i < labels.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], labels[i] == null ? null : ((TextView) row.findViewById(R.id.more_textItem)).getText());
		}
		View distance = list.getAdapter().getView(6, null, list);
		assertEquals("距离选择", ((TextView) distance.findViewById(R.id.distance_text)).getText());
		// Rows 3 and 4 start no screen, and row 3 is checked after the loop as a call.
		Class<?>[] screens = { DataActivity.class, MyOrder.class, ModifyPWD.class, null, null, AboutUs.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				list.performItemClick(null, i, i);
				assertEquals(screens[i].getName(), next(more).getComponent().getClassName());
			}
		}
		list.performItemClick(null, 3, 3);
		assertCallConfirmed(more, "057100000001");
	}

	@Test
	public void dutyButtonSwitchesDutyAtBackendAndTellsTheApp() {
		logIn();
		MoreActivity more = more();
		Button duty = (Button) ((ListView) more.findViewById(R.id.more_list_login)).findViewById(R.id.duty_status);
		assertEquals("上班", duty.getText());
		duty.performClick();
		// The label changes only after the backend replies, so the test waits for it.
		waitFor(() -> duty.getText().equals("下班"));
		assertEquals("1", field("driver", "id", "1", "Working"));
		assertEquals("1", ((MyApplication) more.getApplication()).getWork());
		assertEquals("on", lastBroadcast());
		duty.performClick();
		waitFor(() -> duty.getText().equals("上班"));
		assertEquals("0", field("driver", "id", "1", "Working"));
		assertEquals("0", ((MyApplication) more.getApplication()).getWork());
		assertEquals("off", lastBroadcast());
	}

	@Test
	public void dutyWithoutNetworkShakesAndSaysSo() {
		logIn();
		MoreActivity more = more();
		Button duty = (Button) ((ListView) more.findViewById(R.id.more_list_login)).findViewById(R.id.duty_status);
		// With no network the failure is reported at once, the button gets an animation, and its
		// label stays unchanged.
		shadowOf((ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		duty.performClick();
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		assertNotNull(duty.getAnimation());
		assertEquals("上班", duty.getText());
	}

	@Test
	public void distanceChoiceIsStoredForTheNextOrderRequest() {
		logIn();
		MoreActivity more = more();
		ListView list = (ListView) more.findViewById(R.id.more_list_login);
		View distance = list.getAdapter().getView(6, null, list);
		String[] values = { "5000", "10000", "50000" };
		int[] buttons = { R.id.three_btn, R.id.five_btn, R.id.ten_btn };
		// Walks from the widest choice down so that every click changes the stored value.
		for (int i = 2; i >= 0; i--) {
			distance.findViewById(buttons[i]).performClick();
			assertEquals(values[i], context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("distance", ""));
		}
		distance.findViewById(R.id.ten_btn).performClick();
		// Rebinding the row with its own view must not reset the stored choice.
		list.getAdapter().getView(6, distance, list);
		assertEquals("50000", context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("distance", ""));
	}

	@Test
	public void secondBackWithinTwoSecondsGoesHomeAndTheWindowCloses() throws Exception {
		MoreActivity more = more();
		more.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(next(more));
		more.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(Intent.CATEGORY_HOME, next(more).getCategories().iterator().next());
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// After the two-second window has passed, back only toasts again and starts nothing.
		Thread.sleep(2300);
		ShadowToast.reset();
		more.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(next(more));
		Thread.sleep(2300);
	}

	/**
	 * Builds another MoreActivity just to reach the application, then reads the broadcast extra of
	 * the last intent the application sent.
	 */
	private String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(more().getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getStringExtra("broadcast");
	}
}
