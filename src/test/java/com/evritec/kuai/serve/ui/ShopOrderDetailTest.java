/*
 * Opens the shop order detail screen for order 103 after logging in and checks what its list
 * shows. The list holds label and value rows for status, store, receiver and money, followed by
 * the goods rows with name, count, price and image. The test also checks the result code that each
 * way of leaving the screen sets.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopOrderDetailTest extends AppTestBase {

	private ShopOrderDetail detail;
	private ListView list;

	private void open() {
		logIn();
		Intent intent = new Intent(context, ShopOrderDetail.class).putExtra("orderId", "103");
		detail = Robolectric.buildActivity(ShopOrderDetail.class, intent).setup().get();
		list = (ListView) detail.findViewById(R.id.shop_order_list);
		// The adapter is set only after the order detail has loaded, so a non-null adapter means
		// the rows are ready.
		waitFor(() -> list.getAdapter() != null);
	}

	@Test
	public void listsOrderStoreReceiverMoneyAndGoods() {
		open();
		// Null entries mark positions 4, 8 and 14, which are skipped. These 15 entries plus 2
		// goods at positions 15 and 16 give the count of 17.
		String[][] rows = { { "订单状态", "等待接单" }, { "店铺名称", "便民超市" }, { "店铺地址", "文一路2号" },
				{ "店铺电话", "057100000003" }, null, { "收货人姓名", "赵六" }, { "联系方式", "13900000001" },
				{ "收货地址", "学院路6号3幢" }, null, { "订单总金额", "29.0元" }, { "跑腿费用", "6" }, { "购物金额", "23" },
				{ "支付方式", "在线支付" }, { "备注", "无任何备注" }, null };
		assertEquals(17, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				// Passing a null convertView makes the adapter build each row fresh.
				View row = list.getAdapter().getView(i, null, list);
				assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.detail_text)).getText());
				assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.detail_infos)).getText());
			}
		}
		String[][] goods = { { "苹果", "共2件", "×5.5元" }, { "牛奶", "共1件", "×12元" } };
		for (int i = 0; i < goods.length; i++) {
			View row = list.getAdapter().getView(15 + i, null, list);
			assertEquals(goods[i][0], ((TextView) row.findViewById(R.id.good_order_name)).getText());
			assertEquals(goods[i][1], ((TextView) row.findViewById(R.id.good_order_amount)).getText());
			assertEquals(goods[i][2], ((TextView) row.findViewById(R.id.good_order_price)).getText());
			// A non-null drawable shows that each good's cover image was set.
			assertNotNull(((ImageView) row.findViewById(R.id.good_order_image)).getDrawable());
		}
	}

	@Test
	public void backControlReturnsFiveAndBackKeyZero() {
		open();
		((View) detail.findViewById(R.id.title_back)).performClick();
		// The on-screen back control sets result code 5.
		assertEquals(5, shadowOf(detail).getResultCode());
		// A second instance is used, so the back key's result is not mixed up with the 5 already
		// set on the first.
		ShopOrderDetail other = Robolectric.buildActivity(ShopOrderDetail.class,
				new Intent(context, ShopOrderDetail.class).putExtra("orderId", "103")).setup().get();
		other.onBackPressed();
		// The hardware back key leaves the result at 0, which is Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(other).getResultCode());
	}
}
