/*
 * Shows a titled screen built from the layout given by getContentLayoutID; clickListenerAction
 * handles no view, so clicks routed to it do nothing.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.os.Bundle;
import android.view.View;

import com.fenvonix.gelinparttime.R;
import com.ui.base.BaseFragmentActivity;

public class AppMoreActivity extends BaseFragmentActivity{

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_more;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "更多");
	}
	
	@Override
	public void clickListenerAction(View v) {
		
	}
}
