/*
 * Collects a phone number and password, rejects either when blank, then checks the network and
 * posts both to the login endpoint while a progress dialog is shown. A response with code 0
 * carries a DES-encrypted idtoken. It is decrypted and saved, together with a default distance of
 * "5000", in the private "server" preferences before this screen closes and TabHostActivity opens.
 * Other codes except 2 show the server's error text, and a transport failure shows a network
 * message. onFinish dismisses the dialog after either outcome.
 */
package com.evritec.kuai.serve.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.custom.ClearEditText;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tomato.common.DES;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	private Button loginButton;
	private ClearEditText nameText;
	private ClearEditText pwdText;
	private String name;
	private String pwd;
	/**
	 * data through code hold the last parsed login response and are overwritten on each request.
	 */
	private JSONObject data;
	private String idToken;
	private String error;
	private int code;
	/**
	 * Created in netWork just before the request and dismissed in the response handler's onFinish.
	 */
	private CustomProgressDialog progressDialog = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_login);
		findViewById();
	}

	@Override
	protected void findViewById() {

		this.nameText = (ClearEditText) findViewById(R.id.input_name_text);
		this.pwdText = (ClearEditText) findViewById(R.id.input_pwd_text);
		this.loginButton = (Button) findViewById(R.id.login_button);
		this.loginButton.setOnClickListener(clickListener);

	}

	/**
	 * 布局中"找回密码"的点击事件
	 */
	public void findPassword(View v) {
		openActivity(FindPassword.class);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.login_button:

				name = nameText.getText().toString();
				pwd = pwdText.getText().toString();

				// Blank means whitespace only, so "  " is rejected. The untrimmed text is still
				// what gets sent.
				if (name.trim().length() == 0) {
					DisPlay("电话号码不能为空");
				} else if (pwd.trim().length() == 0) {
					DisPlay("登录密码不能为空");
				} else {
					netWork();
				}

				break;

			default:
				break;
			}

		}
	};

	public void netWork() {
		Connection connection = new Connection();
		// The progress dialog is only created when a request will actually be made, so onFinish
		// never dismisses a dialog without a request behind it.
		if (connection.isNetworkAvailable(Login.this)) {
			progressDialog = CustomProgressDialog.createDialog(Login.this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			loginByAsyncHttpClientGet();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 用户登录
	 * */
	public void loginByAsyncHttpClientGet() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.delivery.example/d_login?";
		RequestParams params = new RequestParams();
		params.put("user_phone", name);
		params.put("password", pwd);

		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// RootJson解析
				try {
					// A missing "error" or "code" key throws JSONException and is only logged, so
					// the user sees no message.
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {
						DES des = new DES("DES_KEY_PLACEHOLDER");
						data = response.getJSONObject("data");
						idToken = des.decrypt(data.getString("idtoken"));
						preferences = getSharedPreferences("server", Context.MODE_PRIVATE);
						editor = preferences.edit();
						editor.putString("idToken", idToken);
						// MainActivity reads this value back as the locationNum parameter of its
						// order poll.
						editor.putString("distance", "5000");
						editor.commit();
						// finish() does not return early, so the next line still opens the main
						// screen.
						finish();
						openActivity(TabHostActivity.class);

					} else if (code == 2) {
						// code 2 is ignored here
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

}
