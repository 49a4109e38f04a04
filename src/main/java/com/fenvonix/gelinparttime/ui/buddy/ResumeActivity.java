/*
 * Lists the members not yet invited to a team, whose key arrives as the "intent_data" extra, and
 * lets the user tick some or all of them and send one invitation request for the ticked ones.
 * Pages of twenty are fetched from the server, filtered by the saved province, city and district
 * keys and an optional search keyword. mPage tracks the next page and is shared by the first load,
 * load-more and the reloads after a filter change. Search and city changes come back through
 * onActivityResult, which resets mPage to zero and fetches again. Tapping a row opens
 * ResumeDetailActivity with the member ID and the team key.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ResumeAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.ResumeMember;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.ui.person.ResumeEditActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class ResumeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	@ViewInject(R.id.resume_ll_search)
	private LinearLayout mSearchLl;
	
	@ViewInject(R.id.layout_btn_search)
	private Button mSearchBtn;
	
	/**
	 * Keyword sent with every list request; empty means no filter. It is replaced only when the
	 * search screen returns a different string.
	 */
	private String mSearchText = "";
	
	@ViewInject(R.id.resume_btn_invite)
	private Button mApplyBtn;
	
	private XListView mListView;
	private ResumeAdapter mAdapter;
	private ArrayList<ResumeMember> mData;
	
	private TextView mRightTv;
	/**
	 * Pixel distance the search button slides left before the search screen opens, kept so
	 * onActivityResult can slide it back by the same amount.
	 */
	private int x;
	/**
	 * Index of the next page to request, starting at zero. It advances only when a page comes back
	 * non-empty, and is set back to zero when the city or keyword changes, so the next successful
	 * load replaces the list instead of appending to it.
	 */
	private int mPage;
	/**
	 * City key seen when the screen opened or last reloaded, compared with the saved one after the
	 * city picker returns.
	 */
	private String mCityId;
	private String mTeamKey;
	private CheckBox mCheckAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume);
		ViewUtils.inject(ResumeActivity.this);
		initView();
		// The team key is read before the first request, which sends it as teamKey.
		mTeamKey = getIntent().getStringExtra("intent_data");
		startProgressDialog();
		requestData();
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "UnInvitedMembers");
		params.addBodyParameter("teamKey", mTeamKey);
		// Location keys come from saved preferences and fall back to fixed defaults when nothing
		// is stored.
		params.addBodyParameter("provinceKey", SPUtil.getData(mContext, "SP_PROVINCEID", "17").toString());
		params.addBodyParameter("cityKey", SPUtil.getData(mContext, "SP_CITYID", "170").toString());
		params.addBodyParameter("districtKey", SPUtil.getData(mContext, "SP_DISID", "1593").toString());
		params.addBodyParameter("searchKeyword", mSearchText);
		// Example: after two non-empty pages mPage is 2, so the next load-more asks for pageIndex
		// 2 with a page size of 20.
		params.addBodyParameter("pageIndex", mPage + "");
		params.addBodyParameter("pageSize", "20");
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<ResumeMember>>>() {},
				new ResultCallBack<ArrayList<ResumeMember>>(){
					@Override
					public void onSuccess(BaseActivity baseActivity,
							CommonEntity<ArrayList<ResumeMember>> result,String msg) {
						// A non-empty page is appended, or replaces the list when it is the first
						// page, and moves mPage forward. An empty or missing page clears the list
						// only when it was the first page, so after an empty later page mPage
						// stays put and the next load-more asks for the same page again.
						if (result!=null && result.Data!=null && !result.Data.isEmpty()){
							if (mPage==0){
								mData.clear();
							}
							mData.addAll(result.Data);
							mAdapter.notifyDataSetChanged();
							mPage+=1;
						}else if (mPage==0){
							mData.clear();
							mAdapter.notifyDataSetChanged();
						}
						onLoad(mListView);
					}
					
					@Override
					public void onFail(BaseActivity baseActivity,
							CommonEntity<ArrayList<ResumeMember>> result, String msg) {
						super.onFail(baseActivity, result, msg);
						// On failure mPage is left unchanged, so the next load-more retries the
						// same page; the list is cleared only for a first-page request.
						if (mPage==0){
							mData.clear();
						}
						mAdapter.notifyDataSetChanged();
						onLoad(mListView);
					}
				});
	}
	
	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("简历");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mRightTv = (TextView) findViewById(R.id.navibarback_tv_right);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setOnClickListener(this);
		findViewById(R.id.resume_ll_checkall).setOnClickListener(this);
		findViewById(R.id.resume_btn_edit).setOnClickListener(this);
		mCheckAll = (CheckBox)findViewById(R.id.resume_ck_all);
		
		mListView = (XListView)findViewById(R.id.resume_listview);
		
		mSearchLl.setOnClickListener(this);
		mApplyBtn.setOnClickListener(this);
		
		mData = new ArrayList<ResumeMember>();
		mAdapter = new ResumeAdapter(mContext, mData);
		mAdapter.setClickListener(this);
		
		mListView.setAdapter(mAdapter);
		// Only loading more at the bottom is enabled, and onRefresh is empty, so pulling down
		// never reloads.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {}
			@Override
			public void onLoadMore() {
				// Each load-more request uses the current mPage, which the success callback
				// advances.
				requestData();
			}
		});
		String cityName = (String)SPUtil.getData(mContext, "SP_CITY_NAME", "");
		mCityId = (String)SPUtil.getData(mContext, "SP_CITYID", "");
		if (!TextUtils.isEmpty(cityName)){
			mRightTv.setText(cityName+"");
		}
		mListView.setOnItemClickListener(this);
		
		String id = GeLinApp.getInstance().getLoginID();
		// The edit button is hidden when no login ID is stored.
		if (TextUtils.isEmpty(id)){
			findViewById(R.id.resume_btn_edit).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,ResumeDetailActivity.class);
		// The row id, not the position, is used as the index into mData. The detail screen gets
		// the member ID together with the team key, which its own invite button needs.
		intent.putExtra("intent_data", mData.get((int)id).ID);
		intent.putExtra("teamkey", mTeamKey);
		startActivity(intent);
	}
	
	private void setAllSelect(){
		// The click lands on the enclosing layout, so the checkbox state is flipped here by hand
		// and then copied to every member. The invite button shows only when the new state is
		// checked and the list has at least one member.
		boolean isChecked = mCheckAll.isChecked();
		if (isChecked) isChecked = false;
		else isChecked = true;
		mCheckAll.setChecked(isChecked);
		if (isChecked && !mData.isEmpty()){
			mApplyBtn.setVisibility(View.VISIBLE);
		}else{
			mApplyBtn.setVisibility(View.GONE);
		}
		for (ResumeMember bean : mData){
			bean.isCheck = isChecked;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void setCkSelect(View view){
		// The Integer tag of the clicked checkbox is taken as the member's index in mData; with no
		// tag nothing changes. After that member is flipped, the invite button shows while any
		// member is still ticked, so unticking the last one hides it.
		Integer position = (Integer)view.getTag();
		if (position!=null){
			
			mData.get(position).isCheck = !mData.get(position).isCheck;
			boolean isFind = false;
			for (ResumeMember bean : mData){
				if (bean.isCheck){
					isFind = true;
					break;
				}
			}
			
			if (isFind){
				mApplyBtn.setVisibility(View.VISIBLE);
			}else{
				mApplyBtn.setVisibility(View.GONE);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.resume_ll_search:
				// Example: a button whose left edge is at 200 px, with 10 dp converting to 20 px,
				// gives x = 180, so it slides 180 px left. The search screen opens only when the
				// slide ends, with no transition, and reports back under request code 1.
				x = mSearchBtn.getLeft() - DensityUtil.dip2px(mContext, 10);
				AnimationUtil.transXStart(mSearchBtn, -x, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {	}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(mContext, SearchActivity.class);
						intent.putExtra("SSEARCH_CONTENT", mSearchText);
						startActivityForResult(intent, 1);
						overridePendingTransition(0, 0);
					}
				});
				break;
			case R.id.resume_btn_edit:
				toActivity(ResumeEditActivity.class);
				break;
			case R.id.resume_ll_checkall:
				setAllSelect();
				break;
			case R.id.resume_btn_invite:
				// The dialog is started before postInvite, which closes it itself when nothing is
				// ticked.
				startProgressDialog();
				postInvite();
				break;
			case R.id.navibarback_tv_right:
				Intent intent = new Intent(mContext, SelExListActivity.class);
				// The city picker also uses request code 1; onActivityResult tells it apart from
				// search by its result code 1.
				intent.putExtra("intent_data", 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.resumeitem_ck:
				setCkSelect(v);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Joins the IDs of the ticked members with commas. Example: with a and c ticked out of a, b
	 * and c, this builds "a,c," and returns "a,c". A null or empty list, or a list with nothing
	 * ticked, gives an empty string.
	 */
	private String  getMemberApplyId(ArrayList<ResumeMember> list){
		String applyId = "";
		if (list!=null && !list.isEmpty()){
			StringBuilder sb = new StringBuilder();
			for (ResumeMember bean : list){
				if (bean.isCheck) sb.append(bean.ID+",");
			}
			applyId = sb.toString();
			// drop the trailing comma
			applyId = TextUtils.isEmpty(applyId)?applyId:applyId.substring(0, applyId.length()-1);
		}
		return applyId;
	}
	
	private void postInvite(){
		
		String applyId = getMemberApplyId(mData);
		
		// Nothing ticked means no request is sent, so the progress dialog is closed here. On
		// success only the server message is shown, when present, and the ticks stay as they are.
		if (TextUtils.isEmpty(applyId)){
			stopProgressDialog();
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "InviteJoinTeam");
			params.addBodyParameter("teamKey", mTeamKey);
			params.addBodyParameter("memberAccountKeys", applyId);
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>() {},
					new ResultCallBack<Object>(){
						@Override
						public void onSuccess(BaseActivity baseActivity,
								CommonEntity<Object> result,String msg) {
							if (!TextUtils.isEmpty(msg)){
								showToast(msg);
							}
						}
					});
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from the city picker. The city is read again from saved preferences,
		// and the list reloads from page zero only when its key differs from mCityId, so picking
		// the same city does nothing.
		if (requestCode == 1 && resultCode == 1){
			String cityName = (String)SPUtil.getData(mContext, "SP_CITY_NAME", "");
			String cityId = (String)SPUtil.getData(mContext, "SP_CITYID", "");
			if (!mCityId.equals(cityId)){
				mCityId = cityId;
				mRightTv.setText(cityName);
				mPage = 0;
				startProgressDialog();
				requestData();
			}
		}else if (requestCode == 1 && resultCode == 2){
			if (data!=null){
				String retString = data.getStringExtra("intent_data");
				if (!mSearchText.equals(retString)){
					mSearchText = retString;
					mSearchBtn.setText(retString);
					mPage = 0;
					startProgressDialog();
					requestData();
				}
			}
			AnimationUtil.transXStop(mSearchBtn, -x);
		}
	}

}
