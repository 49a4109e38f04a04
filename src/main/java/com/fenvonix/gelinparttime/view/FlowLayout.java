/*
 * Arranges visible children in rows that wrap. onMeasure walks the children to find how many rows
 * fit the available width and reports the total size. onLayout repeats the same walk with the
 * final bounds to position each child, so both passes must keep the same wrap rule. Each child's
 * footprint includes its margins, and GONE children take no space in either pass.
 */
package com.fenvonix.gelinparttime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children left to right and wraps to the next line when a child does
 * not fit the remaining width. Children are added with MarginLayoutParams, whose margins are kept
 * around each child.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit every child stays on one row; otherwise the limit is the offered
		// width minus the horizontal padding.
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than the limit on a row of its own, so no
			// empty row is produced. For example, with a limit of 300 and children 120, 120 and
			// 100 wide, the third makes 340, so it starts a second row and the width so far is
			// 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row never triggers a wrap, so it is counted here.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size under an AT_MOST limit and replaces it with the given
		// size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap limit comes from the width actually assigned, turned into this view's own
		// coordinates.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same rule as in onMeasure: the first child of a row never wraps, even
			// when it is too wide.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				// 换行
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Margins shift the child inside its slot, and the slot advance below includes both
			// side margins.
			int left = x + lp.leftMargin, top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
