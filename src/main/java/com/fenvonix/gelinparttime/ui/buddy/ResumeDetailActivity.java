/*
 * Shows one member's resume as labeled, colored fields plus an avatar image, fetched by the ID in
 * the "intent_data" extra. The request runs once in onCreate, and its first result is stored in
 * mResumeDetail before setData fills the views. Unless the "isCompony" extra is true, the title
 * bar also gets an invite button. That button sends the same member ID with the "teamkey" extra,
 * the two extras ResumeActivity passes.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.ResumeDetail;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class ResumeDetailActivity extends BaseActivity{

	@ViewInject(R.id.resumedetail_iv_logo)
	private ImageView mIconIv;
	
	@ViewInject(R.id.resumedetail_tv_name)
	private TextView mNameTv;
	@ViewInject(R.id.resumedetail_tv_sex)
	private TextView mSexTv;
	@ViewInject(R.id.resumedetail_tv_age)
	private TextView mAgeTv;
	@ViewInject(R.id.resumedetail_tv_height)
	private TextView mHeightTv;
	@ViewInject(R.id.resumedetail_birth)
	private TextView mBirthTv;
	@ViewInject(R.id.resumedetail_email)
	private TextView mEmailTv;
	@ViewInject(R.id.resumedetail_city)
	private TextView mCityTv;
	@ViewInject(R.id.resumedetail_school)
	private TextView mSchoolTv;
	@ViewInject(R.id.resumedetail_tv_jobintention)
	private TextView mJobIntentionTv;
	
	@ViewInject(R.id.resumedetail_tv_introduce)
	private TextView mIntroduceTv;
	@ViewInject(R.id.resumedetail_tv_workexperience)
	private TextView mWorkExperienceTv;
	
	@ViewInject(R.id.resumedetail_tv_myremark)
	private TextView mMyRemarkTv;
	
	/**
	 * Holds the first record of the last successful response; setData reads it and is called only
	 * after it is set.
	 */
	protected ResumeDetail mResumeDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumedetail);
		ViewUtils.inject(ResumeDetailActivity.this);
		initView();
		requestData();
	}

	private void requestData(){
		String resumeId = getIntent().getStringExtra("intent_data");
		// With no ID the screen keeps its initial labels and no progress dialog is started.
		if (!TextUtils.isEmpty(resumeId)){
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetMemberDetails");
			params.addBodyParameter("memberKey", resumeId);
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<ArrayList<ResumeDetail>>>() {},
					new ResultCallBack<ArrayList<ResumeDetail>>(){
						@Override
						public void onSuccess(BaseActivity baseActivity,
								CommonEntity<ArrayList<ResumeDetail>> result,String msg) {
							// Only the first element of the returned list is used. A null or empty
							// list, or a null first element, leaves the views unchanged.
							if (result!=null && result.Data!=null && !result.Data.isEmpty() ){
								if (result.Data.get(0)!=null){
									mResumeDetail = result.Data.get(0);
									setData();
								}
							}
						}
					});
		}
	}
	
	protected void setData(){
		// Once data arrives, the member's name replaces the title set in initView.
		setValue((TextView)findViewById(R.id.navibarback_tv_title), mResumeDetail.TrueName);
		setValue(mNameTv,Html.fromHtml("姓名："+"<font color='#FD6900'>"+mResumeDetail.TrueName+"</font>"));
		// Sex is a Boolean: true selects the first label, while false and null both fall through
		// to the second.
		if (mResumeDetail.Sex!=null && mResumeDetail.Sex){
			setValue(mSexTv,Html.fromHtml("性别："+"<font color='#FD6900'>男</font>"));
		}else{
			setValue(mSexTv,Html.fromHtml("性别："+"<font color='#FD6900'>女</font>"));
		}
		setValue(mAgeTv,Html.fromHtml("年龄："+"<font color='#FD6900'>"+mResumeDetail.Age+"</font>"));
		setValue(mHeightTv,Html.fromHtml("身高："+"<font color='#FD6900'>"+mResumeDetail.Height+"cm</font>"));
		setValue(mBirthTv,Html.fromHtml("生日："+"<font color='#FD6900'>"+mResumeDetail.Birthday+"</font>"));
		setValue(mEmailTv,Html.fromHtml("邮箱："+"<font color='#FD6900'>"+mResumeDetail.Email+"</font>"));
		// City and district names are joined with no separator.
		setValue(mCityTv,Html.fromHtml("城市："+"<font color='#FD6900'>"+mResumeDetail.CityName+mResumeDetail.DistrictName+"</font>"));
		setValue(mSchoolTv,Html.fromHtml("学校："+"<font color='#FD6900'>"+mResumeDetail.UniversityName+"</font>"));
		setValue(mJobIntentionTv,mResumeDetail.Job);
		setValue(mIntroduceTv,mResumeDetail.Assessment);
		setValue(mWorkExperienceTv,mResumeDetail.WorkExperience);
		setValue(mMyRemarkTv,Html.fromHtml("<font color='#FD6900'>"+mResumeDetail.Remark+"</font>"));
		
		
		// A new BitmapUtils is built on each call. It shows the app icon while the image loads and
		// if loading fails, with the memory cache on.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.display(mIconIv, mResumeDetail.Image);
	}
	
	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("简历详情");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The invite button is added only when the extra is absent or false; when it is true the
		// right title view stays as the layout defines it.
		boolean isCompony =  getIntent().getBooleanExtra("isCompony", false);
		if (!isCompony){
			TextView rightTv = (TextView) findViewById(R.id.navibarback_tv_right);
			// Clearing the compound drawables and setting a 12 dp right padding leaves the view
			// showing only its text.
			rightTv.setCompoundDrawables(null, null, null, null);
			rightTv.setPadding(0, 0, DensityUtil.dip2px(mContext, 12), 0);
			rightTv.setText("邀请加入");
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postInvite();
				}
			});
		}
	}
	
	private void postInvite(){
		
		// Both the member ID and the team key come from the launching intent, and if either is
		// empty no request is sent. No progress dialog is started here, and on success only a
		// non-empty server message is shown as a toast.
		String applyId = getIntent().getStringExtra("intent_data");
		String teamkey = getIntent().getStringExtra("teamkey");
		
		if (!TextUtils.isEmpty(applyId) && !TextUtils.isEmpty(teamkey)){
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "InviteJoinTeam");
			params.addBodyParameter("teamKey", teamkey);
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
}
