/*
 * Registration screen where the user first requests a code for the number typed in the Email
 * field, then submits name, number, code and password. Requesting a code posts GetVerifyCode,
 * disables the button and starts a thread that counts state down from 60. Each count goes to
 * handler, which writes it on the button and re-enables the button at zero. VerifyCodeListener
 * stores the server's Code in SvrCode. The register click goes on only if the field still matches
 * ZhEmail and the entered code matches SvrCode, then checks formats and posts Register. On success
 * it opens LoginActivity and finishes.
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

public class RegisterActivity extends Activity {
	private ImageButton fanhui, zhuce;
	private EditText name, Email, pwd, pwd1, CAPTCHA;
	private Button zc_yanzheng;

	/**
	 * Seconds left on the countdown: lowered by the countdown thread and reset to 60 by handler
	 * when zero is posted.
	 */
	private int state = 60;

	private String SvrCode = ""; // 服务器返回的随机验证码
	private String ZhEmail = ""; // 获取验证码时填写的邮箱

	// 调用线程操作控件显示
	private Handler handler = new Handler() {
		// The handler is created while the activity is built on the main thread, so these updates
		// run there. msg.what is the seconds left, so 42 shows "42" on the button, and 0 restores
		// it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				zc_yanzheng.setBackgroundResource(R.drawable.shape);
				zc_yanzheng.setText("重新发送");
				zc_yanzheng.setEnabled(true);
				state = 60;
				break;
			default:
				zc_yanzheng.setText("" + msg.what);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		fanhui = (ImageButton) findViewById(R.id.fanhui);
		zhuce = (ImageButton) findViewById(R.id.zhuce);
		name = (EditText) findViewById(R.id.zc_name);
		Email = (EditText) findViewById(R.id.Email);
		CAPTCHA = (EditText) findViewById(R.id.CAPTCHA);// 验证码
		pwd = (EditText) findViewById(R.id.zc_pwd);
		pwd1 = (EditText) findViewById(R.id.zc_pwd1);
		zc_yanzheng = (Button) findViewById(R.id.zc_yanzheng);

		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

		// 验证码点击事件
		zc_yanzheng.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				// 获取数据
				ZhEmail = Email.getText().toString();
				CAPTCHA.getText().toString();

				// 判断邮箱是否符合规范
				if (ZhEmail != "") {
					// A number that fails isMobile shows a toast and returns before any request or
					// countdown starts.
					if (!RegExp.isMobile(ZhEmail)) {
						Toast.makeText(RegisterActivity.this,
								"电话格式不规范！", 1000).show();
						return;// 返回当前邮箱不符合规定
					}
				}
				// The code request is sent first; its response comes later and fills SvrCode.
				// Disabling the button keeps a second countdown from starting while one runs.
				verifyCodePost();
				zc_yanzheng.setBackgroundResource(R.drawable.shape_click);
				zc_yanzheng.setEnabled(false);

				// 倒计时，每秒更新一次按钮文字
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Posts 60, 59 and so on down to 1, one second apart, then state reaches 0
						// and a final what=0 message re-enables the button, about 60 seconds in
						// all.
						while (state > 0) {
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
		});

		// 注册点击事件
		zhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取数据
				String UserName = name.getText().toString();
				String UserPhone = Email.getText().toString();
				String UserCAPTCHA = CAPTCHA.getText().toString();
				String Userpwd = pwd.getText().toString();
				String Userpwd1 = pwd1.getText().toString();

				// 判断数据规范
				if (ZhEmail.equals(UserPhone)) {
					if (UserCAPTCHA.equals(SvrCode)) {
						// Checks run in order and only the first failure shows its toast;
						// Volley_post is reached only when every check passes.
						if (!RegExp.isNameOrPassword(UserName)) {
							Toast.makeText(RegisterActivity.this,
									"请用英文字母或数字！", 1000).show();
							return;// 返回当前数据
						} else if (!RegExp.isMobile(UserPhone)) {
							Toast.makeText(RegisterActivity.this, "电话格式不规范！",
									1000).show();
						} else if (!RegExp.CAPTCHA(UserCAPTCHA)) {
							Toast.makeText(RegisterActivity.this, "验证码不正确！",
									1000).show();
						} else if (!RegExp.isNameOrPassword(Userpwd)) {
							Toast.makeText(RegisterActivity.this,
									"请用英文字母或数字！", 1000).show();
						} else if (!Userpwd1.equals(Userpwd)) {
							Toast.makeText(RegisterActivity.this, "密码不一致！",
									1000).show();
						} else {
							Volley_post();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "验证码不正确！",
								1000).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请先获取验证码！", 1000).show();
				}
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void Volley_post() {

		SimpleHttpRequest.Post(new RegisterListener(),
				new ResponseErrorListener(), getRegisterParams());
	}

	private void verifyCodePost() {
		SimpleHttpRequest.Post(new VerifyCodeListener(),
				new ResponseErrorListener(), getVerifyCodeParams());
	}

	protected Map<String, String> getVerifyCodeParams() {
		Map<String, String> hasmMap = new HashMap<String, String>();
		hasmMap.put("action", "GetVerifyCode");
		// The number is read from the field when the request is built, the same value stored in
		// ZhEmail by the click.
		hasmMap.put("MoblieOrEmail", Email.getText().toString());
		return hasmMap;
	}

	/**
	 * Values are read from the fields again at send time, which are the ones just validated;
	 * Category is fixed at "1" and Latitude and Longitude at "0".
	 */
	protected Map<String, String> getRegisterParams() {
		Map<String, String> hasmMap = new HashMap<String, String>();
		hasmMap.put("action", "Register");
		hasmMap.put("Category", "1");
		hasmMap.put("Account", name.getText().toString());
		hasmMap.put("Password", pwd.getText().toString());
		hasmMap.put("MoblieOrEmail", Email.getText().toString());
		hasmMap.put("Code", CAPTCHA.getText().toString());
		hasmMap.put("Latitude", "0");
		hasmMap.put("Longitude", "0");
		return hasmMap;
	}

	private class RegisterListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// 判断取值
				if (jsonObject.getBoolean("ResultCode")) {
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					startActivity(intent);
					RegisterActivity.this.finish();
				}
				Toast.makeText(RegisterActivity.this,
						jsonObject.getString("Message"), Toast.LENGTH_LONG)
						.show();
			} catch (JSONException e1) {
			}
		}
	}

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(RegisterActivity.this, "服务器故障，请稍后...",
					Toast.LENGTH_LONG).show();
		}
	}

	private class VerifyCodeListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// 判断取值
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					// The code from the first element of Data is kept for the local comparison in
					// the register click.
					SvrCode = ((JSONObject) jsonArray.get(0)).getString("Code");
				}
				Toast.makeText(RegisterActivity.this,
						jsonObject.getString("Message"), Toast.LENGTH_LONG)
						.show();
			} catch (JSONException e1) {
			}
		}
	}
}
