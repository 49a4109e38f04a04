/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

/**
 * The Renren platform of the ShareSDK stand-in.
 */
public class Renren extends Platform {

	public static final String NAME = "Renren";

	@Override
	public String getName() {
		return NAME;
	}
}
