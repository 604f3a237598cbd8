/*
 * Themed loading dialog whose message can be changed; build it with createDialog so the layout
 * holding the message view is in place.
 */
package com.evritec.kuai.serve.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evritec.kuai.serve.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Fails with a null view unless createDialog has already set the content view.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
