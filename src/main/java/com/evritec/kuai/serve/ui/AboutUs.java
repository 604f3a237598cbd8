/*
 * Screen showing the installed version name, with a back button that closes it.
 */
package com.evritec.kuai.serve.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.kuai.serve.R;
import com.evritec.kuai.serve.base.BaseActivity;

/**
 * 关于我们：显示版本号
 */
public class AboutUs extends BaseActivity {

	private Button backButton;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.about_back);
		versionText = (TextView) findViewById(R.id.app_version);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// Looks up this app's own package, so the lookup normally succeeds; if it fails, the
			// text keeps its layout value.
			versionText.setText("版本号：" + getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
