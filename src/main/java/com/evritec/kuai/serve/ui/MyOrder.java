/*
 * Tab screen for orders: each of its three tabs hosts an embedded order-list activity, and the
 * "进行中" tab opens first. The back button only finishes this host.
 */
package com.evritec.kuai.serve.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.evritec.kuai.serve.R;

/**
 * 我的订单：进行中、已完成、已取消三个标签
 */
public class MyOrder extends TabActivity {

	// MyOrderProcess和ProcessOrderPay完成操作后关闭本界面
	public static MyOrder orderActivity;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);
		// Reassigned on every creation, so it refers to the latest instance, and it is set before
		// the tabs start.
		orderActivity = this;
		backButton = (Button) findViewById(R.id.my_order_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initTab();
	}

	private void initTab() {
		TabHost tabHost = getTabHost();
		// Each tab uses the same text as its tag and its label, and setContent with an Intent runs
		// that activity inside the tab.
		tabHost.addTab(tabHost.newTabSpec("进行中").setIndicator("进行中")
				.setContent(new Intent(this, MyOrderProcess.class)));
		tabHost.addTab(tabHost.newTabSpec("已完成").setIndicator("已完成")
				.setContent(new Intent(this, MyOrderFinish.class)));
		tabHost.addTab(tabHost.newTabSpec("已取消").setIndicator("已取消")
				.setContent(new Intent(this, MyOrderCancel.class)));
		// Selects by tag, so renaming a tab's tag must be matched here.
		tabHost.setCurrentTabByTag("进行中");
	}
}
