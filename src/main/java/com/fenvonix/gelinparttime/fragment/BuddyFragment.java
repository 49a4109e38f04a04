/*
 * Shows a paged list of Buddy topics fetched from the server for the logged-in member, and opens a
 * topic's comment screen when a row is tapped. onCreateView builds the view once, wires the list
 * and navigation bar in initView, then loads the first page through requestData. The list's
 * load-more callback calls requestData again, so mPage and mData are shared between the first load
 * and every later page. The navigation bar shows the stored city name, which is refreshed in
 * onStart and after the city picker started from onClick returns with request and result code 1.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.buddy.TeamCenterActivity;
import com.fenvonix.gelinparttime.ui.buddy.TopicCommentActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class BuddyFragment extends Fragment implements OnClickListener,
		OnItemClickListener {

	private MainActivity activity;
	private ArrayList<Buddy> mData;
	private XListView mListView;
	private TopicCommentAdapter mAdapter;
	private TextView mRightTv;
	/**
	 * Index of the next page to request; while it is 0, the next successful response replaces
	 * mData instead of appending to it.
	 */
	private int mPage;
	/**
	 * City id read from preferences when the view was built or a city was last picked; onStart
	 * compares it with the stored value.
	 */
	private String mCityId;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and the first request made only once, so later calls reuse the
		// same view and keep the loaded rows and paging state.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_buddy, container, false);
			activity = (MainActivity) getActivity();
			mData = new ArrayList<Buddy>();
			initView();
			activity.startProgressDialog();
			requestData();
		}
		// A view can have only one parent, so the cached root is detached from the container it
		// was last attached to before it is returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void requestData() {
		String loginID = GeLinApp.getInstance().getLoginID();
		// Without a login id no request is sent and mPage stays unchanged; the progress dialog
		// opened by onCreateView is closed and a login prompt is shown instead.
		if (TextUtils.isEmpty(loginID)) {
			activity.stopProgressDialog();
			activity.createLoginAlertDialog();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PartnerHotMessage");
		params.addBodyParameter("memberAccountKey", loginID);
		params.addBodyParameter("pageIndex", mPage + "");
		// After two successful loads mPage is 2, so the body carries pageIndex "2" with pageSize
		// "20".
		params.addBodyParameter("pageSize", "20");
		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<Buddy>>>() {
				}, new ResultCallBack<ArrayList<Buddy>>() {
			@Override
			public void onSuccess(BaseActivity activity,
								  CommonEntity<ArrayList<Buddy>> commonEntity, String msg) {
				if (commonEntity != null && commonEntity.Data != null) {
					if (mPage == 0) {
						mData.clear();
					}
					mData.addAll(commonEntity.Data);
					mAdapter.notifyDataSetChanged();
					// mPage advances only after rows were added, so a failed response or one
					// without Data makes the next load-more ask for the same page.
					mPage++;
					activity.onLoad(mListView);
				}
			}

			@Override
			public void onFail(BaseActivity activity,
							   CommonEntity<ArrayList<Buddy>> commonEntity, String msg) {
				super.onFail(activity, commonEntity, msg);
				activity.onLoad(mListView);
			}
		});
	}

	private void initView() {
		mRootView.findViewById(R.id.buddy_btn_team_center).setOnClickListener(this);
		mRootView.findViewById(R.id.buddy_btn_hot).setOnClickListener(this);
		((TextView) mRootView.findViewById(R.id.navibar_tv_title)).setText("结伴兼职");
		mRightTv = (TextView) mRootView.findViewById(R.id.navibar_tv_right);
		mRightTv.setOnClickListener(this);
		mListView = (XListView) mRootView.findViewById(R.id.buddy_listview);
		mAdapter = new TopicCommentAdapter(activity, mData);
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
		String cityName = (String) SPUtil.getData(activity, "SP_CITY_NAME", "");
		mCityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, TopicCommentActivity.class);
		// The row id, cast to int, is used as the index into mData to find the topic ID passed on.
		intent.putExtra("intent_data", mData.get((int) id).ID);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navibar_tv_right:
			Intent intent = new Intent(activity, SelExListActivity.class);
			intent.putExtra("intent_data", 1);
			// Request code 1 is what onActivityResult checks for to read the picked city back.
			startActivityForResult(intent, 1);
			break;
		case R.id.buddy_btn_team_center:
			activity.toActivity(TeamCenterActivity.class);
			break;
		default:

			break;
		}
	}

	@Override
	public void onStart() {
		String cityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		// The label is refreshed from the stored city name only when the stored city id differs
		// from mCityId.
		if (!cityId.equals(mCityId)) {
			String cityName = (String) SPUtil
					.getData(activity, "SP_CITY_NAME", "");
			if (!TextUtils.isEmpty(cityName)) {
				mRightTv.setText(cityName);
			}
		}
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 1 mean the city picker finished with a choice, so both the label
		// and mCityId are read back from preferences.
		if (requestCode == 1 && resultCode == 1) {
			String cityName = (String) SPUtil
					.getData(activity, "SP_CITY_NAME", "");
			mCityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
			if (!TextUtils.isEmpty(cityName)) {
				mRightTv.setText(cityName);
			}
		}
	}
}
