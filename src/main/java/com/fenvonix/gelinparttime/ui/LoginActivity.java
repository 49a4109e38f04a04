/*
 * Signs a user in with a phone number and SMS verification code, as a guest, or through QQ, WeChat
 * or Renren via the Umeng social base class. The code button asks the server for a code, stores it
 * in SvrCode and starts a 120-second countdown on the button. The login button compares the typed
 * code with SvrCode locally and then posts a register request. Every successful server reply goes
 * through loginAction(JSONObject), which stores the first Data object in CurrentUser and in a
 * file, then opens GeensTabActivity. Pressing Back on the last activity exits only on a second
 * press within two seconds.
 */
package com.fenvonix.gelinparttime.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.RegExp.RegExp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.UmengLoginEntity;
import com.fenvonix.gelinparttime.http.request.OtherRegisterRequest;
import com.fenvonix.gelinparttime.http.request.RegisterRequest;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.util.ButtonUtil;
import com.ui.base.UmengFragmentActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UmengFragmentActivity {
    private EditText nameET, pwd;
    private Button zhaohui, youke, denglu, validateBtn;
    private ImageButton zhuce;
    /**
     * Stays empty until VerifyCodeListener gets a successful reply, and loginAction refuses to go
     * on while it is empty, so a code must be requested first.
     */
    private String SvrCode = ""; // 服务器验证码
    /**
     * Countdown length in milliseconds (120 seconds), passed to DownTimer with one-second ticks.
     */
    private final int SVR_TIME = 120000;// 验证码计时器时间

    @Override
    public Integer getContentLayoutID() {
        return R.layout.activity_denglu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delSlidingMenu();

        zhuce = (ImageButton) findViewById(R.id.zhuce);
        zhaohui = (Button) findViewById(R.id.zhaohui);
        youke = (Button) findViewById(R.id.youke);
        denglu = (Button) findViewById(R.id.denglu);

        nameET = (EditText) findViewById(R.id.dl_name);
        pwd = (EditText) findViewById(R.id.dl_pwd);

        zhuce.setOnClickListener(mOnClickListener);
        zhaohui.setOnClickListener(mOnClickListener);
        youke.setOnClickListener(mOnClickListener);
        denglu.setOnClickListener(mOnClickListener);
        findViewById(R.id.qqBtn).setOnClickListener(mOnClickListener);
        findViewById(R.id.weixinBtn).setOnClickListener(mOnClickListener);
        findViewById(R.id.renrenBtn).setOnClickListener(mOnClickListener);
        validateBtn = (Button) findViewById(R.id.validateBtn);
        validateBtn.setOnClickListener(mOnClickListener);
        ButtonUtil.setButtonFocusChanged(findViewById(R.id.denglu));
    }

    private void touristAction() {
        // Guest mode deletes the stored user file at the application path and clears CurrentUser,
        // so no earlier login carries into the tab screen.
        File f = new File(application.getApplicationPath());
        f.delete();
        CurrentUser.clear();
        gotoActivity(GeensTabActivity.class);
        dofinish();
    }

    private void loginAction() {
        String DlName = nameET.getText().toString();
        String Dlpwd = pwd.getText().toString();
        // Checks run in order and stop at the first failure: empty phone, bad format, no code
        // received yet, then a code mismatch; registerPost is sent only when all pass, and the
        // password field holds the verification code.
        if (TextUtils.isEmpty(DlName))
            showToast("手机号为空");
        else if (!RegExp.isMobile(DlName))
            showToast("手机号格式不正确");
        else if (TextUtils.isEmpty(SvrCode))
            showToast("验证码获取失败");
        else if (!SvrCode.equals(Dlpwd))
            showToast("验证码错误 ");
        else
            registerPost();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void doPost() {
        startProgressDialog();
        SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), getMapParams());
    }

    /**
     * Sends the typed code as the password, together with the current latitude and longitude from
     * the application object; StringResponseListener handles the reply.
     */
    private void registerPost() {
        startProgressDialog();
        String DlName = nameET.getText().toString();
        String Dlpwd = pwd.getText().toString();

        RegisterRequest request = new RegisterRequest();
        request.setAccount(DlName);
        request.setPassword(Dlpwd);
        request.setLatitude(application.getCurLatitude());
        request.setLongitude(application.getCurLongitude());
        SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), request.getMapParams());
    }

    /**
     * Maps the social profile's server id, screen name and avatar URL onto the request; on success
     * the reply follows the same loginAction(JSONObject) path as a phone login.
     */
    private void postOtherRegister(UmengLoginEntity entity) {
        OtherRegisterRequest orr = new OtherRegisterRequest();
        orr.setCode(entity.getServerID());
        orr.setNickName(entity.getScreen_name());
        orr.setVirtualImage(entity.getProfile_image_url());
        SimpleHttpRequest
                .Post(new otherRegisterResponseListener(), new ResponseErrorListener(), orr.getMapParams());
    }

    private class otherRegisterResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String arg0) {
            stopProgressDialog();
            try {
                JSONObject json = new JSONObject(arg0);

                // A false ResultCode shows the server's Message, while a missing or malformed
                // field lands in the JSONException branch instead.
                if (json.getBoolean("ResultCode")) {
                    loginAction(json);
                } else {
                    showToast(json.getString("Message"));
                }
            } catch (JSONException e) {
                jsonExceptionToast();
            }

        }

    }

    private void verifyPost() {
        SimpleHttpRequest.Post(new VerifyCodeListener(), new ResponseErrorListener(), getVerifyCodeParams());
    }

    /**
     * These keys, spelling included, are sent to the server as the request's form fields.
     */
    protected Map<String, String> getVerifyCodeParams() {
        Map<String, String> hasmMap = new HashMap<String, String>();
        hasmMap.put("action", "GetVerifyCode");
        hasmMap.put("MoblieOrEmail", nameET.getText().toString());
        return hasmMap;
    }

    private Map<String, String> getMapParams() {
        return SimpleHttpRequest.createParamsMap(
                new String[] { "action", "Account", "Password" },
                new String[] { "Login", nameET.getText().toString(), pwd.getText().toString() });
    }

    private class ResponseErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            // Any network or HTTP failure closes the progress dialog so the screen can be used
            // again.
            stopProgressDialog();
            serverExceptionToast();
        }

    }

    private class StringResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String arg0) {
            stopProgressDialog();
            try {

                JSONObject json = new JSONObject(arg0);

                if (json.getBoolean("ResultCode")) {
                    loginAction(json);
                } else {
                    showToast(json.getString("Message"));
                }
            } catch (JSONException e) {
                jsonExceptionToast();
            }
        }

    }

    private class VerifyCodeListener implements Response.Listener<String> {

        @Override
        public void onResponse(String arg0) {
            try {
                JSONObject json = new JSONObject(arg0);
                // The code comes from the first element of Data, and the server's Message is shown
                // whether or not the request succeeded.
                if (json.getBoolean("ResultCode")) {
                    JSONArray array = json.getJSONArray("Data");
                    SvrCode = ((JSONObject) array.get(0)).getString("Code");
                }
                showToast(json.getString("Message"));
            } catch (JSONException e) {
                jsonExceptionToast();
            }
        }

    }

    private void loginAction(JSONObject json) {
        try {
            // Only the first Data element is used: it is loaded into CurrentUser and written as
            // JSON text to the application path, the same file touristAction deletes.
            JSONObject userJson = (JSONObject) json.getJSONArray("Data").get(0);
            CurrentUser.login(userJson);
            String path = application.getApplicationPath();
            dbHelper.writeFile(path, userJson.toString());
        } catch (Exception e) {
            showToast("登录 数据解析错误");
            return;
        }
        gotoActivity(GeensTabActivity.class);
        dofinish();
    }

    class DownTimer extends CountDownTimer {

        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Building the timer already disables the button, so no second request can be sent
            // during the countdown; onFinish enables it again.
            validateBtn.setEnabled(false);
            validateBtn.setBackgroundResource(R.drawable.shape_click);
        }

        @Override
        public void onFinish() {
            validateBtn.setEnabled(true);
            validateBtn.setBackgroundResource(R.drawable.shape);
            validateBtn.setText("重新发送");
        }

        @Override
        public void onTick(long arg0) {
            // Shows the remaining milliseconds as whole seconds; for example, 119400 ms shows as
            // 119.
            validateBtn.setText(arg0 / 1000 + " 秒");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The double-press exit applies only when this is the sole activity on ActivityStack;
        // otherwise Back is handled normally.
        if (ActivityStack.getInstance().getActivityStack().size() == 1
                && keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Static, so all instances share it; mHandler resets it two seconds after the first press.
     */
    private static boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            // If Back is pressed again before this message arrives, isExit is still true and the
            // process ends.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void clickListenerAction(View v) {
        switch (v.getId()) {
            case R.id.zhuce:
                gotoActivity(RegisterActivity.class);
                break;
            case R.id.validateBtn:
                // The number's format is checked before anything is sent, so an invalid number
                // starts neither the request nor the countdown.
                if (!RegExp.isMobile(nameET.getText().toString())) {
                    showToast("手机号格式不正确");
                    break;

                } else {
                    verifyPost();
                    // The countdown starts at once and does not wait for the server's reply.
                    DownTimer dt = new DownTimer(SVR_TIME, 1000);
                    dt.start();
                }

                break;
            case R.id.youke:
                touristAction();
                break;
            case R.id.zhaohui:
                gotoActivity(zhaohui_ui.class);
                break;
            case R.id.denglu:
                loginAction();

                break;
            case R.id.qqBtn:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.weixinBtn:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.renrenBtn:
                login(SHARE_MEDIA.RENREN);
                break;

        }
    }

    /**
     * Called by the base class when a social login returns; the profile map is turned into an
     * entity and registered with the server.
     */
    @Override
    public void loginComplete(Map<String, Object> value, SHARE_MEDIA media) {
        // the returned map may carry access tokens, so only the platform is logged
        Log.v("user-info: ", String.valueOf(media));
        UmengLoginEntity entity = new UmengLoginEntity();
        entity.setUmengLoginEntity(value, media);

        postOtherRegister(entity);
    }
}
