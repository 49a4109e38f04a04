/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Hands out the platforms by name (one instance each, so a sign-in is remembered). It never
 * invents an account: a sign-in completes only with an account a test handed in through
 * setTestAccount. The last share is kept for getLastShare/getLastSharePlatform.
 */
public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static final Map<String, String[]> TEST_ACCOUNTS = new HashMap<String, String[]>();
	private static Platform.ShareParams lastShare;
	private static String lastSharePlatform;

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (Renren.NAME.equals(name)) {
				platform = new Renren();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	/** Test hook: the next sign-in on platformName (e.g. QQ.NAME) completes with this account. */
	public static synchronized void setTestAccount(String platformName, String userId, String userName) {
		TEST_ACCOUNTS.put(platformName, new String[] { userId, userName });
	}

	/** Test hook: forgets the handed-in accounts, every sign-in and the last share. */
	public static synchronized void reset() {
		TEST_ACCOUNTS.clear();
		PLATFORMS.clear();
		lastShare = null;
		lastSharePlatform = null;
	}

	/** Test hook: the params of the last share, or null. */
	public static synchronized Platform.ShareParams getLastShare() {
		return lastShare;
	}

	/** Test hook: the platform name of the last share, or null. */
	public static synchronized String getLastSharePlatform() {
		return lastSharePlatform;
	}

	static synchronized String[] testAccount(String platformName) {
		return TEST_ACCOUNTS.get(platformName);
	}

	static synchronized void recordShare(String platformName, Platform.ShareParams params) {
		lastSharePlatform = platformName;
		lastShare = params;
	}
}
