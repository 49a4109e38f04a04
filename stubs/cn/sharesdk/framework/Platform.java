/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One sharing/sign-in platform. showUser answers onCancel unless a test handed ShareSDK an
 * account for this platform (ShareSDK.setTestAccount); then the account fills getDb(), the
 * platform becomes valid and onComplete is called. share records the params
 * (ShareSDK.getLastShare) and answers onComplete. Every answer comes on the main thread.
 */
public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	/** What a share sends; getters let a test read the last share. */
	public static class ShareParams {
		private String text;
		private String title;
		private String site;
		private String siteUrl;
		private String filePath;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSite(String site) {
			this.site = site;
		}

		/** Called without a value by the app, so there is nothing to keep. */
		public void setInstallUrl() {
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getText() {
			return text;
		}

		public String getTitle() {
			return title;
		}

		public String getSite() {
			return site;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public String getFilePath() {
			return filePath;
		}

		public int getShareType() {
			return shareType;
		}
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	/** True once a sign-in completed on this platform. */
	public boolean isValid() {
		return db.userId != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through an installed client; the stand-in has none, so it changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * The account argument is ignored here. In ShareSDK it names the user whose details to fetch,
	 * and null means the signed-in user.
	 */
	public void showUser(String account) {
		final String[] testAccount = ShareSDK.testAccount(getName());
		if (testAccount == null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onCancel(Platform.this, ACTION_USER_INFOR);
					}
				}
			});
			return;
		}
		db.userId = testAccount[0];
		db.userName = testAccount[1];
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", testAccount[0]);
					res.put("nickname", testAccount[1]);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/**
	 * Sharing here cannot fail. ShareSDK reports a failed share through onError, which this stub
	 * never calls.
	 */
	public void share(ShareParams params) {
		ShareSDK.recordShare(getName(), params);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
