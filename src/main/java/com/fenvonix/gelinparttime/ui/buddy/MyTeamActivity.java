/*
 * Shows the logged-in user's teams and routes the edit, join and apply buttons, all of which act
 * on the first team in the list. onCreate injects the views, calls initView, then calls
 * requestData. requestData posts MyTeam with the login ID, or opens a login dialog when there is
 * none. When teams arrive, a second TeamMembers request for the first team joins its member names
 * into that team's Members field and refreshes the shared adapter.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TeamDescAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Member;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 我的团队界面
 */
public class MyTeamActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * The adapter holds this same list, so changes show once notifyDataSetChanged is called.
	 */
	private ArrayList<Team> mData;
	
	@ViewInject(R.id.myteam_listview)
	private ListView mListView;
	
	private TeamDescAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myteam);
		// Must come before initView, which calls setAdapter on the injected mListView.
		ViewUtils.inject(this);
		
		initView();
		
		requestData();
	}

	/**
	 * Joins member names with commas and no trailing comma: names A, B and C give "A,B,C", and an
	 * empty list gives an empty string. The result always goes to mData.get(0), which matches the
	 * team whose ID requestData passes.
	 */
	private void requestMember(final String teamId){
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("action", "TeamMembers");
		rp.addBodyParameter("teamKey",teamId);
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", rp, new TypeToken<CommonEntity<ArrayList<Member>>>(){}, new ResultCallBack<ArrayList<Member>>() {

			@Override
			public void onSuccess(BaseActivity baseActivity,
					CommonEntity<ArrayList<Member>> result, String message) {
				if(null!=result&&null!=result.Data){
					int len = result.Data.size();
					StringBuilder sb = new StringBuilder();
					for(int i = 0;i<len;i++){
						if(i==len-1){
							sb.append(result.Data.get(i).Name);
						}else{
							sb.append(result.Data.get(i).Name).append(",");
							
						}
					}
					mData.get(0).Members = sb.toString();
					mAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void onFail(BaseActivity baseActivity,
					CommonEntity<ArrayList<Member>> result, String message) {
				
			}
		});
	}

	private void requestData() {

		String key = GeLinApp.getInstance().getLoginID();

		// A null or empty login ID means no user is logged in, so no request is sent and a login
		// prompt is shown instead.
		if (TextUtils.isEmpty(key)) {

			stopProgressDialog();
			createLoginAlertDialog();

		} else {

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("action", "MyTeam");
			rp.addBodyParameter("memberAccountKey", key);

			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", rp, new TypeToken<CommonEntity<ArrayList<Team>>>(){}, new ResultCallBack<ArrayList<Team>>() {

				@Override
				public void onSuccess(BaseActivity baseActivity,
						CommonEntity<ArrayList<Team>> result, String message) {
					
					if(null!=result&&null!=result.Data){
						// Appended without clearing, onto the empty list that initView created.
						mData.addAll(result.Data);
						mAdapter.notifyDataSetChanged();
						((TextView)findViewById(R.id.myteam_btn_edit)).setText("团队修改");
						
						// Members are fetched only for the first team; the check keeps get(0) from
						// running on an empty list.
						if(!result.Data.isEmpty()){
								requestMember((result.Data).get(0).ID);
						}
						
					}
					
				}

				@Override
				public void onFail(BaseActivity baseActivity,
						CommonEntity<ArrayList<Team>> result, String message) {
					
				}
			});

		}

	}

	private void initView() {
		// 头布局
		TextView title = ((TextView) findViewById(R.id.navibarback_tv_title));
		title.setText("我的团队");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.myteam_btn_edit).setOnClickListener(this);
		findViewById(R.id.myteam_btn_join).setOnClickListener(this);
		findViewById(R.id.myteam_btn_apply).setOnClickListener(this);
		
		mData = new ArrayList<Team>();
		mAdapter = new TeamDescAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(this);
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Opens TeamActivity for the tapped team, passing the int 1 as intent_data along with the
		// team's name and key.
		Intent intent = new Intent(mContext,TeamActivity.class);
		intent.putExtra("intent_data", 1);
		intent.putExtra("teamname",mData.get(position).Name);
		intent.putExtra("teamkey", mData.get(position).ID);
		startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.myteam_btn_edit:
			// When there is no team yet, CreateTeamActivity starts without intent_data.
			Intent intent = new Intent(mContext, CreateTeamActivity.class);
			if(null!=mData&&!mData.isEmpty()&&null!=mData.get(0)){
				intent.putExtra("intent_data",mData.get(0));
			}
			startActivity(intent);
			break;
			
		case R.id.myteam_btn_join:
			
			// Join and apply both need an existing team and pass the first team's ID; without one,
			// a toast asks the user to create a team first.
			if(null!=mData&&!mData.isEmpty()){
				Intent intent2 = new Intent(mContext,ResumeActivity.class);
				intent2.putExtra("intent_data", mData.get(0).ID);
				startActivity(intent2);
			}else{
				showToast("您还没有创建团队,请先创建团队！");
			}
			
			break;
			
		case R.id.myteam_btn_apply:
			if(null!=mData&&!mData.isEmpty()){
				Intent intent3 = new Intent(mContext,BuddyPartTimeActivity.class);
				intent3.putExtra("teamkey", mData.get(0).ID);
				startActivity(intent3);
			}else{
				showToast("您还没有创建团队,请先创建团队！");
			}
			
			break;
			
		default:
			break;
		}
		
	}

}
