/*
 * Small replacement of the com.baoyz SwipeMenuListView library, written for this app from its
 * callers.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: width in pixels, background, title, title size (sp) and
 * title colour.
 */
public class SwipeMenuItem {

	Drawable background;
	int width;
	String title;
	int titleSize = 16;
	int titleColor = 0xFFFFFFFF;

	/**
	 * The context is ignored; the library's item keeps it to look up resources.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
