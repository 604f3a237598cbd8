/*
 * Feeds a ListView with one order's detail screen: fifteen fixed rows built from the
 * OrderDetailUtil fields, then one row per ordered good from the JSON array. The constructor turns
 * the array into DetailUtil entries up front, so getView only reads the prepared list. Each row's
 * kind depends on its position alone. Positions 4, 8 and 14 are blank gap rows, every other
 * position below 15 is a label/value row, and positions from 15 on show goods. Each kind is reused
 * through its own holder, stored as the view's tag.
 */
package com.evritec.kuai.serve.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.imagelodaer.Constants;
import com.evritec.kuai.serve.util.DetailUtil;
import com.evritec.kuai.serve.util.OrderDetailUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapterAdapter extends BaseAdapter {

	/**
	 * Raw goods array; its length sets how many good rows getCount adds after the fixed rows.
	 */
	private JSONArray data;
	private JSONObject object;
	Context context;
	private LayoutInflater inflater;
	private OrderDetailUtil orderUtil;
	private DetailUtil detailUtil;
	/**
	 * Holds one entry per successfully parsed good, in array order; good row p reads entry p - 15.
	 */
	private ArrayList<DetailUtil> detailUtils = new ArrayList<DetailUtil>();
	private AlertDialog.Builder builder;

	public ShopAdapterAdapter(Context context, OrderDetailUtil orderUtil,
			JSONArray data) {
		this.context = context;
		this.orderUtil = orderUtil;
		this.data = data;
		inflater = LayoutInflater.from(context);
		json();
	}

	/**
	 * Builds detailUtils from data. An entry with a missing field throws JSONException, which is
	 * logged, and the entry is left out. Amounts come from the comma list in getGoodNum, where
	 * good i takes field i + 1, so the first field is never read. For ",2,3" the split gives "",
	 * "2", "3", and good 0 gets "2". The list needs at least data.length() + 1 fields.
	 */
	private void json() {
		for (int i = 0; i < data.length(); i++) {
			try {
				object = (JSONObject) data.get(i);
				detailUtil = new DetailUtil();
				detailUtil.setImage(object.getString("good_coverImg"));
				detailUtil.setName(object.getString("good_name"));
				detailUtil.setPrice(object.getString("good_price"));
				detailUtil.setAmount(orderUtil.getGoodNum().split(",")[i + 1]);
				detailUtils.add(detailUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Fifteen fixed rows (positions 0 to 14) come before the goods, so two goods give 17 rows.
		return data.length() + 15;
	}

	@Override
	public int getItemViewType(int position) {
		// The gap check must come before the > 14 test because 14 is a gap; position 15 is the
		// first good.
		if (position == 4 || position == 8 || position == 14) {
			return TYPE_2;
		} else if (position > 14) {
			return TYPE_3;
		} else {
			return TYPE_1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ values, so ListView only hands back a recycled view of the
		// same type, which keeps the tag casts below valid.
		return VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by item objects, so the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Holder1 holder = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		// A new row inflates the layout for its type and stores its holder as the tag; a recycled
		// row just gets that holder back.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				holder = new Holder1();
				convertView = inflater.inflate(
						R.layout.order_handle_detail_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.detail_text);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.detail_infos);
				convertView.setTag(holder);
				break;
			case TYPE_2:
				// Gap rows have nothing to bind, so their holder stays empty.
				holder2 = new Holder2();
				convertView = inflater.inflate(
						R.layout.order_handle_detail_gap, null);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				holder3 = new Holder3();
				convertView = inflater.inflate(
						R.layout.order_handle_detail_good, null);
				holder3.goodImage = (ImageView) convertView
						.findViewById(R.id.good_order_image);
				holder3.nameText = (TextView) convertView
						.findViewById(R.id.good_order_name);
				holder3.amountText = (TextView) convertView
						.findViewById(R.id.good_order_amount);
				holder3.moneyText = (TextView) convertView
						.findViewById(R.id.good_order_price);
				convertView.setTag(holder3);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (Holder3) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			// 复用的行恢复布局里的颜色，去掉店铺电话的点击
			holder.infoText.setTextColor(Color.parseColor("#333333"));
			holder.infoText.setOnClickListener(null);
			// Each fixed position maps to one label and one OrderDetailUtil value; gap positions
			// never reach this branch.
			if (position == 0) {
				holder.text.setText("订单状态");
				// Status codes 0, 1 and 3 map to waiting, accepted and completed, and the value is
				// drawn in firebrick.
				if (orderUtil.getStatus().equals("0")) {
					holder.infoText.setText("等待接单");
				} else if (orderUtil.getStatus().equals("1")) {
					holder.infoText.setText("已接单");
				} else if(orderUtil.getStatus().equals("3")){
					holder.infoText.setText("订单完成");
				}
				holder.infoText.setTextColor(context.getResources().getColor(
						R.color.firebrick));
			} else if (position == 1) {
				holder.text.setText("店铺名称");
				holder.infoText.setText(orderUtil.getShopname());
			} else if (position == 2) {
				holder.text.setText("店铺地址");
				holder.infoText.setText(orderUtil.getShopadd());
			} else if (position == 3) {
				holder.text.setText("店铺电话");
				holder.infoText.setTextColor(context.getResources().getColor(
						R.color.firebrick));
				// Tapping the phone value opens a confirm dialog that shows the number; confirming
				// starts ACTION_CALL with a tel: URI, which needs the CALL_PHONE permission.
				holder.infoText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(context);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("呼叫",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ orderUtil
																		.getShopphone()));
										context.startActivity(intent);
									}
								});
						builder.setMessage(orderUtil.getShopphone());
						builder.create().show();
					}
				});
				holder.infoText.setText(orderUtil.getShopphone());
			} else if (position == 5) {
				holder.text.setText("收货人姓名");
				holder.infoText.setText(orderUtil.getUserName());
			} else if (position == 6) {
				holder.text.setText("联系方式");
				holder.infoText.setText(orderUtil.getUserPhone());
			} else if (position == 7) {
				holder.text.setText("收货地址");
				holder.infoText.setText(orderUtil.getUserAdd());
			} else if (position == 9) {
				holder.text.setText("订单总金额");
				// The total is parsed as a double before display, so "12" shows as "12.0元".
				holder.infoText.setText(Double.parseDouble(orderUtil.getTotalPrice()) + "元");
			} else if (position == 10) {
				holder.text.setText("跑腿费用");
				holder.infoText.setText(orderUtil.getTaskPrice());
			} else if (position == 11) {
				holder.text.setText("购物金额");
				holder.infoText.setText(orderUtil.getBuyPrice());
			} else if (position == 12) {
				holder.text.setText("支付方式");
				// Pay type 0 means cash on delivery; any other value is shown as online payment.
				if (orderUtil.getPayType().equals("0")) {
					holder.infoText.setText("货到支付");
				} else {
					holder.infoText.setText("在线支付");
				}
			} else if (position == 13) {
				holder.text.setText("备注");
				// An empty remark is replaced by a no-remarks message.
				if (orderUtil.getRemark().equals("")) {
					holder.infoText.setText("无任何备注");
				} else {
					holder.infoText.setText(orderUtil.getRemark());
				}
			}
			break;
		case TYPE_3:
			// position - 15 turns a row position into a goods index: row 15 shows entry 0, row 16
			// shows entry 1.
			ImageLoader.getInstance().displayImage(
					detailUtils.get(position - 15).getImage(),
					holder3.goodImage, Constants.IM_IMAGE_OPTIONS);
			holder3.nameText.setText(detailUtils.get(position - 15).getName());
			holder3.amountText.setText("共"
					+ detailUtils.get(position - 15).getAmount() + "件");
			holder3.moneyText.setText("×"
					+ detailUtils.get(position - 15).getPrice() + "元");
			break;
		}
		return convertView;
	}

	/**
	 * View type ids must stay within 0 to VIEW_TYPE - 1, as ListView requires of getItemViewType.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int VIEW_TYPE = 3;

	public static class Holder1 {
		public TextView text;
		public TextView infoText;
	}

	public static class Holder2 {

	}

	public static class Holder3 {
		public TextView nameText;
		public TextView amountText;
		public TextView moneyText;
		public ImageView goodImage;
	}

}
