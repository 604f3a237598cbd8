/*
 * Shows six labelled profile rows, each pairing a Chinese label with the matching field read once
 * from a JSON object. The constructor parses the object into userInfo, and getView takes the label
 * and the value at the same position.
 */
package com.evritec.kuai.serve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.serve.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private String name,phone,jobId,firmName,firmPhone,firmCorp,totalMoney;
	private ArrayList<String> userInfo = new ArrayList<String>(); 
	private JSONObject data;

	/**
	 * Labels in display order; getCount returns their length, so the list shows six rows even when
	 * no values were read.
	 */
	String[] info =new String[]{"姓名","电话","工号","公司名称","公司电话","公司负责人"};

	public DataAdapter(Context context,JSONObject data) {
		this.context = context;
		this.data = data;

		inflater = LayoutInflater.from(context);
		json();
	}


	/**
	 * All six fields are read before any is added, so a missing key leaves userInfo empty rather
	 * than partly filled. The order of the adds must match the order of the labels in info.
	 */
	private void json() {
		try {
			
			name = data.getString("name");
			phone = data.getString("phone");
			jobId = data.getString("job_Id");
			firmName = data.getString("agency_company");
			firmPhone = data.getString("agency_phone");
			firmCorp = data.getString("agency_name");
			
			userInfo.add(name);
			userInfo.add(phone);
			userInfo.add(jobId);
			userInfo.add(firmName);
			userInfo.add(firmPhone);
			userInfo.add(firmCorp);
	
		} catch (JSONException e) {
	
			e.printStackTrace();
		}		
	}

	@Override
	public int getCount() {

		return info.length;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is passed in; the holder kept in the row
		// tag spares repeated findViewById calls.
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_data_item, null);
			holder = new Holder();
			holder.stateText = (TextView) convertView.findViewById(R.id.data_state_text);
			holder.infoText = (TextView) convertView.findViewById(R.id.data_info_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.infoText.setText(info[position]);
		// The same position indexes both lists, pairing each label with its value. A row whose value
		// was not filled stays empty.
		holder.stateText.setText(position < userInfo.size() ? userInfo.get(position) : "");
		return convertView;
	}

	public static class Holder {
		TextView stateText,infoText;
	}

}
