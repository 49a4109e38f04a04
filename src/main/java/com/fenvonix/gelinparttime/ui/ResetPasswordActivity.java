/*
 * Lets the user request a verification code for a mobile number and then submit that number with
 * the code as an "UptMobile" request for the current member. validateAction stores the number in
 * ZhEmail, posts "GetVerifyCode", disables the send button and starts a thread that counts state
 * down once per second. Each count goes to handler, which shows it on the button and re-enables
 * the button at 0. VerifyCodeListener keeps the returned code in SvrCode. submitAction posts only
 * when the number still equals ZhEmail and the typed code equals SvrCode.
 */
package com.fenvonix.gelinparttime.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.RegExp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.ui.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseFragmentActivity {



    private EditText zh_Email;
    private EditText zh_CAPTCHA;
    private Button validateBtn;

    /**
     * Seconds left in the resend countdown; 60 is both the start value and the value the handler
     * restores at 0.
     */
    private int state = 60;
    /**
     * Code from the last successful GetVerifyCode; it is empty until then, and an empty value
     * never passes submitAction.
     */
    private String SvrCode = "";
    /**
     * Number captured when the code was requested; submit compares against it so a code cannot be
     * used with a different number.
     */
    private String ZhEmail = "";

    @Override
    public Integer getContentLayoutID() {
        return R.layout.activity_resetpassword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView(this,"重置密码");

        findViewById(R.id.submitBtn).setOnClickListener(mOnClickListener);
        zh_Email = (EditText) findViewById(R.id.zh_Email);
        zh_CAPTCHA = (EditText) findViewById(R.id.zh_CAPTCHA);
        validateBtn = (Button) findViewById(R.id.yanzheng);
        validateBtn.setOnClickListener(mOnClickListener);
    }


    /**
     * 提交按钮
     */
    private void submitAction(){
        String ZhEmail = zh_Email.getText().toString();
        String ZhCAPTCHA = zh_CAPTCHA.getText().toString();
        // The order is number match, then code, then format. If the typed number differs from the
        // one the code was sent to, only the number toast shows, even when the code is right.
        if (this.ZhEmail.equals(ZhEmail)){
            if (!SvrCode.isEmpty() && ZhCAPTCHA.equals(SvrCode)){
                if (!RegExp.isMobile(ZhEmail)) {
                    showToast("电话格式不规范！");
                } else {
                    uptMobilePost();
                }
            }else{
                showToast("验证码不正确！");
            }

        }else{
            showToast("输入的手机号码不对");
        }
    }

    /**
     * 验证按钮
     */
    private void validateAction(){
        ZhEmail = zh_Email.getText().toString();
        String ZhCAPTCHA = zh_CAPTCHA.getText().toString();
        // When the format check fails, no request is sent and the button stays enabled.
        if (ZhEmail != "" && !RegExp.isMobile(ZhEmail)) {
            Toast.makeText(ResetPasswordActivity.this, "电话格式不规范！", 1000).show();
        } else {
            verifyCodePost();
            // The button is disabled before the thread starts so a second countdown cannot begin
            // while one is running.
            validateBtn.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends 60, 59, and so on down to 1, one second apart; after the loop state is
                    // 0 and a final 0 message lets the handler reset.
                    while (state > 0) {
                        Message msg = new Message();
                        msg.what = state;
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        state--;
                    }
                    if (state == 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Created as a field with no Looper argument, so it runs on the thread that built the activity
     * and the button updates happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://倒计时完成
                    validateBtn.setText("重新发送");
                    validateBtn.setEnabled(true);
                    // Restoring 60 makes the next validateAction run a full countdown.
                    state = 60;
                    break;
                default:
                    validateBtn.setText(msg.what + "");
                    break;
            }
        }
    };


    /* 修改手机号码 */
    private void uptMobilePost() {
        SimpleHttpRequest.Post(new UptMobileListener(), new ResponseErrorListener(), getUptMobileParams());
    }

    /**
     * 修改手机号码的参数
     */
    protected Map<String, String> getUptMobileParams() {
        Map<String, String> hasmMap = new HashMap<String, String>();
        hasmMap.put("action", "UptMobile");
        hasmMap.put("MemberID", String.valueOf(CurrentUser.getMemberID()));
        // Mobile is the field text at submit time, which submitAction has already matched against
        // ZhEmail.
        hasmMap.put("Mobile", zh_Email.getText().toString());
        hasmMap.put("Code", zh_CAPTCHA.getText().toString());
        return hasmMap;
    }

    
    private void verifyCodePost(){
        SimpleHttpRequest.Post(new VerifyCodeListener(), new ResponseErrorListener(), getVerifyCodeParams());
    }

    /**
     * 获取验证码的参数
     */
    protected Map<String, String> getVerifyCodeParams() {
        Map<String, String> hasmMap = new HashMap<String, String>();
        hasmMap.put("action", "GetVerifyCode");
        // At this point the field holds the same text validateAction just stored in ZhEmail.
        hasmMap.put("MoblieOrEmail", zh_Email.getText().toString());
        return hasmMap;
    }



    @Override
    public void clickListenerAction(View v) {
        switch (v.getId()){
            case R.id.submitBtn:{

                submitAction();

                break;
            }
            case R.id.yanzheng:{

                validateAction();

                break;
            }

            // The fanhui id closes the screen; unknown ids are ignored.
            case R.id.fanhui:
                finish();
                break;

            default:
                break;
        }
    }

    
    //获取验证码 服务器返回
    private class VerifyCodeListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            try {

                JSONObject jsonObject = new JSONObject(response);
                boolean ResultCode = jsonObject.getBoolean("ResultCode");
                if (ResultCode){
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    JSONObject json;
                    // Only the first element of Data is read, and only when ResultCode is true; on
                    // false SvrCode keeps its earlier value. The Message toast shows in both
                    // cases.
                    json = (JSONObject) jsonArray.get(0);
                    SvrCode = json.getString("Code");
                }
                showToast(jsonObject.getString("Message"));
            } catch (JSONException e) {
                jsonExceptionToast();
            }
        }
    }


    //修改手机号码 返回结果
    private class UptMobileListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // The server Message is shown whatever the outcome; fields are not cleared and the
                // screen stays open.
                showToast(jsonObject.getString("Message"));
            } catch (Exception e) {
            }
        }
    }


    /**
     * 网络错误返回结果
     */
    private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Both requests share this toast; a failed GetVerifyCode does not stop a countdown
            // that has already started.
            Toast.makeText(ResetPasswordActivity.this, "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
        }
    }


}
