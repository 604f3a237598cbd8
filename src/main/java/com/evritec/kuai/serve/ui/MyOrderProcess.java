/*
 * Shows the single in-progress order of the signed-in user and lets them pay, map, call, cancel or
 * complete it. onCreate inflates the layout, binds the views to one shared click listener, checks
 * the network and posts the token to the order-list endpoint. The first entry of the returned
 * "orderProceed" array is parsed by json() into an OrderProcessUtil kept at index 0 of
 * processUtils, then rendered by setText(). Cancel and complete post to the server and, on
 * success, finish the activity held in MyOrder.orderActivity. A receiver registered in onCreate
 * and removed in onDestroy reloads the order when a push broadcast arrives.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.dialog.CustomProgressDialog;
import com.evritec.kuai.serve.pop.OrderCancelPop;
import com.evritec.kuai.serve.util.OrderProcessUtil;
import com.evritec.kuai.serve.voice.FileHelper;
import com.evritec.kuai.serve.voice.OnStateListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderProcess extends BaseActivity{

	/**
	 * Static, so it is shared by every instance of this activity; each successful load with code 0
	 * replaces it with the latest "orderProceed" array.
	 */
	private static JSONArray process = new JSONArray();
	private Connection connection;
	private OnStateListener downloadFileFileStateListener;
	private String downloadFileServerUrl;
	/**
	 * data holds the response's "data" object and object holds the first order entry; json() reads
	 * object, so object must be assigned before json() runs.
	 */
	private JSONObject data,object;
	/**
	 * Holds at most one parsed order. Every click handler and request reads index 0, so they
	 * assume a load has already filled it.
	 */
	private ArrayList<OrderProcessUtil> processUtils = new ArrayList<OrderProcessUtil>();
	private OrderProcessUtil processUtil;
    private AlertDialog.Builder builder;
    private LinearLayout noLayout,processLayout;
    private Button onlineButton,offlineButton,cancelButton,finishButton,mapButton;
    private CustomProgressDialog progressDialog;
    private OrderCancelPop cancelPop;
    private RelativeLayout statusLayout;
    private TextView taskText,phoneText;
    private TextView addressText,remarkText,addText,robText,priceText,statusText;
	/**
	 * These hold the code and message of the most recent server response and are overwritten by
	 * each of the three request callbacks.
	 */
	private int code;
	private String error;
	/**
	 * Reused by the map and payment clicks; each click builds a new Intent before using it.
	 */
	private Intent intent;
	/**
	 * One final instance, so the same receiver object registered in onCreate is the one
	 * unregistered in onDestroy.
	 */
	private final MyBroadcastReciver reciver = new MyBroadcastReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_process);
		findViewById();
		// The first load starts before the receiver is registered, so only broadcasts sent after
		// registration trigger a reload.
		netWork();
		/********************极光推送接受广播**************************/
        IntentFilter filter = new IntentFilter();
        // This action string must match the one MyBroadcastReciver checks in onReceive.
        filter.addAction("com.evritec.kuai.serve");
        registerReceiver(reciver, filter);
        /************************************************************/
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; the activity must not outlive a registered
		// receiver.
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_process_order);
		processLayout = (LinearLayout) findViewById(R.id.process_order);
		
		statusLayout = (RelativeLayout) findViewById(R.id.pay_status);
		taskText = (TextView) findViewById(R.id.process_task);
		phoneText = (TextView) findViewById(R.id.hphone);
		addressText = (TextView) findViewById(R.id.task_adress);
		remarkText = (TextView) findViewById(R.id.remark);
		addText = (TextView) findViewById(R.id.add_time);
		robText = (TextView) findViewById(R.id.rob_time);
		priceText = (TextView) findViewById(R.id.pay_price);
		statusText = (TextView) findViewById(R.id.pay_type);
        offlineButton = (Button) findViewById(R.id.offline_pay);
        onlineButton = (Button) findViewById(R.id.online_pay);
        cancelButton = (Button) findViewById(R.id.cancel_order_btn);
        finishButton = (Button) findViewById(R.id.process_finish);
        mapButton = (Button) findViewById(R.id.look_map_btn);
		
		// Button labels are set here in code rather than taken from the layout.
		onlineButton.setText("线上支付");
		offlineButton.setText("线下支付");
		cancelButton.setText("取消订单");
		finishButton.setText("完成订单");
		mapButton.setText("查看地图");

		// All five buttons share clickListener, which dispatches on the view id.
		onlineButton.setOnClickListener(clickListener);
		offlineButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
		mapButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Loads the order only when a connection is available; otherwise it shows a network-failure
	 * message and leaves the screen unchanged.
	 */
	public void netWork(){
		
		connection = new Connection();
		if(connection.isNetworkAvailable(MyOrderProcess.this)){
			
			myOrder();
		}else{
			
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * Shows a progress dialog before the request. The onFinish callback of cancelOrder dismisses
	 * it whether the request succeeds or fails.
	 */
	public void cancel(){
		
		connection = new Connection();
		if(connection.isNetworkAvailable(MyOrderProcess.this)){
			
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			cancelOrder();
		}else{
			
			DisPlay("网络加载失败");
		}
	}
	
	// Completes the order; it must not override Activity.finish(), which the back key calls.
	public void finishProcess(){
		
		// Follows the same pattern as cancel(): the progress dialog shown here is dismissed in
		// finishOrder's onFinish.
		connection = new Connection();
		if(connection.isNetworkAvailable(MyOrderProcess.this)){
			
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			finishOrder();
		}else{
			
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * Posts the encoded token. On code 0 it reads data.orderProceed; any other code shows the
	 * server's error text.
	 */
	public void myOrder(){
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url="https://api.service.example/d_orderList?";
		RequestParams params = new RequestParams();
		params.put("idtoken",encode());
		client.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					
					error = response.getString("error");
					code = response.getInt("code");
					if(code==0){
						
						data = response.getJSONObject("data");
						process = data.getJSONArray("orderProceed");
						// An empty array leaves both layouts' visibility as it was, so only a
						// non-empty result switches from the "no order" view to the order view.
						if(process.length()!=0){
							
							noLayout.setVisibility(View.GONE);
							processLayout.setVisibility(View.VISIBLE);
							// Only the first order is shown, even if the array holds more than
							// one.
							object = (JSONObject) process.get(0);
							json();
						}
					}else
						DisPlay(error);
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					
					e.printStackTrace();
				}
				
			}
			
			// A failed request shows no message and changes no state.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();			
			}
			});	
	}
	
/**
 * Sends the order id from processUtils index 0 with a fixed money value of "0". On success it
 * finishes MyOrder.orderActivity and shows a completion message; this activity itself is not
 * finished here.
 */
public void finishOrder(){
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url="https://api.service.example/test_d_okOrder?";
		RequestParams params = new RequestParams();
		params.put("idtoken",encode());
		params.put("orderId",processUtils.get(0).getOrderId());
		params.put("money", "0");
		client.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					
					error = response.getString("error");
					code = response.getInt("code");
					if(code==0){
						
						MyOrder.orderActivity.finish();
						DisPlay("订单已完成");
					}else
						DisPlay(error);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
			}
			
			@Override
			public void onFinish() {
				// The null check keeps onFinish from throwing when finishOrder is called without
				// finishProcess having created the dialog.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			
				super.onFinish();	
			}
			});	
	}

/**
 * Reads the reason from cancelPop, so the popup must already have been created by the cancel
 * button click. Success finishes MyOrder.orderActivity without showing a message.
 */
public void cancelOrder(){
	
	AsyncHttpClient client = new AsyncHttpClient();
	String url="https://api.service.example/d_cancelOrder?";
	RequestParams params = new RequestParams();
	params.put("idtoken",encode());
	params.put("orderId",processUtils.get(0).getOrderId());
	params.put("cancelText",cancelPop.getText());
	client.post(url,params,new JsonHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				
				error = response.getString("error");
				code = response.getInt("code");
				if(code==0){
					
					MyOrder.orderActivity.finish();
				}else
					DisPlay(error);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			
		}
		
		@Override
		public void onFinish() {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		
			super.onFinish();	
		}
		});	
}
	
	//解析json
	private void json(){
		
		// A refresh replaces the shown order.
		processUtils.clear();
		// Each getString throws JSONException when its key is missing. In that case the catch
		// skips add and setText, and because the list was cleared first, it stays empty.
		processUtil = new OrderProcessUtil();
		try {
			
			processUtil.setTrade(object.getString("trade_no"));
			processUtil.setMoney(object.getString("money"));
			processUtil.setOrderType(object.getString("orderType"));
			processUtil.setVoice(object.getString("voice"));
			processUtil.setTask(object.getString("end_name"));
			processUtil.setPhone(object.getString("hphone"));
			processUtil.setAddress(object.getString("start_name"));
			processUtil.setRemark(object.getString("teshuText"));
			processUtil.setAddTime(object.getString("otime"));
			processUtil.setGrabTime(object.getString("grab_time"));
			processUtil.setPayType(object.getString("pay_signal"));
			processUtil.setOnline(object.getString("is_online_int"));
			processUtil.setFirst(object.getString("is_shoudan"));
			processUtil.setTaskMoney(object.getString("paotui_price"));
			processUtil.setOtherMoney(object.getString("buy_price"));
			processUtil.setSale(object.getString("paotui_sale"));
			processUtil.setOrderId(object.getString("oid"));
			processUtil.setUserId(object.getString("userid"));
			// start_x is stored as the latitude and start_y as the longitude; these values are
			// later passed to WatchMap as "lat" and "lng".
			processUtil.setLat(object.getString("start_x"));
			processUtil.setLng(object.getString("start_y"));
			
			processUtils.add(processUtil);
			setText();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**** 设置text的内容 ****/
	private void setText() {
		
		// orderType "0" shows the task text in grey. "1" shows a voice-order label that plays the
		// recording when tapped. "2" shows the task in red and opens ShopOrderDetail when tapped.
		// Any other value leaves taskText untouched.
		if(processUtils.get(0).getOrderType().equals("0")){

			taskText.setText(processUtils.get(0).getTask());
			taskText.setTextColor(getResources().getColor(R.color.darkgrey));
		}else if(processUtils.get(0).getOrderType().equals("1")){
			
			taskText.setText("语音订单");
			taskText.setTextColor(getResources().getColor(R.color.orange));
			taskText.setOnClickListener(clickListener);
		}else if(processUtils.get(0).getOrderType().equals("2")){
			
			taskText.setText(processUtils.get(0).getTask());
			taskText.setTextColor(getResources().getColor(R.color.firebrick));
			taskText.setOnClickListener(clickListener);
		}
		phoneText.setText(processUtils.get(0).getPhone());
		phoneText.setOnClickListener(clickListener);
		addressText.setText(processUtils.get(0).getAddress());
		// is_shoudan "0" shows the plain remark; any other value prefixes it with a red HTML
		// "(首单)" marker.
		if(processUtils.get(0).getFirst().equals("0"))
			
			remarkText.setText(processUtils.get(0).getRemark());
		else
			
			remarkText.setText(Html.fromHtml("<font color='#E63A53'>(首单)</font>" + processUtils.get(0).getRemark()));
		addText.setText(processUtils.get(0).getAddTime());
		robText.setText(processUtils.get(0).getGrabTime());
		// pay_signal "0" shows only the task money. Any other value adds a payment label above the
		// money: is_online_int "0" means online and anything else means offline. The text is also
		// coloured orange and set to size 13.
		if(processUtils.get(0).getPayType().equals("0")){
			
			priceText.setText(processUtils.get(0).getTaskMoney());
		}else{
			
			if(processUtils.get(0).getOnline().equals("0"))
				
				priceText.setText("线上支付" + "\n" + processUtils.get(0).getTaskMoney());
			else
				
				priceText.setText("线下支付" + "\n" + processUtils.get(0).getTaskMoney());
			priceText.setTextColor(getResources().getColor(R.color.darkorange));
			priceText.setTextSize(13);
		}
		// When pay_signal is not "0" and is_online_int is "0", the order counts as paid only if
		// trade is not the literal string "null". org.json's getString returns "null" for a JSON
		// null, so an absent trade number reads as unpaid.
		if(processUtils.get(0).getPayType().equals("0")){
			
			statusLayout.setVisibility(View.GONE);
			statusText.setText("未支付");
		}else{
			
			if(processUtils.get(0).getOnline().equals("0")){
				
				if(!processUtils.get(0).getTrade().equals("null")){
					
					statusText.setText("已支付");
					statusText.setTextColor(getResources().getColor(R.color.firebrick));
					statusLayout.setVisibility(View.VISIBLE);
				}else
					statusText.setText("未支付");
			}else{
				
				statusLayout.setVisibility(View.GONE);
			}
		}
		// Only pay_signal "1" reveals the finish button. This method never hides it, so otherwise
		// its visibility comes from the layout.
		if(processUtils.get(0).getPayType().equals("1"))
			
			finishButton.setVisibility(View.VISIBLE);
	}
	
    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener()
	{
   		@Override
   		public void onClick(View v) 
   		{
   			// The same listener is also passed to OrderCancelPop, so this switch handles the
   			// popup's confirm button as well.
   			switch(v.getId()) 
   			{
   			case R.id.process_task:
   				if(processUtils.get(0).getOrderType().equals("1"))
   					downloadFileAndPlay(processUtils.get(0).getVoice());
   				else if(processUtils.get(0).getOrderType().equals("2")){
   					
   					Intent intent = new Intent(MyOrderProcess.this,ShopOrderDetail.class);
   	                // NEW_TASK starts the detail screen in a new task.
   	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
   	                intent.putExtra("orderId", processUtils.get(0).getOrderId());
   	 		        MyOrderProcess.this.startActivity(intent);
   				}
   				break;
   				
   			case R.id.hphone:
   				
   				builder = new AlertDialog.Builder(MyOrderProcess.this);
   				builder.setNegativeButton("取消", null);
   				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
   					
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						
   						// ACTION_CALL dials immediately instead of opening the dialer, which needs
   						// the CALL_PHONE permission.
   						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + processUtils.get(0).getPhone()));
   						startActivity(intent);
   					}
   				});
   				builder.setMessage(processUtils.get(0).getPhone());
   				builder.create().show();
   			    break;
   				
   			case R.id.cancel_order_btn:
   				
   				cancelPop = new OrderCancelPop(MyOrderProcess.this, clickListener);
				cancelPop.showAtLocation((View) findViewById(R.id.process_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
   				break;
   				
   			// An empty reason only shows a prompt. Otherwise the popup closes and a second
   			// confirmation dialog has to be accepted before cancel() sends the request.
   			case R.id.cancel_sure:
   				
   				if(cancelPop.getText().length() == 0)
   					
   					DisPlay("请输入取消原因");
   				else{
   					
   					cancelPop.dismiss();
					builder = new AlertDialog.Builder(MyOrderProcess.this);
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							cancel();
						}
					});
					builder.setTitle("提示");
					builder.setMessage("确认取消订单？");
					builder.create().show();
   				}
				break;
   				
   			case R.id.look_map_btn:
   				
   				intent = new Intent();
		        intent.putExtra("task", processUtils.get(0).getTask());
		        intent.putExtra("lat", processUtils.get(0).getLat());
		        intent.putExtra("lng", processUtils.get(0).getLng());
		        intent.putExtra("phone", processUtils.get(0).getPhone());
		        intent.setClass(MyOrderProcess.this, WatchMap.class);
		        startActivity(intent);
				break;
				
			case R.id.offline_pay:
				
				// A trade of "null" means no payment has been recorded, so the pay screen opens
				// with online "1"; once a trade number exists, it only reports that the customer
				// has paid.
				if(processUtils.get(0).getTrade().equals("null")){
					
					intent = new Intent();
			        intent.setClass(MyOrderProcess.this, ProcessOrderPay.class);
			        intent.putExtra("userId", processUtils.get(0).getUserId());
			        intent.putExtra("orderId", processUtils.get(0).getOrderId());
			        intent.putExtra("online", "1");
			        startActivity(intent);
				}else 
					
					rightDisPlay("客户已支付");
				break;
				
			case R.id.online_pay:
				
				if(processUtils.get(0).getTrade().equals("null")){
					
					intent = new Intent();
			        intent.setClass(MyOrderProcess.this, ProcessOrderPay.class);
			        intent.putExtra("userId", processUtils.get(0).getUserId());
			        intent.putExtra("orderId", processUtils.get(0).getOrderId());
			        // Uses "0" for online here and "1" for offline above, matching the
			        // is_online_int convention used by setText.
			        intent.putExtra("online", "0");
			        startActivity(intent);
				}else 
					
					rightDisPlay("客户已支付");
				break;
				
			case R.id.process_finish:
				
				builder = new AlertDialog.Builder(MyOrderProcess.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						finishProcess();
					}
				});
				builder.setTitle("提示");
				builder.setMessage("确认完成订单？");
				builder.create().show();
				break;
   			}	
   		}
	};
	
	/** 下载录音文件并自动播放 **/
	public void downloadFileAndPlay(String uploadFilename) 
	{
		// Runs the download on a background thread; playback starts in onPostExecute on the UI
		// thread.
		new DownloadRecordFile().execute(uploadFilename);
	}

	public class DownloadRecordFile extends AsyncTask<String,Integer, File>
	{
			@Override
			protected File doInBackground(String... parameters) 
			{
				File resultfile = null;
				try
				{	
					// Uses a fixed local file name, so each download overwrites the previous
					// recording.
					String outfile = "kmt.amr";
					// The part of the name before the first underscore becomes the directory. For
					// example, "abc_123.amr" gives ".../abc/abc_123.amr", while a name with no
					// underscore uses the whole name as its own directory.
					downloadFileServerUrl ="http://media.service.example/" + parameters[0].split("_")[0] + "/"+ parameters[0];
					resultfile = FileHelper.DownloadFromUrlToData(downloadFileServerUrl, outfile, MyOrderProcess.this);
				}catch(Exception e){e.printStackTrace();}
				// Returns null when the download throws, which onPostExecute treats as a failure.
				return resultfile;
			}

			@Override
			protected void onPostExecute(File result) 
			{
				// 下载失败不播放，有监听时通知失败
				if(result == null || !result.exists() || result.length() == 0)
				{
					if(downloadFileFileStateListener != null)
						downloadFileFileStateListener.onState(-1,"下载文件失败");
				}
				else
				{
					//播放录音文件
					MediaPlayer mediaPlayer = new MediaPlayer();
					// Releases the player when playback ends; the catch below releases it if setup
					// or start fails, so each player is freed on either path.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							mp.release(); 
						} 
					});
					try
					{
						mediaPlayer.setDataSource(result.getPath());
						// prepare() runs synchronously on the UI thread, which is acceptable here
						// because the source is a local file.
						mediaPlayer.prepare();
						mediaPlayer.start();
						if(downloadFileFileStateListener != null)
						{
							downloadFileFileStateListener.onState(0,"成功");
						}
					}catch(Exception e){e.printStackTrace();mediaPlayer.release();}
				}
			}
		}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
	    @Override    
	    public void onReceive(Context context, Intent intent) {
	        // Reloads only when both the action matches and the "broadcast" extra equals "jpush";
	        // netWork() re-runs the network check and the order-list request.
	        if (intent.getAction().equals("com.evritec.kuai.serve") && intent.getStringExtra("broadcast").equals("jpush")) {
	        	
	        	netWork();
	        }
	    }

	}
}
