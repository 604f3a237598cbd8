package com.evritec.kuai.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evritec.kuai.serve.ui.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.tomato.common.DES;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Launcher;

/** Runs each test against a fresh backend stand-in, with the device's part done by the start command's host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;
	protected Context context;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		context = RuntimeEnvironment.getApplication();
		Launcher.hostDevice(context);
	}

	@After
	public void stopBackend() {
		Intent off = new Intent("com.evritec.kuai.serve");
		off.putExtra("broadcast", "off");
		context.sendBroadcast(off);
		shadowOf(Looper.getMainLooper()).idle();
		backend.stop();
	}

	/** Runs the main looper until the condition holds (answers from the backend arrive there). */
	protected void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Presses a dialog's button; its listener runs from the main looper. */
	protected static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog shows the number, and its positive button dials it. */
	protected static void assertCallConfirmed(Activity activity, String number) {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(number, shadowOf(dialog).getMessage());
		press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
		Intent call = next(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** Sends a push as the push service does: its intent, with the app's package as category. */
	protected void push(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String session() {
		return context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("idToken", "");
	}

	/** Logs in through the Login screen. */
	protected void logIn(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.input_name_text, phone);
		type(login, R.id.input_pwd_text, password);
		click(login, R.id.login_button);
		waitFor(login::isFinishing);
		next(login);
	}

	protected void logIn() {
		logIn("13800000001", "123456");
	}

	/** Calls the backend as the logged-in driver, the way another device or the customer's app would. */
	protected JSONObject call(String name, String query) throws Exception {
		String token = URLEncoder.encode(new DES("DES_KEY_PLACEHOLDER").encrypt(session()), "UTF-8");
		try (InputStream in = new URL("http://service.example/" + name + "?idtoken=" + token + "&" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Checks that the app sent this request, and each time over HTTPS with nothing in its URL. */
	protected void assertSentSafely(String name) {
		String path = "https /" + name;
		assertTrue(name, backend.log.contains(path));
		for (String line : backend.log) {
			if (line.endsWith(" /" + name) || line.contains(" /" + name + "?")) {
				assertEquals(path, line);
			}
		}
	}

	protected String field(String kind, String key, String value, String field) {
		return backend.find(kind, key, value).get(field);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(((View) activity.findViewById(id)).performClick());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
