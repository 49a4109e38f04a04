/*
 * Plain stand-in of the Umeng social service (sign-in and sharing), written for this app; it does
 * not reach any platform.
 */
package com.umeng.socialize;

import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform sign-in and sharing. A sign-in answers onCancel unless a test handed in an account
 * for that platform (setTestAccount); it never invents one. A share is recorded (getLastShare)
 * and answered onComplete. Every answer comes on the main thread.
 */
public class UMSocial {

	public interface LoginListener {
		/** info holds the platform's user data under the platform's own keys. */
		void onComplete(Map<String, Object> info, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface ShareListener {
		void onComplete(SHARE_MEDIA platform);
	}

	/** One recorded share. */
	public static class ShareRecord {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String content;
		public final String url;

		ShareRecord(SHARE_MEDIA platform, String title, String content, String url) {
			this.platform = platform;
			this.title = title;
			this.content = content;
			this.url = url;
		}
	}

	private static final Map<SHARE_MEDIA, Map<String, Object>> TEST_ACCOUNTS = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	private static ShareRecord lastShare;

	/**
	 * Test hook: sign-ins on platform complete with this user data, keyed as the platform reports
	 * it (WEIXIN: openid, nickname, sex, headimgurl...; QQ and RENREN: uid, openid, screen_name,
	 * gender, profile_image_url...).
	 */
	public static synchronized void setTestAccount(SHARE_MEDIA platform, Map<String, Object> info) {
		TEST_ACCOUNTS.put(platform, new HashMap<String, Object>(info));
	}

	/** Test hook: forgets the handed-in accounts and the last share. */
	public static synchronized void reset() {
		TEST_ACCOUNTS.clear();
		lastShare = null;
	}

	/** Test hook: the last share, or null. */
	public static synchronized ShareRecord getLastShare() {
		return lastShare;
	}

	/**
	 * Opens no platform app, unlike the real Umeng sign-in; the answer depends only on
	 * setTestAccount.
	 */
	public static void login(final SHARE_MEDIA platform, final LoginListener listener) {
		final Map<String, Object> account;
		synchronized (UMSocial.class) {
			Map<String, Object> info = TEST_ACCOUNTS.get(platform);
			account = info == null ? null : new HashMap<String, Object>(info);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel(platform);
				} else {
					listener.onComplete(account, platform);
				}
			}
		});
	}

	/**
	 * Sends nothing and always reports onComplete, where the real Umeng share goes through the
	 * chosen platform's app or page.
	 */
	public static void share(final SHARE_MEDIA platform, String title, String content, String url,
			final ShareListener listener) {
		synchronized (UMSocial.class) {
			lastShare = new ShareRecord(platform, title, content, url);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform);
			}
		});
	}
}
