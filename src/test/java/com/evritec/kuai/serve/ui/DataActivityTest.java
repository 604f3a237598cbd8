/*
 * Covers the member data screen and logging out. The first test waits for the asynchronously
 * loaded list of six label and value rows, then builds a DataAdapter from a two-field object to
 * show that a missing field renders as empty text. The second puts the driver on duty, opens the
 * tab, more and data screens, confirms log-out in its popup, and then checks that Login opens, the
 * screens finish, the session clears, the backend duty flag returns to "0", and a fresh loading
 * screen routes to Login.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.DataAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DataActivityTest extends AppTestBase {

	@Test
	public void showsSixMemberRowsAndBackCloses() throws Exception {
		logIn();
		DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
		ListView list = (ListView) data.findViewById(R.id.data_list);
		// The adapter is only set once the backend reply arrives, so the test waits instead of
		// reading it right after setup.
		waitFor(() -> list.getAdapter() != null);
		String[][] rows = { { "姓名", "张三" }, { "电话", "13800000001" }, { "工号", "K001" }, { "公司名称", "快递公司" },
				{ "公司电话", "057100000001" }, { "公司负责人", "王经理" } };
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.data_info_text)).getText());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.data_state_text)).getText());
		}
		click(data, R.id.data_back);
		assertTrue(data.isFinishing());
		// With only name and phone present, position 5 still binds and shows an empty string
		// rather than failing.
		DataAdapter partial = new DataAdapter(data, new JSONObject("{\"name\":\"张三\",\"phone\":\"13800000001\"}"));
		assertEquals("", ((TextView) partial.getView(5, null, list).findViewById(R.id.data_state_text)).getText());
	}

	@Test
	public void logOutGoesOffDutyClearsSessionEndsScreensAndOpensLogin() throws Exception {
		logIn();
		call("d_updateWorking", "working=1");
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		Robolectric.buildActivity(MoreActivity.class).setup();
		DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
		click(data, R.id.exit_login);
		PopupWindow pop = shadowOf(data.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.sure_button).performClick();
		// Runs the work that the confirm click posted to the main looper before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), next(data).getComponent().getClassName());
		assertTrue(tabs.isFinishing() && data.isFinishing());
		assertEquals("", session());
		waitFor(() -> "0".equals(field("driver", "id", "1", "Working")));
		// Marks count as 1 before building a new LoadingActivity, whose target must then be Login
		// because the session was just cleared.
		context.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), next(loading).getComponent().getClassName());
	}
}
