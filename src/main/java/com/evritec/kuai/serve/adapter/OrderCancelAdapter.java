/*
 * Stores a JSON array of cancelled orders in a local SQLite table and lists the current driver's
 * cancelled orders from it. The constructor calls data(). data() records the newest entry's
 * up_time in preferences, encrypts each field with the DES helper, and updates or inserts the row
 * keyed by the encrypted oid. It then calls local_db(), which reads back the rows matching the
 * driver and cancelled status, decrypts them into cancelUtils, reverses their order and counts
 * them. getView formats each row and opens a call dialog from the phone link. For voice orders, a
 * tap downloads the recording on a background task and plays it.
 */
package com.evritec.kuai.serve.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.util.OrderCancelUtil;
import com.evritec.kuai.serve.voice.FileHelper;
import com.evritec.kuai.serve.voice.OnStateListener;
import com.tomato.common.DES;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//取消适配器
public class OrderCancelAdapter extends BaseAdapter {

	/**
	 * Rebuilt on every phone-link tap, so it only ever holds the most recent dialog's builder.
	 */
	private AlertDialog.Builder builder;
	Context context;
	private LayoutInflater inflater;
	private OrderCancelUtil cancelUtil;
	/**
	 * Filled only by local_db(). It is appended to and never cleared, and getView and the click
	 * handlers index it by list position.
	 */
	private ArrayList<OrderCancelUtil> cancelUtils = new ArrayList<OrderCancelUtil>();
	/**
	 * month, day, hour and minute are scratch fields that each getView call overwrites before
	 * building the time label.
	 */
	private String month;
	private String day;
	private String hour;
	private String minute;
	private JSONArray data;
	private DatabaseHelper database;
	private SharedPreferences settings;
	private OnStateListener downloadFileFileStateListener;
	private String downloadFileServerUrl;
	/**
	 * The JSON entry data() is currently processing, kept as a field rather than a loop local.
	 */
	private JSONObject object;
	/**
	 * Position of the last tapped voice row, parsed from the view's tag.
	 */
	private int location;
	/**
	 * Number of matching rows the last local_db() call read. Rows whose decryption threw are
	 * counted too.
	 */
	public int cancelCount = 0;

	/**
	 * The database sync and read run synchronously here, so cancelUtils is already filled when the
	 * adapter is attached.
	 */
	public OrderCancelAdapter(Context context, JSONArray data,
			SharedPreferences settings, DatabaseHelper database) {
		this.context = context;
		this.data = data;
		this.settings = settings;
		this.database = database;
		inflater = LayoutInflater.from(context);
		data();
	}

	// 算时间差的
	@SuppressWarnings("deprecation")
	public long timeLag(String time1, String time2) {

		// Returns time1 minus time2 in whole seconds, truncated toward zero. For example, 10:00:30
		// against 10:00:00 on the same day gives 30, and a 1500 ms negative gap gives -1. If
		// either string fails to parse, the result is 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long seconds = 0;
		try {
			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			long diff = d1.getTime() - d2.getTime(); // 这样得到的差值是毫秒级别
			seconds = diff / 1000;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * 只从最新一条信息判断是否有变，只记录最新一条时间
	 * */
	private void data() {
		SQLiteDatabase db = database.getReadableDatabase();
		SharedPreferences.Editor editor = this.settings.edit();
		// Each entry is processed independently. A failure in one entry is caught below, and the
		// loop moves on to the next.
		for (int i = 0; i <= data.length() - 1; i++) {
			try {
				object = (JSONObject) data.get(i);
				// Only the last array element's up_time is compared with the stored one, so it is
				// treated as the newest.
				if (i == data.length() - 1) {
					// XML，判断 最新的 取消单是否有变
					String xmltime = settings.getString("up_time", "");
					// With nothing stored yet, parsing "" fails and timeLag returns 0. The length
					// check below is what records the first time.
					long shijiacha = timeLag(object.getString("up_time"), xmltime);
					// 第一次没有记录时间，直接记下
					if (shijiacha > 0 || xmltime.length() == 0) {
						// 更新XML
						editor.putString("up_time", object.getString("up_time"));
						// commit() writes synchronously, so the stored time is updated before the
						// table writes for this entry.
						editor.commit();
					}
				}
				DES des = new DES("YOUR_DES_KEY");
				// idx holds the encrypted oid, so the lookup binds the encrypted value rather than
				// the plain one.
				String oid = des.encrypt(object.getString("oid"));
				String end_time = des.encrypt(object.getString("end_time"));
				String start_name = des.encrypt(object
						.getString("start_name"));
				String end_name = des.encrypt(object.getString("end_name"));
				String hphone = des.encrypt(object.getString("hphone"));

				String money = des.encrypt(object.getString("money"));
				String orderType = des.encrypt(object.getString("orderType"));
				String voice = des.encrypt(object.getString("voice"));
				String remark = des.encrypt(object.getString("remark"));
				String otime = des.encrypt(object.getString("otime"));

				String grab_time = des
						.encrypt(object.getString("grab_time"));
				String paotui_price = des.encrypt(object
						.getString("paotui_price"));
				String buy_price = des
						.encrypt(object.getString("buy_price"));
				String pay_type = des
						.encrypt(object.getString("pay_type"));
				String paotui_sale = des.encrypt(object
						.getString("paotui_sale"));
				String is_online_int = des.encrypt(object
						.getString("is_online_int"));
				String is_shoudan = des.encrypt(object
						.getString("is_shoudan"));

				String status = des.encrypt(object.getString("status"));
				String driverid = des.encrypt(object.getString("driverid"));
				String cancel_time = des.encrypt(object
						.getString("cancel_time"));
				String cancelText = des.encrypt(object
						.getString("cancelText"));
				String[] str = { oid };
				Cursor c = db.rawQuery("select * from localorder where idx=?",
						str);
				// The update branch leaves status, driverid, cancel_time and grab_time untouched.
				// Those columns are only set when a row is first inserted.
				if (c.moveToFirst()) {
					String sql = "update localorder set end_time=?,start_name=?,end_name=?,hphone=?,"
							+ "money=?,orderType=?,voice=?,remark=?,otime=?,paotui_price=?,"
							+ "buy_price=?,pay_type=?,paotui_sale=?,is_online_int=?,"
							+ "is_shoudan=?,cancelText=?  where idx=? ";
					db.execSQL(sql, new Object[] { end_time, start_name,
							end_name, hphone, money, orderType, voice, remark,
							otime, paotui_price, buy_price, pay_type,
							paotui_sale, is_online_int, is_shoudan, cancelText,
							oid });
				} else {
					String sql = "insert into localorder(idx,end_time,start_name,end_name,hphone,money,orderType,voice,remark,otime,paotui_price,buy_price,pay_type,paotui_sale,is_online_int,is_shoudan,status,cancel_time,cancelText,grab_time,driverid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					db.execSQL(sql, new Object[] { oid, end_time, start_name,
							end_name, hphone, money, orderType, voice, remark,
							otime, paotui_price, buy_price, pay_type,
							paotui_sale, is_online_int, is_shoudan, status,
							cancel_time, cancelText, grab_time, driverid });
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closed before local_db() opens its own handle.
		db.close();
		this.local_db();
	}

	public int local_db() {
		SQLiteDatabase db = database.getReadableDatabase();
		DES des = new DES("YOUR_DES_KEY");
		String status = "";
		SharedPreferences preferences = context.getSharedPreferences("server",
				Context.MODE_PRIVATE);
		String id = preferences.getString("idToken", "");
		// The driver id is the part of idToken before the first "|". Without a "|", the whole
		// string is used.
		String[] idParts = id.split("\\|");
		id = idParts[0];
		try {
			// Status and driver id are encrypted so they compare equal to the encrypted column
			// values; "4" marks a cancelled order.
			status = des.encrypt("4");// 取消单状态status==4
			id = des.encrypt(id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Only the counter is reset here, not cancelUtils.
		cancelCount = 0;
		String[] str = { id, status };
		Cursor c = db.rawQuery(
				"select * from localorder where driverid=? and status=?", str);
		while (c.moveToNext()) {
			try {
				cancelUtil = new OrderCancelUtil();
				cancelUtil.setTime(des.decrypt(c.getString(c
						.getColumnIndex("cancel_time"))));// 取消时间
				cancelUtil.setTask(des.decrypt(c.getString(c
						.getColumnIndex("end_name"))));// 取消任务->end_name
				cancelUtil.setReason(des.decrypt(c.getString(c
						.getColumnIndex("cancelText"))));// 取消原因
				cancelUtil.setType(des.decrypt(c.getString(c
						.getColumnIndex("orderType"))));// 订单类型
				cancelUtil.setVoice(des.decrypt(c.getString(c
						.getColumnIndex("voice"))));// 语音文件名
				cancelUtil.setPhone(des.decrypt(c.getString(c
						.getColumnIndex("hphone"))));// 电话
				cancelUtils.add(cancelUtil);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Incremented outside the try block, so it can exceed the number of entries added to
			// the list.
			cancelCount++;
		}
		c.close();
		// Reverses cursor order for display.
		Collections.reverse(cancelUtils);
		db.close();
		// Closes the helper as well. A later local_db() call has to reopen it through
		// getReadableDatabase.
		database.close();
		return cancelCount;
	}

	public int getCount() {
		return cancelUtils.size();
	}

	/**
	 * Returns the position itself rather than the item.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_cancel_item, null);
			holder = new Holder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.cancel_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.cancel_content);
			holder.reasonText = (TextView) convertView
					.findViewById(R.id.cancel_reason);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.cancel_phone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The time is expected in "yyyy-MM-dd HH:mm:ss" form. From the date part, the month and
		// day fields are taken. From a time part of "12:45:10", hour becomes "12时" and minute
		// "45分", and the seconds are dropped.
		month = cancelUtils.get(position).getTime().split(" ")[0].split("-")[1]
				+ "月";
		day = cancelUtils.get(position).getTime().split(" ")[0].split("-")[2]
				+ "日";
		hour = cancelUtils.get(position).getTime().split(" ")[1].split(":")[0]
				+ "时";
		minute = cancelUtils.get(position).getTime().split(" ")[1].split(":")[1]
				+ "分";
		holder.timeText.setText("取消时间：" + month + day + " " + hour + minute);
		holder.reasonText.setText("取消原因：" + cancelUtils.get(position).getReason());
		// Rows are recycled, so a listener left by an earlier voice row must be removed first.
		holder.contentText.setOnClickListener(null);// 复用的行去掉语音单的点击
		// Any type other than "0" or "2" is shown as a voice order, and only that case gets the
		// click handler.
		if (cancelUtils.get(position).getType().equals("0")) {// 文本单
			holder.contentText.setText("任务内容："
					+ cancelUtils.get(position).getTask());
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.darkgrey));
		} else if (cancelUtils.get(position).getType().equals("2")) {// 买菜单
			holder.contentText.setText("任务内容："
					+ cancelUtils.get(position).getTask());
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.firebrick));
		} else {
			holder.contentText.setText("任务内容：语音订单");
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.contentText.setOnClickListener(clickListener);
		}
		// clickListener reads this tag to find which entry was tapped.
		holder.contentText.setTag(position);
		holder.phoneText.setText("电话联系");
		// A new listener is created on each bind so it captures this row's final position.
		holder.phoneText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				builder = new AlertDialog.Builder(context);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call directly and needs the CALL_PHONE
								// permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ cancelUtils.get(position)
														.getPhone()));
								context.startActivity(intent);
							}
						});
				builder.setMessage(cancelUtils.get(position).getPhone());
				builder.create().show();
			}
		});
		return convertView;
	}

	/**
	 * Shared by all voice rows. Only taps on the cancel_content view are acted on.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_content:
				location = Integer.parseInt(String.valueOf(v.getTag()));
				downloadFileAndPlay(cancelUtils.get(location).getVoice()); // 点击语音下载语音文件并播放
				break;
			}
		}
	};

	/**
	 * Each tap starts a new task, so repeated taps download and play again.
	 */
	public void downloadFileAndPlay(String uploadFilename) {
		new DownloadRecordFile().execute(uploadFilename);
	}

	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		protected File doInBackground(String... downloadFilename) {
			File downloadRecord = null;
			try {
				// Every recording is saved under the same local name, so each download replaces
				// the previous file.
				String filename = "kmt.amr";
				// The server folder is the text before the first "_" in the voice name, followed
				// by the full name. For example, "abc_1.amr" maps to folder "abc" and file
				// "abc_1.amr".
				downloadFileServerUrl = "http://kimg.example/"
						+ downloadFilename[0].split("_")[0] + "/" + downloadFilename[0];
				downloadRecord = FileHelper.DownloadFromUrlToData(
						downloadFileServerUrl, filename, context);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download yields null, which onPostExecute reports as a failure.
				return null;
			}
			return downloadRecord;
		}

		protected void onPostExecute(File result) {
			// Runs on the UI thread and plays only a file that exists and is not empty.
			if (result != null && result.exists() && result.length() != 0) {
				final MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mediaPlayer) {
								// Releases the player after playback finishes. The catch below
								// releases it if setup fails.
								mediaPlayer.release();
							}
						});
				try {
					mediaPlayer.setDataSource(result.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					if (downloadFileFileStateListener != null) {
						downloadFileFileStateListener.onState(0, "成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mediaPlayer.release();
				}
			} else if (downloadFileFileStateListener != null) {
				downloadFileFileStateListener.onState(-1, "下载文件失败");
			}
		}
	}

	/**
	 * Caches a row's TextViews in the view tag so recycled rows skip findViewById.
	 */
	public static class Holder {
		TextView timeText;
		TextView contentText;
		TextView reasonText;
		TextView phoneText;
	}

}
