/*
 * Drives password recovery from the link on the login screen, through the SMS code screen, to the
 * new-password screen, against the test backend from AppTestBase. Tests cover the full path ending
 * in a log-in with the new password, and input errors on phone and code. They also cover failed
 * requests that must close the progress dialog and toast, the service call button, and the field
 * checks on the new-password screen.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordTest extends AppTestBase {

	private FindPassword openFromLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The link is found as the last child of the login button's parent and checked by its text
		// before it is clicked.
		ViewGroup form = (ViewGroup) ((View) login.findViewById(R.id.login_button)).getParent();
		TextView link = (TextView) form.getChildAt(form.getChildCount() - 1);
		assertEquals("找回密码", link.getText());
		link.performClick();
		Intent intent = next(login);
		assertEquals(FindPassword.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FindPassword.class, intent).setup().get();
	}

	@Test
	public void smsCodeOpensNewPasswordWhichThenLogsIn() {
		FindPassword find = openFromLogin();
		type(find, R.id.input_find_phone, "13800000001");
		click(find, R.id.find_code);
		waitForToast("验证码已发送,请注意查收");
		// Reads the code the test backend issued for this phone, so verification passes only with
		// that code.
		type(find, R.id.input_find_code, backend.smsCode("13800000001"));
		click(find, R.id.verify);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent intent = next(find);
		assertEquals("13800000001", intent.getStringExtra("phone"));
		FindNewPassword newer = Robolectric.buildActivity(FindNewPassword.class, intent).setup().get();
		// The new password holds a space and a plus sign, which must survive the request so that
		// the later log-in with the same text succeeds.
		type(newer, R.id.input_new_pwd, "new pass+1");
		type(newer, R.id.input_new_again, "new pass+1");
		click(newer, R.id.find_new_pwd);
		waitFor(newer::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		logIn("13800000001", "new pass+1");
		assertTrue(session().startsWith("1|"));
		assertSentSafely("driver_MessageSend.php");
		assertSentSafely("code.php");
		assertSentSafely("driver_update_pwd.php");
	}

	@Test
	public void phoneAndCodeErrors() {
		FindPassword find = openFromLogin();
		click(find, R.id.find_code);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// A phone number with a space inside is rejected with the format message, which shows only
		// after a wait.
		type(find, R.id.input_find_phone, "1380000 0001");
		click(find, R.id.find_code);
		waitForToast("电话格式不正确");
		type(find, R.id.input_find_phone, "13800000001");
		// A wrong code containing a space and an ampersand gets the error toast and opens no
		// screen.
		type(find, R.id.input_find_code, "999 9&x");
		click(find, R.id.verify);
		waitForToast("验证码错误");
		assertNull(next(find));
	}

	@Test
	public void failedRequestsCloseTheDialogAndSaySo() {
		FindPassword find = openFromLogin();
		type(find, R.id.input_find_phone, "13800000001");
		type(find, R.id.input_find_code, "123456");
		// With the backend stopped, each of the three requests fails, and each must show the
		// network toast and leave its dialog closed.
		backend.stop();
		click(find, R.id.find_code);
		waitForToast("网络加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clears old toasts so the next waitForToast sees a new message rather than the earlier
		// one.
		ShadowToast.reset();
		click(find, R.id.verify);
		waitForToast("网络加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent intent = new Intent(context, FindNewPassword.class).putExtra("phone", "13800000001");
		FindNewPassword newer = Robolectric.buildActivity(FindNewPassword.class, intent).setup().get();
		type(newer, R.id.input_new_pwd, "abc");
		type(newer, R.id.input_new_again, "abc");
		ShadowToast.reset();
		click(newer, R.id.find_new_pwd);
		waitForToast("网络加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With no active network the toast appears at once, with no wait, and no dialog is left
		// open.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		click(find, R.id.verify);
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serviceButtonOffersACall() {
		FindPassword find = openFromLogin();
		click(find, R.id.find_service_tel);
		assertCallConfirmed(find, "0000-00000000");
	}

	@Test
	public void newPasswordChecksItsFields() {
		Intent intent = new Intent(context, FindNewPassword.class).putExtra("phone", "13800000001");
		FindNewPassword newer = Robolectric.buildActivity(FindNewPassword.class, intent).setup().get();
		String[][] cases = { { "", "a", "新密码不能为空" }, { "a", "", "确认新密码不能为空" }, { "a", "b", "两次输入密码不相同" } };
		for (String[] c : cases) {
			type(newer, R.id.input_new_pwd, c[0]);
			type(newer, R.id.input_new_again, c[1]);
			click(newer, R.id.find_new_pwd);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected cases reached the backend, so the stored password is still the
		// original.
		assertEquals("123456", field("driver", "id", "1", "password"));
	}
}
