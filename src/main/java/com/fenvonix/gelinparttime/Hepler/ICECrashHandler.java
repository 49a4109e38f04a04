/*
 * Replaces the process-wide uncaught-exception handler with a singleton. When an activity has been
 * registered through setUpdateActivity, it captures the stack trace, posts it as a RunLogRequest,
 * closes all tracked activities, relaunches GeensTabActivity and exits the app. Without a
 * registered activity it delegates to the handler that was installed before init. The network
 * listeners report back through the same registered activity, so it must stay set while the upload
 * is pending.
 */
package com.fenvonix.gelinparttime.Hepler;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.http.request.RunLogRequest;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.ui.base.BaseFragmentActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 当遇到拥有代码错误的时候，做一个友好提示
 */
public class ICECrashHandler implements Thread.UncaughtExceptionHandler {
	/** 调试信息 */
	private String sDebugCrash;
	/** 本类是一个单例的对象 */
	private static ICECrashHandler instance;
	/** 用来保存程序当前的异常提示类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private BaseFragmentActivity baseActivity=null;

	/**
	 * This lazy creation is unsynchronized; ApplicationController calls it from onCreate.
	 */
	public static ICECrashHandler getInstance() {
		if (instance == null)
			instance = new ICECrashHandler();
		return instance;
	}

	/** 初始化对象 */
	public void init() {
		// A second init must not take this handler as its own fallback.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	
	}
	
	public void setUpdateActivity(BaseFragmentActivity baseActivity){
		this.baseActivity=baseActivity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		if (baseActivity == null) { // no screen to report from or restart with: the app ends as without this handler
			if (mDefaultHandler != null)
				mDefaultHandler.uncaughtException(thread, exception);
			return;
		}
		// The full trace is rendered into a string so it can be sent as the log content.
		StringWriter sw = new StringWriter();

		PrintWriter pw = new PrintWriter(sw);

		exception.printStackTrace(pw);
		sDebugCrash = sw.toString();
		// Starts a separate thread that prepares its own Looper and blocks inside Looper.loop.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
						Looper.getMainLooper();
						Looper.loop();
				} catch (RuntimeException e) {
				}
				Looper.loop();
			}
		}).start();
		PhoneCollapseLog(baseActivity,sDebugCrash);

		// Both branches close the tracked activities and start GeensTabActivity as a new task.
		// Only when the thread id is not 1 is the crashing thread interrupted first.
		if (thread.getId() != 1) {
			thread.interrupt();
			
			ActivityStack.getInstance().killAllActivity();
			Intent intent = new Intent(baseActivity, GeensTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			baseActivity.startActivity(intent);
		}else{
			ActivityStack.getInstance().killAllActivity();
			Intent intent = new Intent(baseActivity, GeensTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			baseActivity.startActivity(intent);
		}
		
		// AppExit runs after the restart intent has already been sent.
		ActivityStack.getInstance().AppExit(baseActivity);
	}


	/**
	 * 向服务器上传用户手机所发生的异常信息
	 * @param activity 接受错误信息的Activity
	 * @param text 错误信息
	 */
	private void PhoneCollapseLog(Activity activity,String text) {
		// The request content is the captured stack-trace text, and its map params become the POST
		// body.
		RunLogRequest runLogRequest = new RunLogRequest();
		runLogRequest.setContent(text);
		SimpleHttpRequest.Post(new StringResponseListener(),
				new ResponseErrorListener(), runLogRequest.getMapParams());
	}

	/**
	 * 当访问网络错误的监听器
	 */
	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Reads baseActivity when the callback fires, not when the request was made.
			baseActivity.serverExceptionToast();
		}
	}

	/**
	 * 返回string的监听器
	 */
	private class StringResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String s) {
			try {
				final JSONObject jsonObject = new JSONObject(s);
				// Shows the server's "Message" field; a non-JSON body or a missing field falls
				// through to jsonExceptionToast.
				baseActivity.showToast(jsonObject.getString("Message"));
			} catch (Exception e) {
				baseActivity.jsonExceptionToast();
			}
		}
	}

}
