/*
 * Checks that TabHostActivity hosts MainActivity under the tag 新订单 and MoreActivity under 更多, and
 * that it opens on 新订单. Checking the buttons of main_tab_group in code switches the current tab
 * both ways. This shows the switch follows the group's checked state, not a click.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabHostActivityTest extends AppTestBase {

	@Test
	public void tabsHoldOrdersAndMoreAndRadioGroupSwitchesThem() {
		logIn();
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag("新订单"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag("更多"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals("新订单", host.getCurrentTabTag());
		RadioGroup group = (RadioGroup) tabs.findViewById(R.id.main_tab_group);
		group.check(R.id.guide_more);
		assertEquals("更多", host.getCurrentTabTag());
		group.check(R.id.guide_order);
		assertEquals("新订单", host.getCurrentTabTag());
	}
}
