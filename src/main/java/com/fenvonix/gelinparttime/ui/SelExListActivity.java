/*
 * Picker over an ExpandableListView for either a city (intent_data 1) or a major (intent_data 2).
 * It first uses the list cached in GeLinApp and otherwise posts to the server for it. The city
 * list uses ChildAdapter; picking a child saves the province and city details to SPUtil and
 * returns. The major list uses a three-level ParentAdapter; onClickPosition returns the chosen
 * DataEntity. Both return result code type, and the major picker keeps one group open at a time.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ChildAdapter;
import com.fenvonix.gelinparttime.adapter.ParentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class SelExListActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener,
		ParentAdapter.OnChildTreeViewClickListener {

	private int type;
	private ArrayList<DataEntity> mData;
	private ExpandableListView mExListView; 
	private ParentAdapter mAdapter;
	private ChildAdapter mChildAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_address_list);
		// 1 selects cities, 2 majors; any other value leaves the list empty, and requestData then
		// sends no action.
		type = getIntent().getIntExtra("intent_data", 0);
		// initView must run first: it needs type to attach the right listener and sets
		// mExListView, which setExAdapter uses.
		initView();
		if (type == 1) { // 获取不同的数据和标题
			((TextView) findViewById(R.id.navibarback_tv_title)).setText("选择城市");
			mData = GeLinApp.getInstance().getAddressList();
		} else if (type == 2) {
			((TextView) findViewById(R.id.navibarback_tv_title)).setText("选择专业");
			mData = GeLinApp.getInstance().getMajorList();
		}
		// The server is asked only when no cached list is held.
		if (mData == null || mData.isEmpty()) {
			requestData();
		} else {
			setExAdapter();
		}
	}

	private void setExAdapter() {
		if (type == 1) {
			// Fetched city data is cached in GeLinApp here; major data is cached only when a major
			// is picked.
			GeLinApp.getInstance().setAddressList(mData); // 保存城市数据
			mChildAdapter = new ChildAdapter(mContext, mData);
			mExListView.setAdapter(mChildAdapter);
		} else if (type == 2) {
			mAdapter = new ParentAdapter(this, mData);
			mAdapter.setOnChildTreeViewClickListener(this);
			mExListView.setAdapter(mAdapter);
		}
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		if (type == 1) {
			params.addBodyParameter("action", "ProvincialUrbanAreas");// 城市
		} else if (type == 2) {
			params.addBodyParameter("action", "AllCollegeMajors");// 专业
		}

		startProgressDialog();
		httpPostRequest(GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {

					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity, String errMsg) {
						// If Data is null, the list stays empty and nothing else happens.
						mData = commonEntity.Data;
						if (mData != null) {
							setExAdapter();
						}
					}
				});

	}

	private void initView() {
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.navibarback_tv_right).setVisibility(View.GONE);

		mExListView = (ExpandableListView) findViewById(R.id.sel_address_exlist);
		mExListView.setSelector(new ColorDrawable(Color.DKGRAY)); // 设置选中项的高亮颜色

		if (type == 1) { // 设置子点击事件
			// Saves the province ID, name and group position and the city ID, name and child
			// position to shared preferences, then returns result code 1 with an empty Intent.
			mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) { // 保存省份和城市的ID、名字和位置
					Intent intent = new Intent();
					SPUtil.saveData(mContext, "SP_PROVINCEID", mData.get(groupPosition).ID);
					SPUtil.saveData(mContext, "SP_CITYID", mData.get(groupPosition).Child
							.get(childPosition).ID);
					SPUtil.saveData(mContext, "SP_PROVINCE_NAME",
							mData.get(groupPosition).Name);
					SPUtil.saveData(mContext, "SP_CITY_NAME",
							mData.get(groupPosition).Child.get(childPosition).Name);
					SPUtil.saveData(mContext, "SP_PROVINCE_POSITION", groupPosition);
					SPUtil.saveData(mContext, "SP_CITY_POSITION", childPosition);
					setResult(type, intent);
					finish();

					// Returns false, though the activity is already finishing.
					return false; 
				}
			});
		} else if (type == 2) {
			mExListView.setOnGroupExpandListener(this);
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				if (i != groupPosition) {
					mExListView.collapseGroup(i);
				}
			}
		}
	}

	@Override
	public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {
		if (type == 2) {
			Intent intent = new Intent();
			// The major list is cached only after a pick succeeds.
			GeLinApp.getInstance().setMajorList(mData);
			// The three indices go down three levels: top entity, its Child, and that entry's
			// Child, which holds the chosen major.
			DataEntity dataEntity = mData.get(parentPosition).Child.get(groupPosition).Child.get(childPosition);
			intent.putExtra("intent_data", dataEntity);
			setResult(type, intent);
			finish();
		}
	}
}
