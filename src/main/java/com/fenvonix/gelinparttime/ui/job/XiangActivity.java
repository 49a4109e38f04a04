/*
 * Shows one job's details, fetched by the int "ID" from the starting intent, and offers collect,
 * feedback, call, apply, share and map actions. onCreate reads the ID and binds the views. It
 * wires the four action buttons only when CurrentUser has a nonzero member ID, then calls doPost
 * to load the details. JobDetailResponseListener fills the text views and stores the phone number
 * and coordinates in fields. The call handler and the map button later read those fields. Until
 * that reply arrives, phone is empty and the coordinates are null. Each post opens a progress
 * dialog that its listener closes.
 */
package com.fenvonix.gelinparttime.ui.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.xiang_entity;
import com.fenvonix.gelinparttime.ui.home.MapActivity;
import com.fenvonix.gelinparttime.ui.user.FeedbackActivity;
import com.ui.base.UmengFragmentActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiangActivity extends UmengFragmentActivity implements OnClickListener {
	private TextView xiang_name;
	private TextView xiang_CountyName;// 所在区域
	private TextView xiang_CreateDate;// 发布时间
	private TextView xiang_JobCategoryName;// 工作类型
	private TextView xiang_Persons;// 所需人数
	private TextView xiang_Payroll;// 平均工资
	private TextView xiang_PayUnitName;// 薪资结算方式（天/月）
	private TextView xiang_IndustryName;// 行业
	private TextView xiang_Content;// 职位描述
	private TextView xiang_Address;// 工作地址
	private TextView xiang_Contact;// 联系人
	private TextView xiang_Phone;// 联系方式
	private ImageView share;
	private ImageButton fenxiang;
	private ImageButton tousu;
	private ImageButton zixun;
	private ImageButton baoming;

	private int ID;// 职位ID
	ArrayList<xiang_entity> apk_list = new ArrayList<xiang_entity>();
	/**
	 * Empty until details load; onClick dials "tel:" followed by this value.
	 */
	private String phone = "";
	
	private String Latitude;
	private String Longitude;
	
	/**
	 * Time in milliseconds of the last apply tap that was sent; 0 means none yet.
	 */
	private long lastClickTime = 0;


	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_xiang;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "兼职详情");
		// 初始化获取ID
		ID = getIntent().getExtras().getInt("ID");

		xiang_name = (TextView) findViewById(R.id.xiang_name);
		xiang_CountyName = (TextView) findViewById(R.id.xiang_CountyName);
		xiang_CreateDate = (TextView) findViewById(R.id.xiang_CreateDate);
		xiang_JobCategoryName = (TextView) findViewById(R.id.xiang_JobCategoryName);
		xiang_Persons = (TextView) findViewById(R.id.xiang_Persons);
		xiang_Payroll = (TextView) findViewById(R.id.xiang_Payroll);
		xiang_PayUnitName = (TextView) findViewById(R.id.xiang_PayUnitName);
		xiang_IndustryName = (TextView) findViewById(R.id.xiang_IndustryName);
		xiang_Content = (TextView) findViewById(R.id.xiang_Content);
		xiang_Address = (TextView) findViewById(R.id.xiang_Address);
		xiang_Contact = (TextView) findViewById(R.id.xiang_Contact);
		xiang_Phone = (TextView) findViewById(R.id.xiang_Phone);

		share = (ImageView) findViewById(R.id.share_img);
		fenxiang = (ImageButton) findViewById(R.id.fenxiang);
		tousu = (ImageButton) findViewById(R.id.tousu);
		zixun = (ImageButton) findViewById(R.id.zixun);
		baoming = (ImageButton) findViewById(R.id.baoming);

		// With member ID 0 the four action buttons are disabled and get no listeners. Sharing and
		// the map button are wired either way.
		if (CurrentUser.getMemberID() == 0) {
			fenxiang.setEnabled(false);
			tousu.setEnabled(false);
			zixun.setEnabled(false);
			baoming.setEnabled(false);
		} else {

			fenxiang.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					doCollectPost();

				}
			});
			tousu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(XiangActivity.this, FeedbackActivity.class);
					startActivity(intent);
				}
			});
			
			// This button uses the activity's own onClick, which dials the phone number loaded
			// with the details.
			zixun.setOnClickListener(this);
			baoming.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The first tap records the time and posts. A later tap within 5000 ms of the
					// recorded time is refused with a toast and leaves the time unchanged;
					// otherwise it updates the time and posts. Taps at 0 s, 3 s and 6 s post at 0
					// s and 6 s only.
					if(lastClickTime == 0){
						lastClickTime = new Date().getTime();
					}else{
						long curTime = new Date().getTime();
						if(curTime - lastClickTime < 5000){
							Toast.makeText(XiangActivity.this, "正在报名，请不要重复点击", 1000).show();
							return;
						}else{
							lastClickTime = curTime;
						}
					}
					
					doApplyPost();
				}
			});

		}
		//分享
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addCustomPlatforms();

			}
		});

		// Starts loading the details after all listeners are set. Until the reply fills the
		// fields, the call and map actions see an empty phone and null coordinates.
		doPost();
		
		//点击事件
		findViewById(R.id.jobMapBtn).setOnClickListener(mOnClickListener);

	}

	/**
	 * Handles the map button registered in onCreate. It opens MapActivity only when isToMap
	 * accepts the stored coordinates, which it parses to doubles along with the shown address.
	 * clickListenerAction repeats the same steps for the same id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

				case R.id.jobMapBtn:
					if(isToMap()){
						Intent intent = new Intent();
						intent.setClass(XiangActivity.this, MapActivity.class);
						intent.putExtra("Latitude", Double.parseDouble(Latitude));
						intent.putExtra("Longitude", Double.parseDouble(Longitude));
						intent.putExtra("Address", xiang_Address.getText().toString());
						startActivity(intent);
					}
					break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * All three requests share ResponseErrorListener, which closes the progress dialog and shows a toast.
	 */
	private void doPost() {
		startProgressDialog();
		SimpleHttpRequest.Post(new JobDetailResponseListener(), new ResponseErrorListener(), getMapParams());
	}

	/**
	 * Apply and collect each send their own action name with the member ID and job ID, paired with
	 * a listener that reports the outcome.
	 */
	private void doApplyPost() {
		startProgressDialog();
		SimpleHttpRequest.Post(new ApplyJobResponseListener(), new ResponseErrorListener(), getApplyMapParams());
	}

	private void doCollectPost() {
		startProgressDialog();
		SimpleHttpRequest.Post(new CollectJobResponseListener(), new ResponseErrorListener(), getCollectMapParams());
	}
	private class JobDetailResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					// Only a Data array of exactly one object fills the views; an empty or longer
					// array leaves the screen unchanged with no message.
					if (jsonArray.length() == 1) {
						JSONObject kObject = jsonArray.getJSONObject(0);

						xiang_name.setText(kObject.getString("Name"));
						xiang_CountyName.setText(kObject.getString("CountyName"));
						xiang_CreateDate.setText(kObject.getString("CreateDate"));
						xiang_CreateDate.setText(kObject.getString("Format"));
						xiang_JobCategoryName.setText(kObject.getString("JobCategoryName"));
						xiang_Persons.setText(kObject.getString("Persons"));
						xiang_Payroll.setText(kObject.getString("Payroll"));
						xiang_PayUnitName.setText(kObject.getString("PayUnitName"));
						xiang_IndustryName.setText(kObject.getString("IndustryName"));
						// The server marks line breaks in the description as the literal text
						// "[n]", which is turned into newline characters here.
						String content = kObject.getString("Content").replace("[n]", "\n");
						xiang_Content.setText(content);
						xiang_Address.setText(kObject.getString("Address"));
						xiang_Contact.setText(kObject.getString("Contact"));
						phone = kObject.getString("Phone");
						xiang_Phone.setText(phone);
						
						String ShareTitle = kObject.getString("ShareTitle");
						String ShareRemark = kObject.getString("ShareRemark");
						String ShareUrl = kObject.getString("ShareUrl");
						
						//地图经纬度
						Latitude = kObject.getString("Latitude");
						// Coordinates stay strings here and are parsed to double only when the map
						// button passes isToMap.
						Longitude = kObject.getString("Longitude");
						
						String ShareTitle2 = xiang_name.getText().toString();
						// The share title, remark and link come straight from this reply, not from
						// the displayed views.
						setShareContent(ShareTitle, ShareRemark, ShareUrl);

					}

				} else {
					showToast(jsonObject.getString("Message"));
				}

			} catch (Exception e) {
				jsonExceptionToast();
			}

		}

	}

	private class CollectJobResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Success shows a fixed toast; a false ResultCode shows the server's Message
				// instead.
				if (jsonObject.getBoolean("ResultCode")) {
					Toast.makeText(getApplicationContext(), "收藏成功", 1000).show();
				} else {
					showToast(jsonObject.getString("Message"));
				}
			} catch (Exception e) {
				jsonExceptionToast();

			}

		}

	}

	private class ResponseErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			stopProgressDialog();
			Toast.makeText(XiangActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();

		}
	}

	private class ApplyJobResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
				
				} else {
					showToast(jsonObject.getString("Message"));
				}
			} catch (Exception e) {
				jsonExceptionToast();
			}
		}

	}

	/**
	 * Keys and values pair by position in the two arrays. A signed-out user sends member ID 0, and
	 * the detail request is still made.
	 */
	private Map<String, String> getMapParams() {
		return SimpleHttpRequest.createParamsMap(//
				new String[] { "action", "JobID", "MemberID" },
				new String[] { "GetJobDetail", String.valueOf(ID), String.valueOf(CurrentUser.getMemberID()) });
	}

	private Map<String, String> getApplyMapParams() {
		return SimpleHttpRequest.createParamsMap(//
				new String[] { "action", "MemberID", "JobID" },
				new String[] { "ApplyJob", String.valueOf(CurrentUser.getMemberID()), String.valueOf(ID) });
	}

	private Map<String, String> getCollectMapParams() {
		Log.i("aaaaa", String.valueOf(CurrentUser.getMemberID()) + "," + String.valueOf(ID));
		return SimpleHttpRequest.createParamsMap(//
				new String[] { "action", "MemberID", "JobID" },
				new String[] { "CollectJob", String.valueOf(CurrentUser.getMemberID()), String.valueOf(ID) });
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing
		// the call. If details have not loaded, the URI is just "tel:".
		Uri url = Uri.parse("tel:" + phone);
		intent.setData(url);
		startActivity(intent);
	}

	/**
	 * Rejects coordinates that are null, empty or shorter than three characters: "0" fails and
	 * "31.2" passes.
	 */
	private boolean isToMap(){
		boolean isbool = true;//正常返回
		//如果经纬度有误即返回false
		if(TextUtils.isEmpty(Latitude) || TextUtils.isEmpty(Longitude) || Latitude.length() < 3 || Longitude.length() < 3){
			isbool = false;
		}
		return isbool;
	}

	@Override
	public void clickListenerAction(View view) {
		switch (view.getId()) {
			case R.id.jobMapBtn:
				if(isToMap()){
					Intent intent = new Intent();
					intent.setClass(XiangActivity.this, MapActivity.class);
					intent.putExtra("Latitude", Double.parseDouble(Latitude));
					intent.putExtra("Longitude", Double.parseDouble(Longitude));
					intent.putExtra("Address", xiang_Address.getText().toString());
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void loginComplete(Map <String, Object> info, SHARE_MEDIA platform) {

	}
}
