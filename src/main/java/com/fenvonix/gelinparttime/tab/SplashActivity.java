/*
 * Shows a splash layout and, after two seconds, loads stored member data. It then opens either the
 * login screen or the main tab screen, depending on whether a session id is present. The delayed
 * Runnable does all the work, and every branch finishes the splash so it does not stay on the back
 * stack. onStop also finishes it once another screen covers it.
 */
package com.fenvonix.gelinparttime.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.fenvonix.gelinparttime.Hepler.ApplicationController;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    private ApplicationController application;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yin);
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private void initView() {
        dataAction();
        MobclickAgent.setDebugMode(true);// 调试模块打开
        MobclickAgent.openActivityDurationTrack(false);
        // 禁止默认的页面统计
    }

    private void dataAction() {
        sp = getSharedPreferences("myInfo", Context.MODE_PRIVATE);

        // The Handler is created on the main thread, so the Runnable runs there after 2000 ms,
        // when the layout has already been shown.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reads member.json from the app's private files directory ahead of the session
                // check below.
                dbHelper.initData(getFilesDir().getAbsolutePath() + "/member.json");
                // A null session id and an empty one both lead to LoginActivity; only a non-empty
                // id opens GeensTabActivity.
                if (CurrentUser.getSID() == null) {
                    Intent loginIntent = new Intent(SplashActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                    SplashActivity.this.finish();
                } else if ((CurrentUser.getSID().isEmpty() || CurrentUser.getSID().equals(""))) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    SplashActivity.this.finish();
                } else {
                    Intent i = new Intent(SplashActivity.this, GeensTabActivity.class);
                    startActivity(i);
                    SplashActivity.this.finish();
                }

            }
        }, 2000);
    }

}
