/*
 * Small replacement of the com.baoyz SwipeMenuListView library, written for this app from its
 * callers.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, for the adapter view type of that row.
 */
public class SwipeMenu {

	private final int viewType;
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
