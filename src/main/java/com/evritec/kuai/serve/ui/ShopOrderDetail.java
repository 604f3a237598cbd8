/*
 * Shows the goods of a shop order in a list. It checks the network and posts the orderId extra to
 * runOrderDetail, and json() turns each orderProceed entry into an OrderDetailUtil in detailUtils.
 * Only after that parse does good() show a progress dialog and request getGood_detail with the
 * first entry's good_id. The returned data array and that first entry become the list adapter. The
 * layout's finish button returns result 5, and the back key returns RESULT_CANCELED.
 */
package com.evritec.kuai.serve.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.ShopAdapterAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;
import com.evritec.kuai.serve.util.OrderDetailUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderDetail extends BaseActivity {

	private ListView orderList;
	/**
	 * Filled by json() in response order; goodDetail reads only index 0.
	 */
	private ArrayList<OrderDetailUtil> detailUtils = new ArrayList<OrderDetailUtil>();

	private ShopAdapterAdapter adapter;
	private CustomProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private String error;
	private JSONObject object;
	private int code;
	private Connection connection;
	private OrderDetailUtil util;
	/**
	 * info is set in orderDetail's success handler and read by json(); object and util are scratch
	 * values reused for each entry.
	 */
	private JSONArray info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_order_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		orderList = (ListView) findViewById(R.id.shop_order_list);
		detail();

	}

	/**
	 * This uses the View-argument signature of layout click handlers. It returns result 5, while
	 * the back key returns RESULT_CANCELED, so the caller can tell the two apart.
	 */
	public void shopDetailFinish(View v) {
		setResult(5);
		finish();
	}

	/**
	 * Unlike good(), this first request is sent without showing a progress dialog.
	 */
	private void detail() {
		connection = new Connection();
		if (connection.isNetworkAvailable(ShopOrderDetail.this)) {
			orderDetail();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void good() {
		connection = new Connection();
		if (connection.isNetworkAvailable(ShopOrderDetail.this)) {
			progressDialog = CustomProgressDialog
					.createDialog(ShopOrderDetail.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			goodDetail();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void orderDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://p.service.example/runOrderDetail?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", bundle("orderId"));
		params.put("inType", "100");
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject data = response.getJSONObject("data");
						info = data.getJSONArray("orderProceed");
						// json() has to run before good(), because goodDetail reads
						// detailUtils.get(0). If no entry was parsed, that get throws, and the
						// catch below only logs the stack trace.
						json();
						good();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Unlike the goods request, a failed order request shows the user a message.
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

	public void goodDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://p.service.example/getGood_detail?";
		RequestParams params = new RequestParams();
		// The list parameter carries one good_id, the one from the first parsed entry.
		params.put("list", detailUtils.get(0).getGoodId());
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONArray data = response.getJSONArray("data");
						// The order whose good_id was sent, the first entry.
						adapter = new ShopAdapterAdapter(ShopOrderDetail.this,
								detailUtils.get(0), data);
						adapter.notifyDataSetChanged();
						orderList.setAdapter(adapter);
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json() {
		// Each entry is parsed on its own. A missing key throws JSONException for that entry,
		// which is logged and skipped, so detailUtils can be shorter than info and its first
		// element may come from a later entry.
		for (int i = 0; i < info.length(); i++) {
			try {
				object = (JSONObject) info.get(i);
				util = new OrderDetailUtil();
				util.setName(object.getString("name"));
				util.setImage(object.getString("imgPath"));
				util.setJobId(object.getString("job_Id"));
				util.setPhone(object.getString("driverPhone"));
				// The x field is stored as the latitude and y as the longitude.
				util.setLat(object.getString("x"));
				util.setLng(object.getString("y"));
				util.setTask(object.getString("end_name"));
				util.setAddress(object.getString("start_name"));
				util.setRemark(object.getString("teshuText"));
				util.setAddTime(object.getString("otime"));
				util.setRobTime(object.getString("grab_time"));
				util.setUpTime(object.getString("up_time"));
				util.setOrderType(object.getString("orderType"));
				util.setPayType(object.getString("pay_type"));
				util.setTaskPrice(object.getString("paotui_price"));
				util.setBuyPrice(object.getString("buy_price"));
				util.setVoice(object.getString("voice"));
				util.setSale(object.getString("paotui_sale"));
				util.setStatus(object.getString("status"));
				util.setGoodId(object.getString("good_id"));
				util.setUserPhone(object.getString("hphone"));
				util.setUserAdd(object.getString("peisong_add"));
				util.setTotalPrice(object.getString("money"));
				util.setUserName(object.getString("shouhuoName"));
				util.setGoodNum(object.getString("goods_num"));
				util.setShopname(object.getString("store_name"));
				util.setShopadd(object.getString("store_location"));
				util.setShopphone(object.getString("store_phone"));
				detailUtils.add(util);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED marks a back-key exit, as opposed to the 5 set by shopDetailFinish.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

}
