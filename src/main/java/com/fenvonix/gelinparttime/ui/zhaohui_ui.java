/*
 * Password recovery screen: the user enters a phone number, requests a verification code, then
 * submits that code along with a new password typed twice. The code button sends GetVerifyCode and
 * starts a background thread that counts state down once per second. Each value is posted to
 * handler, which shows it on the button from the main thread and re-enables the button at zero.
 * VerifyCodeListener stores the code returned by the server in SvrCode. The submit button checks
 * the typed number against the one used for the request and the typed code against SvrCode, then
 * validates formats before sending Retrieve. On success, RetrieveListener opens LoginActivity and
 * closes this screen.
 */
package com.fenvonix.gelinparttime.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.RegExp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户找回密码界面

public class zhaohui_ui extends Activity {
    private EditText zh_Email,zh_CAPTCHA,zh_pwd,zh_pwd1;
    private Button yanzheng;
    private ImageButton tijiao,fanhui;
    /**
     * Seconds left in the countdown. The worker thread decrements it and the handler resets it to
     * 60, so the two share this field.
     */
    private int state=60;//按钮再点击的时间
    /**
     * Stays empty until a code reply with a true ResultCode arrives. The submit check refuses
     * every code while it is empty, so a code must be requested first.
     */
    private String SvrCode="";
    /**
     * The number captured when the code was requested. Submit compares the current field against
     * it, so the code is only accepted for that same number.
     */
    private String ZhEmail="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.refind);

        tijiao = (ImageButton) findViewById(R.id.tijiao);
        fanhui = (ImageButton) findViewById(R.id.fanhui);

        zh_Email = (EditText) findViewById(R.id.zh_Email);
        zh_CAPTCHA = (EditText) findViewById(R.id.zh_CAPTCHA);
        zh_pwd = (EditText) findViewById(R.id.zh_pwd);
        zh_pwd1 = (EditText) findViewById(R.id.zh_pwd1);

        yanzheng = (Button) findViewById(R.id.yanzheng);

        fanhui.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        yanzheng.setOnClickListener(new Button.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View arg0) {//验证码
                 ZhEmail = zh_Email.getText().toString();//获取客户输入的手机号码
                zh_CAPTCHA.getText().toString();//获取客户输入的验证

                // The code request and countdown start only in the else branch. The button is
                // disabled immediately, so it cannot be pressed again until the handler re-enables
                // it at zero.
                if(ZhEmail != "" && RegExp.isMobile(ZhEmail)!=true){
                    Toast.makeText(zhaohui_ui.this,"电话格式不规范！",1000).show();
                }else{
                    verifyCodePost();
                    yanzheng.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Starting from 60, this sends 60, 59, … 1 one second apart, then
                            // sends 0 once the loop ends. All messages go through handler because
                            // the button may only be changed on the main thread.
                            while (state>0) {
                                Message msg = new Message();
                                msg.what = state;
                                handler.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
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
        });

        tijiao.setOnClickListener(new View.OnClickListener() { //提交
            @Override
            public void onClick(View v) {


                String ZhEmail1 = zh_Email.getText().toString();//获取客户输入的手机号码
                String ZhCAPTCHA = zh_CAPTCHA.getText().toString();//获取客户输入的验证
                
                String Zhpwd = zh_pwd.getText().toString();//获取第一个密码
                String Zhpwd1 = zh_pwd1.getText().toString();//获取確認密碼

                // The checks run in order: number unchanged since the code request, code equal to
                // SvrCode, number format, password format via isNameOrPassword, and confirmation
                // equal to the password. The first failing check shows its toast, and Volley_post
                // runs only when all of them pass.
                if(ZhEmail.equals(ZhEmail1)){
                    if(!SvrCode.isEmpty() && ZhCAPTCHA.equals(SvrCode)){
                        if(RegExp.isMobile(ZhEmail1)!=true){
                            Toast.makeText(zhaohui_ui.this,"电话格式不规范！",1000).show();
                        }else if(RegExp.isNameOrPassword(Zhpwd)!=true){
                            Toast.makeText(zhaohui_ui.this,"密码格式不规范！",1000).show();
                        }else if(!Zhpwd1.equals(Zhpwd)){
                            Toast.makeText(zhaohui_ui.this,"密码不一致！",1000).show();
                        }else{
                            Volley_post();

                        }
                    }
                    else {
                        Toast.makeText(zhaohui_ui.this, "验证码不正确！", 1000).show();
                    }
                }else{//若输入的手机与接收验证的手机不一致，则提示
                    Toast.makeText(zhaohui_ui.this, "输入的手机号码不对", 1000).show();
                }
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 异步提交新密码
     */
    private void Volley_post() {
        SimpleHttpRequest.Post(new RetrieveListener(), new ResponseErrorListener(), getRetrieveParams());
    }

    private  void verifyCodePost(){
        SimpleHttpRequest.Post(new VerifyCodeListener(), new ResponseErrorListener(), getVerifyCodeParams());
    }

    /**
     * The number is read from the field again at send time and sent under the key MoblieOrEmail,
     * spelled exactly as the server receives it.
     */
    protected Map<String,String> getVerifyCodeParams(){
        Map<String,String>hasmMap = new HashMap<String,String>();
        hasmMap.put("action","GetVerifyCode");
        hasmMap.put("MoblieOrEmail",zh_Email.getText().toString());
        return hasmMap;
    }
    /**
     * Takes the field contents at the moment of posting. Code is the typed code, which submit has
     * already matched against SvrCode.
     */
    protected Map<String,String> getRetrieveParams(){

        Map<String,String>hasmMap  = new HashMap<String, String>();
        hasmMap.put("action", "Retrieve");
        hasmMap.put("MoblieOrEmail",zh_Email.getText().toString());
        hasmMap.put("Password",zh_pwd.getText().toString());
        hasmMap.put("Code",zh_CAPTCHA.getText().toString());

        return hasmMap;
    }



    //找回密码监听器
    private class RetrieveListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String s) {
            try {
                // The server Message is shown first, whatever the result. A body that is not JSON
                // is ignored here, and the raw-text checks below still run.
                JSONObject jsonobject=new JSONObject(s);
                //弹出提问
                Toast.makeText(zhaohui_ui.this, jsonobject.getString("Message"), Toast.LENGTH_LONG).show();
            }catch (Exception e) {}
            // 获取服务器返回的字符串
            String body = s;
            // Success and failure are detected by searching the raw body for the exact text
            // "ResultCode":true, with no space and a trailing comma. A body matching neither
            // pattern shows only the server Message.
            if(body.contains("\"ResultCode\":true,")){
                Toast.makeText(zhaohui_ui.this, "修改密码成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(zhaohui_ui.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
            if(body.contains("\"ResultCode\":false,")) {
                Toast.makeText(zhaohui_ui.this, "修改密码失败", Toast.LENGTH_LONG).show();
            }
        }
    }
    //错误响应监听器
    private class ResponseErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            Toast.makeText(zhaohui_ui.this, "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
        }
    }

    //验证码响应监听器

    private class VerifyCodeListener implements Response.Listener<String>{
        @Override
        public void onResponse(String s){
            try{
                JSONObject jsonobject = new JSONObject(s);
                // On success the code comes from the first element of Data and is kept for
                // comparison on submit. The Message toast is shown either way, and a JSON error
                // leaves SvrCode unchanged.
                if (jsonobject.getBoolean("ResultCode")){
                    JSONArray jsonarray = jsonobject.getJSONArray("Data");
                    SvrCode=jsonarray.getJSONObject(0).getString("Code");
                }
                Toast.makeText(zhaohui_ui.this,jsonobject.getString("Message"),Toast.LENGTH_LONG).show();
            }catch (JSONException e){

            }
        }

    }


    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there. A value of 0 ends the countdown; any other value is the number of seconds to display.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    yanzheng.setText("重新发送");
                    yanzheng.setEnabled(true);
                    // Setting state back to 60 lets the next press count down a full sixty seconds
                    // again.
                    state = 60;
                    break;
                default:
                    yanzheng.setText(msg.what+"");
                    break;
            }
        }
    };


}
