/*
 * Loads one company's details by the key in the "intent_data" extra and fills the injected text
 * views, and lets the user post a rating with a comment. onCreate injects the @ViewInject fields,
 * sets up the title bar, reads the key, then requests the details. The first element of the
 * returned list becomes mCompony, and setData renders it. The title bar's right icon opens
 * ComponyCommentActivity with the same key. The rating button works in two steps: the first press
 * reveals the rating panel, and the next validates the text and posts it through requestComment.
 */
package com.fenvonix.gelinparttime.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Compony;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 公司详情页面
 *
 */
public class ComponyDetailActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Stays null until the details request returns a non-empty list; setData reads it, so setData
	 * must only run after that assignment.
	 */
	private Compony mCompony;//存储数据

	@ViewInject(R.id.componydetail_tv_name)
	private TextView mNameTv;
	@ViewInject(R.id.componydetail_tv_englishname)
	private TextView mEnNameTv;
	@ViewInject(R.id.componydetail_tv_rating)
	private TextView mRatingTv;
	@ViewInject(R.id.componydetail_tv_size)
	private TextView mSizeTv;
	@ViewInject(R.id.componydetail_tv_shuxing)
	private TextView mShuxingTv;
	@ViewInject(R.id.componydetail_tv_hangye)
	private TextView mHangyeTv;
	@ViewInject(R.id.componydetail_tv_desc)
	private TextView mIntroduceTv;
	@ViewInject(R.id.componydetail_tv_address)
	private TextView mAddressTv;
	@ViewInject(R.id.componydetail_tv_contact)
	private TextView mContactTv;

	@ViewInject(R.id.componydetail_btn_rating)
	private Button mRatingBtn;
	@ViewInject(R.id.componydetail_rating)
	private RatingBar mRatingbar;
	@ViewInject(R.id.componydetail_rl_rating)
	private RelativeLayout mRatingRl;
	@ViewInject(R.id.componydetail_edit_rating)
	private EditText mRatingEdit;
	private String mCompanyKey;//公司的key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compony_detail);
		// Fills every @ViewInject field from the layout. It must come after setContentView and
		// before initView, which sets a listener on mRatingBtn.
		ViewUtils.inject(this);
		initView();
		// Read before requestData, which returns early without a key; the comment-list icon and
		// requestComment use the same value.
		mCompanyKey = getIntent().getStringExtra("intent_data");
		requestData();
	}

	private void initView(){
		((TextView)findViewById(R.id.navibarback_tv_title)).setText("公司详情");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView rightTv = (TextView) findViewById(R.id.navibarback_tv_right);
		Drawable db = getResources().getDrawable(R.drawable.titlebar_talk);
		// The icon is fixed at 28 dp square, converted to pixels for this screen.
		// setCompoundDrawables draws a drawable at its own bounds, so they must be set first.
		db.setBounds(0, 0, DensityUtil.dip2px(mContext, 28), DensityUtil.dip2px(mContext, 28));//该方法规定了显示的图片尺寸
		// The text is cleared so only the icon shows on the right side of the title bar.
		rightTv.setText("");
		rightTv.setCompoundDrawables(null, null, db, null);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
		mRatingBtn.setOnClickListener(this);
	}
	/**
	 * Type必须携带参数 为公司详细实体
	 */
	private void requestData() {
		if(TextUtils.isEmpty(mCompanyKey)){
			return;
		}
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "CompanyInfo");
		params.addBodyParameter("companyKey", mCompanyKey);

		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Compony>>>() {
		}, new ResultCallBack<ArrayList<Compony>>(){

			@Override
			public void onSuccess(BaseActivity ct,
					CommonEntity<ArrayList<Compony>> result, String msg) {
				// Only the first company in the list is used. A null result, an empty list or a
				// null first entry leaves the page unfilled.
				if(result!=null&& result.Data !=null && !result.Data.isEmpty() && result.Data.get(0)!=null){
					mCompony = result.Data.get(0);
					setData();

				}

			}
		});

	}

	/**
	 * 显示值
	 */
	private void setData(){
		setValue(mNameTv, mCompony.Name);
		// An empty English name hides its row instead of showing a blank line.
		if(TextUtils.isEmpty(mCompony.EngLishName)){
			mEnNameTv.setVisibility(View.GONE);
		}else{
			setValue(mEnNameTv, mCompony.EngLishName);
		}
		setValue(mRatingTv, Html.fromHtml("评分<font color='#FD6900'>"+mCompony.CompositeScore+"分</font>"));
		setValue(mSizeTv, Html.fromHtml(
				"公司规模   <font color='#000000'>"+mCompony.CompanyScaleName+"</font>"
				));
		setValue(mShuxingTv, Html.fromHtml("公司属性   <font color='#000000'>"+mCompony.CompanyTypeName+"</font>"));
		setValue(mHangyeTv, Html.fromHtml("公司行业   <font color='#000000'>"+mCompony.CompanyIndustryName+"</font>"));
		setValue(mIntroduceTv, mCompony.Remark);
		// The four address parts are joined with no separator between them, inside one black span
		// after the label.
		setValue(mAddressTv, Html.fromHtml("公司地址   <font color='#000000'>"+mCompony.ProvinceName+mCompony.CityName+mCompony.DistrictName+mCompony.Address+"</font>"));
		setValue(mContactTv, Html.fromHtml(
				"联系方式   <font color='#000000'>"+mCompony.Telphone+"</font>"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navibarback_tv_right:
			// With no key, clicking the icon does nothing.
			if(!TextUtils.isEmpty(mCompanyKey)){
				Intent intent = new Intent(mContext,ComponyCommentActivity.class);
				intent.putExtra("intent_data", mCompanyKey);
				startActivity(intent);
			}

			break;
		case R.id.componydetail_btn_rating:
			// The panel's visibility records which step the button is on. Hidden means open the
			// panel and relabel the button to submit; visible means send.
			if(mRatingRl.getVisibility()==View.GONE){
				mRatingRl.setVisibility(View.VISIBLE);
				mRatingBtn.setText("提交");
			}else{
				// Posts only when Validate.isEmpty reports the comment field as filled; the
				// message passed is the one for an empty comment.
				if(!Validate.isEmpty(mContext, mRatingEdit, "评价内容不能为空！")){
					requestComment();
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 请求评论接口
	 */
	private void requestComment() {
		String loginID = GeLinApp.getInstance().getLoginID();
		// Without a login ID, no request is sent and a login prompt is created instead.
		if(TextUtils.isEmpty(loginID)){
			createLoginAlertDialog();
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "CompanyEvaluation");
			params.addBodyParameter("memberAccountKey", loginID);
			params.addBodyParameter("companyKey", mCompanyKey);
			params.addBodyParameter("evaluationName", "公司评价");
			// The star rating is cast to int, which drops any fraction: 3.5 stars is sent as 3.
			params.addBodyParameter("evaluationScore", ((int)mRatingbar.getRating())+"");
			params.addBodyParameter("evaluationRemark", mRatingEdit.getText().toString().trim());

			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
			}, new ResultCallBack<Object>(){

				@Override
				public void onSuccess(BaseActivity ct,
						CommonEntity<Object> result, String msg) {
					// The panel is closed, the button relabeled and the text cleared only when the
					// reply carries a message, which is also shown as a toast. An empty message
					// leaves the form as it was.
					if(!TextUtils.isEmpty(msg)){
						showToast(msg);
						mRatingRl.setVisibility(View.GONE);
						mRatingBtn.setText("评论");
						mRatingEdit.setText("");

					}

				}
			});

		}

	}

}
