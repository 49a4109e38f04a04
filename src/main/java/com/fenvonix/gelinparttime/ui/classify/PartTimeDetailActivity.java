/*
 * Shows the details of one part-time job whose key arrives in the "intent_data" extra. initView
 * stores that key in mJobKey and starts requestData. When the job data arrives, it fills the text
 * views, keeps the first record in mPartTime and only then calls requestApplyData, which loads the
 * applicants into mApplyList and draws up to five avatars. Every click goes through one onClick
 * switch. Each action first checks whichever of mJobKey, mPartTime or the login ID it needs, so
 * taps made before the data arrives do nothing or show a prompt. Applying for the job re-runs
 * requestApplyData so the count and avatars update.
 */
package com.fenvonix.gelinparttime.ui.classify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.PartTime;
import com.fenvonix.gelinparttime.entity.PartTimeApply;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.buddy.ResumeDetailActivity;
import com.fenvonix.gelinparttime.ui.home.ComponyDetailActivity;
import com.fenvonix.gelinparttime.ui.home.MapActivity;
import com.fenvonix.gelinparttime.ui.home.MoreResumeActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class PartTimeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.parttimedetail_tv_name)
	private TextView mNameTv;

	@ViewInject(R.id.parttimedetail_tv_address)
	private TextView mAddressTv;

	@ViewInject(R.id.parttimedetail_tv_job)
	private TextView mJobTv;

	@ViewInject(R.id.parttimedetail_tv_num)
	private TextView mJobNumTv;

	@ViewInject(R.id.parttimedetail_tv_pay)
	private TextView mJobPayTv;

	@ViewInject(R.id.parttimedetail_tv_organization)
	private TextView mOrganizationTv;

	@ViewInject(R.id.parttimedetail_tv_yq)
	private TextView mYaoqiuTv;

	@ViewInject(R.id.parttimedetail_tv_contact_num)
	private TextView mContactNumTv;

	@ViewInject(R.id.parttimedetail_tv_contact_email)
	private TextView mEmailTv;

	@ViewInject(R.id.parttimedetail_tv_people)
	private TextView mContactPeopleTv;

	@ViewInject(R.id.parttimedetail_tv_company_address)
	private TextView mComponyAddressTv;

	@ViewInject(R.id.parttimedetail_tv_applynum)
	private TextView mApplyNumTv;

	@ViewInject(R.id.parttimedetail_ll_people)
	private LinearLayout mIconLl;

	@ViewInject(R.id.parttimedetail_tv_more)
	private TextView mMoreTv;

	@ViewInject(R.id.parttimedetail_ll_apply)
	private LinearLayout mApplyLl;

	@ViewInject(R.id.parttimedetail_rl_applyed)
	private RelativeLayout mApplyedRl;

	/**
	 * Set only from a non-empty intent extra. When the extra is missing, nothing is requested, and
	 * complaint, apply, praise and collect all stay inert.
	 */
	private String mJobKey;// 职位key

	/**
	 * Holds the first element of the PositionData response and is null until that arrives. Share,
	 * dial, company and map all guard on it.
	 */
	private PartTime mPartTime;// 兼职实体类

	/**
	 * Replaced on each successful applicant request and handed as a whole to MoreResumeActivity by
	 * the "more" link.
	 */
	private ArrayList<PartTimeApply> mApplyList;// 申请人

	@ViewInject(R.id.parttimedetail_ll_complaint)
	private LinearLayout mComplaintLl;
	@ViewInject(R.id.parttimedetail_ll_share)
	private LinearLayout mShareLl;
	@ViewInject(R.id.parttimedetail_ll_service)
	private LinearLayout mServiceLl;

	// 点赞和收藏
	@ViewInject(R.id.parttimedetail_btn_praise)
	private Button mPraiseBtn;

	// 查看地图
	@ViewInject(R.id.parttimedetail_iv_map)
	private ImageView mMapIv;

	@ViewInject(R.id.parttimedetail_iv_componydetail)
	private ImageView mComponydetailIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parttime_detail);
		// Must come after setContentView, because the views have to exist, and before initView,
		// which sets listeners on the injected fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.navibarback_tv_title);
		title.setText("兼职详情");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 收藏
		TextView rightTv = (TextView) findViewById(R.id.navibarback_tv_right);
		// setCompoundDrawables draws a drawable only within its own bounds, so the heart icon is
		// given an explicit 28dp square first.
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.collect_xin);
		rightDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 28),
				DensityUtil.dip2px(mContext, 28));
		rightTv.setText("");
		rightTv.setCompoundDrawables(null, null, rightDrawable, null);
		rightTv.setVisibility(View.VISIBLE);
		// Tapping the right title view reaches the navibarback_tv_right case in onClick, which
		// sends the collection request.
		rightTv.setOnClickListener(this);

		mApplyLl.setOnClickListener(this);
		mServiceLl.setOnClickListener(this);
		mComplaintLl.setOnClickListener(this);
		mShareLl.setOnClickListener(this);
		mMoreTv.setOnClickListener(this);
		mPraiseBtn.setOnClickListener(this);
		mMapIv.setOnClickListener(this);
		mComponydetailIv.setOnClickListener(this);

		// Only a non-empty job id triggers loading. Otherwise the layout keeps its default texts.
		String jobId = this.getIntent().getStringExtra("intent_data");
		if (!TextUtils.isEmpty(jobId)) {
			mJobKey = jobId;
			startProgressDialog();
			requestData(jobId);
		}
	}

	/**
	 * 查询已申请兼职的人的数据
	 * 
	 * @param jobId
	 */
	private void requestApplyData(String jobId) {
		// Every request in this class posts to the same handler, and the "action" body parameter
		// picks the operation. Here it asks for the members who applied to jobKey.
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "GetMemberListByJob");
		params.addBodyParameter("jobKey", jobId);
		TypeToken<CommonEntity<ArrayList<PartTimeApply>>> type = new TypeToken<CommonEntity<ArrayList<PartTimeApply>>>() {
		};
		ResultCallBack<ArrayList<PartTimeApply>> callBack = new ResultCallBack<ArrayList<PartTimeApply>>() {

			@Override
			public void onSuccess(BaseActivity baseActivity,
					CommonEntity<ArrayList<PartTimeApply>> entity,
					String message) {
				// On a success with no entity or no Data, the views keep their previous state. An
				// empty list takes the zero branch below.
				if (entity != null && entity.Data != null) {// 判断网络数据
					mApplyList = entity.Data;
					if (mApplyList != null && !mApplyList.isEmpty()) {
						// 有兼职的时候显示
						mIconLl.setVisibility(View.VISIBLE);
						// 查看全部
						mMoreTv.setVisibility(View.VISIBLE);
						// For example, with 8 applicants the text shows 8 and the loop below draws
						// indices 0 to 4, so five avatars appear.
						int count = mApplyList.size();
						// 申请兼职的人数
						mApplyNumTv.setText(Html.fromHtml("已有【<font color='#FD6900'>"
								+ count + "</font>】人申请该职位"));

						// 申请兼职人的头像 最多五个
						BitmapUtils bitmapUtils = BitmapUtil
								.createBitmapUtils(mContext);
						// One params object is shared by all avatars: a 68dp square with a 15dp
						// right margin.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								DensityUtil.dip2px(mContext, 68),
								DensityUtil.dip2px(mContext, 68));
						params.setMargins(0, 0,
								DensityUtil.dip2px(mContext, 15), 0);
						// Clears old avatars so that a refresh after applyWork does not append a
						// second set.
						mIconLl.removeAllViews();
						// The i <= 4 bound caps the row at five. A null entry still uses up its
						// index, so a null at index 2 leaves only four avatars.
						for (int i = 0; i < count && i <= 4; i++) {
							if (mApplyList.get(i) != null) {
								CircleImageView circleImageView = new CircleImageView(
										baseActivity);
								circleImageView.setLayoutParams(params);
								circleImageView.setBorderWidth(DensityUtil
										.dip2px(baseActivity, 2));
								circleImageView
										.setBorderColor(getResources().getColor(R.color.green));
								// Captured as final for the click listener. An applicant with an
								// empty ID is still shown but does nothing when tapped.
								final String id = mApplyList.get(i).ID;
								if (!TextUtils.isEmpty(id)) {
									// 设置点击事件
									circleImageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															mContext,
															ResumeDetailActivity.class);
													// Opens the résumé screen with isCompony set to true
													// and the applicant's ID.
													intent.putExtra(
															"isCompony",
															true);
													intent.putExtra(
															"intent_data",
															id);
													startActivity(intent);
												}
											});
								}

								// The image loads asynchronously through xUtils BitmapUtils. When
								// the helper returns null, the avatar keeps only its border.
								if (bitmapUtils != null) {
									bitmapUtils.display(circleImageView,
											mApplyList.get(i).Image);
								}
								mIconLl.addView(circleImageView);
							}
						}
					} else {
						// 没有申请的人
						mApplyNumTv.setText(Html
								.fromHtml("已有【<font color='#FD6900'>0</font>】人申请该职位"));
						// 查看全部和头像
						mIconLl.setVisibility(View.GONE);
						mMoreTv.setVisibility(View.GONE);
					}
				}
			}

			// A failed request resets the views exactly as an empty list does: the count shows
			// zero and the avatars and "more" link are hidden.
			@Override
			public void onFail(BaseActivity baseActivity,
					CommonEntity<ArrayList<PartTimeApply>> entity,
					String message) {
				// 没有申请的人
				mApplyNumTv.setText(Html
						.fromHtml("已有【<font color='#FD6900'>0</font>】人申请该职位"));
				// 查看全部和头像
				mIconLl.setVisibility(View.GONE);
				mMoreTv.setVisibility(View.GONE);
			}

		};
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, type, callBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parttimedetail_ll_share:// 分享
			// Shares the job's Content text. Nothing happens until the job data has loaded.
			if (mPartTime != null && !TextUtils.isEmpty(mPartTime.Content)) {
				Intent intent = new Intent(mContext, ShareActivity.class);
				intent.putExtra("ACTION_SHARE_DATA", mPartTime.Content);
				startActivity(intent);
			}
			break;
		case R.id.parttimedetail_ll_complaint:// 投诉
			if (!TextUtils.isEmpty(mJobKey)) {
				Intent intent = new Intent(mContext, ComplaintActivity.class);
				// Passes complaint_title as false together with the job key.
				intent.putExtra("complaint_title", false);
				intent.putExtra("intent_data", mJobKey);
				startActivity(intent);
			}
			break;
		case R.id.parttimedetail_ll_service:// 联系客服
			if (mPartTime != null && !TextUtils.isEmpty(mPartTime.Telphone)) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mPartTime.Telphone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.parttimedetail_ll_apply:// 申请
			if (!TextUtils.isEmpty(mJobKey)) {
				// Declared final because the dialog's positive button captures it. An empty login
				// ID shows the login prompt instead of the confirmation dialog.
				final String loginID = GeLinApp.getInstance().getLoginID();
				if (TextUtils.isEmpty(loginID)) {
					createLoginAlertDialog();
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle("请确定")
							.setMessage("您确定要申请该职位吗？")
							.setPositiveButton("申请",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											applyWork(loginID);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
			break;
		case R.id.parttimedetail_iv_componydetail:// 公司
			if (mPartTime != null && !TextUtils.isEmpty(mPartTime.CompanyID)) {
				Intent intent = new Intent(mContext, ComponyDetailActivity.class);
				intent.putExtra("intent_data", mPartTime.CompanyID);
				startActivity(intent);
			}
			break;
		case R.id.parttimedetail_iv_map:// map
			// Both coordinates must be non-empty before they are parsed to doubles for
			// MapActivity. Otherwise a toast is shown.
			if (mPartTime != null && !TextUtils.isEmpty(mPartTime.Latitude)
					&& !TextUtils.isEmpty(mPartTime.Longitude)) {
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.putExtra("Latitude",
						Double.parseDouble(mPartTime.Latitude));
				intent.putExtra("Longitude",
						Double.parseDouble(mPartTime.Longitude));
				intent.putExtra("Address", mPartTime.Address);
				startActivity(intent);
			} else {
				showToast("没有获取到信息");
			}
			break;
		case R.id.parttimedetail_tv_more:

			// 查看全部报名
			Intent intent = new Intent(mContext, MoreResumeActivity.class);
			// Passes whatever list the last successful applicant request stored, which is null if
			// none has succeeded.
			intent.putExtra("intent_data", mApplyList);
			startActivity(intent);
			break;
		case R.id.parttimedetail_btn_praise:
			// The praise button and the title's heart share requestPraise, and the flag picks the
			// action: true sends MemberPraiseJob, false sends MemberCollectionJob.
			requestPraise(true);
			break;
		case R.id.navibarback_tv_right:
			requestPraise(false);
			break;
		}

	}

	/**
	 * 兼职申请
	 * 
	 * @param loginID
	 */
	private void applyWork(String loginID) {
		// Sends the single current job key as jobKeys to BulkInsertApplyJobs. On success it shows
		// the server message and re-fetches the applicants so the new applicant appears.
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "BulkInsertApplyJobs");
		params.addBodyParameter("memberAccountKey", loginID);
		params.addBodyParameter("jobKeys", mJobKey);
		TypeToken<CommonEntity<Object>> type = new TypeToken<CommonEntity<Object>>() {
		};
		ResultCallBack<Object> callBack = new ResultCallBack<Object>() {

			@Override
			public void onSuccess(BaseActivity baseActivity,
					CommonEntity<Object> entity, String message) {

				if (!TextUtils.isEmpty(message))
					baseActivity.showToast(message);
				// 申请成功 重新请求数据
				requestApplyData(mJobKey);
			}
		};
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, type, callBack);
	}

	// 点赞和收藏
	private void requestPraise(final boolean isPraise) {

		// Both actions need a job key and a logged-in member, and without a login ID the login
		// prompt is shown. Only a praise changes the UI. A collection shows just the server
		// message.
		if (!TextUtils.isEmpty(mJobKey)) {
			String loginID = GeLinApp.getInstance().getLoginID();
			if (TextUtils.isEmpty(loginID)) {
				createLoginAlertDialog();
			} else {

				RequestParams params = new RequestParams();
				if (isPraise) {
					params.addBodyParameter("action", "MemberPraiseJob");
				} else {
					params.addBodyParameter("action", "MemberCollectionJob");
				}
				params.addBodyParameter("memberAccountKey", loginID);
				params.addBodyParameter("jobKey", mJobKey);
				TypeToken<CommonEntity<Object>> type = new TypeToken<CommonEntity<Object>>() {
				};
				ResultCallBack<Object> callBack = new ResultCallBack<Object>() {

					@Override
					public void onSuccess(BaseActivity baseActivity,
							CommonEntity<Object> entity, String message) {
						if (!TextUtils.isEmpty(message))
							showToast(message);
						// The label is computed from the loaded count and mPartTime.Praise is
						// never incremented. With Praise 12, every successful praise shows 13.
						if (isPraise && mPartTime != null) {
							mPraiseBtn.setText(Html.fromHtml("赞【<font color='#FD6900'>"
									+ (mPartTime.Praise + 1) + "</font>】"));
						}
					}
				};
				httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, type, callBack);
			}
		}
	}

	/**
	 * request data
	 * 
	 * @param jobId
	 */
	private void requestData(final String jobId) {
		// Asks PositionData for the job. The response is a list, and only its first element is
		// used.
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PositionData");
		params.addBodyParameter("jobKey", jobId);
		TypeToken<CommonEntity<ArrayList<PartTime>>> type = new TypeToken<CommonEntity<ArrayList<PartTime>>>() {
		};
		ResultCallBack<ArrayList<PartTime>> callBack = new ResultCallBack<ArrayList<PartTime>>() {

			@Override
			public void onSuccess(BaseActivity baseActivity,
					CommonEntity<ArrayList<PartTime>> entity, String message) {
				if (entity != null && entity.Data != null
						&& !entity.Data.isEmpty()) {
					mPartTime = entity.Data.get(0);
					if (mPartTime != null) {
						setValue(mNameTv, mPartTime.Name);
						// Builds one line from province, city and district, a gap of spaces, and
						// the AuditionTime text before its first space with slashes turned into
						// hyphens. A null AuditionTime adds nothing.
						setValue(
								mAddressTv,
								mPartTime.ProvinceName
										+ " "
										+ mPartTime.CityName
										+ " "
										+ mPartTime.DistrictName
										+ "       "
										+ (mPartTime.AuditionTime == null ? ""
												: mPartTime.AuditionTime.split(" ", 2)[0].replace(
														"/", "-")));
						setValue(mJobTv, "兼职类型:  "
								+ mPartTime.JobCategoryName);
						setValue(mJobNumTv, "招聘人数:  " + mPartTime.Persons);
						setValue(mJobPayTv, "工资待遇:  " + mPartTime.Money
								+ mPartTime.PayUnitName + "  "
								+ mPartTime.PayCategoryName);
						setValue(mOrganizationTv, "发布机构:  "
								+ mPartTime.CompanyName);
						// Each full-width semicolon becomes a newline so that every requirement
						// shows on its own line. A null Content passes null to setValue.
						String yaoqiu = mPartTime.Content == null ? null
								: mPartTime.Content.replaceAll("；", "\n");// 替换分号
						setValue(mYaoqiuTv, yaoqiu);
						setValue(mContactPeopleTv, "联 系 人:  "
								+ mPartTime.Contact);
						setValue(mContactNumTv, "联系电话:  "
								+ mPartTime.Telphone);
						setValue(mComponyAddressTv, "详细地址:  "
								+ mPartTime.Address);
						mPraiseBtn.setText(Html.fromHtml("赞【<font color='#FD6900'>"
								+ mPartTime.Praise + "</font>】"));

						// 请求报名
						startProgressDialog();
						requestApplyData(jobId);
					}
				}
			}

		};
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, type, callBack);

	}

}
