/*
 * Lists the teams the logged-in member has joined and lets them open one or go on to find a team
 * to join. initView creates the list and its adapter before requestData runs. The request's
 * callback appends the server result to that same list and refreshes the adapter. Tapping a row
 * opens TeamActivity for that team, and the join button opens TeamCityActivity.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TeamDescAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class JoinTeamActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.jointeam_btn_join)
	private Button mJoinBtn;
	@ViewInject(R.id.jointeam_listview)
	private ListView mListView;
	private ArrayList<Team> mData;
	private TeamDescAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jointeam);
		ViewUtils.inject(this);
		// Must run before requestData, because the callback writes into mData and mAdapter, which
		// initView creates.
		initView();
		requestData();
	}

	private void requestData() {
		String loginID = GeLinApp.getInstance().getLoginID();

		// Without a login ID, no request is sent, any progress dialog is stopped and a login
		// prompt is shown, so the list stays empty.
		if (TextUtils.isEmpty(loginID)) {
			stopProgressDialog();
			createLoginAlertDialog();
			return ;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "MyJoinedTeams");
		params.addBodyParameter("memberAccountKey", loginID);
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Team>>>() {
		}, new ResultCallBack<ArrayList<Team>>() {

			@Override
			public void onSuccess(BaseActivity activity,
					CommonEntity<ArrayList<Team>> commonEntity, String msg) {
				if (commonEntity != null
						&& commonEntity.Data != null) {
					// Results are appended rather than replacing the list. An empty Data list
					// leaves the screen empty, and failures are ignored.
					mData.addAll(commonEntity.Data);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail(BaseActivity activity,
					CommonEntity<ArrayList<Team>> commonEntity, String msg) {
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("加入团队");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mJoinBtn.setOnClickListener(this);
		mData = new ArrayList<Team>();
		// The adapter shares this list instance, so adding to mData and calling
		// notifyDataSetChanged updates the rows.
		mAdapter = new TeamDescAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(mContext, TeamActivity.class);
		// Mode 2, plus the team's name and key, tell TeamActivity which joined team to show.
		intent.putExtra("intent_data", 2);
		intent.putExtra("teamname", mData.get(position).Name);
		intent.putExtra("teamkey", mData.get(position).ID);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jointeam_btn_join:
			toActivity(TeamCityActivity.class);
			break;
		default:
			break;
		}
	}
}
