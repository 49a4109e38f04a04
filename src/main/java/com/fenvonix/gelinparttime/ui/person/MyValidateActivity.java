/*
 * Lets the user confirm a mobile number or email address with a server-sent code, in one of two
 * modes read from the "intent_data" extra. The radio group picks the kind of address, which sets
 * the input hint and the pattern that validateNumEdit checks. Getting a code posts
 * SendValidationMessage and, on success, locks the code button and both radio buttons for a
 * two-minute countdown. Confirming either hands the address and code to ResetPasswordActivity
 * (mode 1) or posts VerifyCode and swaps to a result panel (mode 2), whose button later restores
 * the input panel.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.account.ResetPasswordActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class MyValidateActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/** 手机验证 */
	private RadioButton mMobileRb;
	/** 邮箱验证 */
	private RadioButton mEmailRb;

	/**
	 * The checked id is read each time it is needed rather than cached, so validation and result
	 * text always follow the current selection.
	 */
	private RadioGroup mRadioGroup;

	/**
	 * mEditLl holds the inputs and mResultLl the result; validateCode's success handler hides the
	 * first and shows the second, and the re-verify listener reverses that.
	 */
	private LinearLayout mEditLl;
	private LinearLayout mResultLl;

	// 输入框
	private EditText mNumEdit;
	private EditText mValidateCodeEdit;
	private Button mGetValidateCode;
	private Button mSureBtn;

	// 结果
	@ViewInject(R.id.myvalidate_iv_result)
	private ImageView mResultIv;
	@ViewInject(R.id.myvalidate_tv_result)
	private TextView mResultTv;
	@ViewInject(R.id.myvalidate_tv_hint)
	private TextView mHintTv;

	/**
	 * Created once in initView, started only after a code is sent, and cancelled on a radio change
	 * and in onDestroy.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * Any other value, including the default 0 when the extra is missing, leaves the title unset
	 * and makes both buttons stop after the input checks.
	 */
	private int mType;//1：找回密码   2：我的验证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvalidate);
		// Must follow setContentView so the annotated views exist when they are injected.
		ViewUtils.inject(this);
		// Read before initView because the title depends on it.
		mType = getIntent().getIntExtra("intent_data", 0);
		initView();
	}

	private void initView() {
		
		if (mType == 1) {
			((TextView)findViewById(R.id.navibarback_tv_title)).setText("找回密码");
			
		} else if (mType == 2) {
			((TextView)findViewById(R.id.navibarback_tv_title)).setText("我的验证");
		}

		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		mNumEdit = (EditText) findViewById(R.id.myvalidate_edit_number);
		mValidateCodeEdit = (EditText) findViewById(R.id.myvalidate_edit_validatecode);
		mGetValidateCode = (Button) findViewById(R.id.myvalidate_btn_getValidatecode);

		mMobileRb = (RadioButton) findViewById(R.id.myvalidate_rb_mobile);
		mEmailRb = (RadioButton) findViewById(R.id.myvalidate_rb_email);

		mEditLl = (LinearLayout) findViewById(R.id.myvalidate_ll_edit);
		mResultLl = (LinearLayout) findViewById(R.id.myvalidate_ll_result);

		mGetValidateCode.setOnClickListener(this);

		mSureBtn = (Button) findViewById(R.id.myvalidate_btn_sure);
		mSureBtn.setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.myvalidate_rg);
		mRadioGroup.setOnCheckedChangeListener(this);

		// 2 * 60 * 1000 = 120000 ms in total, ticking every 1000 ms; onTick shows whole seconds by
		// integer division, so 45500 ms left shows "45秒". onFinish re-enables the controls that
		// getValidateCode's success handler disabled.
		mCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mGetValidateCode.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				mGetValidateCode.setText("重新获取验证码");
				mGetValidateCode.setClickable(true);
				mEmailRb.setClickable(true);
				mMobileRb.setClickable(true);
			}
		};
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing the address and resetting the label on a switch keeps a number typed for one
		// kind from being checked against the other kind's pattern.
		mNumEdit.setText(null);
		mCountDownTimer.cancel();
		mGetValidateCode.setText("获取验证码");
		switch (checkedId) {
		case R.id.myvalidate_rb_mobile:
			mNumEdit.setHint("请输入您的手机号码");
			break;
		case R.id.myvalidate_rb_email:
			mNumEdit.setHint("请输入您的邮箱号码");
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myvalidate_btn_getValidatecode://获取验证码
			// validateNumEdit returns true when the address is blank or does not match, so true
			// ends the click before any request is made.
			if (validateNumEdit()) {
				return;
			}
			// In recovery mode no login id is used and "0" is sent as memberAccountKey; mode 2
			// needs the stored login id and shows the login prompt when it is empty.
			if (mType == 1) {
				getValidateCode("0");
			} else if (mType == 2) {
				String id = GeLinApp.getInstance().getLoginID();
				if (TextUtils.isEmpty(id)) {
					createLoginAlertDialog();
				} else {
					getValidateCode(id);
				}
			}

			break;
		case R.id.myvalidate_btn_sure://确定
			if (validateNumEdit()) {
				return;
			}
			// The code is only checked for emptiness here; its value is checked by the server or
			// by the next screen.
			if(Validate.isEmpty(mContext, mValidateCodeEdit, "请先获取验证码！")){
				return;
			}
			if (mType == 1) {
				//确定
				Intent intent = new Intent(mContext, ResetPasswordActivity.class);
				// The map travels as a Serializable extra under "intent_data"; request code 1
				// pairs with onActivityResult, which closes this screen when the reset screen
				// returns result 1.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("moblieOrEmail", mNumEdit.getText().toString().trim());
				map.put("code", mValidateCodeEdit.getText().toString().trim());
				intent.putExtra("intent_data", map);
				startActivityForResult(intent, 1);
			} else if (mType == 2) {
				//验证
				validateCode();
			}
			
			break;
		}
	}

	/** 验证手机号码、邮箱 */
	private boolean validateNumEdit() {
		String emptyMsg = "请输入邮箱!";
		String errMsg = "请输入正确的邮箱!";
		String regix = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		//手机
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.myvalidate_rb_mobile) {
			emptyMsg = "请输入手机号!";
			errMsg = "请输入正确的手机号!";
			// Eleven digits in total: a leading 1, a second digit of 3, 4, 5, 7 or 8, then nine
			// more digits.
			regix = "^1[34578]\\d{9}$";
		}

		// Short-circuiting means the pattern check runs only on a non-empty field, so a blank
		// field gives only the empty message.
		return Validate.isEmpty(mContext, mNumEdit, emptyMsg)
				|| Validate.hasError(mContext, mNumEdit, errMsg, regix);
	}

	/** 获取验证码 */
	private void getValidateCode(String id) {
		// Both requests post to the same DynamicDataHandler.ashx endpoint and differ only by the
		// "action" field and the extra "code".
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "SendValidationMessage");
		params.addBodyParameter("memberAccountKey", id);
		params.addBodyParameter("sendObject", mNumEdit.getText().toString()
				.trim());

		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
				params, new TypeToken<CommonEntity<Object>>() {
				}, new ResultCallBack<Object>() {

					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<Object> t, String errMsg) {
						// 发送验证码
						mGetValidateCode.setClickable(false);
						mEmailRb.setClickable(false);
						mMobileRb.setClickable(false);
						// Locking the radio buttons during the countdown keeps the kind of address
						// fixed while a code is outstanding.
						mCountDownTimer.start();
					}
				});
	}

	/** 验证验证码 */
	private void validateCode() {
		// Reached only in mode 2; without a login id the request is not sent.
		String id = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(id)) {
			createLoginAlertDialog();
		} else {
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "VerifyCode");
			params.addBodyParameter("memberAccountKey", id);
			params.addBodyParameter("sendObject", mNumEdit.getText().toString()
					.trim());
			params.addBodyParameter("code", mValidateCodeEdit.getText()
					.toString().trim());

			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
					params, new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {

						@Override
						public void onSuccess(BaseActivity activity,
								CommonEntity<Object> t, String errMsg) {
							
							if (mRadioGroup.getCheckedRadioButtonId() == R.id.myvalidate_rb_mobile) {
								mResultIv.setImageResource(R.drawable.person_validation_moble);
								
								mResultTv.setText("通过验证手机号码："
										+ mNumEdit.getText().toString().trim());

								mHintTv.setText("如果您更改了手机号码，您需要对手机号码重新验证");
								
							} else {
								mResultIv.setImageResource(R.drawable.person_validation_email);
								mResultTv.setText("通过验证邮箱号码："
										+ mNumEdit.getText().toString().trim());
								mHintTv.setText("如果您更改了邮箱号码，您需要对邮箱号码重新验证");
							}

							// While the result shows, the radio buttons stay locked until the user
							// presses this button again.
							mSureBtn.setText("重新验证");
							mMobileRb.setClickable(false);
							mEmailRb.setClickable(false);

							mEditLl.setVisibility(View.GONE);
							mResultLl.setVisibility(View.VISIBLE);

							// Replaces the activity as the button's listener; the new listener
							// clears both fields, brings back the input panel and reinstates this
							// activity, so the next press goes through onClick again.
							mSureBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mMobileRb.setClickable(true);
									mEmailRb.setClickable(true);
									mSureBtn.setText("确定");
									mNumEdit.setText("");
									mValidateCodeEdit.setText("");
									mEditLl.setVisibility(View.VISIBLE);
									mResultLl.setVisibility(View.GONE);
									mSureBtn.setOnClickListener(MyValidateActivity.this);
								}
							});
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks from updating the button after the activity is gone.
		mCountDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only recovery mode reacts; result code 1 from ResetPasswordActivity closes this screen
		// too.
		if (mType == 1) {
			if (requestCode == 1 && resultCode == 1) {
				finish();
			}
		}
	}
}
