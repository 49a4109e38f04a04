/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The SinaWeibo platform of the ShareSDK stand-in.
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
