/*
 * Dims a view while a finger is down on it and restores it on release or cancel.
 */
package com.fenvonix.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Button helpers: a pressed look for buttons whose background has no pressed state.
 */
public class ButtonUtil {
	/** 按下时变暗，松开或取消时恢复；点击事件照常传递 */
	public static void setButtonFocusChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				}
				// Returning false leaves the event to the view's own handling, so clicks still
				// fire. Setting this listener replaces any touch listener set before.
				return false;
			}
		});
	}
}
