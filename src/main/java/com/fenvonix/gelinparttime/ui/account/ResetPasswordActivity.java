/*
 * Lets the user set a new password in one of two modes chosen by the boolean extra "findpwd". When
 * it is true, the old-password field is shown and postUpdate sends the old and new passwords with
 * the logged-in user's key. Otherwise the mobile/email button shows the account from the
 * "intent_data" map, and postResetPass sends that account, its code and the new password. initView
 * must run first because it sets mIsFindPwd and mMap, which onClick and both post methods read.
 * Both requests go to the same handler URL through httpPostRequest, and the server message is
 * shown as a toast.
 */
package com.fenvonix.gelinparttime.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Old-password input, shown and checked only when mIsFindPwd is true.
     */
    private EditText mOlderPwdEdit;
    private EditText mNewPwdEdit;
    private EditText mSurePwdEdit;

    private Button mMobileBtn;

    /**
     * Read once in initView from the "findpwd" extra, defaulting to false; it picks both the
     * screen setup and which request onClick sends.
     */
    private boolean mIsFindPwd;

    /**
     * Map from the "intent_data" extra; postResetPass needs its "moblieOrEmail" and "code"
     * entries, and it stays null in "findpwd" mode.
     */
    private HashMap<String, String> mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        mOlderPwdEdit = (EditText) findViewById(R.id.resetpass_edit_oldpwd);
        mNewPwdEdit = (EditText) findViewById(R.id.resetpass_edit_pwd);

        mSurePwdEdit = (EditText) findViewById(R.id.resetpass_edit_sure_pwd);
        mMobileBtn = (Button) findViewById(R.id.resetpwd_btn_mobile);

        findViewById(R.id.resetpass_btn_submit).setOnClickListener(this);

        mIsFindPwd = getIntent().getBooleanExtra("findpwd", false);
        if (mIsFindPwd) {
            // 如果是忘记密码 修改密码一样
            ((TextView) findViewById(R.id.navibarback_tv_title)).setText("修改密码");
            mOlderPwdEdit.setVisibility(View.VISIBLE);
            mMobileBtn.setVisibility(View.GONE);
            mNewPwdEdit.setHint("请输入新密码");
            mSurePwdEdit.setHint("再输入一次新密码");
        } else {
            ((TextView) findViewById(R.id.navibarback_tv_title)).setText("密码重置");
            mMobileBtn.setOnClickListener(this);
            // The extra is cast with no type check; if the extra is absent, mMap stays null and
            // the button keeps its layout text.
            mMap = (HashMap<String, String>) getIntent().getSerializableExtra("intent_data");
            if (mMap != null) {
                mMobileBtn.setText(mMap.get("moblieOrEmail"));
            }
        }
        findViewById(R.id.navibarback_iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navibarback_iv_left:
                finish();
                break;
            case R.id.resetpwd_btn_mobile:
                showToast("手机号码/邮箱");
                break;
            case R.id.resetpass_btn_submit:
                // Because && binds tighter than ||, the old-password check runs only in "findpwd"
                // mode, while the other three checks always run. The first check that returns true
                // ends the chain and cancels the submit. Example: in reset mode with the
                // new-password field empty, the first clause is false and the second is true, so
                // nothing is sent.
                if (mIsFindPwd && Validate.isEmpty(mContext, mOlderPwdEdit, "请输入原密码！")
                        || Validate.isEmpty(mContext, mNewPwdEdit, "请输入密码！")
                        || Validate.isEmpty(mContext, mSurePwdEdit, "请再次确认密码！")
                        || Validate.validatePassword(mContext, mSurePwdEdit,
                        mNewPwdEdit.getText().toString().trim(), mSurePwdEdit
                                .getText().toString().trim())) {
                    return;
                }
                if (mIsFindPwd) {
                    postUpdate();
                } else {
                    postResetPass();
                }
                break;
        }
    }

    /**
     * Needs a login ID; without one it opens the login dialog and sends nothing. On success it
     * only shows the message and leaves the screen open.
     */
    private void postUpdate() {
        String key = GeLinApp.getInstance().getLoginID();
        if(TextUtils.isEmpty(key)){
            createLoginAlertDialog();
            return;
        }
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "password");
        params.addBodyParameter("dataKey", key);
        params.addBodyParameter("oldPassword", mOlderPwdEdit.getText()
                .toString().trim());
        params.addBodyParameter("userPassword", mNewPwdEdit.getText()
                .toString().trim());
        httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params,
                new TypeToken<CommonEntity<Object>>() {
                }, new ResultCallBack<Object>() {

                    @Override
                    public void onSuccess(BaseActivity activity,
                                          CommonEntity<Object> entity, String msg) {
                        if (!TextUtils.isEmpty(msg))
                            showToast(msg);
                    }
                });
    }

    /**
     * Returns before the progress dialog appears if the map or either required entry is missing,
     * so in that case the submit does nothing visible.
     */
    private void postResetPass() {
        if (mMap == null || TextUtils.isEmpty(mMap.get("moblieOrEmail"))
                || TextUtils.isEmpty(mMap.get("code"))) {
            return;
        }
        startProgressDialog();
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "RetrievePassword");
            params.addBodyParameter("moblieOrEmail", "" + mMap.get("moblieOrEmail"));
            params.addBodyParameter("code", "" + mMap.get("code"));
            params.addBodyParameter("userPassword", mNewPwdEdit.getText().toString().trim());
            httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
            }, new ResultCallBack<Object>() {

                @Override
                public void onSuccess(BaseActivity activity,
                                      CommonEntity<Object> entity, String msg) {
                    if (!TextUtils.isEmpty(msg))
                        showToast(msg);
                    // Result code 1 tells the caller the reset succeeded; the screen then closes.
                    setResult(1);// 重置密码成功
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
