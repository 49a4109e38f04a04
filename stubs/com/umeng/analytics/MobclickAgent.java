/*
 * Plain stand-in of the Umeng analytics service, written for this app: nothing is counted or sent.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * The analytics calls the app makes; all of them do nothing.
 */
public class MobclickAgent {

	/**
	 * Empty here, while the real Umeng agent records page views.
	 */
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}
}
