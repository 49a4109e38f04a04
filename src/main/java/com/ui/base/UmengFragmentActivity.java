/*
 * Shared social sign-in and sharing for subclass screens. login forwards a finished sign-in to the
 * subclass's loginComplete and shows a toast on cancel. addCustomPlatforms lists the platforms in
 * a dialog and shares the fields stored by setShareContent to the one picked. setShareContent must
 * run before the picker is used, or the shared fields are null.
 */
package com.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.UMSocial;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Base of the Gen B screens that sign in with a social platform or share a job through the
 * Umeng social service. login(platform) hands the platform's user data to loginComplete;
 * addCustomPlatforms opens the platform picker and shares the content set by setShareContent.
 */
public abstract class UmengFragmentActivity extends BaseFragmentActivity {

	/**
	 * Kept in the same order as SHARE_NAMES, because the dialog index picks from both arrays; the
	 * two must change together.
	 */
	private static final SHARE_MEDIA[] SHARE_PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN };
	private static final String[] SHARE_NAMES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "人人网" };

	private String shareTitle;
	private String shareContent;
	private String shareUrl;

	/**
	 * Called on the main thread with the user data the platform reported after a completed
	 * sign-in.
	 */
	public abstract void loginComplete(Map<String, Object> info, SHARE_MEDIA platform);

	public void login(SHARE_MEDIA platform) {
		UMSocial.login(platform, new UMSocial.LoginListener() {
			@Override
			public void onComplete(Map<String, Object> info, SHARE_MEDIA platform) {
				// The reported map is passed on unchanged, and reading its keys is up to the
				// subclass.
				loginComplete(info, platform);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToast("取消授权");
			}
		});
	}

	public void setShareContent(String title, String content, String url) {
		shareTitle = title;
		shareContent = content;
		shareUrl = url;
	}

	/**
	 * Lets the user pick a platform and shares the content set by setShareContent there.
	 */
	public void addCustomPlatforms() {
		new AlertDialog.Builder(this)
				.setTitle("分享到")
				.setItems(SHARE_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The fields are read when an item is tapped, so a setShareContent call
						// made while the dialog is open still takes effect.
						UMSocial.share(SHARE_PLATFORMS[which], shareTitle, shareContent, shareUrl,
								new UMSocial.ShareListener() {
									@Override
									public void onComplete(SHARE_MEDIA platform) {
										// Only a completed share is reported to the user here.
										showToast("分享成功");
									}
								});
					}
				}).show();
	}
}
