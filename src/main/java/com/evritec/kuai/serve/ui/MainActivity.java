/*
 * Shows the courier's list of nearby new orders and lets them grab one. At startup it fetches
 * member info to learn the work status, registers a JPush alias from the stored token and listens
 * for app broadcasts. While the courier is working, a Timer fires every 10 seconds to request a
 * network location, and each fix triggers a poll of the order endpoint. Poll results rebuild the
 * list and play a sound when the newest order is later than the last one heard. A code of 2 from
 * the member-info or poll request clears the "server" preferences and returns to Login.
 */
package com.evritec.kuai.serve.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.MainOrderAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;
import com.evritec.kuai.serve.imagelodaer.MyApplication;
import com.evritec.kuai.serve.jpush.ExampleUtil;
import com.evritec.kuai.seve.application.ExitApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.LocationSource;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LocationSource,
		AMapLocationListener {

	private ListView orderList;
	private MediaPlayer player;
	private JSONArray orderData;
	private JSONObject object;
	private MainOrderAdapter adapter;
	private Connection connection;
	private LocationManagerProxy aMapManager;
	/**
	 * lat, lng and AdCode are written by onLocationChanged and read by getNewOrder, so they are
	 * null until the first location fix.
	 */
	private String lat;
	private String lng;
	private String AdCode;
	private String _orderId;
	private String _mark;
	private JSONObject data;
	private int code;
	private String error;
	private String workStatus;
	private SharedPreferences preferences;
	private String firmPhone;
	private CustomProgressDialog progressDialog = null;
	private LinearLayout noLayout;
	private ImageView noImage;
	private TextView noText;
	/**
	 * otime of the newest order already announced; a later otime triggers the sound.
	 */
	private String changeTime = "2015-03-07 15:32:23";
	private String addTime;
	private Set<String> orderIds = new HashSet<String>();
	private MyApplication app;
	/**
	 * Registered in onCreate for the app's own action and unregistered in onDestroy.
	 */
	private final MyBroadcastReciver reciver = new MyBroadcastReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		app = (MyApplication) getApplication();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		findViewById();
		setAlias();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evritec.kuai.serve");
		// The receiver lets push messages and on/off work broadcasts refresh the list or start and
		// stop polling while this screen exists.
		registerReceiver(reciver, intentFilter);
	}

	@Override
	protected void onResume() {
		netWork();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
		// Both timers stop here, and isExit is reset because it is static and would outlive this
		// activity.
		dataTimer.cancel();
		tExit.cancel();
		isExit = false;
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	@Override
	protected void findViewById() {

		noLayout = (LinearLayout) findViewById(R.id.no_new_order);
		noImage = (ImageView) findViewById(R.id.no_order_image);
		noText = (TextView) findViewById(R.id.no_order_text);
		orderList = (ListView) findViewById(R.id.order_manage_list);

		// Starts the member-info request as part of view setup.
		idToken();

	}

	public void idToken() {
		connection = new Connection();
		if (connection.isNetworkAvailable(MainActivity.this)) {
			token();
		} else {
			// Without a network the courier is treated as off work.
			app.setWork("0");
			DisPlay("网络加载失败");
		}
	}

	public void netWork() {
		connection = new Connection();
		if (connection.isNetworkAvailable(MainActivity.this)) {
			getNewOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void rob() {
		connection = new Connection();
		if (connection.isNetworkAvailable(MainActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(MainActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			robOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void token() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.delivery.example/d_getmemberinfo?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				// RootJson解析
				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {

						JSONObject object = response.getJSONObject("data");

						workStatus = object.getString("Working");

						// 获取公司电话

						firmPhone = object.getString("agency_phone");

						// put is passed "phone", "Phone" and the agency phone from the response.
						put("phone", "Phone", firmPhone);

						if (workStatus.equals("1")) {

							dataTimer.cancel();
							// A cancelled java.util.Timer cannot be scheduled again, so a new
							// Timer is created before scheduling DataTask with a 1000 ms delay and
							// a 10000 ms period.
							dataTimer = new Timer();
							dataTimer.schedule(new DataTask(), 1000, 10000);

						}

						app.setWork(workStatus);

						// Working "1" shows the no-new-orders state; any other value hides the
						// list and shows the off-work state.
						if (app.getWork().equals("1")) {
							noLayout.setVisibility(View.VISIBLE);
							noImage.setBackgroundResource(R.drawable.noneworder);
							noText.setText("暂时没有新订单");
						} else {
							orderList.setVisibility(View.GONE);
							noLayout.setVisibility(View.VISIBLE);
							noImage.setBackgroundResource(R.drawable.no_work);
							noText.setText("您已经下班了");
						}

					} else if (code == 2) {
						DisPlay("账号重复登录,请重新登录");
						clear("server");
						ExitApplication.getInstance().exit();
						openActivity(Login.class);
					} else {
						DisPlay(error);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 捕获新订单
	 * */

	public void getNewOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.delivery.example/d_orderMoniter?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("adcode", AdCode);
		// Sends the distance saved at login, "5000" unless changed elsewhere.
		params.put("locationNum", preferences("server", "distance"));
		// lat goes in "x" and lng in "y".
		params.put("x", lat);
		params.put("y", lng);
		// Ids already grabbed are sent so the server can leave them out.
		params.put("not", remove());

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				// RootJson解析
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						data = response.getJSONObject("data");
						orderData = data.getJSONArray("orderData");

						if (app.getWork().equals("1")) {
							orderList.setVisibility(View.VISIBLE);
							if (orderData.length() != 0) {
								noLayout.setVisibility(View.GONE);
							} else {
								noLayout.setVisibility(View.VISIBLE);
								noImage.setBackgroundResource(R.drawable.noneworder);
								noText.setText("暂时没有新订单");
							}
						} else {
							orderList.setVisibility(View.GONE);
							noLayout.setVisibility(View.VISIBLE);
							noImage.setBackgroundResource(R.drawable.no_work);
							noText.setText("您已经下班了");
						}

						// A new adapter is built on every poll, so the list is fully replaced
						// rather than merged.
						adapter = new MainOrderAdapter(MainActivity.this,
								orderData);
						adapter.notifyDataSetChanged();
						orderList.setAdapter(adapter);
						// 判断提示音
						if (orderData.length() != 0) {
							object = (JSONObject) orderData.get(0);
							addTime = object.getString("otime");
								// Only the first entry is compared. For example, otime 10:00:05
								// against a changeTime of 10:00:00 gives 5 seconds, so the sound
								// plays. The next poll returns the same otime, gives 0 and stays
								// silent.
								if (timeLag(addTime, changeTime) > 0) {
									if (player != null) {
										// The previous player is released before a new one is
										// created, so at most one is held at a time.
										player.release();
									}
									player = MediaPlayer.create(
											MainActivity.this, R.raw.neworder);
									player.start();
								}
							changeTime = addTime;
						}
					} else if (code == 2) {
						DisPlay("账号重复登录,请重新登录");
						clear("server");
						// Polling stops before leaving so the timer does not keep requesting with
						// a cleared token.
						if (dataTimer != null) {
							dataTimer.cancel();
							dataTimer.purge();
						}
						ExitApplication.getInstance().exit();
						openActivity(Login.class);
					} else {
						DisPlay(error);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 抢单
	 * */

	public void robOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.delivery.example/d_robOrder?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", _orderId);
		client.post(url, params, new JsonHttpResponseHandler() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// RootJson解析
				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {
						// A successful grab re-polls so the grabbed order leaves the list.
						getNewOrder();
					} else {
						DisPlay(error);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 抢单Adapter回调
	 * 
	 * @param orderId
	 * @param mark
	 * */
	@SuppressLint("NewApi")
	public void place(int place, String mark, String orderId) {
		_mark = mark;
		// For mark "no" the list is only refreshed. For any other mark the order is grabbed, with
		// the progress dialog shown.
		if (_mark.equals("no")) {
			_orderId = orderId;
			netWork();
		} else {
			_orderId = orderId;
			rob();
		}
	}

	/**
	 * 去掉已经抢单的id
	 */

	private String remove() {
		// Joins the ids with a trailing comma each, e.g. {"a","b"} gives "a,b," (order follows
		// HashSet iteration), and an empty set gives "".
		String arr = "";
		// This reassigns the shared preferences field to the "order" file.
		preferences = getSharedPreferences("order", Context.MODE_PRIVATE);
		// When nothing is stored yet, the current in-memory set is used as the default.
		orderIds = preferences.getStringSet("orderIds", orderIds);
		for (Iterator<String> it = orderIds.iterator(); it.hasNext();) {
			arr += it.next() + ",";
		}
		return arr;
	}

	@SuppressWarnings("deprecation")
	public void location() {

		// A location request is only started when no manager exists; DataTask clears the field
		// first to force a new request each tick.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			// 纯网络定位
			aMapManager.setGpsEnable(false);
			aMapManager.requestLocationData("lbs", -1, 100, this);
		}

	}

	// 开始定位
	@SuppressWarnings("deprecation")
	@Override
	public void activate(OnLocationChangedListener listener) {
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			// 纯网络定位
			aMapManager.setGpsEnable(false);
			aMapManager.requestLocationData("lbs", -1, 100, this);
		}
	}

	// 停止定位
	@Override
	public void deactivate() {
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			// The field is nulled so the next activate or location call creates a fresh manager.
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			lat = aMapLocation.getLatitude() + "";
			lng = aMapLocation.getLongitude() + "";
			AdCode = aMapLocation.getAdCode();
			// Each fix triggers a poll, so the timer's location requests are what drive periodic
			// order refreshes.
			netWork();
		}

	}

	private static final int MSG_SET_ALIAS = 1001;

	private void setAlias() {

		// The alias is the part of the stored idToken before the first "|", e.g. "abc|xyz" gives
		// "abc". A token without "|" is used whole.
		String alias = preferences("server", "idToken").split("\\|")[0];
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));

	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 调用 Handler 来异步设置别名
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// On timeout (6002) the alias is resent after 60000 ms, but only if the device
					// is connected.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};

	/**
	 * 计算两个时间差，返回的是的秒s
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public long timeLag(String startTime, String endTime) {

		// A new SimpleDateFormat is created per call because the class is not thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate;
		Date endDate;
		long seconds = 0;
		try {
			startDate = df.parse(startTime);
			endDate = df.parse(endTime);
			// Integer division truncates, so a gap of 999 ms gives 0 and counts as not later. A
			// parse failure also returns 0.
			seconds = (startDate.getTime() - endDate.getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * isExit is true during the two seconds after a first back press.
	 */
	private static Boolean isExit = false;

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
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// The reset runs 2000 ms later on the tExit thread.
				tExit.schedule(task(), 2000);
			} else {
				// A second press within the window sends the user to the home screen instead of
				// finishing this activity.
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaced, never rescheduled, whenever polling restarts, since a cancelled Timer cannot take
	 * new tasks.
	 */
	Timer dataTimer = new Timer();

	class DataTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's background thread every 10 seconds.
			aMapManager = null;
			location();
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);

		}
	}

	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
			super.handleMessage(msg);
		}
	};

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "broadcast" extra selects the action: "jpush" re-polls now, "on" restarts the
			// 10-second timer, "off" stops it.
			if (intent.getAction().equals("com.evritec.kuai.serve")) {
				String flag = intent.getStringExtra("broadcast");
				if (flag.equals("jpush")) {
					netWork();
				} else if (flag.equals("on")) {
					dataTimer.cancel();
					dataTimer = new Timer();
					dataTimer.schedule(new DataTask(), 1000, 10000);

				} else if (flag.equals("off")) {
					if (dataTimer != null) {
						dataTimer.cancel();
						dataTimer.purge();
					}
				}

			}
		}
	}

}
