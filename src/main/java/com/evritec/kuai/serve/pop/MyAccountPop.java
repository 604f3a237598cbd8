/*
 * Builds a full-width popup that slides in from the bottom, using the exit_popwindow layout. The
 * caller's listener handles the sure button, while the no and filter buttons only dismiss the
 * popup. The constructor sets the content view, size, focus, animation and a dark translucent
 * background, so the popup is ready to show once it is constructed.
 */
package com.evritec.kuai.serve.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.kuai.serve.R;

public class MyAccountPop extends PopupWindow{
	
	private View mAccountView;
	private Button cancelButton;
	private Button mainButton;
	private Button sureButton;

	@SuppressWarnings("deprecation")
	public MyAccountPop(Activity context,OnClickListener clickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.exit_popwindow, null);
		sureButton = (Button) mAccountView.findViewById(R.id.sure_button);
		cancelButton = (Button) mAccountView
				.findViewById(R.id.no_button);
		mainButton = (Button) mAccountView
				.findViewById(R.id.filter_button);
				
		// Only this button reaches the caller, and nothing here dismisses the popup after it, so
		// the caller's listener must close it if it should close.
		sureButton.setOnClickListener(clickListener);
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mAccountView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// The ARGB value 0xb0000000 is black with alpha 176 out of 255, drawn behind the popup
		// content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	}
	
}
