/*
 * Shares a text message through a ShareSDK platform chosen by name. The method fills ShareParams
 * with the given content, the app title as title and site, and a link to the APK on
 * GeLinUrl.SERVER. It then fetches the platform, attaches a PlatForm listener and calls share. The
 * listener only shows a short toast for cancel, success or error.
 */
package com.fenvonix.gelinparttime.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class Share {
	

	public static void share(Context context, String content,String name) {

		// 在这里要注意 share方法是在Platfrom对象中 因此要先获取一个platform 然后进行分享
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(content);

		sp.setTitle("格林兼职");
		sp.setSite("格林兼职");
		sp.setInstallUrl();
		sp.setSiteUrl(GeLinUrl.SERVER + "/GeLinPartTime_v1.0.apk");// 跳转链接
		sp.setFilePath(GeLinUrl.SERVER + "/GeLinPartTime_v1.0.apk");

		Platform platform = null;
		platform = ShareSDK.getPlatform(name);
		sp.setShareType(4);
		// A new listener is built on every call, so each share reports to the Context passed in
		// for that call.
		platform.setPlatformActionListener(new PlatForm(context));

		platform.share(sp);

	}

	static class PlatForm implements PlatformActionListener {
		/**
		 * Null is allowed; showToast then shows nothing.
		 */
		private Context context;

		public PlatForm(Context context) {
			this.context = context;

		}

		// 提到一个showToast方法来显示信息
		private void showToast(String text) {
			if (context != null) {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			showToast("取消分享");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			showToast("分享成功");
		}

		@Override
		public void onError(Platform platform, int action, Throwable t0) {
			showToast("分享失败");
		}
	}

}
