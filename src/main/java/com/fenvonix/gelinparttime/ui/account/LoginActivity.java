/*
 * Shows the login screen, with password login and third-party authorization login, plus links to
 * forgot-password, registration and a skip. Both login paths post to the same authentication
 * handler and share resultCallBack. On a usable reply that callback copies the first user into
 * GeLinApp, saves the account name, saves or clears the password according to the checkbox, and
 * closes the screen. onStart prefills the account field from preferences.
 */
package com.fenvonix.gelinparttime.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.User;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.person.MyValidateActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView mForgetPwdTv; //忘记密码
	private EditText mAccountEdit,mPassEdit;//用户名和密码
	private CheckBox mAgreeCk; //记住密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
    
		initView();
		
	}

	private void initView(){
		TextView navibartitleView = (TextView) findViewById(R.id.navibarback_tv_title);
		// The title is cleared and the back arrow hidden; leaving without logging in goes through
		// login_tv_sb, which just finishes.
		navibartitleView.setText("");
		findViewById(R.id.navibarback_iv_left).setVisibility(View.GONE);
		
		mForgetPwdTv = (TextView) findViewById(R.id.login_tv_forget);
		mAgreeCk = (CheckBox) findViewById(R.id.login_cb_remind);
		// setFlags replaces the paint's whole flag set with just the underline flag.
		mForgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		mForgetPwdTv.setOnClickListener(this);
		
		mAccountEdit = (EditText) findViewById(R.id.login_edit_name);
		mPassEdit = (EditText) findViewById(R.id.login_edit_password);
		
		findViewById(R.id.login_tv_regist).setOnClickListener(this);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_tv_sb).setOnClickListener(this);
		//QQ登录
		findViewById(R.id.login_iv_qq).setOnClickListener(this);
		//人人登录
		findViewById(R.id.login_iv_renren).setOnClickListener(this);
		//新浪微博登录
		findViewById(R.id.login_iv_sina).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_tv_forget: //忘记密码
			intent = new Intent(mContext,MyValidateActivity.class);
			intent.putExtra("intent_data", 1);
			startActivity(intent);
			break;
		case R.id.login_tv_regist: //注册
			toActivity(RegisterActivity.class);
			break;
		case R.id.login_tv_sb:
			finish();
			break;
		case R.id.login_iv_sina:
			shareLogin(SinaWeibo.NAME);
			break;
		case R.id.login_iv_qq:
			shareLogin(QQ.NAME);
			break;
		case R.id.login_iv_renren:
			shareLogin(Renren.NAME);
			break;
		case R.id.login_btn_login:      //登录
			// Each Validate.isEmpty call that returns true aborts the click. The progress dialog
			// starts only after both fields pass, and the values are sent trimmed.
			if(Validate.isEmpty(mContext, mAccountEdit, "请输入账号！")) return;
			if(Validate.isEmpty(mContext, mPassEdit, "请输入密码！")) return;
			startProgressDialog();
			login(mAccountEdit.getText().toString().trim(),mPassEdit.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	/**
	 * If the platform already holds a valid authorization with a stored user id, authorization is
	 * skipped and the server login runs at once. Otherwise the listener is registered and
	 * showUser(null) starts authorization, which ends in platformActionListener.
	 */
	private void shareLogin(String platformName){
		Platform platform = ShareSDK.getPlatform(platformName);
		if(platform.isValid()) { 
			String userId = platform.getDb().getUserId(); 
		    if(userId != null) { 
		    	platformLogin(platform);
		    	return; 
		    } 
		} 
		platform.setPlatformActionListener(platformActionListener); 
		platform.SSOSetting(true);
		platform.showUser(null); 
	}
	
	/**
	 * Only onComplete continues to the server login. Errors and cancellation just show a toast,
	 * and no progress dialog has been started by then.
	 */
	private PlatformActionListener platformActionListener=new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			showToast("授权失败！");
		}
		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
			platformLogin(platform);
		}
		@Override
		public void onCancel(Platform arg0, int arg1) {
			showToast("取消授权！");
		}
	};
	
	/**
	 * Sends action=Authorize with the platform's stored user id as code, plus the platform name.
	 * It also sends the last saved coordinates from preferences, which default to "0.00" when none
	 * were saved.
	 */
	private void platformLogin(Platform platform){
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Authorize");
		params.addBodyParameter("code", platform.getDb().getUserId());
		params.addBodyParameter("platform", platform.getName());
		params.addBodyParameter("longitude", SPUtil.getData(mContext, "sp_longitude", "0.00").toString());
		params.addBodyParameter("latitude",SPUtil.getData(mContext, "sp_latitude", "0.00").toString());
		httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", 
				params, new TypeToken<CommonEntity<ArrayList<User>>>(){}, resultCallBack);
	}
	
	/**
	 * Shared by password login and platform login. It reads mAccountEdit, mPassEdit and mAgreeCk
	 * when the reply arrives, not the values that were sent, so it saves whatever the fields hold
	 * at that moment for either path.
	 */
	private ResultCallBack<ArrayList<User>> resultCallBack=new ResultCallBack<ArrayList<User>>() {
		@Override
		public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<User>> commonEntity,
				String msg) {
			if(commonEntity !=null && commonEntity.Data!=null && !commonEntity.Data.isEmpty() && commonEntity.Data.get(0)!=null){
				User user=commonEntity.Data.get(0);
				GeLinApp.getInstance().setLoginID(user.ID);
				GeLinApp.getInstance().setUsername(user.NickName);
				GeLinApp.getInstance().setLoginUser(user);
				//保存账号，勾选记住密码时保存密码
				SPUtil.saveData(mContext, "SP_USERNAME", mAccountEdit.getText().toString().trim());
				// An unchecked box stores "", which SplashActivity treats as no saved password, so
				// the next launch will not log in automatically.
				if(mAgreeCk.isChecked()){
					SPUtil.saveData(mContext, "SP_PASS", mPassEdit.getText().toString().trim());
			    }else{
			    	SPUtil.saveData(mContext, "SP_PASS", "");
			    }
				// Finishes only when a usable user came back; otherwise the screen stays open for
				// another try.
				finish();
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and on every return to this screen. For example, after
		// RegisterActivity saves a new account name and finishes, the field picks that name up
		// here.
		String username=(String) SPUtil.getData(mContext, "SP_USERNAME", "");
		if(!TextUtils.isEmpty(username)){
			mAccountEdit.setText(username);
		}
	}
	
	private void login(String username,String pass) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "login");
		params.addBodyParameter("username", username);
		params.addBodyParameter("userPassword", pass);
		httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params, 
				               new TypeToken<CommonEntity<ArrayList<User>>>(){}, resultCallBack);
	}	
}
