/*
 * Shows the details of a finished order: remark, add and grab times, extra cost, payment mode, an
 * optional offer row and the task price with any discount applied. Every value comes from the
 * static MyOrderFinish.finishUtil, so that field must be filled before this screen starts.
 */
package com.evritec.kuai.serve.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;
import com.evritec.kuai.serve.util.OrderFinishUtil;

import java.text.DecimalFormat;

public class OrderDetail extends BaseActivity{
	
	private TextView remarkText , addText , robText , taskText , otherText , payText;
	private double discounted;
	private OrderFinishUtil finishUtil;
	private RelativeLayout favorableLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		favorableLayout = (RelativeLayout) findViewById(R.id.favorable_rll);
		remarkText = (TextView) findViewById(R.id.finish_remark);
		addText = (TextView) findViewById(R.id.finish_add);
		robText = (TextView) findViewById(R.id.finish_rob);
		taskText = (TextView) findViewById(R.id.finish_task_price);
		otherText = (TextView) findViewById(R.id.finish_other_price);
		payText = (TextView) findViewById(R.id.process_pay_type);
		
		// Read from a static field rather than the intent; if it is still null, the first getter
		// call below throws.
		finishUtil = MyOrderFinish.finishUtil;
		
		remarkText.setText(finishUtil.getRemark());
		addText.setText(finishUtil.getAddTime());
		robText.setText(finishUtil.getRobTime());
		otherText.setText(finishUtil.getOtherPrice() + "元");
		// A first value of "1" reveals the offer layout; any other value keeps the visibility set
		// in the layout file.
		if(finishUtil.getFirst().equals("1")){
			favorableLayout.setVisibility(View.VISIBLE);
		}
		// Only "0" counts as online payment; every other value, not just "1", is shown as offline.
		if(finishUtil.getOnline().equals("0")){
			payText.setText("线上支付");
		}else{
			payText.setText("线下支付");
		}
		if(finishUtil.getSale().equals("无折扣")){
			taskText.setText(finishUtil.getTaskPrice() + "元");
		}else{
			// Sale is a percentage: a task price of 20 with sale 85 gives 20 × 85 / 100 = 17.0,
			// labelled 8.5折 because the label shows sale / 10 to one decimal.
			discounted = Double.parseDouble(finishUtil.getTaskPrice()) *  Double.parseDouble(finishUtil.getSale()) / 100;
			taskText.setText(discounted + "元(" + new DecimalFormat("0.0").format(Double.parseDouble(finishUtil.getSale()) / 10) + "折)");
		}
	}
}
