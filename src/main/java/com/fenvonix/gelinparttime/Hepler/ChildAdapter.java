/*
 * Adapts a two-level list of DataEntity objects to an ExpandableListView. Each top-level entity is
 * a group, and its Child list supplies the rows under it; both levels display Name. Rows are built
 * in code by getTypeTextView as a white horizontal LinearLayout wrapping one TextView. That
 * TextView is cached in the row's tag so recycled rows skip the lookup. Ids are plain positions
 * and hasStableIds is false, so the list must be re-bound after the data changes.
 */
package com.fenvonix.gelinparttime.Hepler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.http.entity.DataEntity;

import java.util.ArrayList;

public class ChildAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<DataEntity> mChilds;

    public ChildAdapter(Context context, ArrayList<DataEntity> childs) {
        mContext = context;
        mChilds = childs;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null Child list reports zero children instead of throwing; unlike
        // getGroupCount, this assumes mChilds itself is non-null.
        return mChilds.get(groupPosition).Child!=null?mChilds.get(groupPosition).Child.size():0;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns null when Child is null or empty; otherwise childPosition must be in range.
        return mChilds.get(groupPosition).Child==null||
    		mChilds.get(groupPosition).Child.size()<=0?null:mChilds.get(groupPosition).Child.get(childPosition).Name;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = null;
        // A recycled row is assumed to be one this adapter built, because its tag must hold the
        // TextView.
        if (convertView == null) {
            // Group and child rows both get 20 dp of left padding, so children are not indented
            // relative to their group.
            convertView = getTypeTextView(20);
            tv = (TextView) ((LinearLayout) convertView).getChildAt(0);
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }

        tv.setText(getChild(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for a null or empty list; otherwise groupPosition must be in range.
        return mChilds==null||mChilds.size()<=0?null:mChilds.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mChilds!=null?mChilds.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null) {
            convertView = getTypeTextView(20);
            tv = (TextView) ((LinearLayout) convertView).getChildAt(0);
            convertView.setTag(tv);

        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(mChilds.get(groupPosition).Name);
        return convertView;
    }

    private LinearLayout getTypeTextView(int left) {
        // The row height is 42 dp converted to pixels. For example, DensityUtil on a 2x-density
        // screen gives 84 px.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dip2px(mContext, 42));
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(mContext, 42));
        TextView tv = new TextView(mContext);
        // The 8 dp margin plus the left padding places the text start 28 dp from the row edge when
        // left is 20.
        tvLp.setMargins(DensityUtil.dip2px(mContext, 8), 0, 0, 0);
        tv.setPadding(DensityUtil.dip2px(mContext, left), 0, 0, 0);
        tv.setLayoutParams(tvLp);
        tv.setGravity(Gravity.CENTER);

        LinearLayout tvLL = new LinearLayout(mContext);
        tvLL.setLayoutParams(lp);
        tvLL.setOrientation(LinearLayout.HORIZONTAL);

        tv.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
        // setTextSize with no unit argument uses sp, so this is 14 sp.
        tv.setTextSize(14);
        tvLL.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        tvLL.addView(tv);

        return tvLL;
    }
}
