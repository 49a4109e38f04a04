/*
 * Shows the app's version name under a title with a back button.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.BaseActivity;

/**
 * 关于格林兼职: a short text about the app and its version, opened from SettingActivity.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("关于格林兼职");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// The version name is read from the app's own package info at run time, so it matches
			// the installed build.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_tv_version)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version text keeps whatever the layout sets.
			e.printStackTrace();
		}
	}
}
