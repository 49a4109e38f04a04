/*
 * Small replacement of the com.jeremyfeinstein SlidingMenu library, written for this app from its
 * callers.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content view sits above a SlidingMenu's behind view. The SlidingMenu
 * becomes the window content on the first setContentView/setBehindContentView (so window
 * features can still be requested before that).
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		attach();
	}

	@Override
	public void setContentView(int layoutResID) {
		attach();
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attach();
		mSlidingMenu.setContent(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		attach();
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(View view) {
		attach();
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
