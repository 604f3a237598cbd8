/*
 * Checks the change-password screen. The right old password updates the backend so that only the
 * new password logs in, a wrong old password keeps the stored one, and the local input checks run
 * in a fixed order.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPWDTest extends AppTestBase {

	/**
	 * Opens a fresh screen, fills all three fields and submits, then returns the screen for
	 * checks.
	 */
	private ModifyPWD fill(String old, String newer, String again) {
		ModifyPWD screen = Robolectric.buildActivity(ModifyPWD.class).setup().get();
		type(screen, R.id.oldPWD, old);
		type(screen, R.id.newPWD, newer);
		type(screen, R.id.againPWD, again);
		click(screen, R.id.password_modify);
		return screen;
	}

	@Test
	public void rightOldPasswordChangesItSoOnlyTheNewOneLogsIn() {
		logIn();
		ModifyPWD screen = fill("123456", "abc 789", "abc 789");
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		assertEquals("abc 789", field("driver", "id", "1", "password"));
		assertSentSafely("d_updatePw");
		logIn("13800000001", "abc 789");
		assertTrue(session().startsWith("1|"));
	}

	@Test
	public void wrongOldPasswordShowsBackendError() {
		logIn();
		ModifyPWD screen = fill("000000", "abc", "abc");
		waitForToast("当前密码不正确");
		assertFalse(screen.isFinishing());
		assertEquals("123456", field("driver", "id", "1", "password"));
	}

	@Test
	public void inputChecksComeInOrderAndSendNothing() {
		// Each case passes every earlier check and breaks the next one, so the message shows the
		// order of the checks. The order is empty current, empty new, empty repeat, new equal to
		// old, then mismatch.
		String[][] cases = { { "", "a", "a", "当前密码不能为空" }, { "a", "", "a", "新密码不能为空" },
				{ "a", "b", "", "重复新密码不能为空" }, { "a", "a", "a", "新密码与原始密码不能相同" },
				{ "a", "b", "c", "两次输入密码不相同" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the backend, so the password is unchanged.
		assertEquals("123456", field("driver", "id", "1", "password"));
	}
}
