/*
 * Turns a JSON array of pending orders into list rows showing a number, distance, time, phone,
 * start and task, and routes each row's buttons back to the hosting MainActivity. The constructor
 * parses the array once into NewOrder objects; getView reads them by position and tags each
 * clickable view with that position, which the shared click listener reads back. Declining first
 * saves the order id in the "orderIds" set of the "order" preferences, then, like grabbing, calls
 * place with the position, a "no" or "rob" mark and the id. Voice orders are fetched by an
 * AsyncTask and played once the download has content.
 */
package com.evritec.kuai.serve.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.ui.MainActivity;
import com.evritec.kuai.serve.ui.ShopOrderDetail;
import com.evritec.kuai.serve.voice.FileHelper;
import com.evritec.kuai.serve.voice.OnStateListener;
import com.evritec.kuai.tool.NewOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainOrderAdapter extends BaseAdapter {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AlertDialog.Builder builder;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	private String month, day, hour, minute, mark;
	private LayoutInflater inflater;
	private JSONArray data;
	MainActivity context;
	/**
	 * Positions of the row last tapped for voice, decline and grab; noPlace and robPlace read no
	 * and rob, which the listener sets just before calling them.
	 */
	private int voice, no, rob;
	private ArrayList<NewOrder> new_order_arr = new ArrayList<NewOrder>();
	private String downloadFileServerUrl;
	private OnStateListener downloadFileFileStateListener;
	/**
	 * Reassigned to the current row's order on each getView call, which then reads its fields from
	 * it.
	 */
	NewOrder neworder = new NewOrder();
	/**
	 * Ids of declined orders, reloaded from preferences and extended on each decline.
	 */
	private Set<String> orderIds = new HashSet<String>();

	public MainOrderAdapter(MainActivity context, JSONArray data) {
		this.context = context;
		this.data = data;

		inflater = LayoutInflater.from(context);
		info();
	}

	/**
	 * Parses the array elements into NewOrder objects in array order. An element missing any key
	 * (the distance sits under the key "0") throws before the add and is skipped, so later orders
	 * move up one position.
	 */
	public void info() {

		JSONObject job = new JSONObject();
		// Opened here, during construction, because the decline click later writes to it.
		preferences = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);

		for (int i = 0; i < data.length(); i++) {

			try {
				job = (JSONObject) data.get(i);

				NewOrder neworder = new NewOrder();
				neworder.setIds(job.getString("oid"));
				neworder.setPhones(job.getString("hphone"));
				neworder.setStarts(job.getString("start_name"));
				neworder.setEnds(job.getString("end_name"));
				neworder.setVoices(job.getString("voice"));
				neworder.setTypes(job.getString("orderType"));
				neworder.setTimes(job.getString("otime"));
				neworder.setDistances(job.getString("0"));

				new_order_arr.add(neworder);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {

		return new_order_arr.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		neworder = new_order_arr.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_pop_item, null);

			holder = new Holder();

			holder.countButton = (Button) convertView
					.findViewById(R.id.count_btn);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.issue_distance);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.issue_date);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.issue_phone);
			holder.startText = (TextView) convertView
					.findViewById(R.id.issue_start);
			holder.taskText = (TextView) convertView
					.findViewById(R.id.issue_task);
			holder.notButton = (Button) convertView.findViewById(R.id.issue_no);
			holder.robButton = (Button) convertView
					.findViewById(R.id.issue_rob);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.countButton.setText(position + 1 + "号");
		// The distance string must parse as a number: "0.05" shows the under-100-metre text, "1.2"
		// shows "1.2公里".
		if (Double.parseDouble(neworder.getDistances()) < 0.1) {
			holder.distanceText.setText("小于100米");
		} else {
			holder.distanceText.setText(neworder.getDistances() + "公里");
		}
		// otime must hold a date and a clock time split by one space, with dash-separated date
		// fields and colon-separated clock fields; the second and third date fields become month
		// and day, the first two clock fields hour and minute.
		month = neworder.getTimes().split(" ")[0].split("-")[1];
		day = neworder.getTimes().split(" ")[0].split("-")[2];
		hour = neworder.getTimes().split(" ")[1].split(":")[0];
		minute = neworder.getTimes().split(" ")[1].split(":")[1];
		holder.timeText.setText(month + "月" + day + "日" + hour + "时" + minute
				+ "分");
		holder.phoneText.setText(neworder.getPhones());
		holder.startText.setText(neworder.getStarts());
		// Type 0 shows the end name in grey with no click action; type 2 is a shop order whose
		// click opens its detail; any other type is labelled a voice order, though a click plays
		// audio only for type 1.
		if (Integer.parseInt(neworder.getTypes()) == 0) {
			holder.taskText.setText(neworder.getEnds());
			holder.taskText.setTextColor(Color.parseColor("#808080"));
			// A recycled row drops the listener of the shop or voice order it showed before.
			holder.taskText.setOnClickListener(null);
		} else if (Integer.parseInt(neworder.getTypes()) == 2) {
			holder.taskText.setText(neworder.getEnds());
			holder.taskText.setTextColor(Color.parseColor("#ffa500"));
			holder.taskText.setOnClickListener(clickListener);
			holder.taskText.setTag(position);
		} else {
			holder.taskText.setText("语音订单");
			holder.taskText.setTextColor(Color.parseColor("#ffa500"));
			holder.taskText.setOnClickListener(clickListener);
			holder.taskText.setTag(position);
		}
		// The tags carry the row position, which the shared listener parses back to find the
		// order.
		holder.notButton.setTag(position);
		holder.robButton.setTag(position);
		holder.notButton.setOnClickListener(clickListener);
		holder.robButton.setOnClickListener(clickListener);

		// 调电话
		holder.phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(context);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// ACTION_CALL dials the number directly instead of opening the
								// dialer, which needs the call permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
												+ new_order_arr.get(position).getPhones()));
								context.startActivity(intent);
							}
						});
				builder.setMessage(new_order_arr.get(position).getPhones());
				builder.create().show();
			}
		});

		return convertView;
	}

	// 按不接单
	public void noPlace() {

		// new_order_arr is filled once in the constructor, so the stored position still points at
		// the tapped order.
		context.place(no, mark, new_order_arr.get(no).getIds());

	}

	// 按抢单
	public void robPlace() {

		context.place(rob, mark, new_order_arr.get(rob).getIds());

	}

	@SuppressLint("NewApi")
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the task text and both buttons of every row, so it branches on
			// the view id.
			switch (v.getId()) {
			case R.id.issue_task:
				voice = Integer.parseInt(String.valueOf(v.getTag()));
				if (new_order_arr.get(voice).getTypes().equals("2")) {
					Intent intent = new Intent(context, ShopOrderDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderId", new_order_arr.get(voice)
							.getIds());
					context.startActivity(intent);
				} else if (new_order_arr.get(voice).getTypes().equals("1")) {

					downloadFileAndPlay(new_order_arr.get(voice).getVoices());

				}

				break;
			case R.id.issue_no:

				no = Integer.parseInt(String.valueOf(v.getTag()));
				mark = "no";
				editor = preferences.edit();
				// The set from getStringSet is copied before adding, since the instance
				// preferences return must not be changed in place.
				orderIds = new HashSet<String>(preferences.getStringSet("orderIds", orderIds));
				orderIds.add(new_order_arr.get(no).getIds());
				editor.putStringSet("orderIds", orderIds);
				// commit writes synchronously, so the declined id is stored before place runs.
				editor.commit();

				noPlace();
				break;
			case R.id.issue_rob:

				rob = Integer.parseInt(String.valueOf(v.getTag()));
				mark = "rob";

				robPlace();
				break;
			}

		}
	};

	public static class Holder {
		private Button countButton, notButton, robButton;
		private TextView distanceText, timeText, taskText, phoneText,
				startText;
	}

	/**
	 * @param uploadFilename
	 *            上传时候的原文件名
	 */
	public void downloadFileAndPlay(String uploadFilename) {
		// The download runs off the UI thread; playback starts in onPostExecute back on the UI
		// thread.
		new DownloadRecordFile().execute(uploadFilename);
	}

	/** 下载录音全称 */
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... parameters) {
			File result = null;
			try {
				// Every download is saved under this one local name.
				String downloadFileLocalFileName = "kmt.amr";
				// The part of the file name before the first underscore names the server folder:
				// "a_b.amr" is fetched from the path "a/a_b.amr".
				downloadFileServerUrl = "http://kimg.example/"
						+ parameters[0].split("_")[0] + "/" + parameters[0];
				result = FileHelper.DownloadFromUrlToData(
						downloadFileServerUrl, downloadFileLocalFileName,
						context);
			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute treats as a failed download.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(File result) {
			// A missing or empty file is not played; a listener, when set, hears -1.
			if (result == null || !result.exists() || result.length() == 0) {// 如果下载失败
				if (downloadFileFileStateListener != null) {
					downloadFileFileStateListener.onState(-1, "下载文件失败");
				}
				return;
			}
			// Each playback gets its own player, released when playback completes or when
			// preparing or starting fails.
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
						}
					});

			try {
				mediaPlayer.setDataSource(result.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				// A listener hears 0 once playback has started.
				if (downloadFileFileStateListener != null)
					downloadFileFileStateListener.onState(0, "成功");
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
			}
		}

	}

}
