/*
 * Backs a two-level expandable list in which each DataEntity in the list is a group and the
 * entries of its Child list are that group's children, both shown by their Name. Group and child
 * rows are built in code by getTypeTextView, so no layout file is involved. The row's TextView is
 * stored as the view tag so that recycled rows skip the lookup. Group and child ids are plain
 * positions, and hasStableIds reports false to match.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.util.DensityUtil;

import java.util.ArrayList;

public class ChildAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	
	/**
	 * Each element is one group; its Child list may be null, which the count and lookup methods
	 * treat as having no children.
	 */
	private ArrayList<DataEntity> mChilds;

	public ChildAdapter(Context mContext, ArrayList<DataEntity> mChilds) {
		super();
		this.mContext = mContext;
		this.mChilds = mChilds;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null Child list reports zero children, so expanding that group shows nothing instead
		// of failing.
		return mChilds.get(groupPosition).Child != null ? mChilds.get(groupPosition).Child.size() : 0;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Returns null when the group has no children; otherwise childPosition must be inside the
		// Child list.
		return mChilds.get(groupPosition).Child != null && mChilds.get(groupPosition).Child.size()>0 ? mChilds.get(groupPosition).Child.get(childPosition).Name : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Position-based ids change when data shifts, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView tv = null;
		// The first bind builds the row and caches its TextView in the tag; later binds reuse that
		// TextView from the tag.
		if (convertView == null) {
			convertView = getTypeTextView(20);
			// Index 0 is the only child that getTypeTextView adds, so this cast always finds the
			// TextView.
			tv = (TextView) ((LinearLayout)convertView).getChildAt(0);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A null or empty list yields null; otherwise groupPosition must be in range.
		return mChilds!= null && mChilds.size()>0 ? mChilds.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return mChilds != null ? mChilds.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tv = null;
		if (convertView == null) {
			convertView = getTypeTextView(20);
			tv = (TextView)((LinearLayout)convertView).getChildAt(0);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		// Unlike getGroup, this reads mChilds without a null check, so it relies on getGroupCount
		// having returned zero for a null list.
		tv.setText(mChilds.get(groupPosition).Name);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Builds a 42dp white row holding one gray 14sp TextView, where left is the text's left
	 * padding in dp. For example, with left = 20 the text starts 8dp of margin plus 20dp of
	 * padding, 28dp in all, from the row's edge. The outer layout uses AbsListView.LayoutParams
	 * because the list itself holds it as a row.
	 */
	private LinearLayout getTypeTextView(int left){
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 42));
		TextView tv = new TextView(mContext);
		tvLp.setMargins(DensityUtil.dip2px(mContext, 8), 0, 0, 0);
		tv.setPadding(DensityUtil.dip2px(mContext, left), 0, 0, 0);
		tv.setLayoutParams(tvLp);
		tv.setGravity(Gravity.CENTER);
		LinearLayout tvLL = new LinearLayout(mContext);
		tvLL.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 42)));
		tvLL.setOrientation(LinearLayout.HORIZONTAL);
		tv.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
		tv.setTextSize(14);
		
		tvLL.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
		tvLL.addView(tv);
		
		return tvLL;
	}

}
