/*
 * Launches the loading screen twice with a stored session token and reads which activity its timer
 * starts. The first launch goes to Login and the second goes to the tab host.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * Polls up to 50 times at 100 ms, about five seconds, because a timer starts the next activity
	 * off the test thread. Returns null if nothing has started by then.
	 */
	private Intent startedAfterTimer() throws InterruptedException {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void firstRunOpensLoginThenStoredSessionOpensTabs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("idToken", "1|s").commit();
		assertEquals(Login.class.getName(), startedAfterTimer().getComponent().getClassName());
		assertEquals(TabHostActivity.class.getName(), startedAfterTimer().getComponent().getClassName());
	}
}
