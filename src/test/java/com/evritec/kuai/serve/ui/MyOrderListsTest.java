/*
 * Covers the finished and cancelled order lists and the order detail. Each list is synced from the
 * backend with its own up_time mark, kept in the "ont" and "ont_cancel" preferences. Tests check
 * that only the logged-in driver's orders show, that later syncs fetch only newer orders and list
 * them newest first, that cancelled orders show their reasons, and that an empty list shows the
 * no-order view.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyOrderListsTest extends AppTestBase {

	private ListView finished() {
		MyOrderFinish finish = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		ListView list = (ListView) finish.findViewById(R.id.finish_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Takes a one-element array so the caller also gets the screen and can read its noLayout.
	 */
	private ListView cancelled(MyOrderCancel[] screen) {
		screen[0] = Robolectric.buildActivity(MyOrderCancel.class).setup().get();
		ListView list = (ListView) screen[0].findViewById(R.id.my_cancel_order);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private OrderDetail detail(ListView list, int position) {
		list.performItemClick(null, position, position);
		// The list's context is the hosting activity, and the intent that activity started opens
		// the detail.
		return Robolectric.buildActivity(OrderDetail.class, next((android.app.Activity) list.getContext())).setup().get();
	}

	@Test
	public void finishedOrdersAreSyncedLocallyAndOnlyThisDriversShow() throws Exception {
		// The second driver's single finished order has no discount, so the discount row stays
		// hidden and the payment reads as offline.
		logIn("13800000002", "654321");
		ListView other = finished();
		assertEquals(1, other.getAdapter().getCount());
		OrderDetail plain = detail(other, 0);
		assertEquals("12元", text(plain, R.id.finish_task_price));
		assertEquals("线下支付", text(plain, R.id.process_pay_type));
		assertEquals(View.GONE, ((View) plain.findViewById(R.id.favorable_rll)).getVisibility());
		logIn();
		ListView list = finished();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("完成时间：12月10日 10时40分", text(row, R.id.finish_time));
		// The row's 47元 equals the detail's 17.0元 discounted task price plus its 30元 other price.
		assertEquals("47元", text(row, R.id.finish_money));
		assertEquals("任务位置：武林广场", text(row, R.id.finish_address));
		assertEquals("任务内容：送蛋糕", text(row, R.id.finish_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.finish_first).getVisibility());
		OrderDetail detail = detail(list, 0);
		assertEquals("小心轻放", text(detail, R.id.finish_remark));
		assertEquals("2026-12-10 10:00:00", text(detail, R.id.finish_add));
		assertEquals("2026-12-10 10:02:00", text(detail, R.id.finish_rob));
		assertEquals("17.0元(8.5折)", text(detail, R.id.finish_task_price));
		assertEquals("30元", text(detail, R.id.finish_other_price));
		assertEquals("线上支付", text(detail, R.id.process_pay_type));
		assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.favorable_rll)).getVisibility());
	}

	@Test
	public void laterSyncFetchesOnlyNewerOrdersAndListsNewestFirst() throws Exception {
		logIn();
		assertEquals(1, finished().getAdapter().getCount());
		// The first sync saves the up_time of the newest finished order.
		assertEquals("2026-12-10 10:40:00", context.getSharedPreferences("ont", Context.MODE_PRIVATE).getString("up_time", ""));
		call("d_robOrder", "orderId=104");
		// Grabbing and finishing order 104 at the backend means the next sync adds one newer
		// order, which lists first and moves the mark to its up_time.
		call("test_d_okOrder", "orderId=104&money=0");
		ListView list = finished();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("任务内容：送文件", text(list.getAdapter().getView(0, null, list), R.id.finish_content));
		assertEquals(field("order", "oid", "104", "up_time"), context.getSharedPreferences("ont", Context.MODE_PRIVATE).getString("up_time", ""));
	}

	@Test
	public void cancelledOrdersListTheirReason() throws Exception {
		logIn();
		call("d_robOrder", "orderId=101");
		// The reason is URL-encoded because it is sent inside a form string.
		call("d_cancelOrder", "orderId=101&cancelText=" + java.net.URLEncoder.encode("地址太远", "UTF-8"));
		MyOrderCancel[] screen = new MyOrderCancel[1];
		ListView list = cancelled(screen);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("任务内容：买一份早餐", text(newest, R.id.cancel_content));
		assertEquals("取消原因：地址太远", text(newest, R.id.cancel_reason));
		View voice = list.getAdapter().getView(1, null, list);
		assertEquals("取消时间：12月09日 10时20分", text(voice, R.id.cancel_time));
		assertEquals("任务内容：语音订单", text(voice, R.id.cancel_content));
		assertEquals("取消原因：客户不要了", text(voice, R.id.cancel_reason));
		assertEquals("电话联系", text(voice, R.id.cancel_phone));
		assertEquals(View.GONE, screen[0].noLayout.getVisibility());
		assertEquals(field("order", "oid", "101", "up_time"), context.getSharedPreferences("ont_cancel", Context.MODE_PRIVATE).getString("up_time", ""));
		assertSentSafely("d_orderList");
	}

	/**
	 * Syncing the finished list first must not stop the cancelled list from fetching its own
	 * order.
	 */
	@Test
	public void cancelledListKeepsItsOwnSyncMark() throws Exception {
		logIn();
		finished();
		assertEquals(1, cancelled(new MyOrderCancel[1]).getAdapter().getCount());
	}

	@Test
	public void noCancelledOrdersShowsTheNoOrderView() {
		logIn("13800000002", "654321");
		MyOrderCancel[] screen = new MyOrderCancel[1];
		assertEquals(0, cancelled(screen).getAdapter().getCount());
		assertTrue(screen[0].noLayout.getVisibility() == View.VISIBLE);
	}
}
