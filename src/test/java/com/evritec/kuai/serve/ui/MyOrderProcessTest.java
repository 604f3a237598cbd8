/*
 * Tests the in-progress order screen, MyOrderProcess, which sits under the MyOrder tab activity.
 * Each test first calls open, which logs in as one of two driver accounts and can grab an order
 * through the backend call d_robOrder. open then builds both activities and sets the shared fields
 * that every other helper reads. The tests cover an empty list, an unpaid grabbed order paid
 * through ProcessOrderPay, an order the customer already paid online, finishing, cancelling with a
 * reason, and the task, phone and map links. After each action the test reads the backend order
 * row back through field.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

public class MyOrderProcessTest extends AppTestBase {

	/**
	 * Both fields are null until open runs, so no helper below may be called before it.
	 */
	private MyOrder myOrder;
	private MyOrderProcess process;

	/**
	 * grab is an order id to claim before the screens exist, or null to skip claiming. When grab
	 * is null, no wait happens here, and tests that still expect an order (such as the second
	 * account's) wait for it themselves.
	 */
	private void open(String phone, String password, String grab) throws Exception {
		logIn(phone, password);
		if (grab != null) {
			// The grab has to come before the activities are built, so that the order already
			// belongs to this driver when MyOrderProcess loads its list.
			call("d_robOrder", "orderId=" + grab);
		}
		myOrder = Robolectric.buildActivity(MyOrder.class).setup().get();
		process = Robolectric.buildActivity(MyOrderProcess.class).setup().get();
		if (grab != null) {
			// The order arrives after setup returns, so the test waits for process_order to show
			// instead of asserting straight away.
			waitFor(() -> visible(R.id.process_order));
		}
	}

	private boolean visible(int id) {
		// Only VISIBLE counts, so an INVISIBLE view and a GONE view both give false.
		return ((View) process.findViewById(id)).getVisibility() == View.VISIBLE;
	}

	/**
	 * The test clicks one of the two pay buttons and builds ProcessOrderPay from the intent that
	 * click produced. It then waits until user_grade has text, because the customer's level and
	 * discount fill in after setup.
	 */
	private ProcessOrderPay pay(int button) {
		click(process, button);
		Intent intent = next(process);
		ProcessOrderPay pay = Robolectric.buildActivity(ProcessOrderPay.class, intent).setup().get();
		waitFor(() -> text(pay, R.id.user_grade).length() > 0);
		return pay;
	}

	/**
	 * An AlertDialog must already be showing. The test checks the message of the newest dialog
	 * before it presses the positive button.
	 */
	private AlertDialog confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void myOrderHoldsThreeTabsAndBackCloses() throws Exception {
		open("13800000001", "123456", null);
		TabHost host = myOrder.getTabHost();
		// The tags and the screens are paired by index, so the two arrays must keep the same
		// order.
		String[] tags = { "进行中", "已完成", "已取消" };
		Class<?>[] screens = { MyOrderProcess.class, MyOrderFinish.class, MyOrderCancel.class };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		}
		click(myOrder, R.id.my_order_back);
		assertTrue(myOrder.isFinishing());
	}

	@Test
	public void withoutOrderTheNoOrderViewShows() throws Exception {
		open("13800000001", "123456", null);
		// With no order, no view changes that a wait could watch. The fixed pause followed by an
		// always-true wait gives the list load time to finish before the empty view is checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(visible(R.id.no_process_order));
		assertEquals(View.GONE, ((View) process.findViewById(R.id.process_order)).getVisibility());
	}

	@Test
	public void grabbedOrderShowsUnpaidAndCollectingPaymentMarksItPaid() throws Exception {
		open("13800000001", "123456", "101");
		assertEquals("买一份早餐", text(process, R.id.process_task));
		assertEquals("13900000001", text(process, R.id.hphone));
		assertEquals("文三路1号", text(process, R.id.task_adress));
		assertEquals("(首单)要热的", text(process, R.id.remark));
		assertEquals("2026-12-16 09:00:00", text(process, R.id.add_time));
		assertEquals("8", text(process, R.id.pay_price));
		// For an order that is not yet paid, the paid badge is hidden and the finish button is not
		// visible.
		assertEquals(View.GONE, ((View) process.findViewById(R.id.pay_status)).getVisibility());
		assertTrue(!visible(R.id.process_finish));
		ProcessOrderPay pay = pay(R.id.offline_pay);
		assertEquals("线下支付", text(pay, R.id.process_order_title));
		assertEquals("13900000001", text(pay, R.id.user_account));
		assertEquals("3级", text(pay, R.id.user_grade));
		assertEquals("8.5折", text(pay, R.id.sale));
		// Each row holds the other price, the task price and the toast expected on submit. The
		// last row shows that a padded " 0.0 " is still read as zero and rejected.
		String[][] checks = { { "", "", "请输入其他金额" }, { "30", "", "请输入跑腿金额" }, { "30", "0", "跑腿金额不能为零" },
				{ "30", " 0.0 ", "跑腿金额不能为零" } };
		for (String[] c : checks) {
			type(pay, R.id.input_other_price, c[0]);
			type(pay, R.id.input_task_price, c[1]);
			click(pay, R.id.pay_submit);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Only the task price is typed here, so the other price keeps the "30" from the last loop
		// row.
		type(pay, R.id.input_task_price, "20");
		click(pay, R.id.pay_submit);
		waitFor(pay::isFinishing);
		assertTrue(myOrder.isFinishing());
		// The stored money is 30 + 20 × 85 / 100 = 30 + 17 = 47.0, so the 8.5折 discount applies
		// only to the task price.
		assertEquals("47.0", field("order", "oid", "101", "money"));
		// The discount 8.5折 is stored as 85.
		assertEquals("85", field("order", "oid", "101", "paotui_sale"));
		// The screen refreshes on the pushed notification. Only after that do the finish button
		// and the combined "pay type, newline, task price" text appear.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		waitFor(() -> visible(R.id.process_finish));
		assertEquals("线下支付\n20", text(process, R.id.pay_price));
	}

	@Test
	public void customerWithoutDiscountAndOnlineTitle() throws Exception {
		open("13800000001", "123456", "102");
		assertEquals("语音订单", text(process, R.id.process_task));
		ProcessOrderPay pay = pay(R.id.online_pay);
		assertEquals("线上支付", text(pay, R.id.process_order_title));
		assertEquals("无折扣", text(pay, R.id.sale));
	}

	@Test
	public void orderPaidOnlineByCustomerShowsPaidAndRefusesPayment() throws Exception {
		open("13800000002", "654321", null);
		waitFor(() -> visible(R.id.process_order));
		// The second account already holds a paid order, which the later tests find as oid 105.
		assertEquals("已支付", text(process, R.id.pay_type));
		assertTrue(visible(R.id.pay_status) && visible(R.id.process_finish));
		assertEquals("线上支付\n9", text(process, R.id.pay_price));
		// Both pay buttons refuse with the same toast once the customer has paid.
		click(process, R.id.online_pay);
		assertEquals("客户已支付", ShadowToast.getTextOfLatestToast());
		click(process, R.id.offline_pay);
		assertEquals("客户已支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishCompletesThePaidOrderAtBackend() throws Exception {
		open("13800000002", "654321", null);
		waitFor(() -> visible(R.id.process_finish));
		click(process, R.id.process_finish);
		confirm("确认完成订单？");
		waitForToast("订单已完成");
		assertTrue(myOrder.isFinishing());
		// Confirming the dialog moves the order from status 1 to 3.
		assertEquals("3", field("order", "oid", "105", "status"));
		assertSentSafely("test_d_okOrder");
	}

	@Test
	public void closingTheScreenLeavesTheOrderInProgress() throws Exception {
		open("13800000002", "654321", null);
		waitFor(() -> visible(R.id.process_finish));
		// Closing the screen directly skips the finish button and its dialog, so no completion
		// request is expected.
		process.finish();
		assertTrue(process.isFinishing());
		// This is the same pause-then-wait pattern, so any late request would land before the
		// status is read.
		Thread.sleep(300);
		waitFor(() -> true);
		// The status is still 1, so the order remains in progress.
		assertEquals("1", field("order", "oid", "105", "status"));
	}

	@Test
	public void cancelNeedsAReasonThenCancelsAtBackend() throws Exception {
		open("13800000001", "123456", "101");
		click(process, R.id.cancel_order_btn);
		PopupWindow pop = shadowOf(process.getApplication()).getLatestPopupWindow();
		// With cancel_info empty, the confirm button only shows a toast and the popup stays open
		// for the reason.
		pop.getContentView().findViewById(R.id.cancel_sure).performClick();
		assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
		((TextView) pop.getContentView().findViewById(R.id.cancel_info)).setText("地址太远");
		pop.getContentView().findViewById(R.id.cancel_sure).performClick();
		confirm("确认取消订单？");
		waitFor(myOrder::isFinishing);
		// Cancelling sets status 4 and stores the typed reason on the order.
		assertEquals("4", field("order", "oid", "101", "status"));
		assertEquals("地址太远", field("order", "oid", "101", "cancelText"));
		assertSentSafely("d_orderList");
		assertSentSafely("d_cancelOrder");
	}

	@Test
	public void taskPhoneAndMapOfTheOrder() throws Exception {
		open("13800000001", "123456", "103");
		click(process, R.id.process_task);
		// Clicking the task opens a screen that carries the order id as the extra "orderId".
		assertEquals("103", next(process).getStringExtra("orderId"));
		click(process, R.id.hphone);
		// Clicking the customer phone shows a dialog whose message is the number.
		assertEquals("13900000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(process, R.id.look_map_btn);
		// WatchMap is built from the intent started by the map button.
		WatchMap map = Robolectric.buildActivity(WatchMap.class, next(process)).setup().get();
		// The test uses the first marker only, and the position is compared with a tolerance of
		// 1e-9.
		MarkerOptions marker = ((MapView) map.findViewById(R.id.my_mapView)).getMap().getMapScreenMarkers().get(0);
		assertEquals(30.06, marker.getPosition().latitude, 1e-9);
		assertEquals(120.04, marker.getPosition().longitude, 1e-9);
		assertEquals("超市代购", marker.getTitle());
		assertEquals("13900000001", marker.getSnippet());
		click(map, R.id.map_back);
		assertTrue(map.isFinishing());
	}

	@Test
	public void voiceOrderInProgressPlaysItsFile() throws Exception {
		open("13800000001", "123456", "102");
		// kmt.amr in the app's files directory is the file this test watches after the voice task
		// is clicked.
		File file = new File(context.getFilesDir(), "kmt.amr");
		click(process, R.id.process_task);
		// The test passes once that file holds more than 44 bytes. It asserts nothing else about
		// playback.
		waitFor(() -> file.length() > 44);
	}
}
