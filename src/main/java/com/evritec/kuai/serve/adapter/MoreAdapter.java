/*
 * Builds the rows of MoreActivity's settings list: seven rows drawn from six labels plus one
 * spacer. getItemViewType maps each position to one of three layouts, and getView inflates or
 * reuses a row and binds its holder; rows after the spacer read labels and icons one index back.
 * The last row holds three radio buttons. The group listener recolours them and commits the chosen
 * distance to the "server" preferences under "distance", and getView reads that value back to
 * decide which button to check. A click on any of the three buttons also calls start on the owning
 * activity.
 */
package com.evritec.kuai.serve.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.ui.MoreActivity;

/**
 * 作用说明 : 显示更多界面每个item的内容，包括距离选择
 */
public class MoreAdapter extends BaseAdapter{
/**
 * Must equal the number of distinct values getItemViewType returns (0, 1, 2), so ListView keeps a
 * separate recycle pool for each layout.
 */
final int VIEW_TYPE = 3;
MoreActivity context;
final int TYPE_1=0;
final int TYPE_2=1;
final int TYPE_3 = 2;
private String distance;
private Integer[] imagesstar = {
		R.drawable.info,R.drawable.list,R.drawable.lock,R.drawable.call,
		R.drawable.about,R.drawable.distance
};
/**
 * Six labels for seven rows: the spacer at position 4 takes no entry, so positions 5 and 6 read
 * index 4 and 5.
 */
private String[] items = {
		"我的资料","我的订单","修改密码","联系市场经理","关于我们","距离选择"
};
/**
 * Only five arrows: the distance row at index 5 binds through Holder3 and never reads this array.
 */
private Integer[] imagesend = {
		R.drawable.r_arrow,R.drawable.r_arrow,R.drawable.r_arrow,R.drawable.r_arrow,R.drawable.r_arrow
};

private LayoutInflater inflater;
private SharedPreferences preferences;
/**
 * One editor shared by every Clicks instance; it is created once in the constructor and committed
 * after each put.
 */
private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits") public MoreAdapter(MoreActivity context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("server", Context.MODE_PRIVATE);
		editor=preferences.edit();
	}
    /**
     * Position 4 is the spacer and 6 is the distance row; every other position is a plain item.
     * For example, position 5 gives TYPE_1 and shows items[4].
     */
    @Override public int getItemViewType(int position) {
        if(position==4)
        {
        	return TYPE_2;
        	
        }else if(position ==6){
        	
        	return TYPE_3;
        }
        else
        {
        	return TYPE_1;
        }
    }
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }
	@Override
	public int getCount() {
		
		// One more than the labels, for the spacer row.
		return items.length+1;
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
		Holder1 holder1;
		Holder2 holder2;
		// All three start as null so the compiler accepts their use after the switches; only the
		// holder matching type is filled.
		Holder3 holder3 =null;
		
		holder1=null;
		holder2=null;
		 int type = getItemViewType(position);
		 
		// ListView hands back a recycled view only from the same view type, so its tag can be cast
		// to the holder that type created.
		if(convertView==null){
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.more_list_item, null);
				holder1 = new Holder1();
				holder1.text = (TextView) convertView.findViewById(R.id.more_textItem);
				holder1.image1 = (ImageView) convertView.findViewById(R.id.more_image1);
				holder1.image2 = (ImageView) convertView.findViewById(R.id.more_image2);
				convertView.setTag(holder1);

			break;

			case TYPE_2:

				convertView = inflater.inflate(R.layout.more_list_item_gap,null);
				holder2 = new Holder2();
				holder2.gapView =convertView.findViewById(R.id.gap_view);
				convertView.setTag(holder2);
			break;
			case TYPE_3:
				convertView = inflater.inflate(R.layout.distance_select,null);
				holder3 = new Holder3();
				holder3.distanceText = (TextView) convertView.findViewById(R.id.distance_text);
				holder3.distanceImage = (ImageView) convertView.findViewById(R.id.distance_image);
				holder3.group = (RadioGroup) convertView.findViewById(R.id.distance_group);
				holder3.threeButton = (RadioButton) convertView.findViewById(R.id.three_btn);
				holder3.fiveButton = (RadioButton) convertView.findViewById(R.id.five_btn);
				holder3.tenButton = (RadioButton) convertView.findViewById(R.id.ten_btn);
				convertView.setTag(holder3);
			break;
			}
		}else{
			switch (type) {
			case TYPE_1:

				holder1 = (Holder1) convertView.getTag();

			break;

			case TYPE_2:

				holder2= (Holder2) convertView.getTag();

			break;
			case TYPE_3:
				holder3 = (Holder3) convertView.getTag();

			break;
			}
			
		}
		switch (type) {
		case TYPE_1:
			// Positions above 4 sit past the spacer and shift back by one, so position 5 reads
			// items[4], imagesstar[4] and imagesend[4].
			if(position>4)
			{
				holder1.text.setText(items[position-1]);
				holder1.image1.setBackgroundResource(imagesstar[position-1]);
				holder1.image2.setBackgroundResource(imagesend[position-1]);
			}else
			{
				holder1.text.setText(items[position]);
				holder1.image1.setBackgroundResource(imagesstar[position]);
				holder1.image2.setBackgroundResource(imagesend[position]);
			}
			 
			break;

		case TYPE_3:
			holder3.distanceImage.setBackgroundResource(imagesstar[position-1]);
			holder3.distanceText.setText(items[position-1]);
			// Listeners are set again on every bind, replacing those from an earlier bind. They
			// are set before setChecked below so that the group listener sees that check and
			// applies the colours.
			holder3.threeButton.setOnClickListener(new Click(holder3.threeButton,holder3.fiveButton,holder3.tenButton));
			holder3.fiveButton.setOnClickListener(new Click(holder3.threeButton,holder3.fiveButton,holder3.tenButton));
			holder3.tenButton.setOnClickListener(new Click(holder3.threeButton,holder3.fiveButton,holder3.tenButton));
			holder3.group.setOnCheckedChangeListener(new Clicks(holder3.threeButton,holder3.fiveButton,holder3.tenButton));
			// Stored value to button: "5000" checks three, "10000" checks five, and anything else,
			// including empty, checks ten, which saves "50000". It is read again on each bind, so a
			// rebound row keeps the latest selection.
			distance = preferences.getString("distance", "");
			if(distance.equals("5000"))
			{
				holder3.threeButton.setChecked(true);
			}
			else if(distance.equals("10000"))
			{
				holder3.fiveButton.setChecked(true);
			}else
			{
				holder3.tenButton.setChecked(true);
			}
			break;
		}       
		return convertView;
	}
	public static class Holder1 {
		TextView text;
		ImageView image1;
		ImageView image2;
	}
	public static class Holder2 {
		View gapView;
	}
	public static class Holder3{
		ImageView distanceImage;
		TextView distanceText;
		RadioGroup group;
		RadioButton threeButton;
		RadioButton fiveButton;
		RadioButton tenButton;
	}
	
	public class Click implements View.OnClickListener{
		
		RadioButton threeButton;
		RadioButton fiveButton;
		RadioButton tenButton;
		public Click(RadioButton threeButton,RadioButton fiveButton,RadioButton tenButton){
			this.threeButton = threeButton;
			this.fiveButton = fiveButton;
			this.tenButton = tenButton;
		}
		@Override
		public void onClick(View v)
		{
			// All three buttons make the same call; the stored value is written by Clicks, not
			// here.
			switch (v.getId()) {
			case R.id.three_btn:
				context.start();
				break;
			case R.id.five_btn:
				context.start();
				break;
			case R.id.ten_btn:
				context.start();
				break;

			}
		}

		
	}
	public class Clicks implements RadioGroup.OnCheckedChangeListener
	{
		RadioButton threeButton;
		RadioButton fiveButton;
		RadioButton tenButton;
		public Clicks(RadioButton threeButton,RadioButton fiveButton,RadioButton tenButton){
			this.threeButton = threeButton;
			this.fiveButton = fiveButton;
			this.tenButton = tenButton;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// The checked button turns white and the other two grey, and the matching value is
			// committed at once: three stores "5000", five "10000", ten "50000". Because commit
			// writes synchronously, getView reads the new value on the next bind.
			switch (checkedId) {
			case R.id.three_btn:
				threeButton.setTextColor(Color.WHITE);
				fiveButton.setTextColor(Color.parseColor("#68728E"));
				tenButton.setTextColor(Color.parseColor("#68728E"));
				editor.putString("distance", "5000");
				editor.commit();
				
				break;
			case R.id.five_btn:
				fiveButton.setTextColor(Color.WHITE);
				threeButton.setTextColor(Color.parseColor("#68728E"));
				tenButton.setTextColor(Color.parseColor("#68728E"));
				editor.putString("distance", "10000");
				editor.commit();
				break;
			case R.id.ten_btn:
				tenButton.setTextColor(Color.WHITE);
				threeButton.setTextColor(Color.parseColor("#68728E"));
				fiveButton.setTextColor(Color.parseColor("#68728E"));
				editor.putString("distance", "50000");
				editor.commit();
				
				break;

			}
			
		}
		
	}
}
