/*
 * Profile screen. On creation it checks the network and posts the encrypted session token to the
 * member-info endpoint, filling the list from the reply's data object. The exit button opens
 * MyAccountPop with this same listener. Confirming there broadcasts "false", finishes the screens
 * registered with ExitApplication and this one, and starts Login.
 */
package com.evritec.kuai.serve.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.DataAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.pop.MyAccountPop;
import com.evritec.kuai.seve.application.ExitApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料，退出登录
 */
public class DataActivity extends BaseActivity {

	private Button backButton, exitButton;
	private ListView dataList;
	private MyAccountPop accountPop;
	/**
	 * Error text and code from the last member-info reply; code 0 means the data can be shown.
	 */
	private String error;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data);
		findViewById();
		netWork();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.data_back);
		exitButton = (Button) findViewById(R.id.exit_login);
		dataList = (ListView) findViewById(R.id.data_list);
		backButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the back and exit buttons and by the popup, which receives it in its constructor.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.data_back:
				finish();
				break;
			case R.id.exit_login:
				accountPop = new MyAccountPop(DataActivity.this, clickListener);
				accountPop.showAtLocation(dataList,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// Relies on accountPop, which is only created in the exit_login case.
			case R.id.sure_button:
				// MoreActivity收到"false"后下班并清除登录信息
				accountPop.dismiss();
				sendBroadcast("false");
				// Finishes every screen registered with ExitApplication; finish() below also
				// closes this one in case it is not in that list.
				ExitApplication.getInstance().exit();
				finish();
				openActivity(Login.class);
				break;
			}
		}
	};

	/**
	 * Without a network, no request is made and only a toast is shown.
	 */
	public void netWork() {
		if (new Connection().isNetworkAvailable(this)) {
			info();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void info() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.delivery.example/d_getmemberinfo?";
		RequestParams params = new RequestParams();
		// Sent as a POST body field rather than in the URL.
		params.put("idtoken", encode());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Both keys are read before the branch, so the reply must carry "error" even when
				// code is 0; a missing key or a non-integer code falls into the catch and nothing
				// is shown.
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// The whole data object is handed to DataAdapter for the list rows.
						dataList.setAdapter(new DataAdapter(DataActivity.this,
								response.getJSONObject("data")));
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
