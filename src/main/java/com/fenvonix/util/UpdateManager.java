/*
 * Checks for a newer app build and installs it. versionCheck posts a VersionRequest. When the
 * parsed VersionResult succeeds with exactly one entry, a dialog shows that entry's version and
 * description, and accepting it downloads the entry's URL on a background thread into the app's
 * external files directory. The worker thread reports progress, failure and completion through
 * handler, which updates the progress dialog, shows toasts or, on success, starts the package
 * installer and closes every activity. The fields result, pd, apkSize and apkCount are shared
 * between these steps, so doNewVersionUpdate needs a successful check first, and downFile needs pd
 * to be created first.
 */
package com.fenvonix.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.http.request.VersionRequest;
import com.fenvonix.gelinparttime.http.result.VersionResult;
import com.ui.base.BaseFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager {
	private String newVerName = "";
	private int newVerCode = -1;
	private ProgressDialog pd = null;
	private String UPDATE_SERVERAPK = "GreensJobApk" + ".apk";
	/**
	 * Replaced by the size from the version entry before any download; the progress division
	 * guards against zero or negative values.
	 */
	private long apkSize = 20240l;
	/**
	 * Running byte total, written by the download thread and read by the handler for progress
	 * messages.
	 */
	private long apkCount = 0l;
	private BaseFragmentActivity baseActivity;
	private final int UPDATE_CLIENT = 10000;
	private final int UPDATE_PROGRESS = 10001;
	private final int GET_UPDATEINFO_ERROR = 10002;
	private final int DOWN_ERROR = 10003;
	private final int DOWN_SUCCESS = 10004;
	/**
	 * Created with the constructing thread's Looper, so UpdateManager must be built on the UI
	 * thread for these dialog and toast calls to run there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CLIENT:
				break;
			case UPDATE_PROGRESS:
				// Percent from bytes received over the advertised size: 10240 of 20480 bytes gives
				// 50. The value is capped at 100 when the advertised size is smaller than the
				// file, and a size of zero or less shows 0.
				long num = apkSize > 0 ? apkCount * 100 / apkSize : 0;
				if (num > 100) {
					num = 100;
				}
				pd.setMessage("请稍等，已下载 " + num + " %");
				break;
			case GET_UPDATEINFO_ERROR:
				baseActivity.showToast("获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				// 下载apk失败
				baseActivity.showToast("下载新版本失败");
				break;
			case DOWN_SUCCESS:
				pd.cancel();
				update();
				break;
			}
		}
	};

	public UpdateManager(BaseFragmentActivity fActivity) {
		this.baseActivity = fActivity;
	}

	public void versionCheck() {
		VersionRequest mRequest = new VersionRequest();
		SimpleHttpRequest.Post(new versionResponseListener(),
				new ResponseErrorListener(), mRequest.getMapParams());

	}

	private VersionResult result;

	private class versionResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			try {
				result = JSON.parseObject(response, VersionResult.class);
				// A parse failure is swallowed, and a response with zero or several entries is
				// ignored, so in those cases no dialog appears.
				if (result.isSuccess() && result.getData().size() == 1) {
					doNewVersionUpdate();
				}

			} catch (Exception e) {
				return;
			}
		}

	}

	/**
	 * Network errors are ignored, so a failed check ends silently.
	 */
	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
		}
	}

	// 更新版本
	public void doNewVersionUpdate() {
		// The size is read before the dialog is shown, so progress has a denominator if the user
		// accepts.
		apkSize = result.getData().get(0).getSize();
		StringBuffer sb = new StringBuffer();
		String des = result.getData().get(0).getDescription();
		if (TextUtils.isEmpty(des)) {
			des = "";
		} else {
			// Each literal [n] token in the description becomes a line break.
			des = des.replace("[n]", "\n");
		}
		sb.append("最新版本：").append(result.getData().get(0).getVer())
				.append("\n");
		sb.append(des).append("\n");
		Dialog dialog = new AlertDialog.Builder(baseActivity)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is created only on accept, and downFile
								// relies on pd already being set.
								pd = new ProgressDialog(baseActivity);
								pd.setTitle("正在下载");
								pd.setMessage("请稍后...");
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pd.setCancelable(true);
								pd.setCanceledOnTouchOutside(false);
								downFile(result.getData().get(0).getUrl());// 设置下载地址
							}
						})
				.setNegativeButton("暂不更新", // 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();// 创建

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 下载apk
	public void downFile(final String url) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is == null) {
						Message message = handler.obtainMessage();
						message.what = GET_UPDATEINFO_ERROR;
						handler.sendMessage(message);
					}
					if (is != null) {

						// The file name is fixed, so each download replaces the last one, and
						// update later opens the same path.
						File file = new File(
								baseActivity.getExternalFilesDir(null),
								UPDATE_SERVERAPK);
						// 判断文件是否存在，如果存在就删除
						if (file.exists()) {
							file.delete();
						}

						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);// 下载文件
							// Each read of up to 1024 bytes updates the running total and posts
							// one progress message.
							count += ch;
							apkCount = count;
							Message message = handler.obtainMessage();
							message.what = UPDATE_PROGRESS;
							handler.sendMessage(message);
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// DOWN_SUCCESS is sent only after the stream has been written and closed, so
					// the installer opens a complete file.
					Message message = handler.obtainMessage();
					message.what = DOWN_SUCCESS;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler.obtainMessage();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}

		}.start();

	}

	public void down() {
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				handler.sendMessage(message);
			}
		}.start();
	}

	// 安装包
	public void update() {
		// Opens the saved APK with the package-archive MIME type so the system installer handles
		// it. NEW_TASK lets the installer run on its own while the current activity and every
		// activity tracked by ActivityStack are closed.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(baseActivity
				.getExternalFilesDir(null), UPDATE_SERVERAPK)),
				"application/vnd.android.package-archive");
		baseActivity.startActivity(intent);
		baseActivity.dofinish();
		ActivityStack.getInstance().killAllActivity();
	}

}
