package com.fenvonix.gelinparttime.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.fenvonix.gelinparttime.ui.ResetPasswordActivity;
import com.fenvonix.util.ButtonUtil;
import com.ui.base.BaseFragmentActivity;

import java.io.File;

public class AppSettingActivity extends BaseFragmentActivity {

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_appsetting;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appsetting);
        titleView(this, R.string.activity_settingTitle);
        findViewById(R.id.passwordBtn).setOnClickListener(mOnClickListener);
        findViewById(R.id.logoutBtn).setOnClickListener(mOnClickListener);
        ButtonUtil.setButtonFocusChanged(findViewById(R.id.logoutBtn));
	}
	
	/**
	 * Handles the two ids registered in onCreate; any other id falls through and does nothing.
	 */
	@Override
	public void clickListenerAction(View v) {
	    switch (v.getId()) {
		case R.id.passwordBtn:
			resetPasswordAction();
			break;
		case R.id.logoutBtn:
			logoutAction();
			break;
		default:
			break;
		}
	}
	
	private void resetPasswordAction(){
	    Intent intent = new Intent(this,ResetPasswordActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * The saved member is forgotten (as MenuFragment's logout does), then tracked activities are
	 * cleared, then LoginActivity is opened, then this screen finishes itself; clearing after
	 * opening login would also hit the new screen if it is tracked.
	 */
	private void logoutAction(){
	    new File(application.getApplicationPath()).delete();
	    CurrentUser.clear();
	    ActivityStack.getInstance().killAllActivity();
        gotoActivity(LoginActivity.class);
        dofinish();
	}
}
