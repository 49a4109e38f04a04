/*
 * Base activity for the app's screens. It hides the title bar, registers each instance in
 * ActivityStack, and offers shared helpers: one reused toast, one progress dialog, and a generic
 * POST wrapper. The wrapper parses the JSON reply into CommonEntity<T> and sends it to a
 * ResultCallBack by ResultCode. The job-apply flow runs applyWork, then getApplyId, then
 * applyWorkRequest, which shows the dialog before posting through httpPostRequest. The dialog's
 * cancel listener cancels whichever request mHttpHandler last stored.
 */
package com.fenvonix.gelinparttime.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.http.HttpRequest;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.util.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.markmao.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class BaseActivity extends FragmentActivity {

	protected Context mContext;

	/**
	 * Holds only the most recent request from httpPostRequest, so cancelling the dialog stops that
	 * request alone.
	 */
	private HttpHandler<String> mHttpHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
	 * the last one.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		mContext = this;
		ActivityStack.getInstance().add(this);
	}

	/**
	 * 
	 * @Description 跳转到另一个activity
	 * @param cls
	 */
	public void toActivity(Class<?> cls) {
		Intent intent = new Intent(mContext, cls);
		startActivity(intent);
	}

	/**
	 * 
	 * @Description 提示
	 * @param text
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	/**
	 * 
	 * @Description 显示dialog
	 */
	public void startProgressDialog() {
		// The dialog is created once and then reused. It closes on back press but not on outside
		// touches, and a back press fires the cancel listener.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在请求数据...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mHttpHandler != null) {
						mHttpHandler.cancel();
						showToast("取消请求");
					}
				}
			});
		}
		mProgressDialog.show();
	}

	/**
	 * 
	 * @Description dismiss dialog
	 */
	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 
	 * @Description post 请求
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @param token
	 *            请求响应数据的类型
	 * @param callBack
	 *            请求回调
	 */
	public <T> void httpPostRequest(String url, RequestParams params, final TypeToken<CommonEntity<T>> token,
			final ResultCallBack<T> callBack) {
		// stopProgressDialog runs first in both outcomes, so callers that call startProgressDialog
		// before this method get the dialog closed automatically.
		mHttpHandler = HttpRequest.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopProgressDialog();
				System.out.println(responseInfo.result);
				// An empty body is reported through onFail with a null entity, and parsing is
				// skipped.
				if (TextUtils.isEmpty(responseInfo.result)) {
					callBack.onFail(BaseActivity.this, null, "没有结果数据");
					return;
				}
				CommonEntity<T> commonEntity = null;
				// If parsing throws, commonEntity stays null, so the check below skips every
				// callback after onFail.
				try {
					commonEntity = (CommonEntity<T>) JsonUtils.parseJson2Obj(responseInfo.result, token.getType());
				} catch (Exception e) {
					callBack.onFail(BaseActivity.this, null, "数据解析异常");
					e.printStackTrace();
				}
				// A reply with no ResultCode calls neither onSuccess nor onFail. Otherwise true
				// goes to onSuccess and false to onFail, both with the server Message.
				if (commonEntity != null && commonEntity.ResultCode != null && callBack != null) {
					// 分为sucess 和fail
					if (commonEntity.ResultCode) {
						callBack.onSuccess(BaseActivity.this, commonEntity, commonEntity.Message);
					} else {
						callBack.onFail(BaseActivity.this, commonEntity, commonEntity.Message);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				// Network failures only show a toast; the caller's ResultCallBack is not told.
				showToast("请求失败");
			}
		});
	}

	/**
	 * 
	 * @Description 创建 login dialog
	 */
	public void createLoginAlertDialog() {
		new AlertDialog.Builder(mContext).setTitle("请登录").setMessage("登陆后才能进行此操作，请先登录！")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 跳转到login activity
						toActivity(LoginActivity.class);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void applyWork(ArrayList<Job> data) {
		String memberKey = GeLinApp.getInstance().getLoginID();
		// With no login ID, the user is asked to log in and no request is sent.
		if (TextUtils.isEmpty(memberKey)) {
			createLoginAlertDialog();
		} else {
			String applyId = getApplyId(data);
			// Nothing is sent when no job is checked, because getApplyId then returns an empty
			// string.
			if (TextUtils.isEmpty(applyId)) { 
				return;
			}
			applyWorkRequest(memberKey, applyId);
		}
 	}
	
	/**
	 * Joins the IDs of checked jobs with commas. Example: checked jobs with IDs 5 and 9 build
	 * "5,9,", and the last character is cut to give "5,9". A null list, an empty list or no
	 * checked jobs gives "".
	 */
	public String getApplyId(ArrayList<Job> data) {
		String applyId = "";
		if(data == null || data.isEmpty()) {
			return applyId;
		}
		StringBuilder builder = new StringBuilder();
		for (Job job : data) {
			if(job.isCheck) {
				builder.append(job.ID + ",");
			}
		}
		 applyId = builder.toString();
		 applyId = TextUtils.isEmpty(applyId) ? applyId : applyId.substring(0, applyId.length() - 1);
		 return applyId;
	}
	
	private void applyWorkRequest(String memberKey, String applyId) {
		// The dialog is shown before posting and closed by httpPostRequest's handlers.
		startProgressDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "BulkInsertApplyJobs");
		params.addBodyParameter("memberAccountKey", memberKey);
		params.addBodyParameter("jobKeys", applyId);

		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<Object>>() {}, new ResultCallBack<Object>() {
					@Override
					public void onSuccess(BaseActivity activity, CommonEntity<Object> commonEntity, String msg) {
						// The server's message is shown only on success and only if it is not
						// empty.
						if(!TextUtils.isEmpty(msg)) {
							activity.showToast(msg);
						}
					}
		});
	}

	/**
	 * An empty or null value leaves the TextView's current text unchanged. The Spanned overload
	 * below follows the same rule.
	 */
	public void setValue(TextView tv, String value) {
		if (!TextUtils.isEmpty(value)) {
			tv.setText(value);
		}
	}

	public void setValue(TextView tv, Spanned value) {
		if (!TextUtils.isEmpty(value)) {
			tv.setText(value);
		}
	}
	
	/**
	 * Logged in means GeLinApp has a non-empty login ID.
	 */
	public boolean isLogin() {
		String memberKey = GeLinApp.getInstance().getLoginID();
		if(TextUtils.isEmpty(memberKey)) {
			return false;
		} else {
			return true;
		}
	}
	
	public String getStr(TextView textView) {
		return textView.getText().toString().trim();
	}
	
	/**
	 * Ends both refresh and load-more on the list and stamps the refresh time as month-day
	 * hour:minute.
	 */
	public void onLoad(XListView xListView) {
		if (xListView != null) {
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
	}
}
