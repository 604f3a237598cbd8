/*
 * Loads the driver's finished orders from the server, caches them DES-encrypted in the local
 * SQLite table localorder, and lists the cached completed orders. onCreate binds the views, then
 * netWork checks connectivity and calls myOrder, which posts the id token and the up_time saved in
 * the "ont" preferences. On a success response the orderEnd array goes into the static end, and
 * json() upserts each entry and saves the last entry's up_time for the next request. local_db()
 * then decrypts the matching rows into finishUtils, which backs the list adapter. Tapping a row
 * stores that item in the static finishUtil and opens OrderDetail.
 */
package com.evritec.kuai.serve.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.adapter.DatabaseHelper;
import com.evritec.kuai.serve.adapter.OrderFinishAdapter;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.conn.Connection;
import com.evritec.kuai.serve.util.OrderFinishUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tomato.common.DES;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFinish extends BaseActivity{
	private LinearLayout noLayout;
	private ListView orderList;
	private Connection connection;
	private JSONObject object;
	private int code;
	private String error;
	/**
	 * Holds the orderEnd array of the latest success response; json() reads it rather than taking
	 * a parameter.
	 */
	private static JSONArray end =new JSONArray();
	private OrderFinishAdapter adapter;
	/**
	 * Filled by local_db() and shared by the adapter and the click handler, so a list position
	 * indexes straight into it.
	 */
	private ArrayList<OrderFinishUtil> finishUtils = new ArrayList<OrderFinishUtil>();
	/**
	 * Static, so it outlives this activity; local_db() reuses it while building items, and
	 * onItemClick leaves it on the tapped order.
	 */
	public static OrderFinishUtil finishUtil;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_finish);
        findViewById();
        // Must follow findViewById(), because the success handler uses orderList and noLayout.
        netWork();
	}
	
	@Override
	protected void findViewById() {
		noLayout=(LinearLayout) findViewById(R.id.no_finish_order);
		orderList=(ListView) findViewById(R.id.finish_list);
	}
	
	public void netWork(){
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			myOrder();
		}else{
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * 获取已完成订单
	 */
	public void myOrder(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://orders.example/d_orderList?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		SharedPreferences settings = getSharedPreferences("ont", Context.MODE_PRIVATE);
		// Falls back to an empty string when no up_time has been saved yet, e.g. on first use.
		final String up_time = settings.getString("up_time", "");
		params.put("up_time", up_time);
		client.post(url, params, new JsonHttpResponseHandler() {
			public void onFinish() {
				super.onFinish();
			};
			
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					JSONObject response) {
				try {
					error=response.getString("error");
					code=response.getInt("code");
					// A code of 0 means success; any other code shows the server's error text
					// instead.
					if(code==0){
						end=response.getJSONObject("data").getJSONArray("orderEnd");
						System.out.println(end);
						// Runs before the adapter is built because json() ends in local_db(),
						// which fills finishUtils.
						json();
						//设置adapter
						adapter=new OrderFinishAdapter(MyOrderFinish.this,finishUtils);
						orderList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								openActivity(OrderDetail.class);
								// The position picks the same item the adapter shows at that row.
								finishUtil=finishUtils.get(position);
							}});
						
					}else{
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			};
			
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				
			};
		});
	}
	
	/**
	 * 解析json
	 */
	private void json(){
		DatabaseHelper dh=new DatabaseHelper(this, null, null, 1);
		SQLiteDatabase db = dh.getReadableDatabase();
		SharedPreferences settings = getSharedPreferences("ont", Context.MODE_PRIVATE);
		SharedPreferences.Editor set=settings.edit();
		
		// An empty array skips the loop, so the stored up_time is unchanged and only the existing
		// cache is listed.
		for (int i = 0; i <=end.length()-1; i++) {
			try {
				object=(JSONObject)end.get(i);
				// Only the last entry's up_time is kept; with three orders, orderEnd[2].up_time is
				// saved. It is committed before the other fields are read, so it is stored even if
				// that entry fails later.
				if(i==end.length()-1){
					set.putString("up_time", object.getString("up_time"));
					set.commit();
				}
				// Every value, including the key idx, is stored as ciphertext, so the lookup below
				// only finds a row if equal plaintext always encrypts to equal ciphertext.
				DES des=new DES("DES_KEY_PLACEHOLDER");
				String idx=des.encrypt(object.getString("oid"));
				String end_time=des.encrypt(object.getString("end_time"));
				String start_name=des.encrypt(object.getString("start_name"));
				String end_name=des.encrypt(object.getString("end_name"));
				String hphone=des.encrypt(object.getString("hphone"));
				String money=des.encrypt(object.getString("money"));
				String orderType=des.encrypt(object.getString("orderType"));
				String voice=des.encrypt(object.getString("voice"));
				String remark=des.encrypt(object.getString("remark"));
				String otime=des.encrypt(object.getString("otime"));
				String grab_time=des.encrypt(object.getString("grab_time"));
				String paotui_price=des.encrypt(object.getString("paotui_price"));
				String buy_price=des.encrypt(object.getString("buy_price"));
				String pay_type=des.encrypt(object.getString("pay_type"));
				String paotui_sale=des.encrypt(object.getString("paotui_sale"));
				String is_online_int=des.encrypt(object.getString("is_online_int"));
				String is_shoudan=des.encrypt(object.getString("is_shoudan"));
				String driverid=des.encrypt(object.getString("driverid"));
				String status=des.encrypt(object.getString("status"));
				String sql="select * from localorder where idx=?";
				String [] args=new String[]{idx};
				Cursor c = db.rawQuery(sql, args);
				// An existing idx means the order was cached before, so its fields are updated;
				// otherwise a new row is inserted.
				if(c.moveToFirst()){
					// status and driverid are written only on insert; an update leaves them as
					// first stored.
					sql="update localorder set end_time=?"+
							",start_name=?"+
							",end_name=?"+
							",hphone=?"+
							",money=?"+
							",orderType=?"+
							",voice=?"+
							",remark=?"+
							",otime=?"+
							",grab_time=?"+
							",paotui_price=?"+
							",buy_price=?"+
							",pay_type=?"+
							",paotui_sale=?"+
							",is_online_int=?"+
							",is_shoudan=?"+
							"  where idx=? ";
					// The values follow the order of the placeholders, ending with idx for the
					// where clause.
					db.execSQL(sql, new Object[]{end_time,start_name,end_name,hphone,money,
							orderType,voice,remark,otime,grab_time,paotui_price,buy_price,
							pay_type,paotui_sale,is_online_int,is_shoudan,idx});
				}else{
					sql="insert into localorder(idx,end_time,start_name,end_name,hphone,money,orderType,voice,remark,otime,grab_time,paotui_price,buy_price,pay_type,paotui_sale,is_online_int,is_shoudan,status,driverid) values ("+
							"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
							")";
					db.execSQL(sql, new Object[]{idx,end_time,start_name,end_name,hphone,money,
							orderType,voice,remark,otime,grab_time,paotui_price,buy_price,
							pay_type,paotui_sale,is_online_int,is_shoudan,status,driverid});
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Closed before local_db(), which opens its own helper and database.
		db.close();
		local_db();
	}
	
	private void local_db() {
		int i=0;
		DatabaseHelper dh=new DatabaseHelper(this, null, null, 1);
		SQLiteDatabase db = dh.getReadableDatabase();
		String status="";
		// The stored token holds fields split by "|", and only the first is used as the driver id;
		// "abc|xyz" gives "abc".
		String id=preferences("server", "idToken");
		String[] str=id.split("\\|");
		id=str[0];
		DES des=new DES("DES_KEY_PLACEHOLDER");
		try {
			// Both filter values are encrypted with the same key, since the table holds only
			// ciphertext; only rows with status "3" for this driver are listed.
			status=des.encrypt("3");
			id=des.encrypt(id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String sql="select * from localorder where driverid=? and status=?";
		String [] args=new String[]{id,status};
		Cursor c = db.rawQuery(sql, args);
		// Each row becomes a new item with decrypted fields; a row that fails to decrypt is
		// skipped and not counted.
		while(c.moveToNext()){
			try {
				finishUtil=new OrderFinishUtil();
				finishUtil.setTime(des.decrypt(c.getString(c.getColumnIndex("end_time"))));
				finishUtil.setAddress(des.decrypt(c.getString(c.getColumnIndex("start_name"))));
				finishUtil.setTask(des.decrypt(c.getString(c.getColumnIndex("end_name"))));
				finishUtil.setPhone(des.decrypt(c.getString(c.getColumnIndex("hphone"))));
				finishUtil.setMoney(des.decrypt(c.getString(c.getColumnIndex("money"))));
				finishUtil.setType(des.decrypt(c.getString(c.getColumnIndex("orderType"))));
				finishUtil.setVoice(des.decrypt(c.getString(c.getColumnIndex("voice"))));
				finishUtil.setRemark(des.decrypt(c.getString(c.getColumnIndex("remark"))));
				finishUtil.setAddTime(des.decrypt(c.getString(c.getColumnIndex("otime"))));
				finishUtil.setRobTime(des.decrypt(c.getString(c.getColumnIndex("grab_time"))));
				finishUtil.setTaskPrice(des.decrypt(c.getString(c.getColumnIndex("paotui_price"))));
				finishUtil.setOtherPrice(des.decrypt(c.getString(c.getColumnIndex("buy_price"))));
				finishUtil.setPayType(des.decrypt(c.getString(c.getColumnIndex("pay_type"))));
				finishUtil.setSale(des.decrypt(c.getString(c.getColumnIndex("paotui_sale"))));
				finishUtil.setOnline(des.decrypt(c.getString(c.getColumnIndex("is_online_int"))));
				finishUtil.setFirst(des.decrypt(c.getString(c.getColumnIndex("is_shoudan"))));
				finishUtil.setOrder_id(des.decrypt(c.getString(c.getColumnIndex("idx"))));
				finishUtils.add(finishUtil);
				i=i+1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// i counts the items added here, so the "no finished orders" layout is hidden only when at
		// least one row decoded.
		if(i!=0){
			noLayout.setVisibility(View.GONE);
		}
		c.close();
		db.close();
		dh.close();
	}
}
