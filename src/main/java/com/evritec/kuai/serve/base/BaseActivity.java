/*
 * Base for the app's screens: short toasts, opening screens, string preferences, intent extras, an
 * app-wide broadcast, a shake animation and the encrypted session token used as the idtoken
 * request parameter. Subclasses set their layout, then call findViewById(), which each must
 * implement to bind views. encode() encrypts whatever is stored under "server"/"idToken", so that
 * key has to be written through put() first.
 */
package com.evritec.kuai.serve.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.tomato.common.DES;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 所有界面的基类：提示、跳转、偏好存取、广播和加密的idToken
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Simple name of the runtime subclass rather than BaseActivity, since getClass() is resolved
	 * per instance.
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * No-argument overload beside Activity.findViewById(int); the shown subclasses call it from
	 * onCreate after setContentView so the lookups find the inflated views.
	 */
	protected abstract void findViewById();

	public void DisPlay(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void rightDisPlay(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	// 加密后的idToken，作为请求参数idtoken
	public String encode() {
		try {
			// Any failure, including in encryption, is caught and turned into an empty string, so
			// callers never see the exception.
			return new DES("DES_KEY_PLACEHOLDER").encrypt(preferences("server", "idToken"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 同步请求用的HttpClient，https和异步请求库(AsyncHttpClient)一样注册
	public DefaultHttpClient httpsClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return client;
	}

	public String preferences(String file, String key) {
		// A missing key comes back as "" rather than null.
		return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void put(String file, String key, String value) {
		// commit() writes synchronously, so the value is stored before the call returns.
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void clear(String file) {
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Returns null when the starting intent lacks the extra.
	 */
	public String bundle(String key) {
		return getIntent().getStringExtra(key);
	}

	/**
	 * Overloads Context.sendBroadcast(Intent); the flag travels as the "broadcast" extra of the
	 * same action MyReceiver sends.
	 */
	public void sendBroadcast(String flag) {
		Intent intent = new Intent("com.evritec.kuai.serve");
		intent.putExtra("broadcast", flag);
		sendBroadcast(intent);
	}

	// 抖动提示
	public void animation(View view) {
		// Moves from 0 to 10 px on x, and CycleInterpolator(5) turns this into 5 sine cycles over
		// 500 ms, so the view swings between -10 and +10 px about every 100 ms and ends back at 0.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(500);
		view.startAnimation(shake);
	}
}
