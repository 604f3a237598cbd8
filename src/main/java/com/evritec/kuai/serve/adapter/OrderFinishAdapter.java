/*
 * Displays a caller-supplied list of finished orders, reversing it in place first. Each row shows
 * the completion time, the amount coloured by payment kind, the address, an optional flag view and
 * the task content. Tapping a grocery row (type "2") opens ShopOrderDetail with the order id. A
 * voice row downloads its recording in a background task and plays it, and a text row has no
 * handler. The phone link confirms in a dialog before calling.
 */
package com.evritec.kuai.serve.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.ui.ShopOrderDetail;
import com.evritec.kuai.serve.util.OrderFinishUtil;
import com.evritec.kuai.serve.voice.FileHelper;
import com.evritec.kuai.serve.voice.OnStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

//完成适配器
public class OrderFinishAdapter extends BaseAdapter {

	private AlertDialog.Builder builder;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor argument, so the initial empty list is never used.
	 */
	private ArrayList<OrderFinishUtil> finishUtils = new ArrayList<OrderFinishUtil>();
	private String month;
	private String day;
	private String hour;
	private String minute;
	private OnStateListener downloadFileFileStateListener;
	private String downloadFileServerUrl;
	private int location;

	public OrderFinishAdapter(Context context,
			ArrayList<OrderFinishUtil> finishUtils) {
		this.context = context;
		// The caller's own list is kept and reversed in place, so the caller sees the new order as
		// well.
		this.finishUtils = finishUtils;
		Collections.reverse(this.finishUtils);
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return finishUtils.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_finish_item, null);
			holder = new Holder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.finish_time);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.finish_money);
			holder.addText = (TextView) convertView
					.findViewById(R.id.finish_address);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.finish_content);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.finish_phone);
			holder.firstText = (TextView) convertView
					.findViewById(R.id.finish_first);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Time is expected as "yyyy-MM-dd HH:mm:ss". A time part of "08:05:59" becomes "08时05分",
		// with the seconds dropped.
		month = finishUtils.get(position).getTime().split(" ")[0].split("-")[1] + "月";
		day = finishUtils.get(position).getTime().split(" ")[0].split("-")[2] + "日";
		hour = finishUtils.get(position).getTime().split(" ")[1].split(":")[0] + "时";
		minute = finishUtils.get(position).getTime().split(" ")[1].split(":")[1] + "分";
		holder.timeText.setText("完成时间：" + month + day + " " + hour + minute);
		// Online flag "0" marks cash and is shown in firebrick. Any other value is shown in dark
		// orange.
		if (finishUtils.get(position).getOnline().equals("0")) {// 现金
			holder.moneyText.setTextColor(context.getResources().getColor(
					R.color.firebrick));
		} else {
			holder.moneyText.setTextColor(context.getResources().getColor(
					R.color.darkorange));
		}
		holder.moneyText.setText(finishUtils.get(position).getMoney() + "元");
		holder.addText.setText("任务位置：" + finishUtils.get(position).getAddress());
		// The flag view is hidden when getFirst() is "0" and shown for any other value. Both
		// branches are needed because rows are recycled.
		if (finishUtils.get(position).getFirst().equals("0")) {
			holder.firstText.setVisibility(View.GONE);
		} else {
			holder.firstText.setVisibility(View.VISIBLE);
		}
		// Clears any listener a recycled row kept, so text orders stay non-clickable.
		holder.contentText.setOnClickListener(null);// 复用的行去掉之前的点击
		if (finishUtils.get(position).getType().equals("0")) {// 文本单
			holder.contentText.setText("任务内容："
					+ finishUtils.get(position).getTask());
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.darkgrey));
		} else if (finishUtils.get(position).getType().equals("2")) {// 买菜单
			holder.contentText.setText("任务内容："
					+ finishUtils.get(position).getTask());
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.firebrick));
			// Unlike the cancel list, grocery rows here are clickable and open the detail screen
			// instead of playing audio.
			holder.contentText.setOnClickListener(clickListener);
		} else {
			holder.contentText.setText("任务内容：语音订单");
			holder.contentText.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.contentText.setOnClickListener(clickListener);
		}
		// clickListener uses this tag to map the tapped view back to its entry.
		holder.contentText.setTag(position);
		holder.phoneText.setText("电话联系");
		// Created per bind so the dialog and the call use this row's final position.
		holder.phoneText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				builder = new AlertDialog.Builder(context);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call without the dialer step and needs
								// the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ finishUtils.get(position)
														.getPhone()));
								context.startActivity(intent);
							}
						});
				builder.setMessage(finishUtils.get(position).getPhone());
				builder.create().show();
			}
		});
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.finish_content:
				location = Integer.parseInt(String.valueOf(v.getTag()));
				// Type "2" goes to the detail screen, and every other clickable type is treated as
				// voice.
				if (finishUtils.get(location).getType().equals("2")) {
					Intent intent = new Intent(context, ShopOrderDetail.class);
					// NEW_TASK is set so startActivity works even when the context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderId", finishUtils.get(location)
							.getOrder_id());
					context.startActivity(intent);
				} else {
					downloadFileAndPlay(finishUtils.get(location).getVoice());
				}
				break;
			}
		}
	};

	/**
	 * Each tap starts a new download-and-play task.
	 */
	public void downloadFileAndPlay(String uploadFilename) {
		new DownloadRecordFile().execute(uploadFilename);
	}

	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		protected File doInBackground(String... downloadFilename) {
			File downloadRecord = null;
			try {
				// The fixed local name means each download overwrites the previous recording.
				String filename = "kmt.amr";
				// The folder is the text before the first "_" in the voice name, followed by the
				// full name.
				downloadFileServerUrl = "http://kimg.example/"
						+ downloadFilename[0].split("_")[0] + "/" + downloadFilename[0];
				downloadRecord = FileHelper.DownloadFromUrlToData(
						downloadFileServerUrl, filename, context);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return downloadRecord;
		}

		protected void onPostExecute(File result) {
			// Plays only when the downloaded file exists and is not empty. Otherwise the listener,
			// if set, is told the download failed.
			if (result != null && result.exists() && result.length() != 0) {
				final MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mediaPlayer) {
								// Frees the player once playback ends. Setup errors release it in
								// the catch below.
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
	 * Holds a row's six TextViews in the view tag for reuse.
	 */
	public static class Holder {
		TextView timeText;
		TextView moneyText;
		TextView addText;
		TextView contentText;
		TextView phoneText;
		TextView firstText;
	}

}
