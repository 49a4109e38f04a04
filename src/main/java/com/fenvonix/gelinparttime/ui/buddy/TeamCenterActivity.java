/*
 * Lists recommended teams page by page and lets the user open one to apply, or go to their own
 * teams or the join screen. requestData posts a RecommendTeam query built from the stored
 * province, city and district keys and the current page. Its callback appends the results and
 * advances mPage. The first call comes from onCreate, and later ones come from the list's
 * load-more event.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TeamJoinAdapter;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TeamCenterActivity extends BaseActivity implements OnClickListener, OnItemClickListener{

	/**
	 * Index of the next page to request; starts at 0 and rises by one only after a page arrives
	 * with data.
	 */
	private int mPage;
	private ArrayList<Team> mData;
	private XListView mListView;
	private TeamJoinAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_center);
		initView();
		requestData();
	}
	
	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "RecommendTeam");
		// Each location key falls back to a fixed default when SPUtil has no stored value.
		params.addBodyParameter("provinceKey", SPUtil.getData(mContext, "SP_PROVINCEID","17").toString());
		params.addBodyParameter("cityKey", SPUtil.getData(mContext, "SP_CITYID","170").toString());
		params.addBodyParameter("districtKey", SPUtil.getData(mContext, "SP_DISID","1593").toString());
		params.addBodyParameter("pageIndex", mPage + "");
		params.addBodyParameter("pageSize", "20");
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Team>>>(){}, new ResultCallBack<ArrayList<Team>>(){
			@Override
			public void onSuccess(BaseActivity ba,CommonEntity<ArrayList<Team>> result, String msg) {
				if(result!=null&&result.Data!=null){
					// Page 0 clears the old rows before appending, while later pages are added
					// after the existing ones. For example, a first reply of 20 teams leaves mPage
					// at 1, so the next load-more sends pageIndex 1.
					if(mPage==0)mData.clear();
					mData.addAll(result.Data);
					mAdapter.notifyDataSetChanged();
					mPage++;
				}
				// onLoad is reached on every success, with or without data, as well as on failure.
				onLoad(mListView);
			}
			@Override
			public void onFail(BaseActivity ba, CommonEntity<ArrayList<Team>> result,String msg) {
				super.onFail(ba, result, msg);
				onLoad(mListView);
			}
		});
	}

	private void initView() {
		((TextView)findViewById(R.id.navibarback_tv_title)).setText("团队中心");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.teamcenter_btn_myteam).setOnClickListener(this);
		findViewById(R.id.teamcenter_btn_join).setOnClickListener(this);
		mListView = (XListView)findViewById(R.id.teamcenter_listview);
		mData = new ArrayList<Team>();
		mAdapter = new TeamJoinAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Only load-more is enabled, and with auto-load on, reaching the end of the list calls
		// onLoadMore without a tap.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				requestData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext,ApplyJoinTeamActivity.class);
		// The selected team's ID is handed to ApplyJoinTeamActivity; the row id, cast to int, is
		// used as the index into mData.
		intent.putExtra("intent_data", mData.get((int) id).ID);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.teamcenter_btn_myteam:
			toActivity(MyTeamActivity.class);
			break;
		case R.id.teamcenter_btn_join:
			toActivity(JoinTeamActivity.class);
			break;
		}
	}
}
