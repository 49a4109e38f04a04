/*
 * Switches between tab fragments in one container, keyed by tag, where each tag is a fragment
 * class name. Switching detaches the current fragment and then either attaches the fragment
 * already held under the new tag or creates and adds it from that class name.
 */
package com.fenvonix.gelinparttime.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

/**
 * fragment切换管理类
 */
public class FragmentTableBar {

	private FragmentManager fragmentManager;
	private FragmentActivity fragmentActivity;
	private int layoutId;
	/**
	 * Starts empty, so the first switch finds no current fragment to detach.
	 */
	private String currtTag = "";

	public static final String FIVE_FRAGMENT_TAG = HotFragment.class.getName();
	public static final String FOUR_FRAGMENT_TAG = PersonFragment.class
			.getName();
	public static final String THIRD_FRAGMENT_TAG = BuddyFragment.class
			.getName();
	public static final String SECOND_FRAGMENT_TAG = ClassifyFragment.class
			.getName();
	public static final String FIRST_FRAGMENT_TAG = HomeFragment.class
			.getName();

	public FragmentTableBar(FragmentActivity fragmentActivity, int layoutId) {
		this.fragmentActivity = fragmentActivity;
		this.fragmentManager = fragmentActivity.getSupportFragmentManager();
		this.layoutId = layoutId;
	}

	public void switchFragment(String tag) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		Fragment hasFraCls = fragmentManager.findFragmentByTag(tag);

		// Asking for the tag already shown changes nothing; only an empty transaction is
		// committed.
		if (!TextUtils.equals(currtTag, tag)) { // 不是当前
			Fragment currFragment = fragmentManager.findFragmentByTag(currtTag);

			if (currFragment != null) {
				// Detaching keeps the fragment in the manager but tears down its view, so
				// attaching it later builds that view again.
				transaction.detach(currFragment);
			}

			currtTag = tag;

			if (hasFraCls == null) { // null 创建新的
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// The tag doubles as a class name, so Fragment.instantiate creates the fragment by
				// reflection and the same tag finds it on later switches.
				transaction.add(layoutId, Fragment.instantiate(fragmentActivity, tag), tag);
			} else { // 不为空 attach
				transaction.attach(hasFraCls);
			}
		}
		// commitAllowingStateLoss lets a switch go through even after the activity saved its
		// state, and that switch may then be lost on restore.
		transaction.commitAllowingStateLoss();

	}

	public String getCurrentTag() {
		return currtTag;
	}

}
