/*
 * Loads the user's cancelled orders into a list when the screen opens. netWork checks connectivity
 * and calls myOrder, which posts the inherited encode() value and an up_time string read from the
 * "ont_cancel" preferences, using an empty string when none is stored. On code 0 it takes the
 * data.orderCancel array and builds an OrderCancelAdapter from it, the same preferences and a
 * DatabaseHelper. It hides the empty-state layout when the adapter's cancelCount is nonzero and
 * binds the list. Any other code shows the server's error text, and transport failures are
 * ignored.
 */
package com.evritec.kuai.serve.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.DatabaseHelper;
import com.evritec.kuai.serve.adapter.OrderCancelAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderCancel extends BaseActivity{
	
	private ListView cancelList;
	private OrderCancelAdapter adapter;
	private Connection connection;
	/**
	 * Static, so it is shared by every instance and replaced on each successful response.
	 */
	private static JSONArray cancel = new JSONArray();
	private JSONObject data;
	private String error;
	private int code;
	private DatabaseHelper database;
	private SharedPreferences sharedPreferences;
	public LinearLayout noLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_cancel);
		findViewById();
		// Views are looked up first because the response handler uses noLayout and cancelList.
		netWork();
	}
	
	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_cancel_order);
        cancelList = (ListView) findViewById(R.id.my_cancel_order);
	}
	
	public void netWork(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			myOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void myOrder() {
		AsyncHttpClient client = new AsyncHttpClient(); // 初始化一个HttpClient
		String url = "https://service.example/d_orderList?";
		RequestParams params = new RequestParams(); // 使用该类封装参数
		params.put("idtoken", encode());
		// The preferences object is kept in a field and passed to the adapter, so both use the
		// same "ont_cancel" store.
		sharedPreferences = getSharedPreferences("ont_cancel", Context.MODE_PRIVATE);
		String up_time = sharedPreferences.getString("up_time","");
		params.put("up_time", up_time);
		// The helper is created before the request so the response handler can give it to the
		// adapter.
		database = new DatabaseHelper(this, null, null, 1);
		client.post(url, params, new JsonHttpResponseHandler() { // 常用的HttpResponseHandler有两个子类，TextHttpResponseHandler和JsonHttpResponseHandler,
																// 分别处理String和Json类型的数据
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						data = response.getJSONObject("data");
						cancel = data.getJSONArray("orderCancel");
						System.out.println(cancel);
						adapter = new OrderCancelAdapter(MyOrderCancel.this, cancel,sharedPreferences,database);
						// When cancelCount is 0 the empty-state layout is left as the layout file
						// sets it, while the list still gets the adapter.
						if (adapter.cancelCount != 0) {
							noLayout.setVisibility(View.GONE);
						}
						cancelList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Transport failures show nothing, leaving the list empty.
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
}
