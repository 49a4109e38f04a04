/*
 * Fades the splash layout in over three seconds, then opens the main screen and finishes. When the
 * animation ends it reads the saved username and password from preferences. If both are present it
 * logs in silently in the background. Otherwise it also opens the login screen on top of the main
 * screen. A successful background login copies the first returned user into the application
 * singleton and saves the username again.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.User;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class SplashActivity extends BaseActivity {

	private LinearLayout linear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		linear = (LinearLayout) findViewById(R.id.start_linear);
		// Fades from fully transparent to fully opaque over 3000 ms; the rest of startup waits for
		// onAnimationEnd, so this duration is the splash time.
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(3000);
		linear.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Both reads default to "", so a missing key counts as empty. Silent login needs
				// both values non-empty, which means a password cleared by LoginActivity (saved as
				// "") turns auto-login off.
				String username = (String) SPUtil.getData(mContext, "SP_USERNAME", "");
				String pass = (String)SPUtil.getData(mContext, "SP_PASS", "");
				// The main screen is always started first, so in the no-credentials branch the
				// login screen is stacked above it and closing it lands on the main screen.
				Intent intent = new Intent(mContext, MainActivity.class);
        		startActivity(intent);
        		//如果保存了登录信息则直接登录
        		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pass)){
        			 login(username,pass);
        		}else{
        			Intent intent2 = new Intent(mContext, LoginActivity.class);
            		startActivity(intent2);
        		}
        		// Runs in both branches, so the splash is removed from the back stack whichever
        		// path was taken.
        		finish();
			}
		});
	}

	/**
	 * Posts action=login with the given credentials to the authentication handler and parses the
	 * reply as CommonEntity wrapping a list of User. Only the first element is used.
	 */
	private void login(String username,final String pass) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "login");
		params.addBodyParameter("username", username);
		params.addBodyParameter("userPassword", pass);
		httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", 
				params, new TypeToken<CommonEntity<ArrayList<User>>>(){}, new ResultCallBack<ArrayList<User>>() {
					@Override
					public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<User>> commonEntity,
							String msg) {
						// A null entity, a null or empty list, or a null first element each skip
						// the update, leaving the login state in GeLinApp unchanged.
						if(commonEntity !=null && commonEntity.Data!=null && !commonEntity.Data.isEmpty() && commonEntity.Data.get(0)!=null){
							User user=commonEntity.Data.get(0);
							GeLinApp.getInstance().setLoginID(user.ID);
							GeLinApp.getInstance().setUsername(user.NickName);
							GeLinApp.getInstance().setLoginUser(user);
							// Only the username is written back; the stored password is left as it
							// was.
							SPUtil.saveData(mContext, "SP_USERNAME",  username);
						}
					}
		});
	}
	
	
	private void quickDebug(){
		String url = "示例用户|http://203.0.113.20:8080/Uploads/53b09410845643ada2401dbd054e631c.jpg";
		int i = url.indexOf("|");
		System.out.println(url.substring(0,i));
		System.out.println(url.substring(i+1,url.length()));
	}
}
