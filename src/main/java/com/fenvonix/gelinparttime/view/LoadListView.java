/*
 * Asks for more rows when the list reaches its end. onScroll records how far the visible rows
 * reach. When scrolling stops on the last row, onScrollStateChanged sets isLoading, adds the
 * footer and calls the listener's onLoad. The owner must call loadComplete once its rows arrive;
 * until then no further load starts.
 */
package com.fenvonix.gelinparttime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvonix.gelinparttime.R;

/**
 * ListView that asks its ILoadListener for more rows when a scroll stops on its last row. A
 * "loading" footer shows until the owner calls loadComplete.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Inflated once, with this list as parent for its layout params but not attached, and then
	 * added and removed for each load.
	 */
	private View footer;
	private int totalItemCount;
	private int lastVisibleItem;
	private boolean isLoading;
	private ILoadListener iLoadListener;

	public LoadListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.footer_loadlist, this, false);
		// The list listens to its own scrolling, so a later setOnScrollListener call replaces this
		// listener and loads stop starting.
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts the rows up to and including the last visible one. It equals totalItemCount only
		// at the end of the list: first 10 and 5 visible make 15, matching a total of 15.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only one load runs at a time; the footer stays until loadComplete.
		if (scrollState == SCROLL_STATE_IDLE && totalItemCount == lastVisibleItem && !isLoading) {
			// The flag is set before onLoad runs, so a loadComplete called from inside onLoad is
			// not undone afterwards.
			isLoading = true;
			addFooterView(footer);
			if (iLoadListener != null) {
				iLoadListener.onLoad();
			}
		}
	}

	/**
	 * Ends the current load: hides the footer and allows the next one.
	 */
	public void loadComplete() {
		isLoading = false;
		removeFooterView(footer);
	}

	/**
	 * With no listener set, a load still shows the footer and sets isLoading, which stays until
	 * loadComplete.
	 */
	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	/**
	 * Called when the list has been scrolled to its end.
	 */
	public interface ILoadListener {
		void onLoad();
	}
}
