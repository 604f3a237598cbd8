/*
 * Hosts two activity tabs, MainActivity and MoreActivity, under a radio-group bar, and registers
 * itself with ExitApplication. Tabs are switched by their tag strings, and the indicators "tab1"
 * and "tab2" serve only as labels.
 */
package com.evritec.kuai.serve.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.seve.application.ExitApplication;

public class TabHostActivity extends TabActivity {

	private RadioGroup radioGroup;
	private TabHost tabHost;
	boolean flag = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);

		findViewById();
		initTab();
		ExitApplication.getInstance().addActivity(this);
	}

	private void findViewById() {
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
	}


	private void initTab() {
		tabHost = getTabHost();

		// setCurrentTabByTag matches the tag given to newTabSpec, so these tags and the ones in
		// the listener below must stay identical.
		TabHost.TabSpec first = tabHost.newTabSpec("新订单").setIndicator("tab1")
				.setContent(new Intent(this, MainActivity.class));

		TabHost.TabSpec forth = tabHost.newTabSpec("更多").setIndicator("tab2")
				.setContent(new Intent(this, MoreActivity.class));

		tabHost.addTab(first);
		tabHost.addTab(forth);
		// The first tab is selected in code, whichever radio button the layout marks as checked.
		tabHost.setCurrentTabByTag("新订单");

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Only these two button ids switch tabs; any other checked id is ignored.
						switch (checkedId) {
						case R.id.guide_order:
							tabHost.setCurrentTabByTag("新订单");
							break;
						case R.id.guide_more:
							tabHost.setCurrentTabByTag("更多");
							break;
						}
					}
				});
	}

}
