/*
 * Turns order records, given either as a JSONArray or as a list of Order objects, into a private
 * list of new Order objects, then draws each as a row showing time, status and work text. Each
 * constructor sets its source field and the inflater before calling the matching parser overload,
 * which fills orderlist; getView reads only orderlist. Time, status and type stay strings and are
 * split or parsed on every bind.
 */
package com.evritec.kuai.serve.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.util.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用说明 : 显示订单界面订单的内容
 */
public class OrderAdapter extends BaseAdapter {
	private ArrayList<Order> orderlist;
	private String time;
	private int statu;
	private JSONArray list;
	private ArrayList<Order> list2;
	private LayoutInflater inflater;
	Context context;

	public OrderAdapter(Context context, ArrayList<Order> list) {
		this.orderlist = new ArrayList<Order>();
		this.context = context;
		// Must be set before parser runs, because the list overload iterates list2 rather than its
		// argument.
		this.list2 = list;
		inflater = LayoutInflater.from(context);
		parser(list);
	}

	public OrderAdapter(Context context, JSONArray list) {
		this.orderlist = new ArrayList<Order>();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		parser(list);
	}

	/**
	 * Each element needs the keys otime, end_name, status and orderType. A JSONException on any of
	 * them skips only that element, and the rest are still added.
	 */
	public void parser(JSONArray list) {
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject object = (JSONObject) list.get(i);
				Order order = new Order();
				order.setTimes(object.getString("otime"));
				order.setWorks(object.getString("end_name"));
				order.setStatus(object.getString("status"));
				order.setTypes(object.getString("orderType"));
				orderlist.add(order);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a new Order for each entry from the source's getters, so the rows hold their own
	 * objects.
	 */
	public void parser(ArrayList<Order> list ) {
		for (int i = 0; i < list2.size(); i++) {
			try {
				Order object = list2.get(i);
				Order order = new Order();
				order.setTimes(object.getTimes());
				order.setWorks(object.getWorks());
				order.setStatus(object.getStatus());
				order.setTypes(object.getTypes());
				orderlist.add(order);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	// 得到Item的数量
	@Override
	public int getCount() {
		return orderlist.size();
	}

	// 得到Item对象
	@Override
	public Object getItem(int position) {
		// Returns the position, not the Order; the orders are not exposed through the adapter.
		return position;
	}

	// 得到Item的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 得到每个元素的视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_activity_item, null);
			holder = new OrderHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.statuText = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.workText = (TextView) convertView
					.findViewById(R.id.order_work);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}
		// Expects a date and a clock time separated by a space, with the date split by '-' and the
		// clock by ':'; any other shape makes the indexing throw. Example: "x-03-07 09:05:00"
		// becomes "3月07日 09时05分", because only the month loses its leading zero.
		time = orderlist.get(position).getTimes();
		// 去掉月份前导的0
		String month = time.split(" ")[0].split("-")[1];
		if (month.startsWith("0")) {
			month = month.substring(1);
		}
		String day = time.split(" ")[0].split("-")[2];
		String hour = time.split(" ")[1].split(":")[0];
		String minute = time.split(" ")[1].split(":")[1];
		holder.timeText.setText(month + "月" + day + "日" + " " + hour + "时"
				+ minute + "分");

		// status must be an integer string or parseInt throws. 2 and any other unlisted value fall
		// to the last branch, which shows the text plain, as the layout does.
		statu = Integer.parseInt(orderlist.get(position).getStatus());
		if (statu == 0) {

			holder.statuText.setText("等待中");
			holder.statuText.setBackgroundResource(R.drawable.angle_border_yellow);
			holder.statuText.setTextColor(Color.rgb(179, 200, 100));

		} else if (statu == 1) {
			holder.statuText.setText("已接单");
			holder.statuText.setBackgroundResource(R.drawable.angle_border_green);
			holder.statuText.setTextColor(convertView.getResources().getColor(
					R.color.lightgreen));
		} else if (statu == 3) {
			holder.statuText.setText("已完成");
			holder.statuText.setBackgroundResource(R.drawable.angle_border_blue);
			holder.statuText.setTextColor(Color.rgb(1, 203, 204));

		} else if (statu == 4) {
			holder.statuText.setText("已取消");
			holder.statuText.setBackgroundResource(R.drawable.angle_border_red);
			holder.statuText.setTextColor(Color.RED);

		} else {
			holder.statuText.setText("已删除");
			holder.statuText.setBackgroundResource(0);
			holder.statuText.setTextColor(Color.parseColor("#333333"));

		}

		// Types 0 and 2 show the work name, in grey and red; type 1 shows a fixed label. Any other
		// value sets nothing, so a reused row keeps its previous text and colour.
		if (Integer.parseInt(orderlist.get(position).getTypes()) == 0) {
			holder.workText.setText(orderlist.get(position).getWorks());
			holder.workText.setTextColor(Color.parseColor("#808080"));
		} else if (Integer.parseInt(orderlist.get(position).getTypes()) == 1) {
			holder.workText.setText("语音下单");
			holder.workText.setTextColor(Color.parseColor("#ffa500"));
		} else if (Integer.parseInt(orderlist.get(position).getTypes()) == 2) {
			holder.workText.setText(orderlist.get(position).getWorks());
			holder.workText.setTextColor(Color.parseColor("#E63A53"));
		}

		return convertView;
	}

	/**
	 * Stored in the row's tag so that findViewById runs only when a row is first inflated.
	 */
	public static class OrderHolder {
		private TextView timeText;
		private TextView statuText;
		private TextView workText;
	}
}
