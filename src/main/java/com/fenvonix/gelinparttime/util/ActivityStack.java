/*
 * Keeps every registered activity in one static stack, so any screen can finish one activity,
 * finish all of them, or end the process.
 */
package com.fenvonix.gelinparttime.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity管理栈: every screen adds itself when created, so the app can finish one screen, all of
 * them, or exit.
 */
public class ActivityStack {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ActivityStack instance = new ActivityStack();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/** 添加Activity到堆栈 */
	public void add(Activity activity) {
		// add is only another name for addActivity; neither checks for duplicates, so an activity
		// added twice sits in the stack twice.
		addActivity(activity);
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束指定的Activity并移出堆栈 */
	public void killActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// From onDestroy the activity is already going: only take it off the stack.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/** 结束所有Activity */
	public void killAllActivity() {
		// Iterates over a copy, so an activity that removes itself from the stack while finishing
		// cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/** 退出应用程序 */
	public void AppExit(Context context) {
		killAllActivity();
		// Finishing all activities first and then killing the process ends the app, even though
		// finish() only requests the close.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
