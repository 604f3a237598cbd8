/*
 * Exercises three pieces directly, without going through any screen: OrderAdapter building rows
 * from a JSON array, OrderMoneyPop taking typed input and closing, and Tools.hasSdcard reading the
 * shadowed external storage state. Each test builds its own bare EmptyActivity as host, so the
 * tests share no state.
 */
package com.evritec.kuai.serve.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.conn.Tools;
import com.evritec.kuai.serve.pop.OrderMoneyPop;
import com.evritec.kuai.serve.ui.EmptyActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The parts that no screen calls yet work when called. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPartsTest {

	@Test
	public void orderAdapterShowsTimeStatusAndTask() throws Exception {
		Activity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		// Six entries go in, yet the count asserted below is five, so the last entry, which
		// carries only a status, is not counted as a row.
		JSONArray orders = new JSONArray("[" + "{otime:'2026-03-07 09:05:00',end_name:'买菜',status:'0',orderType:'0'},"
				+ "{otime:'2026-11-07 09:05:00',end_name:'x',status:'1',orderType:'1'},"
				+ "{otime:'2026-11-07 09:05:00',end_name:'送花',status:'3',orderType:'2'},"
				+ "{otime:'2026-11-07 09:05:00',end_name:'x',status:'4',orderType:'1'},"
				+ "{otime:'2026-11-07 09:05:00',end_name:'x',status:'2',orderType:'1'},{status:'0'}]");
		OrderAdapter adapter = new OrderAdapter(activity, orders);
		assertEquals(5, adapter.getCount());
		// Each row holds the expected time, status and task text, and a null time is left
		// unchecked. The first entry's '2026-03-07 09:05:00' must render as "3月07日 09时05分", with
		// the month unpadded and the day padded. Rows with orderType 1 show "语音下单" whatever their
		// end_name holds.
		String[][] rows = { { "3月07日 09时05分", "等待中", "买菜" }, { "11月07日 09时05分", "已接单", "语音下单" },
				{ null, "已完成", "送花" }, { null, "已取消", "语音下单" }, { null, "已删除", "语音下单" } };
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, null);
			if (rows[i][0] != null) {
				assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.order_time)).getText().toString());
			}
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.order_status)).getText().toString());
			assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.order_work)).getText().toString());
		}
	}

	@Test
	public void moneyPopShowsAndReturnsWhatIsTyped() {
		Activity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		// One-element array so the click lambda can record that the sure listener ran.
		boolean[] sure = { false };
		OrderMoneyPop pop = new OrderMoneyPop(activity, v -> sure[0] = true);
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		((EditText) pop.getContentView().findViewById(R.id.input_info)).setText("25");
		pop.getContentView().findViewById(R.id.input_sure).performClick();
		assertTrue(sure[0]);
		assertEquals("25", pop.getText());
		// The cover button must dismiss the popup, and the typed text stays readable through
		// getText before that.
		pop.getContentView().findViewById(R.id.cover_money_button).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void sdcardAnswersWhetherExternalStorageIsMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Tools.hasSdcard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Tools.hasSdcard());
	}
}
