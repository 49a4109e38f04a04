/*
 * Plain stand-in of the Umeng social service (sign-in and sharing), written for this app; it does
 * not reach any platform.
 */
package com.umeng.socialize.bean;

/**
 * The social platforms the app signs in or shares with.
 */
public enum SHARE_MEDIA {
	/**
	 * The real SHARE_MEDIA lists many more platforms.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN
}
