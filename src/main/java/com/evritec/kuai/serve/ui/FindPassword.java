/*
 * Screen for recovering a password with an SMS code. The user requests a code for a phone number,
 * then submits the number and the code for checking; a passing check opens FindNewPassword with
 * the phone number. Each network step shows a progress dialog and runs CodeThread or TestThread on
 * a new thread. That thread posts a form, stores the server's error and code in shared fields and
 * sends a Message to its own Handler on the main thread. A third button offers to call the service
 * number.
 */
package com.evritec.kuai.serve.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
 * 找回密码界面
 *
 */
public class FindPassword extends BaseActivity{
	
	private Button backButton;
	private Button serviceButton;
	private Button codeButton;
	private Button verifyButton;
	private EditText phoneText;
	private EditText codeText;
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * The last server result code, written by whichever worker thread ran most recently.
	 */
	private int code;
	/**
	 * Text shown on failure. Each worker presets it to a network-failure message, and the server's
	 * error field replaces it once a reply parses.
	 */
	private String error;
	private String phone;
	
	//按钮监听事件
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_pwd_back:
				finish();
				break;
			case R.id.find_code:
				// The number is checked here, but CodeThread reads the text field again on its own
				// when it runs.
				phone = phoneText.getText().toString();
				if(phone.trim().equals("")){
					Toast.makeText(FindPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Connection connection = new Connection();
					boolean isNet = connection.isNetworkAvailable(FindPassword.this);
					if (isNet) {
						progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						Thread codeThread = new Thread(new CodeThread());
						codeThread.start();
					}else {
						Toast.makeText(FindPassword.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.verify:
				phone = phoneText.getText().toString();
				// This local code shadows the int field of the same name. Only blank checks are
				// made here; any format check is left to the server.
				String code = codeText.getText().toString();
				if(phone.trim().equals("")){
					Toast.makeText(FindPassword.this,"手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if(code.trim().equals("")){
					Toast.makeText(FindPassword.this,"验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Connection connection = new Connection();
					if (connection.isNetworkAvailable(FindPassword.this)){
						progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						Thread testThread = new Thread(new TestThread());
						testThread.start();
					}else{
						Toast.makeText(FindPassword.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.find_service_tel:
				AlertDialog.Builder builder = new AlertDialog.Builder(FindPassword.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once instead of opening the dialer, and Android
						// requires the CALL_PHONE permission for it.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));
						startActivity(intent);
					}
				});
				builder.setMessage("0000-00000000");
				builder.create().show();
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler codeHandler = new Handler(){
		public void handleMessage(Message msg){
			// Maps the worker's what value: 0 means the code was sent, and 3 means the server
			// rejected the number's format. Anything else shows error, which holds either the
			// server's text or the preset network message.
			if (msg.what == 0) {
				DisPlay("验证码已发送,请注意查收");
			}else if (msg.what == 3) {
				DisPlay("电话格式不正确");
			}else {
				DisPlay(error);
			}
            if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler testHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 0) {
				// On success the phone number goes to FindNewPassword under the "phone" key, which
				// that screen reads in onCreate. This screen is not finished, so it stays on the
				// back stack.
				Intent intent = new Intent();
				intent.setClass(FindPassword.this, FindNewPassword.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				DisPlay("修改成功");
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
		setContentView(R.layout.find_password);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.find_pwd_back);
		codeButton = (Button) findViewById(R.id.find_code);
		verifyButton = (Button) findViewById(R.id.verify);
		serviceButton = (Button) findViewById(R.id.find_service_tel);
		phoneText = (EditText) findViewById(R.id.input_find_phone);
		codeText = (EditText) findViewById(R.id.input_find_code);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		verifyButton.setOnClickListener(clickListener);
		serviceButton.setOnClickListener(clickListener);
		// The button shows the same number that the call dialog dials.
		serviceButton.setText("客服电话："+"0000-00000000");
	}
	
	//发送验证码 
	class CodeThread implements Runnable{
		@Override
		public void run() {
			String phone = phoneText.getText().toString();
			String serverURL = "https://api.driver.example/driver_MessageSend.php";
			HttpPost httpPost = new HttpPost(serverURL);
			HttpResponse httpResponse = null;
			// 请求或解析失败时也要通知界面，关闭加载框
			Message message = codeHandler.obtainMessage();
			// Starting as failure sends a missing response, a non-200 status or an unparsable body
			// to the else branch of codeHandler.
			message.what = 1;
			error = "网络加载失败";
				try {
					// The form field is named userphone here, unlike the phone key that
					// FindNewPassword sends.
					httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("userphone", phone)), HTTP.UTF_8));
					httpResponse = httpsClient().execute(httpPost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				try {
					String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject = new JSONObject(result);
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					// Only server codes 0 and 3 get their own what values. Every other code stays
					// 1 and shows the server's error text.
					if (code == 0) {
						message.what = 0;
					}else if(code == 3){
						message.what = 3;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			codeHandler.sendMessage(message);
		}
	}
	
	//校验验证码
	class TestThread implements Runnable{
		@Override
		public void run() {
			String phone = phoneText.getText().toString();
			String testCode = codeText.getText().toString();
			String serverURL = "https://api.driver.example/code.php";
			HttpPost httpPost = new HttpPost(serverURL);
			HttpResponse httpResponse = null;
			// 请求或解析失败时也要通知界面，关闭加载框
			Message message = testHandler.obtainMessage();
			message.what = 1;
			error = "网络加载失败";
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("userphone", phone),
							new BasicNameValuePair("usercode", testCode), new BasicNameValuePair("type", "2")), HTTP.UTF_8));
					httpResponse = httpsClient().execute(httpPost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				try {
					String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject = new JSONObject(result);
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					// Any non-zero code leaves what at 1, so the handler shows the server's error
					// and does not open the next screen.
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
