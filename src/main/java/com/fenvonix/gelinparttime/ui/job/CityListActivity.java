/*
 * Lets the user pick a region or a college major from a tree that an ExpandableListView shows, and
 * hands the choice back to the calling screen. The mode comes from the launching intent and
 * decides the data source, the adapter and how a click is handled. The data comes from a list
 * cached on the application object, or from a server request when that list is null or empty. One
 * level of choice is handled by a child-click listener. Deeper choices arrive through
 * ParentAdapter's callback to onClickPosition. Each choice is stored on the application object,
 * some of it also through SPUtil, before the activity finishes.
 */
package com.fenvonix.gelinparttime.ui.job;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.Hepler.ChildAdapter;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ParentAdapter;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.http.entity.GeocoderEntity;
import com.lidroid.xutils.http.RequestParams;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class CityListActivity extends BaseFragmentActivity implements
		ExpandableListView.OnGroupExpandListener,ParentAdapter.OnChildTreeViewClickListener{
	private ImageButton fanhui;
	private ExpandableListView mExListView;
	private ArrayList<DataEntity> mData;
	private ChildAdapter mChildAdapter;
	private TextView cityTv;
	/**
	 * Mode read from the "intent_data" extra, 0 when absent. 1 picks a province and a city, 2
	 * picks a major three levels deep, and 3 picks a province, city and district. The same value
	 * is passed back as the result code.
	 */
	private int type;
	private ParentAdapter mAdapter;
	/**
	 * Application context, shared by the adapters and every SPUtil write.
	 */
	protected Context mContext;

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_cheng;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, R.string.activity_cityListTitle);
		delSlidingMenu();
		mContext = getApplicationContext();
		cityTv = (TextView) findViewById(R.id.cityName);
		// The current city name is shown only when a geocoder entity with a non-empty name exists;
		// otherwise the layout's own text stays.
		if(application.getGeocoderEntity()!=null && !TextUtils.isEmpty(application.getGeocoderEntity().getName())){
			cityTv.setText(application.getGeocoderEntity().getName());
		}
		type = getIntent().getIntExtra("intent_data", 0);
		initView();
		//获取数据
		if(type == 1 || type==3){
			mData = application.getAddressList();
		}else if(type == 2){
			mData = application.getMajorList();
		}
		// An empty cached list counts as missing and triggers a fetch; the adapter is built only
		// once mData is known to hold data.
		if(mData == null || mData.isEmpty()){
			requestData();
		}else{
			setExAdapter();
		}
		
	}
	private void setExAdapter() {
		// Type 1 writes the list back to the application cache so the next visit skips the
		// request. Types 2 and 3 use ParentAdapter, which reports third-level clicks to
		// onClickPosition.
		if(type == 1){
			application.setAddressList(mData);
			mChildAdapter  = new ChildAdapter(mContext,mData);
			mExListView.setAdapter(mChildAdapter);
		}else if(type == 2||type==3){
			ParentAdapter adapter = new ParentAdapter(mContext,mData);
			adapter.setOnChildTreeViewClickListener(this);
			mAdapter = adapter;
			mExListView.setAdapter(mAdapter);
		}
	}
	private void requestData() {
		
		RequestParams params = new RequestParams();
		if (type==1 || type==3) {
			params.addBodyParameter("action", "ProvincialUrbanAreas");
		} else if (type == 2) {
			params.addBodyParameter("action", "AllCollegeMajors");
		} 
		startProgressDialog();
		String path = GeLinUrl.IP + "/DataMgt/DataInterface/AppDataHandler.ashx";
		// The TypeToken has the reply parsed as a CommonEntity whose Data is the DataEntity list.
		// A null Data leaves the screen without an adapter.
		httpPostRequest(path, params,new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {},new ResultCallBack<ArrayList<DataEntity>>() {

			@Override
			public void onSuccess(BaseFragmentActivity activity,CommonEntity<ArrayList<DataEntity>> commonEntity, String errMsg) {
				mData = commonEntity.Data;
				if (mData != null) {
					setExAdapter();
				}
			}
		});
		
	}
	private void initView() {
		mExListView = (ExpandableListView)findViewById(R.id.sel_address_exlist);
		mExListView.setSelector(new ColorDrawable(Color.DKGRAY));
		// Only type 1 handles child clicks here; types 2 and 3 get clicks through ParentAdapter
		// and only collapse sibling groups on expand.
		if (type == 1) {
			mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					// The result intent carries no extras; the choice travels through the
					// application object and the SPUtil keys.
					Intent data = new Intent();
					application.setCurCityID(mData.get(groupPosition).Child
							.get(childPosition).ID);
					application.setCurProvinceID(mData.get(groupPosition).ID);
					SPUtil.saveData(mContext, "SP_PROVINCEID",
							mData.get(groupPosition).ID);
					SPUtil.saveData(mContext, "SP_CITYID",
							mData.get(groupPosition).Child.get(childPosition).ID);
					SPUtil.saveData(mContext, "SP_PROVINCE_NAME",
							mData.get(groupPosition).Name);
					SPUtil.saveData(mContext, "SP_CITY_NAME",
							mData.get(groupPosition).Child.get(childPosition).Name);
					SPUtil.saveData(mContext, "SP_PROVINCE_POSITION", groupPosition);
					SPUtil.saveData(mContext, "SP_CITY_POSITION", childPosition);
					GeocoderEntity entity = new GeocoderEntity();
					String str = mData.get(groupPosition).Child
							.get(childPosition).ID;
					// The geocoder entity is replaced only when the city ID is non-empty; both IDs
					// must then parse as ints, or parseInt throws NumberFormatException.
					if(!TextUtils.isEmpty(str)){
						entity.setID(Integer.parseInt(str));
						entity.setName(mData.get(groupPosition).Child
								.get(childPosition).Name);
						entity.setParentID(Integer.parseInt(mData.get(groupPosition)
								.ID));
						application.setGeocoderEntity(entity);
					}
					
					setResult(type, data);
					finish();
					return false;
				}
			});
		}else if(type == 2||type==3){
			mExListView.setOnGroupExpandListener(this);
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {

		if (mData == null) {
			return;
		}
		// Keeps one group open: expanding group 2 of five collapses groups 0, 1, 3 and 4.
		for (int i = 0; i < mData.size(); i++) {
			if (i != groupPosition) {
				mExListView.collapseGroup(i);
			}
		}
	
   }
	@Override
	public void clickListenerAction(View v) {
		
		
	}
	@Override
	public void onClickPosition(int parentPosition, int groupPosition,
			int childPosition) {
		// parentPosition indexes the top level, groupPosition that entry's Child list, and
		// childPosition the third level below it.
		if(type == 2){
			Intent data = new Intent();
			application.setMajorList(mData);
			DataEntity dataEntity =  mData.get(parentPosition).Child.get(groupPosition).Child.get(childPosition);
			// Type 2 returns the chosen entity under "intent_data" with result code 2.
			data.putExtra("intent_data", dataEntity);
			setResult(type, data);
			finish();
		}else if(type == 3){
			// Type 3 keeps the district on the application and persists all three levels, plus the
			// province and city positions. It then finishes with result code 3 and no data.
			application.setCountyID(mData.get(parentPosition).Child
					.get(groupPosition).Child
					.get(childPosition).ID);
			application.setCountyName(mData.get(parentPosition).Child
					.get(groupPosition).Child
					.get(childPosition).Name);
			
			SPUtil.saveData(mContext, "SP_PROVINCEID", mData.get(parentPosition).ID);
			SPUtil.saveData(mContext, "SP_CITYID", mData.get(parentPosition).Child.get(groupPosition).ID);
			SPUtil.saveData(mContext, "SP_DISID", mData.get(parentPosition).Child.get(groupPosition).Child.get(childPosition).ID);
			SPUtil.saveData(mContext, "SP_PROVINCE_NAME", mData.get(parentPosition).Name);
			SPUtil.saveData(mContext, "SP_CITY_NAME", mData.get(parentPosition).Child.get(groupPosition).Name);
			SPUtil.saveData(mContext, "SP_DIS_NAME", mData.get(parentPosition).Child.get(groupPosition).Child.get(childPosition).Name);
			SPUtil.saveData(mContext, "SP_PROVINCE_POSITION", parentPosition);
			SPUtil.saveData(mContext, "SP_CITY_POSITION", groupPosition);
			setResult(type);
			finish();
		}
		
		
		
	}
}
