/*
 * Shows a place passed in the intent as text, with a back button and no right-hand action.
 */
package com.fenvonix.gelinparttime.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.BaseActivity;

/**
 * 地图页面. No map service can be had, so the place handed in is shown as text: the address
 * ("Address", if given) and the coordinates ("Latitude", "Longitude", doubles).
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("查看地图");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.navibarback_tv_right).setVisibility(View.GONE);

		// Missing coordinate extras read as 0 and show as "0.0". The values must be put as
		// doubles, since a float or string extra also reads as 0.
		Intent intent = getIntent();
		// Address is a String extra and may be absent, in which case setValue gets null.
		setValue((TextView) findViewById(R.id.map_tv_address), intent.getStringExtra("Address"));
		((TextView) findViewById(R.id.map_tv_location)).setText("纬度:  " + intent.getDoubleExtra("Latitude", 0)
				+ "\n经度:  " + intent.getDoubleExtra("Longitude", 0));
	}
}
