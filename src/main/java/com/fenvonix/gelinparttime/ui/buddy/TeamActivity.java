/*
 * Hosts a team screen whose content area holds a hot-topics fragment and, for team type 1, a
 * second fragment that a radio group switches to. initView reads the type, team key and name from
 * the launching Intent, wires the navigation bar, and adds the hot fragment as the starting
 * content. onCheckedChanged then hides one fragment and shows the other in a single transaction,
 * creating the second one only the first time it is chosen. The team key read at start is passed
 * on to every screen launched from here.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.fragment.TeamBuddyFragment;
import com.fenvonix.gelinparttime.fragment.TeamHotFragment;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.person.CreateTopicActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;

public class TeamActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{

	private FragmentManager mFragmentManager;
	private TeamBuddyFragment mTeamBuddyFragment;
	private TeamHotFragment mTeamHotFragment;
	/**
	 * Team type from the 'intent_data' extra, 0 when absent; only the value 1 reveals the tab
	 * group and the buddy area, and the type is also passed on to MemberActivity.
	 */
	private int mType;
	private String mTeamKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		initView();
	}

	private void initView() {
		mType = getIntent().getIntExtra("intent_data", 0);
		mTeamKey = getIntent().getStringExtra("teamkey");
		String teamName = getIntent().getStringExtra("teamname");
		if(mType==1){
			findViewById(R.id.team_radiogroup).setVisibility(View.VISIBLE);
			((RadioGroup)findViewById(R.id.team_radiogroup)).setOnCheckedChangeListener(this);
			findViewById(R.id.team_ll_buddy).setVisibility(View.VISIBLE);
		}
		((TextView)findViewById(R.id.navibarback_tv_title)).setText(teamName);
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightTv = (TextView)findViewById(R.id.navibarback_tv_right);
		// Clearing the compound drawables and setting a 12dp right padding turns the shared
		// nav-bar right view into a plain text button that opens MemberActivity.
		rightTv.setCompoundDrawables(null, null, null, null);
		rightTv.setPadding(0, 0, DensityUtil.dip2px(mContext, 12), 0);
		rightTv.setText("成员列表");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MemberActivity.class);
				intent.putExtra("teamtype", mType);
				intent.putExtra("intent_data", mTeamKey);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.team_btn_buddy).setOnClickListener(this);
		findViewById(R.id.team_btn_createtopic).setOnClickListener(this);
		
		//Fragment
		mFragmentManager = getSupportFragmentManager();
		// The hot fragment is added and shown here so content appears before any tab is touched;
		// onCheckedChanged reuses this same instance instead of adding another one.
		FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
		mTeamHotFragment = new TeamHotFragment();
		beginTransaction.add(R.id.team_content_frag, mTeamHotFragment);
		beginTransaction.show(mTeamHotFragment);
		beginTransaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		switch(checkedId){
		case R.id.team_rb_hot://热点
			// Fragments are hidden rather than removed, so each keeps its state when the user
			// switches back; the buddy fragment stays null until the parttime tab is first chosen.
			if(mTeamBuddyFragment!=null){
				ft.hide(mTeamBuddyFragment);
			}
			if(mTeamHotFragment == null){
				mTeamHotFragment = new TeamHotFragment();
				ft.add(R.id.team_content_frag, mTeamHotFragment);
			}
			ft.show(mTeamHotFragment);
			ft.commit();
			break;
		case R.id.team_rb_parttime://临时
			if(mTeamHotFragment!=null){
				ft.hide(mTeamHotFragment);
			}
			if(mTeamBuddyFragment == null){
				mTeamBuddyFragment = new TeamBuddyFragment();
				ft.add(R.id.team_content_frag, mTeamBuddyFragment);
			}
			ft.show(mTeamBuddyFragment);
			ft.commit();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.team_btn_buddy:
			Intent intent = new Intent(mContext,BuddyPartTimeActivity.class);
			intent.putExtra("teamkey", mTeamKey);
			startActivity(intent);
			break;
		case R.id.team_btn_createtopic:
			Intent intent2 = new Intent(mContext,CreateTopicActivity.class);
			intent2.putExtra("teamkey", mTeamKey);
			intent2.putExtra("intent_data", 2);
			startActivity(intent2);
			break;
		}
	}
}
