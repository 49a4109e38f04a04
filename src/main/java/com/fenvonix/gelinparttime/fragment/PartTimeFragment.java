/*
 * Shows a paged list of part-time jobs inside PartTimeActivity, loading one of three server feeds
 * with POST requests and appending each page to mData, where the user can tick jobs to apply for.
 * onCreateView builds the view once and fires the first request for the feed picked by the
 * "intent_data" argument; XListView's load-more callback then asks for the page held in mPage,
 * which each successful non-null response increments. mData is shared by the adapter, the item
 * click handler and the check and apply logic, and each job's isCheck flag holds its selection.
 * Applying goes either through the activity or, in buddy mode, through CreateTopicActivity, whose
 * result 1 finishes the host.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.PartTimeAdapter;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.home.PartTimeActivity;
import com.fenvonix.gelinparttime.ui.person.CreateTopicActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 首页的兼职
 */
public class PartTimeFragment extends Fragment implements View.OnClickListener{
	/**
	 * Host cast in onCreateView; it runs the HTTP requests, progress dialog, toasts and apply
	 * helpers, so this fragment works only inside PartTimeActivity.
	 */
	private PartTimeActivity activity;
	private View mRootView;
	private XListView mListView;
	/**
	 * Backing list handed to mAdapter; it is cleared and appended to in place so the adapter sees
	 * each change after notifyDataSetChanged.
	 */
	private ArrayList<Job> mData;
	private PartTimeAdapter mAdapter;
	
	/**
	 * Bound by ViewUtils.inject in onCreateView and null before that; shown only while at least
	 * one job is checked.
	 */
	@ViewInject(R.id.hot_btn_apply) private Button mApplyBtn;
	private CheckBox mCheckAll;
	private int mType;//0为最新 1为推荐 2为附近
	/**
	 * Read from the host intent's "parttime_id" extra and sent as jobCategoryID on every request;
	 * null if the extra is absent.
	 */
	private String mJobCategoryID;//父类ID
	/**
	 * From the host intent's "isBuddy" extra; when true, requests add persons=5 and applying
	 * allows at most three jobs and goes through CreateTopicActivity.
	 */
	private boolean mIsBuddy;
	private String mSearchText = "";
	/** 下一页数据的索引值 */
	private int mPage = 0;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view survives view re-creation, so setup and the first request happen once per
		// fragment instance and later calls reuse the list with its loaded pages.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_hot_list, container, false);
			activity = (PartTimeActivity)getActivity();
			ViewUtils.inject(this, mRootView);
			// getArguments() must be non-null here; a type outside 0 to 2 builds the list but
			// never requests data, not even on load more.
			mType = getArguments().getInt("intent_data");
			mSearchText = (String) getArguments().get("searchText");
			// A missing or empty "searchText" argument is normalised so searchKeyword is never
			// sent as null.
			if(TextUtils.isEmpty(mSearchText)){
				mSearchText = "";
			}
			mJobCategoryID = activity.getIntent().getStringExtra("parttime_id");
			mIsBuddy = activity.getIntent().getBooleanExtra("isBuddy", false);
			initView();
			activity.startProgressDialog();
			if (mType == 0) {
				 requestNewestData(mPage,mSearchText);
			}else if (mType == 1) {
				requestRecommendedData(mPage,mSearchText);
			}else if (mType == 2) {
				requestNearData(mPage, mSearchText);
			}
			
		}
		// The cached root may still sit in an earlier container, and Android throws
		// IllegalStateException when adding a view that already has a parent, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();  
        if (parent != null) {  
            parent.removeView(mRootView); 
        }
		
		 return mRootView;
	}
	
	// 请求最新数据
	public void requestNewestData(int page, String searchText){
		// mPage is set before the request so the callbacks compare against the page that was asked
		// for; page 0 means a fresh list.
		mPage = page;
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Newest");
		// Province and city come from saved preferences, with the given defaults used when nothing
		// is stored.
		params.addBodyParameter("provinceID", SPUtil.getData(activity, "SP_PROVINCEID", "17").toString());
		params.addBodyParameter("cityID", SPUtil.getData(activity, "SP_CITYID", "170").toString());
		params.addBodyParameter("jobCategoryID", mJobCategoryID);
		if(mIsBuddy) params.addBodyParameter("persons", "5");
		// pageIndex counts from 0 with 20 jobs per page; after pages 0 and 1 have loaded, up to 40
		// jobs are shown and mPage is 2.
		params.addBodyParameter("pageIndex", page+"");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("searchKeyword", searchText);
		
		// The TypeToken lets the reply be parsed into a CommonEntity holding a job list; the
		// callback runs later and reads the field mPage, not the page argument.
		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<Job>>>(){}, new ResultCallBack<ArrayList<Job>>(){
			@Override public void onSuccess(BaseActivity activity,
					CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				// A null Data leaves mPage unchanged, so the next load more asks for the same page
				// again.
				if (commonEntity.Data != null) {
					// Only the first page replaces the list; later pages append, and the list
					// jumps back to the top only on a fresh load.
					if (mPage == 0) {
						mData.clear();
					}
					mData.addAll(commonEntity.Data);
					mAdapter.notifyDataSetChanged();
					
					if (mPage == 0) {
						mListView.setSelection(0);
					}
					// Advances only after a page arrives: after page 0 succeeds mPage becomes 1,
					// which onLoadMore requests next.
					mPage++;
				}
				activity.onLoad(mListView);
				
			}
			@Override public void onFail(BaseActivity activity,
					CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				super.onFail(activity, commonEntity,msg);
				// A failed first page empties the list; a failed later page keeps what is shown,
				// and mPage stays put so load more retries it.
				if (mPage == 0) {
					mData.clear();
				}
				mAdapter.notifyDataSetChanged();
				activity.onLoad(mListView);
			}
		});
	}
	
	// 请求推荐数据
	public void requestRecommendedData(int page, String searchText){
		// Same parameters and callback handling as requestNewestData; only the action value
		// differs.
		mPage = page;
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Recommended");
		params.addBodyParameter("provinceID", SPUtil.getData(activity, "SP_PROVINCEID", "17").toString());
		params.addBodyParameter("cityID", SPUtil.getData(activity, "SP_CITYID", "170").toString());
		params.addBodyParameter("jobCategoryID", mJobCategoryID);
		if(mIsBuddy) params.addBodyParameter("persons", "5");
		params.addBodyParameter("pageIndex", page+"");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("searchKeyword", searchText);
		
		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<Job>>>(){}, new ResultCallBack<ArrayList<Job>>(){
			@Override public void onSuccess(BaseActivity activity,
					CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				if (commonEntity.Data != null) {
					if (mPage == 0) {
						mData.clear();
					}
					mData.addAll(commonEntity.Data);
					mAdapter.notifyDataSetChanged();
					if (mPage == 0) {
						mListView.setSelection(0);
					}
					mPage++;
				}
				activity.onLoad(mListView);
				
			}
			@Override public void onFail(BaseActivity activity,
					CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				super.onFail(activity, commonEntity,msg);
				if (mPage == 0) {
					mData.clear();
				}
				mAdapter.notifyDataSetChanged();
				activity.onLoad(mListView);
			}
		});
	}
	
	// 请求附近数据
	public void requestNearData(int page, String searchText){
		// Like the other feeds but also sends the saved longitude and latitude, each falling back
		// to "0.00" when nothing is stored.
		mPage = page;
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Near");
		params.addBodyParameter("provinceID", SPUtil.getData(activity, "SP_PROVINCEID", "17").toString());
		params.addBodyParameter("cityID", SPUtil.getData(activity, "SP_CITYID", "170").toString());
		params.addBodyParameter("jobCategoryID", mJobCategoryID);
		if(mIsBuddy) params.addBodyParameter("persons", "5");
		params.addBodyParameter("pageIndex", page+"");
		params.addBodyParameter("longitude", SPUtil.getData(activity, "sp_longitude", "0.00").toString());
		params.addBodyParameter("latitude", SPUtil.getData(activity, "sp_latitude", "0.00").toString());
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("searchKeyword", searchText);
		
		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<Job>>>(){}, new ResultCallBack<ArrayList<Job>>(){
			@Override public void onSuccess(BaseActivity activity,
					CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				if (commonEntity.Data != null) {
					if (mPage == 0) {
						mData.clear();
					}
					mData.addAll(commonEntity.Data);
					mAdapter.notifyDataSetChanged();
					if (mPage == 0) {
						mListView.setSelection(0);
					}
					mPage++;
				}
				activity.onLoad(mListView);
				
			}
			@Override public void onFail(BaseActivity activity, CommonEntity<ArrayList<Job>> commonEntity, String msg) {
				super.onFail(activity, commonEntity,msg);
				if (mPage == 0) {
					mData.clear();
				}
				mAdapter.notifyDataSetChanged();
				activity.onLoad(mListView);
			}
		});
	}
	
	/**
	 * Must run after ViewUtils.inject because it wires mApplyBtn, and it creates mData and
	 * mAdapter before any request can deliver results.
	 */
	private void initView() {		
		mRootView.findViewById(R.id.hot_ll_checkall).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.hot_white_v).setVisibility(View.GONE);
		mCheckAll = (CheckBox) mRootView.findViewById(R.id.hot_ck_all);
		mRootView.findViewById(R.id.hot_ll_checkall).setOnClickListener(this);
		mApplyBtn.setOnClickListener(this);
		
		mListView = (XListView) mRootView.findViewById(R.id.hot_listview);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.line_gray)));
		mListView.setDividerHeight(DensityUtil.dip2px(activity, 0.5f));
		mData = new ArrayList<Job>();
		mAdapter = new PartTimeAdapter(activity, mData);
		// Row checkboxes report to this fragment's onClick, which reads each row's position from
		// the view tag.
		mAdapter.setClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, PartTimeDetailActivity.class);
				// The job is found by using the item id as an index into mData, and its ID is
				// passed to the detail screen.
				intent.putExtra("intent_data", mData.get((int)id).ID);
				startActivity(intent);
			}
		});
		// onRefresh is empty and pull-to-refresh is off; data arrives only through the first
		// request and load more at the bottom.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override public void onRefresh() {
				
			}

			// Requests the page stored in mPage from the feed chosen at creation.
			@Override public void onLoadMore() {
				if(mType == 0){
					requestNewestData(mPage,mSearchText);
				}else if (mType == 1) {
					requestRecommendedData(mPage,mSearchText);
				}else if (mType == 2) {
					requestNearData(mPage,mSearchText);
				}
			}
		});
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		// 全选
		case R.id.hot_ll_checkall:
			// The click lands on the whole row, so the box is toggled by hand; every job gets the
			// new state, and the button shows only when checking a non-empty list.
			boolean checked = mCheckAll.isChecked();
			checked = !checked;
			mCheckAll.setChecked(checked);
			if(checked && !mData.isEmpty()){
				mApplyBtn.setVisibility(View.VISIBLE);
			}else{
				mApplyBtn.setVisibility(View.GONE);
			}
			for(Job item : mData){
				item.isCheck=checked;
			}
			mAdapter.notifyDataSetChanged();
			break;
			
		// 申请
		case R.id.hot_btn_apply:
			// Buddy mode counts checked jobs first, so ticking four stops here with a toast and
			// nothing is opened.
			if(mIsBuddy){
				int selCount = 0;
				for(Job item:mData){
					if(item.isCheck){
						selCount++;
					}
				}
				
				if(selCount > 3){
					activity.showToast("最多只能选三个");
					return;
				}
				
				// An empty id string opens nothing; request code 2 is what onActivityResult
				// matches.
				String applyId = activity.getApplyId(mData);
				if(!TextUtils.isEmpty(applyId)){
					String teamKey = activity.getIntent().getStringExtra("teamkey");
					Intent intent = new Intent(activity, CreateTopicActivity.class);
					intent.putExtra("jobkeys", applyId);
					intent.putExtra("teamkey", teamKey);
					intent.putExtra("intent_data", 4);
					startActivityForResult(intent, 2);
				}
			}else{
				// Outside buddy mode the activity handles the application from the shared list.
				activity.applyWork(mData);
			}
			break;
			
		// checkbox
		case R.id.parttimeitem_ck:
			// The position comes from the checkbox tag; a checkbox without a tag is ignored.
			Integer pos = (Integer)v.getTag();
			if(pos != null){
				mData.get(pos).isCheck = !mData.get(pos).isCheck;
				// The button stays visible while any job is checked; the select-all box is not
				// changed here.
				boolean hasSelect = false;
				for(Job item : mData){
					if(item.isCheck){
						hasSelect = true;
						break;
					}
				}
				
				if(hasSelect){
					mApplyBtn.setVisibility(View.VISIBLE);
				}else{
					mApplyBtn.setVisibility(View.GONE);
				}
				
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only result 1 from CreateTopicActivity closes the host with result 3; other results
		// leave the screen open.
		if(requestCode == 2 && resultCode == 1){
			activity.setResult(3);
			activity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
