/*
 * Runs the registration form. The user enters a phone number or email, requests a verification
 * code, picks a school and a major in separate screens, and sets and confirms a password.
 * getValidateCode asks the server to send a code and, on success, starts a 120-second countdown
 * that locks the button. Pressing register runs the checks in order, then validateCode verifies
 * the code, and only its success calls register. register posts the account, saves the account
 * name and closes. The picked school and major arrive through onActivityResult and are kept in
 * dataSEntity and dataMEntity.
 */
package com.fenvonix.gelinparttime.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.SelListActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView mProtocolTv; //用户协议
	private Button mGetValidateCode,mSchoolBtn,mMajorsBtn;  //获取验证码 选择学校 选择专业
	private EditText mMobileEdit,mValidateEdit,mPasswordEdit,mSurePassEdit;//电话 验证码 密码 确认密码
	private CheckBox mAgreeCk; //同意协议 
	private CountDownTimer mCountDownTimer; //计时器
	/**
	 * School and major chosen in the picker screens. They are set only in onActivityResult and
	 * stay null until a pick returns; register sends their ID fields.
	 */
	private DataEntity dataSEntity,dataMEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initView();
	}

	private void initView(){
		TextView navibartitleView = (TextView) findViewById(R.id.navibarback_tv_title);
		navibartitleView.setText("注册");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(this);
		
		mProtocolTv = (TextView) findViewById(R.id.register_tv_protocol);
		mProtocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		mMobileEdit = (EditText) findViewById(R.id.register_edit_account);
		mValidateEdit = (EditText) findViewById(R.id.register_edit_validatecode);
		mPasswordEdit = (EditText) findViewById(R.id.register_edit_pwd);
		mSurePassEdit = (EditText) findViewById(R.id.register_edit_sure_pwd);
		mAgreeCk = (CheckBox) findViewById(R.id.register_cb_protocol);
		mSchoolBtn = (Button) findViewById(R.id.register_btn_school);
		mMajorsBtn = (Button) findViewById(R.id.register_btn_major);
		
		findViewById(R.id.register_tv_protocol).setOnClickListener(this);
		mMajorsBtn.setOnClickListener(this);
		mSchoolBtn.setOnClickListener(this);
		findViewById(R.id.register_btn_reg).setOnClickListener(this);
		mGetValidateCode = (Button) findViewById(R.id.register_btn_getValidatecode);
		mGetValidateCode.setOnClickListener(this);
		
		initTimer();
	}
	
	/**
	 * @Title: initTimer 
	 * @Description: 初始化倒计时
	 * @return void
	 */
	private void initTimer(){
	    // Runs 120000 ms in total and ticks every 1000 ms. Integer division turns the time left
	    // into whole seconds, so 59400 ms shows "59秒".
	    mCountDownTimer = new CountDownTimer(1000*120, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mGetValidateCode.setText(millisUntilFinished/1000+"秒");
			}
			@Override
			public void onFinish() {
				// Makes the button clickable again; getValidateCode's success callback is what
				// locks it.
				mGetValidateCode.setText("重新获取验证码");
				mGetValidateCode.setClickable(true);
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.register_btn_getValidatecode: //获取验证码
			if(Validate.isEmpty(mContext, mMobileEdit, "请输入手机号或邮箱!")) return;
			// The pattern accepts an 11-digit mobile number that starts with 1 and has 3, 4, 5, 7
			// or 8 second, or an email address with a 2–4 letter ending. For example, 13812345678
			// passes and 12812345678 fails.
			if(Validate.hasError(mContext, mMobileEdit, "请输入正确的手机号或邮箱!","^1[34578]\\d{9}$|[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) return;
			getValidateCode();
			break;
		case R.id.register_btn_school://选择学校
			intent = new Intent(mContext,SelListActivity.class);
			// Both pickers use request code 1. onActivityResult tells them apart by result code: 1
			// for school, 2 for major.
			startActivityForResult(intent,1);
			break;
		case R.id.register_btn_major://选择专业
			intent = new Intent(mContext,SelExListActivity.class);
			intent.putExtra("intent_data", 2);
			startActivityForResult(intent,1);
			break;
		case R.id.register_tv_protocol://用户协议
			showToast("查看协议");
			break;
		case R.id.register_btn_reg: //注册
			// The agreement is checked first, then account, code, both password fields and their
			// match, then the school button. Each Validate call that returns true aborts.
			if(!mAgreeCk.isChecked()){
				showToast("请阅读并并同意格林兼职用户协议");
				return;
			}
			if(Validate.isEmpty(mContext, mMobileEdit, "请输入手机号!")) return;
			if(Validate.hasError(mContext, mMobileEdit, "请输入正确的手机号或邮箱!","^1[34578]\\d{9}$|[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) return;
			if(Validate.isEmpty(mContext, mValidateEdit, "请先获取验证码！")) return;
			if(Validate.isEmpty(mContext, mPasswordEdit, "请输入密码！")) return;
			if(Validate.isEmpty(mContext, mSurePassEdit, "请再次确认密码！")) return;
			if(Validate.validatePassword(mContext, mSurePassEdit, mPasswordEdit.getText().toString().trim(), mSurePassEdit.getText().toString().trim())) return;
			if(Validate.isNoSelect(mContext, mSchoolBtn, "请选择学校！")) return;
			// Besides the button check, the picked entities must hold IDs, because register sends
			// dataSEntity.ID and dataMEntity.ID.
			if(dataSEntity==null || TextUtils.isEmpty(dataSEntity.ID)){
				showToast("请选择学校！");
				return;
			}
			if(dataMEntity==null || TextUtils.isEmpty(dataMEntity.ID)){
				showToast("请选择专业！");
				return;
			}
			// Registration does not post directly; the code is verified first, and register runs
			// from validateCode's success callback.
			validateCode();
			break;
		case R.id.navibarback_iv_left:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Title: register 
	 * @Description: 注册
	 * @return void
	 */
	private void register(){
		startProgressDialog();
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "registration");
			params.addBodyParameter("userName", mMobileEdit.getText().toString().trim());
			params.addBodyParameter("userPassword", mPasswordEdit.getText().toString().trim());
			params.addBodyParameter("universityID", dataSEntity.ID);
			params.addBodyParameter("collegeMajorsID", dataMEntity.ID);
			// Coordinates come from preferences and default to "0.00" when none were saved.
			params.addBodyParameter("longitude", SPUtil.getData(mContext, "sp_longitude", "0.00").toString());
			params.addBodyParameter("latitude",SPUtil.getData(mContext, "sp_latitude", "0.00").toString());
			httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", 
					params, new TypeToken<CommonEntity<Object>>(){}, 
						new ResultCallBack<Object>() {

						@Override
						public void onSuccess(BaseActivity activity, CommonEntity<Object> commonEntity,
								String msg) {
							// Saving the account name lets LoginActivity.onStart prefill it once
							// this screen finishes.
							showToast(msg);
							//保存账号
							SPUtil.saveData(mContext, "SP_USERNAME",  mMobileEdit.getText().toString().trim());
							finish();
						}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: validateCode 
	 * @Description: 验证验证码
	 * @return void
	 */
	private void validateCode(){
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "VerifyCode");
		params.addBodyParameter("memberAccountKey", "0");
		params.addBodyParameter("sendObject", mMobileEdit.getText().toString().trim());
		params.addBodyParameter("code", mValidateEdit.getText().toString().trim());
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", 
				params, new TypeToken<CommonEntity<Object>>(){}, new ResultCallBack<Object>() {
					@Override
					public void onSuccess(BaseActivity activity, CommonEntity<Object> commonEntity,
							String msg) {
						// The account is created only after the server accepts the code; the
						// message from this step is ignored.
						register();
					}
		});
	}
	/**
	 * @Title: getValidateCode 
	 * @Description: 获取验证码
	 * @return void
	 */
	private void getValidateCode() {
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "SendValidationMessage");
		params.addBodyParameter("memberAccountKey", "0");
		params.addBodyParameter("sendObject", mMobileEdit.getText().toString().trim());
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", 
				params, new TypeToken<CommonEntity<Object>>(){}, new ResultCallBack<Object>() {
					@Override
					public void onSuccess(BaseActivity mActivity, CommonEntity<Object> commonEntity,
							String errMsg) {
						// The button stays unclickable until the countdown's onFinish, which
						// limits requests to one per 120 seconds.
						mGetValidateCode.setClickable(false);
						mCountDownTimer.start();
					}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns a Serializable DataEntity under intent_data. The entity is stored
		// even when its Name is empty; only the button text update depends on the name.
		if (requestCode == 1 && resultCode==1) { //返回学校列表信息
				if(data!=null){
					dataSEntity=(DataEntity) data.getSerializableExtra("intent_data");
					if(dataSEntity!=null && !TextUtils.isEmpty(dataSEntity.Name)) mSchoolBtn.setText(dataSEntity.Name);
				}
				
		} else if(requestCode == 1 && resultCode==2){ //返回专业列表信息
			// Result code 2 means the major picker; its entity is shown on the major button the
			// same way as the school.
			dataMEntity=(DataEntity) data.getSerializableExtra("intent_data");
			if(dataMEntity!=null && !TextUtils.isEmpty(dataMEntity.Name)) mMajorsBtn.setText(dataMEntity.Name);
		}
	}
}
