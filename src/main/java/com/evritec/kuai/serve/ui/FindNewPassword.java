/*
 * Screen that sets a new password for the phone number passed in the launching intent's "phone"
 * extra. The confirm click checks that both fields are non-blank and equal after trimming. netWork
 * then shows a progress dialog and starts ModifyThread, which posts the phone number and new
 * password and reports back through testHandler. The shared fields error and code carry the
 * server's reply from the worker thread to the handler, which shows the outcome, closes the screen
 * on success and dismisses the dialog.
 */
package com.evritec.kuai.serve.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码界面
 *
 */
public class FindNewPassword extends BaseActivity{
	
	private Button backButton;
	private Button sureButton;
	private EditText pwdText;
	private EditText newPwdText;	
	private CustomProgressDialog progressDialog = null;	
	/**
	 * Result code from the server's JSON reply; 0 means the change succeeded.
	 */
	private int code;
	/**
	 * Message shown on failure. ModifyThread presets it to a network-failure text, and the
	 * server's error field replaces it once a reply parses.
	 */
	private String error;
	private String phone;
	private String pwd;
	private String newPwd;
	
	//按钮监听事件
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_new_back:
				finish();
				break;
			case R.id.find_new_pwd:
				pwd = pwdText.getText().toString();
				newPwd = newPwdText.getText().toString();
				// The checks run in order and stop at the first failure, so each click shows at
				// most one toast; blank fields are judged after trimming.
				if(pwd.trim().equals("")){
					Toast.makeText(getApplicationContext(),"新密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(newPwd.trim().equals("")){
					Toast.makeText(getApplicationContext(),"确认新密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!pwd.trim().equals(newPwd.trim())){
					Toast.makeText(getApplicationContext(), "两次输入密码不相同", Toast.LENGTH_SHORT).show();
				}else{
					netWork();
				}		
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler testHandler = new Handler(){
		public void handleMessage(Message msg){
			// what is 0 only when the server returned code 0. Any other outcome (no response, a
			// non-200 status, bad JSON or a non-zero code) shows whatever error holds at that
			// point.
			if (msg.what == 0) {
				DisPlay("修改成功");
				finish();
			}else {
				DisPlay(error);
			}
                if (progressDialog!=null) {
					progressDialog.dismiss();
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_new);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// FindPassword supplies this number under the "phone" key after the code check passes.
		phone = bundle.getString("phone");
		findViewById();
	}

	@Override
	protected void findViewById() {
		pwdText = (EditText) findViewById(R.id.input_new_pwd);
		newPwdText = (EditText) findViewById(R.id.input_new_again);
		backButton = (Button) findViewById(R.id.find_new_back);
		sureButton = (Button) findViewById(R.id.find_new_pwd);
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
	}
	
	public void netWork(){
		Connection connection = new Connection();
		// Without a connection, no dialog or thread is started; only a toast appears.
		boolean isNet = connection.isNetworkAvailable(this);
		if (isNet) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread testThread = new Thread(new ModifyThread());
			testThread.start();
		}else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	//修改密码
	class ModifyThread implements Runnable{
		@Override
		public void run() {
			String newPwd = pwdText.getText().toString();
			String serverURL = "https://api.driver.example/driver_update_pwd.php";
			HttpPost httpPost = new HttpPost(serverURL);
			HttpResponse httpResponse = null;
			// 请求或解析失败时也要通知界面，关闭加载框
			Message message = testHandler.obtainMessage();
			// what 1 and the preset text stand unless a 200 reply with code 0 overwrites them.
			message.what = 1;
			error = "网络加载失败";
				try {
					// 密码放在表单里编码提交
					httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("phone", phone),
							new BasicNameValuePair("once_pwd", "强制修改"), new BasicNameValuePair("new_pwd", newPwd)), HTTP.UTF_8));
					httpResponse = httpsClient().execute(httpPost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			// A non-200 status keeps the failure defaults. If error parses but code is missing,
			// error takes the server's text while what stays 1.
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				try {
					String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject = new JSONObject(result);
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			testHandler.sendMessage(message);
		}
	}
}
