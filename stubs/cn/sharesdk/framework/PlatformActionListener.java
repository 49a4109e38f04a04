/*
 * Plain stand-in of the ShareSDK service (sign-in and sharing), written for this app; it does not
 * reach any platform.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action, delivered on the main thread.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
