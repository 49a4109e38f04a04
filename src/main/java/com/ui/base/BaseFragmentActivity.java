/*
 * Base activity that in onCreate hides the title bar, sets the subclass layout, caches the
 * application and registers itself with ActivityStack, then removes itself again in onDestroy.
 * Page start and end are reported to Umeng analytics in onResume and onPause. Subclasses share a
 * reused toast, a lazily built progress dialog whose cancel aborts the latest POST, a generic POST
 * that parses a CommonEntity and dispatches to a ResultCallBack, a login check and prompt, and a
 * helper that ends list refreshing. Subclasses supply the content layout and clicks other than the
 * back button.
 */
package com.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.fenvonix.gelinparttime.Hepler.ApplicationController;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.http.HttpRequest;
import com.fenvonix.gelinparttime.http.JsonUtils;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.markmao.pulltorefresh.widget.XListView;
import com.fenvonix.util.KeyUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseFragmentActivity extends SlidingFragmentActivity implements KeyUtil {

	public ApplicationController application;

	/**
	 * Holds only the most recent httpPostRequest handler; each new request overwrites it, so
	 * cancelling the dialog aborts just that request.
	 */
	private HttpHandler<String> mHttpHandler;
	private ProgressDialog mProgressDialog;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// init must come first: it sets application, which the crash handler line reads.
		init();
		application.crashHandler.setUpdateActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().killActivity(this);
	}

	private void init() {
		// Android requires this before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentLayoutID());
		application = (ApplicationController) getApplication();
		ActivityStack.getInstance().addActivity(this);
	}

	public  void titleView(FragmentActivity activity, Integer titleID){
		String text=getResources().getString(titleID);
		titleView(activity, text);
	}

	/**
	 * The activity's layout must contain backBtn and titleName, or findViewById returns null and
	 * the calls fail. Every screen that sets a title this way also loses its sliding menu.
	 */
	public void titleView(FragmentActivity activity,String title){
		View v;
		v=activity.findViewById(R.id.backBtn);
		v.setOnClickListener(mOnClickListener);
		TextView textView=(TextView) activity.findViewById(R.id.titleName);
		textView.setText(title);
		delSlidingMenu();
	}

	public void delSlidingMenu(){
		// An empty View is set as the behind content, then both sliding and touch-to-open are
		// switched off.
		View v=new View(this);

		setBehindContentView(v);
		getSlidingMenu().setSlidingEnabled(false);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void toActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	public void gotoActivity(Class<?> clazz){
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	public abstract Integer getContentLayoutID();

	public abstract void clickListenerAction(View view);

	/**
	 * The back button always goes to dofinish, which subclasses can override; every other id is
	 * passed to clickListenerAction.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				dofinish();
			} else {
				clickListenerAction(v);
			}
		}
	};

	public void dofinish() {
		finish();
	}

	/**
	 * 判断网络是否可用，wifi或者Gprs
	 */
	public boolean isNetworkAvailable() {
		// Returns true at the first network whose state is CONNECTED. For example, wifi
		// DISCONNECTED at index 0 and mobile CONNECTED at index 1 returns true at i = 1. A missing
		// service or an empty array gives false.
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info == null || info.length <= 0) {
			return false;
		}
		for (int i = 0; i < info.length; i++) {
			System.out.println(i + "===状态===" + info[i].getState());
			System.out.println(i + "===类型===" + info[i].getTypeName());
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	public void showToast(String str){
		// The first call creates the toast; later calls change its text and show it again, so a
		// new message replaces the current one instead of queueing.
		if(mToast == null)
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		else
			mToast.setText(str);
		mToast.show();
	}

	public void jsonExceptionToast(){
		showToast("Json 错误");
	}

	public void serverExceptionToast(){
		showToast("服务器故障，请稍后...");
	}

	public void startProgressDialog(){
		// Built once and reused. Touching outside does not close it, but the back key can still
		// cancel it, which aborts the stored request.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在请求数据...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(mHttpHandler != null) {
						mHttpHandler.cancel();
						showToast("取消请求");
					}
				}
			});
		}
		mProgressDialog.show();
	}

	public void stopProgressDialog(){
		// Does nothing if the dialog was never created or is already hidden.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}


	/***
	 * 联网请求数据
	 */
	public <T> void httpPostRequest(String url, RequestParams params, final TypeToken<CommonEntity<T>> typeToken, final ResultCallBack<T> callBack){
		// The progress dialog is not shown here; callers call startProgressDialog first. Both the
		// success and the failure path dismiss it.
		mHttpHandler = HttpRequest.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopProgressDialog();
				// An empty body calls onFail with a null entity.
				if (TextUtils.isEmpty(responseInfo.result)) {
					callBack.onFail(BaseFragmentActivity.this, null, "没有结果数据");
					return;
				}
				CommonEntity<T> commonEntity = null;
				try {
					commonEntity =
							(CommonEntity<T>) JsonUtils.parseJson2Obj(responseInfo.result, typeToken.getType());
				} catch (Exception e){
					callBack.onFail(BaseFragmentActivity.this, null, "数据解析异常");
					e.printStackTrace();
				}
				// ResultCode true calls onSuccess and false calls onFail, both with the server
				// Message. A null entity or a null ResultCode reaches no callback.
				if(commonEntity != null && commonEntity.ResultCode != null){
					if(callBack != null){
						if(commonEntity.ResultCode)
							callBack.onSuccess(BaseFragmentActivity.this, commonEntity, commonEntity.Message);
						else
							callBack.onFail(BaseFragmentActivity.this, commonEntity, commonEntity.Message);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				showToast("请求失败");
			}
		});
	}

	/**
	 * Login opens LoginActivity; Cancel just closes the dialog.
	 */
	public void createLoginAlertDialog(){
		new AlertDialog.Builder(this)
				.setTitle("请登录")
				.setMessage("登陆后才能进行此操作，请先登录！")
				.setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						toActivity(LoginActivity.class);
					}
				})
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).show();
	}

	public boolean isLogin(){
		// A null or empty login ID counts as logged out.
		String loginID = application.getLoginID();
		if(TextUtils.isEmpty(loginID)){
			return false;
		}else {
			return true;
		}
	}


	public void onLoad(XListView xListView) {
		// Stops both the refresh and load-more indicators and stamps the refresh time as month-day
		// hour:minute.
		if (xListView != null) {
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
	}
}
