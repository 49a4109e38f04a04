/*
 * Shows the comment layout and sets its navigation-bar title; it registers no listeners and
 * requests no data.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.BaseActivity;

public class TeamCommentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_comment);
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.navibarback_tv_title)).setText("评论");
	}
}
