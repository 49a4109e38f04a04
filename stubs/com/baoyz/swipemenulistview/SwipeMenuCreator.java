/*
 * Small replacement of the com.baoyz SwipeMenuListView library, written for this app from its
 * callers.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; called once for each row view that SwipeMenuListView builds.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
