/*
 * Builds the settings-style menu screen: a list whose rows open other screens or offer to call a
 * stored phone number, plus a footer button that toggles the user's on-duty state. userInfo reads
 * the current state from the application object and sets the local duty flag; a click runs duty,
 * then dutyOnOff, which posts the opposite state and, on code 0, plays a sound, flips the flag,
 * updates the application object and label, and sends a broadcast. A receiver registered in
 * findViewById can force the off-duty request. A first back press only warns, and a second within
 * two seconds sends the user to the home screen.
 */
package com.evritec.kuai.serve.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.MoreAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.imagelodaer.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	private View footer;
	private Button dutyButton;
	private ListView loginList;
	private MoreAdapter moreAdapter;
	private MediaPlayer player;
	private String error;
	private int code;
	private MyApplication app;
	/**
	 * True means the next request asks to go on duty (working "1"); false means it asks to go off
	 * duty (working "0").
	 */
	boolean duty;
	private AlertDialog.Builder builder;
	private String phone;
	/**
	 * Kept final so the same instance registered in findViewById is the one unregistered in
	 * onDestroy.
	 */
	private final MyBroadcastReciver reciver = new MyBroadcastReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more_login);
		app = (MyApplication) getApplication();
		findViewById();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
		// Cancelling the timer drops any pending reset; isExit is static, so it is cleared here so
		// the next instance does not start in the second-press state.
		tExit.cancel();
		isExit = false;
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	@Override
	protected void findViewById() {
		phone = preferences("phone", "Phone");
		moreAdapter = new MoreAdapter(this);
		userInfo();
		loginList = (ListView) findViewById(R.id.more_list_login);
		// footer is only created inside userInfo, so userInfo must run before this line; ListView
		// before API 19 also requires footers to be added before setAdapter.
		loginList.addFooterView(footer);
		loginList.setAdapter(moreAdapter);
		loginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 and 5 are handled; position 4 and any other position, including
				// the footer, do nothing here.
				switch (position) {
				case 0:
					openActivity(DataActivity.class);
					break;
				case 1:
					openActivity(MyOrder.class);
					break;
				case 2:
					openActivity(ModifyPWD.class);
					break;
				case 3:
					builder = new AlertDialog.Builder(MoreActivity.this);
					builder.setNegativeButton("取消", null);

					builder.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_CALL dials at once rather than opening the dialer,
									// and needs the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phone));
									startActivity(intent);
								}
							});
					builder.setMessage(phone);
					builder.create().show();
					break;
				case 5:
					openActivity(AboutUs.class);
					break;
				default:
					break;
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evritec.kuai.serve");
		registerReceiver(reciver, intentFilter);
	}

	public void userInfo() {
		footer = LayoutInflater.from(this).inflate(
				R.layout.more_list_item_button, null);
		dutyButton = (Button) footer.findViewById(R.id.duty_status);
		// A work value of "1" means already on duty, so the flag is set to send "0" next and the
		// button offers going off duty.
		if (app.getWork().equals("1")) {
			duty = false;
			dutyButton.setText("下班");
		} else {
			duty = true;
			dutyButton.setText("上班");
		}
		dutyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				duty();
			}
		});
	}

	public void start() {
		// The previous player is released before a new one is created, so only one sound resource
		// is held at a time.
		release();
		player = MediaPlayer.create(MoreActivity.this, R.raw.shezhiok);
		player.start();
	}

	// 换新的提示音前释放上一个
	private void release() {
		if (player != null) {
			player.release();
		}
	}

	public void duty() {

		Connection connection = new Connection();
		if (connection.isNetworkAvailable(MoreActivity.this)) {
			dutyOnOff();
		} else {
			// Offline, no request is made and the duty state is left unchanged.
			animation(dutyButton);
			DisPlay("网络加载失败");
		}
	}

	// 上下班
	public void dutyOnOff() {
		AsyncHttpClient client = new AsyncHttpClient(); // 初始化一个HttpClient
		String url = "https://service.example/d_updateWorking?";
		RequestParams params = new RequestParams(); // 使用该类封装参数
		params.put("idtoken", encode());
		// The flag decides the requested state, so it must reflect the current state from userInfo
		// or from the last successful reply.
		if (duty) {
			params.put("working", "1");
		} else {
			params.put("working", "0");
		}

		client.post(url, params, new JsonHttpResponseHandler() { // 常用的HttpResponseHandler有两个子类，TextHttpResponseHandler和JsonHttpResponseHandler,
																// 分别处理String和Json类型的数据
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 flips the state; code 2 is ignored silently and any other code
					// shows the server's error text. Example: with duty true, success plays the
					// on-duty sound, sets duty false and work "1", and broadcasts "on".
					if (code == 0) {

						release();
						if (duty) {
							player = MediaPlayer.create(MoreActivity.this,
									R.raw.shangban);
							player.start();
							duty = false;
							app.setWork("1");
							app.setStatus("status");
							dutyButton.setText("下班");
							rightDisPlay("上班了");
							sendBroadcast("on");
						} else {
							player = MediaPlayer.create(MoreActivity.this,
									R.raw.xiaban);
							player.start();
							duty = true;
							app.setWork("0");
							app.setStatus("status");
							dutyButton.setText("上班");
							rightDisPlay("下班了");
							sendBroadcast("off");
						}
					} else if (code != 2) {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, so the button keeps its label and the flag is unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.evritec.kuai.serve")) {
				String flag = intent.getStringExtra("broadcast");
				// Setting duty false before calling duty() makes the request always ask to go off
				// duty, after which the "server" entry is cleared.
				if (flag.equals("false")) {
					duty = false;
					duty();
					clear("server");
				}
			}
		}
	}

	/**
	 * 两秒内再按一次返回键回到桌面
	 */
	private static Boolean isExit = false;

	/**
	 * Shared by every back-press warning and cancelled in onDestroy.
	 */
	Timer tExit = new Timer();
	// A TimerTask runs once, so each warning schedules its own reset.
	private TimerTask task() {
		return new TimerTask() {
			@Override
			public void run() {
				isExit = false;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press sets isExit and schedules its reset after 2000 ms; a second press in
			// that window starts the home screen without finishing this activity.
			if (!isExit) {
				isExit = true;
				DisPlay("再按一次退出程序");
				tExit.schedule(task(), 2000);
			} else {
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
			}
			// Returning true consumes the back key, so the default finish never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
