/*
 * Small replacement of the com.baoyz SwipeMenuListView library, written for this app from its
 * callers.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows are wrapped so that swiping a row to the left reveals the menu items the
 * creator made for it; tapping an item calls the OnMenuItemClickListener with the row position
 * and the item index, then closes the row. A touch elsewhere closes an open row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private boolean mSwallow;
	private RowLayout mTouchRow;
	private RowLayout mOpenRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float x = ev.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			mSwiping = false;
			mSwallow = false;
			mDownX = x;
			mDownY = ev.getY();
			int position = pointToPosition((int) x, (int) mDownY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mTouchRow = child instanceof RowLayout ? (RowLayout) child : null;
			if (mOpenRow != null && !(mOpenRow == mTouchRow && mOpenRow.isInMenu(x))) {
				mOpenRow.close();
				mOpenRow = null;
				mSwallow = true;
				return true;
			}
		} else if (mSwallow) {
			return true;
		}
		if (mTouchRow != null && mTouchRow.menuWidth() > 0) {
			if (!mSwiping && action == MotionEvent.ACTION_MOVE) {
				float dx = x - mDownX;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					mTouchRow.startSwipe();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchRow.position);
					}
				}
			}
			if (mSwiping) {
				if (action == MotionEvent.ACTION_MOVE) {
					mTouchRow.swipe(x - mDownX);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mSwiping = false;
					mOpenRow = mTouchRow.settle() ? mTouchRow : null;
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeEnd(mTouchRow.position);
					}
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** A row: the menu at the right edge, under the adapter's view, which slides left over it. */
	private class RowLayout extends FrameLayout {
		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		int position;
		private float startOffset;

		RowLayout(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.title);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				tv.setTextColor(item.titleColor);
				tv.setBackground(item.background);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
						if (mOpenRow == RowLayout.this) {
							mOpenRow = null;
						}
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, RowLayout.this.menu, index);
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width > 0 ? item.width : dp(90),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(View.INVISIBLE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
		}

		void setContent(View view) {
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
						lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			}
		}

		int menuWidth() {
			int width = 0;
			for (int i = 0; i < menuView.getChildCount(); i++) {
				width += menuView.getChildAt(i).getLayoutParams().width;
			}
			return width;
		}

		boolean isInMenu(float x) {
			return x >= getWidth() - menuWidth();
		}

		void startSwipe() {
			startOffset = content.getTranslationX();
		}

		void swipe(float dx) {
			float offset = Math.max(-menuWidth(), Math.min(0, startOffset + dx));
			content.setTranslationX(offset);
			menuView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		}

		/** Opens the row when it was swiped past half the menu, else closes it; returns open. */
		boolean settle() {
			// The row jumps straight to open or shut, whereas the library's rows animate there
			// with a scroller.
			boolean open = content.getTranslationX() < -menuWidth() / 2f;
			if (open) {
				content.setTranslationX(-menuWidth());
				menuView.setVisibility(View.VISIBLE);
			} else {
				close();
			}
			return open;
		}

		void close() {
			if (content != null) {
				content.setTranslationX(0);
			}
			menuView.setVisibility(View.INVISIBLE);
		}
	}

	/** Wraps each view of the app's adapter in a RowLayout with the menu for its view type. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row;
			View content;
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				row.close();
				if (row == mOpenRow) {
					mOpenRow = null;
				}
				content = adapter.getView(position, row.content, parent);
			} else {
				SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new RowLayout(parent.getContext(), menu);
				content = adapter.getView(position, null, parent);
			}
			row.setContent(content);
			row.position = position;
			return row;
		}

		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean isEmpty() { return adapter.isEmpty(); }
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
		@Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
	}
}
