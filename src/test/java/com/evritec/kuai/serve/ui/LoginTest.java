/*
 * Checks the login screen against the test backend. The right credentials store a session starting
 * with the driver id "1|", set the default distance to "5000" and open the tab host. A wrong
 * password shows the backend's message and leaves no session, and empty fields show local messages
 * with the phone checked first.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void rightPasswordStoresSessionAndOpensTabs() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.input_name_text, "13800000001");
		type(login, R.id.input_pwd_text, "123456");
		click(login, R.id.login_button);
		waitFor(login::isFinishing);
		assertTrue(session().startsWith("1|"));
		assertEquals("5000", context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("distance", ""));
		assertEquals(TabHostActivity.class.getName(), next(login).getComponent().getClassName());
		assertSentSafely("d_login");
	}

	@Test
	public void wrongPasswordShowsBackendError() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.input_name_text, "13800000001");
		type(login, R.id.input_pwd_text, "bad");
		click(login, R.id.login_button);
		waitForToast("手机号或密码错误");
		assertEquals("", session());
	}

	@Test
	public void emptyFieldsShowMessagesAndSendNothing() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_button);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_name_text, "13800000001");
		click(login, R.id.login_button);
		assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so neither empty case started a request.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
