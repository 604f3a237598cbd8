/*
 * Lets the user change their password: a shared click handler reads the three text fields, checks
 * them in a fixed order, and only when every check passes calls netWork. netWork checks
 * connectivity, shows a progress dialog and then calls modifyPWD. modifyPWD posts the inherited
 * encode() value with the new and old passwords, closes the screen when the reply's code is 0, and
 * otherwise shows the reply's error text. The oldPwd and newPwd fields carry the input from the
 * click handler to the request, and the dialog is closed in onFinish whatever the outcome.
 */
package com.evritec.kuai.serve.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWD extends BaseActivity {

	private EditText newText, oldText, againText;
	private Button backButton, modifyButton;
	/**
	 * Hold the last input read by the click handler; modifyPWD reads oldPwd and newPwd, so they
	 * must be filled before netWork runs.
	 */
	private String oldPwd, newPwd, againPwd;
	private ProgressDialog progressDialog;
	private String error;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
	}

	@Override
	protected void findViewById() {
		oldText = (EditText) findViewById(R.id.oldPWD);
		newText = (EditText) findViewById(R.id.newPWD);
		againText = (EditText) findViewById(R.id.againPWD);
		backButton = (Button) findViewById(R.id.modify_password_back);
		modifyButton = (Button) findViewById(R.id.password_modify);
		backButton.setOnClickListener(new PasswordClick());
		modifyButton.setOnClickListener(new PasswordClick());
	}

	/**
	 * One listener class serves both buttons and picks its action by the clicked view's id.
	 */
	private class PasswordClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.password_modify:
				oldPwd = oldText.getText().toString();
				newPwd = newText.getText().toString();
				againPwd = againText.getText().toString();
				// Only the first failing check is reported: with old "a", new "a" and repeat "b",
				// the same-as-old message shows, not the mismatch message.
				if (oldPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (newPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (againPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (oldPwd.equals(newPwd)) {
					Toast.makeText(ModifyPWD.this, "新密码与原始密码不能相同",
							Toast.LENGTH_SHORT).show();
				} else if (!newPwd.equals(againPwd)) {
					Toast.makeText(ModifyPWD.this, "两次输入密码不相同",
							Toast.LENGTH_SHORT).show();
				} else {
					netWork();
				}
				break;
			default:
				break;
			}
		}
	}

	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// A new dialog is kept in a field so the response handler's onFinish can dismiss it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在修改请稍后");
			progressDialog.show();
			modifyPWD();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void modifyPWD() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://service.example/d_updatePw?";
		RequestParams params = new RequestParams();
		// Server parameter names are fixed: idtoken, newpwd for the new password and pwd for the
		// current one.
		params.put("idtoken", encode());
		params.put("newpwd", newPwd);
		params.put("pwd", oldPwd);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// "error" is read before "code", so a reply without an "error" key throws, is
					// caught below, and neither shows a message nor closes the screen.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("修改成功");
						// Closing here returns the user to the previous screen only after the
						// server accepts the change.
						finish();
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
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after both onSuccess and onFailure, so the dialog is dismissed on
				// either path.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
