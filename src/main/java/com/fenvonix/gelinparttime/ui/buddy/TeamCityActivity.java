/*
 * Shows teams in the user's city, paged and filterable by a search keyword, and lets the user pick
 * another city or open a team to apply. requestData posts a CityTeam query with the stored
 * province and city keys, the current keyword and mPage. onCreate, load-more, and a changed city
 * or keyword all call it. The city and search screens share request code 1 and are told apart by
 * result code in onActivityResult, which resets mPage to 0 before refetching so the list is
 * replaced. mSearchText, mCityId and x carry state from a click to the result that follows it.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TeamJoinAdapter;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TeamCityActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private int mPage;
	private ArrayList<Team> mData;
	private XListView mListView;
	private TeamJoinAdapter mAdapter;
	@ViewInject(R.id.layout_ll_search)
	private LinearLayout mSearchLl;
	@ViewInject(R.id.layout_btn_search)
	private Button mSearchBtn;
	private TextView mRightTv;
	/**
	 * City key for the list now shown; onActivityResult compares against it so that picking the
	 * same city again does not refetch.
	 */
	private String mCityId = "";
	/**
	 * Keyword sent as searchKeyword; it starts empty and changes only when the search screen
	 * returns different text.
	 */
	private String mSearchText= "";
	/**
	 * Slide distance of the search button in pixels, kept so that transXStop can move it back by
	 * the same amount.
	 */
	private int x;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_city);
		ViewUtils.inject(this);
		initView();
		startProgressDialog();
		requestData();
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "CityTeam");
		params.addBodyParameter("provinceKey", SPUtil.getData(mContext, "SP_PROVINCEID","17").toString());
		params.addBodyParameter("cityKey", SPUtil.getData(mContext, "SP_CITYID","170").toString());
		params.addBodyParameter("searchKeyword", mSearchText);
		params.addBodyParameter("pageIndex", mPage + "");
		params.addBodyParameter("pageSize", "20");
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Team>>>() {
		}, new ResultCallBack<ArrayList<Team>>() {
			@Override
			public void onSuccess(BaseActivity ba, CommonEntity<ArrayList<Team>> result, String msg) {
				if (result != null && result.Data != null) {
					// Only page 0 clears the list, so resetting mPage replaces the earlier results
					// instead of appending to them.
					if (mPage == 0)
						mData.clear();
					mData.addAll(result.Data);
					mAdapter.notifyDataSetChanged();
					mPage++;
					onLoad(mListView);
				}
			}

			@Override
			public void onFail(BaseActivity ba, CommonEntity<ArrayList<Team>> result, String msg) {
				super.onFail(ba, result, msg);
				// A failed first page empties the list, so results for the previous city or
				// keyword do not stay on screen.
				if (mPage == 0)
					mData.clear();
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("同城团队");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightTv = (TextView) findViewById(R.id.navibarback_tv_right);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setOnClickListener(this);
		mSearchLl.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.teamcenter_listview);
		mData = new ArrayList<Team>();
		mAdapter = new TeamJoinAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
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
		//设置地址时用的
		String cityName = (String) SPUtil.getData(mContext, "SP_CITY_NAME", "");
		mCityId = (String)SPUtil.getData(mContext, "SP_CITYID", "");
		if(!TextUtils.isEmpty(cityName)){
			mRightTv.setText(cityName);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ApplyJoinTeamActivity.class);
		intent.putExtra("intent_data", mData.get((int) id).ID);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ll_search:
			// Worked example: with the button's left edge at 200px and 10dp equal to 30px, x is
			// 170, and the button is slid by -170.
			x = mSearchBtn.getLeft() - DensityUtil.dip2px(mContext, 10);
			AnimationUtil.transXStart(mSearchBtn, -x, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent(mContext, SearchActivity.class);
					intent.putExtra("SSEARCH_CONTENT", mSearchText);
					// The search screen opens only after the slide finishes, with no window
					// transition, and it receives the current keyword.
					startActivityForResult(intent, 1);
					overridePendingTransition(0, 0);
				}
			});
			break;
		case R.id.navibarback_tv_right:// 选择城市
			Intent intent = new Intent(mContext, SelExListActivity.class);
			intent.putExtra("intent_data", 1);
			startActivityForResult(intent,1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==1){
			String cityName = (String) SPUtil.getData(mContext, "SP_CITY_NAME", "");
			// The chosen city is read back from SPUtil rather than from the result Intent, so this
			// branch relies on the selector having stored it there.
			String cityId = (String) SPUtil.getData(mContext, "SP_CITYID", "");
			if(!mCityId.equals(cityId)){
				mCityId = cityId;
				mRightTv.setText(cityName);
				// Resetting to 0 makes the next onSuccess clear the list before adding the new
				// city's teams.
				mPage = 0;
				startProgressDialog();
				requestData();
			}
		}else if(requestCode==1&&resultCode==2){
			if(data!=null){
				String searchText = data.getStringExtra("intent_data");
				if(!mSearchText.equals(searchText)){
					mSearchText = searchText;
					mSearchBtn.setText(searchText);
					mPage = 0;
					startProgressDialog();
					requestData();
				}
			}
			// Runs for every search result, whether the keyword changed or not, and slides the
			// button back by the stored x.
			AnimationUtil.transXStop(mSearchBtn,-x);
		}
	}
}
