/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.framework;

/**
 * The account a platform signed in with; empty (null user id) until a sign-in completed.
 */
public class PlatformDb {

	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
