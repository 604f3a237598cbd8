/*
 * Lets the worker enter an extra amount and a task amount for an order and submit them for online
 * or offline payment. On start it reads userId, orderId and online from the intent. It checks the
 * network, shows a progress dialog and posts to d_userLevel for the customer's phone, level and
 * discount, which setText then displays. Submit validates both inputs and posts them with the
 * fetched discount to d_moneySub. On success it closes this screen and the order screen held in
 * MyOrder.orderActivity. Both requests share the progressDialog, error and code fields, and each
 * dismisses the dialog in onFinish.
 */
package com.evritec.kuai.serve.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessOrderPay extends BaseActivity {

	private EditText otherText , taskText;
	private TextView titleText , accountText , gradeText , saleText;
	private Button backButton , submitButton;

	/**
	 * The first three come from the intent, userSale, userPhone and userLevel from the userInfo
	 * response, and the two prices from the input fields when submit is pressed.
	 */
	private String online , userId , orderId , userSale , otherPrice , taskPrice , userPhone , userLevel;
	private CustomProgressDialog progressDialog;
	private String error;
	private int code;
	private Connection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_order_pay);
		findViewById();
	}

	@Override
	protected void findViewById() {

		otherText = (EditText) findViewById(R.id.input_other_price);
		taskText = (EditText) findViewById(R.id.input_task_price);
		titleText = (TextView) findViewById(R.id.process_order_title);
		accountText = (TextView) findViewById(R.id.user_account);
		gradeText = (TextView) findViewById(R.id.user_grade);
		saleText = (TextView) findViewById(R.id.sale);
		backButton = (Button) findViewById(R.id.pay_finish);
		backButton.setOnClickListener(clickListener);
		submitButton = (Button) findViewById(R.id.pay_submit);
		submitButton.setOnClickListener(clickListener);
		
		// The launching intent must carry these three keys; online cannot be missing because
		// equals is called on it right below.
		userId = getIntent().getExtras().getString("userId");
		orderId = getIntent().getExtras().getString("orderId");
		online = getIntent().getExtras().getString("online");

		// Only "0" selects the online-payment title; any other value shows the offline one.
		if (online.equals("0")) {
			titleText.setText(getResources().getString(R.string.online_pay));
		} else {
			titleText.setText(getResources().getString(R.string.offline_pay));
		}
		
		getInfo();
	}

	/**
	 * getInfo and submit follow the same pattern: a fresh network check, then a new dialog that
	 * the request's onFinish dismisses; with no network only a message appears and nothing is
	 * sent.
	 */
	private void getInfo(){
		connection = new Connection();
		if (connection.isNetworkAvailable(ProcessOrderPay.this)) {
			progressDialog = CustomProgressDialog.createDialog(ProcessOrderPay.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();

			userInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	private void submit(){
		connection = new Connection();
		if (connection.isNetworkAvailable(ProcessOrderPay.this)) {
			progressDialog = CustomProgressDialog.createDialog(ProcessOrderPay.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();

			submitPrice();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_finish:
				finish();
				break;
			case R.id.pay_submit:
				otherPrice = otherText.getText().toString();
				taskPrice = taskText.getText().toString();
				// The checks stop at the first failure, in this order: empty extra amount, empty
				// task amount, then a task amount equal to zero; an extra amount of zero is
				// accepted.
				if(otherPrice.trim().length() == 0){
					DisPlay("请输入其他金额");
				}else if(taskPrice.trim().length() == 0 ){
					DisPlay("请输入跑腿金额");
				}else if(Double.parseDouble(taskPrice) == 0){
					DisPlay("跑腿金额不能为零");
				}else{
					submit();
				}
				break;
			}
		}
	};

	public void userInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://p.service.example/d_userLevel?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("userId", userId);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONArray array = response.getJSONArray("data");
						// Only the first element of data is read as the customer record.
						JSONObject object = (JSONObject) array.get(0);
						userLevel = object.getString("userLevel");
						userSale = object.getString("userSale");
						userPhone = object.getString("userPhone");
						setText();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed request shows no message; onFinish still runs and dismisses the dialog.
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
	
	public void submitPrice() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://p.service.example/d_moneySub?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		params.put("qitaMoney", otherPrice);
		params.put("paotuiMoney", taskPrice);
		params.put("online", online);
		// userSale is set only after userInfo has succeeded, so this value depends on that earlier
		// response.
		params.put("paotui_sale", userSale);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Closes this screen, then the order screen through its static reference,
						// so the user returns past both.
						finish();
						MyOrder.orderActivity.finish();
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

	private void setText() {
		accountText.setText(userPhone);
		gradeText.setText(userLevel + "级");
		// Any sale of 100 or more, or 0 or less, counts as no discount. Otherwise it is shown in
		// tenths: 85 gives 8.5 and "8.5折". The formatted text is parsed back to a double before it
		// is joined to the label, so 80 gives "8.0折".
		if (Integer.parseInt(userSale) >= 100
				|| Integer.parseInt(userSale) <= 0) {
			saleText.setText("无折扣");
		} else {
			saleText.setText((Double.parseDouble(new DecimalFormat("0.0")
					.format(Double.parseDouble(userSale) / 10)))
					+ "折");
		}
	}

}
