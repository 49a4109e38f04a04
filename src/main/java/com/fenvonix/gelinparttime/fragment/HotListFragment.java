/*
 * Displays one page-by-page list of hot topic messages and opens TopicCommentActivity when an
 * entry is tapped. It expects a "searchText" argument and makes its first request for category 1
 * when its view is first built. requestData records the page, category and search text. Load-more
 * calls repeat those values, and mPage is advanced only after a successful response. Page 0
 * replaces the list contents and any later page appends to it. No request is sent without a login
 * ID; the user is asked to log in instead.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.buddy.TopicCommentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class HotListFragment extends Fragment{
	
	@ViewInject(R.id.hot_btn_apply)
	private Button   mApplyBtn;
	@ViewInject(R.id.hot_listview)
	private XListView mListView;
	
	private View mRootView;
	private MainActivity activity;
	
	private ArrayList<Buddy> mData;
	private TopicCommentAdapter mAdapter;
	
	private String mSearchText = "";
	/**
	 * Page index for the next load-more; it is set to the requested page and then incremented
	 * after each successful response.
	 */
	private int mPage = 0;
	private int mType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_hot_list, container, false);
			activity = (MainActivity) getActivity();
			ViewUtils.inject(this, mRootView);
			
			// Arguments must be present, as HotFragment always supplies them; an empty or missing
			// text becomes "".
			Bundle arguments = getArguments();
			mSearchText = (String) arguments.get("searchText");
			if(TextUtils.isEmpty(mSearchText)){
				mSearchText = "";
			}
			
			initView();
			
			activity.startProgressDialog();
			requestData(mPage, 1, mSearchText);
		}
		
		ViewGroup vg = (ViewGroup) mRootView.getParent();
		if(vg != null){
			vg.removeView(mRootView);
		}
		return mRootView;
	}
	
	public void requestData(final int page, int type, String searchText) {
		// Values are stored before the login check, so a load-more after a refused request still
		// reuses the latest category and text.
		mPage = page;
		// 记住当前条件, 加载更多时沿用
		mType = type;
		mSearchText = searchText;
		String loginID = GeLinApp.getInstance().getLoginID();
		// With no login ID, the progress dialog is stopped and a login prompt is shown; no request
		// is made and mPage is not advanced.
		if(TextUtils.isEmpty(loginID)){
			activity.stopProgressDialog();
			activity.createLoginAlertDialog();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "GetHotMessages");
		params.addBodyParameter("memberAccountKey", loginID);
		params.addBodyParameter("searchKeyword", searchText);
		params.addBodyParameter("hotMessageCategoryID", type + "");
		params.addBodyParameter("hotMessagePropertyID", "0");
		params.addBodyParameter("pageIndex", page+"");
		// Example: page 2 with pageSize 20 asks the server for the third batch of 20 messages.
		params.addBodyParameter("pageSize", "20");

		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
				params, new TypeToken<CommonEntity<ArrayList<Buddy>>>() {
				}, new ResultCallBack<ArrayList<Buddy>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<Buddy>> commonEntity,
							String message) {
						if (commonEntity == null || commonEntity.Data == null) {
							activity.onLoad(mListView);
							return;
						}
						// Page 0 means a new query, so old entries are dropped and the list
						// scrolls back to the top after the new ones are added.
						if(mPage == 0){
							mData.clear();
						}
						mData.addAll(commonEntity.Data);
						mAdapter.notifyDataSetChanged();
						if(mPage == 0){
							mListView.setSelection(0);
						}
						// Advancing only on success means a later load-more asks for the same page
						// again after a failure.
						mPage++;
						
						activity.onLoad(mListView);
					}
					
					@Override
					public void onFail(BaseActivity activity,
							CommonEntity<ArrayList<Buddy>> commonEntity,
							String message) {
						super.onFail(activity, commonEntity, message);
						// A failed first page empties the list, while a failed later page keeps
						// what is already shown.
						if(mPage == 0){
							mData.clear();
						}
						mAdapter.notifyDataSetChanged();
						activity.onLoad(mListView);
					}
				});

	}
	
	private void initView(){
		mRootView.findViewById(R.id.hot_ll_checkall).setVisibility(View.GONE);
		mRootView.findViewById(R.id.hot_white_v).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.hot_line2).setVisibility(View.GONE);
		mApplyBtn.setVisibility(View.GONE);
		
		mData = new ArrayList<>();
		mAdapter = new TopicCommentAdapter(activity, mData);
		mAdapter.setmColorResId(R.color.white);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intentTopic = new Intent(activity, TopicCommentActivity.class);
				// The id reported by the list is cast to int and used as an index into mData.
				intentTopic.putExtra("intent_data", mData.get((int)id).ID);
				startActivity(intentTopic);
			}
		});
		// Pull-to-refresh is off and automatic load-more is on; new queries come only through
		// requestData calls from HotFragment.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				// Repeats the last query with the next page index.
				requestData(mPage, mType, mSearchText);
			}
		});
	}
}
