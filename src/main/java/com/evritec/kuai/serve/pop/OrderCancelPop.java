/*
 * Bottom popup for typing a cancellation reason. The caller's listener is bound to the confirm
 * button and reads the typed text through getText, while a half-transparent cover button only
 * dismisses the popup. The window is full width and wraps its content height. It takes focus so
 * the EditText can receive input, and its background is fully transparent.
 */
package com.evritec.kuai.serve.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evritec.kuai.serve.R;

public class OrderCancelPop extends PopupWindow {
	private View myView;
	
	private EditText cancelText;
	private Button coverButton;
	private Button sureButton;
	
	@SuppressWarnings("deprecation")
	public OrderCancelPop(Context context,OnClickListener onClickListener){
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.order_cancel_pop, null);
		
		cancelText = (EditText) myView.findViewById(R.id.cancel_info);
		coverButton = (Button) myView.findViewById(R.id.cover_cancel_button);
		sureButton = (Button) myView.findViewById(R.id.cancel_sure);
		
		sureButton.setOnClickListener(onClickListener);
		// An alpha of 100 out of 255 leaves the cover button's background about 39% opaque.
		coverButton.getBackground().setAlpha(100);
		coverButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(myView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Alpha 0 makes the window background fully transparent, so only the layout itself is
        // visible.
        ColorDrawable drawable = new ColorDrawable(Color.argb(0, 255, 255, 255));
        setBackgroundDrawable(drawable);	
	}
	
	/**
	 * Returns the field text untrimmed, so an empty field yields an empty string.
	 */
	public String getText(){
		return cancelText.getText().toString();
	}

}
