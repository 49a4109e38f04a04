/*
 * Two-level tree adapter for an ExpandableListView. Each top-level DataEntity shows its Name in a
 * 42dp text row. Each of its children is drawn as a freshly built nested ExpandableListView whose
 * ChildAdapter holds only that child. The nested list resizes itself on expand and collapse so the
 * outer row grows with it. Clicks inside a nested list are passed to an optional listener together
 * with the outer positions.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.Hepler.ChildAdapter;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.http.entity.DataEntity;

import java.util.ArrayList;

public class ParentAdapter extends BaseExpandableListAdapter {
    /**
     * Used both to build views and to convert dp values to pixels.
     */
    private Context mContext;
    /** 一级列表的数据源 */
    private ArrayList<DataEntity> mParents;
    /**
     * Optional; while it is null, nested child clicks are ignored.
     */
    private OnChildTreeViewClickListener mTreeViewClickListener;
    /** 公开接口 */
    public interface OnChildTreeViewClickListener {
        /**
         * Called from getChildView's nested click handler with the outer group position, the outer
         * child position, and the child position inside the nested list.
         */
        void onClickPosition(int groupPosition,
                             final int childPosition,
                             int childrenCount);
    }
    /**
     * 构造器
     *
     *            一级列表的数据源
     */
    public ParentAdapter(Context context, ArrayList<DataEntity> treeViewDatas) {
        mContext = context;
        // The caller's list is kept by reference, so later changes to it appear once the list view
        // re-queries the adapter.
        mParents = treeViewDatas;
    }// end ParentAdapter
    /**
     * 得到子项的ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Positions serve as ids, which is consistent with hasStableIds returning false.
        return childPosition;
    }//end getChildId
    /**
     * 得到列表项数据
     */
    @Override
    public DataEntity getChild(int groupPosition, int childPosition)
    {
        // Expects childPosition to be below getChildrenCount; a group with a null Child list
        // reports 0 children and is never asked for one.
        return mParents.get(groupPosition).Child.get(childPosition);
    }//end getChild
    /**
     * 得到子项数量
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mParents.get(groupPosition).Child!=null?mParents.get(groupPosition).Child.size():0;
    }//end getChildrenCount
    /**
     * 得到子项View
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        // convertView is not reused: every call builds a new nested list and attaches new
        // listeners to it.
        ExpandableListView eListView =getExpandableListView();
        // The nested adapter receives a one-element list holding only this child.
        final ArrayList<DataEntity> childs=new ArrayList<DataEntity>();
        final DataEntity child = getChild(groupPosition, childPosition);
        childs.add(child);
        final ChildAdapter childAdapter=new ChildAdapter(mContext, childs);
        eListView.setAdapter(childAdapter);
        // The handler captures groupPosition and childPosition from this call, so each nested list
        // reports the outer row it belongs to.
        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition2, final int childPosition2, long id) {
                if (mTreeViewClickListener != null) {
                    mTreeViewClickListener.onClickPosition(groupPosition, childPosition, childPosition2);
                }
                // Returning false leaves the click unconsumed, so the nested list's default
                // handling still runs.
                return false;
            }
        });
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The height is set explicitly so the outer row grows with the nested list: one
                // header row plus one 42dp row per entry (none for a null Child list). For example,
                // 3 entries give 4 × 42 = 168dp.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,((child.Child!=null?child.Child.size():0)+1)*DensityUtil.dip2px(mContext, 42));
                eListView.setLayoutParams(lp);
            }
        });
        eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // On collapse, the height drops back to a single 42dp header row, which undoes the
                // expand sizing.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext, 42));
                eListView.setLayoutParams(lp);
            }
        });
        return eListView;
    }
    /**
     * 创建ExpandView
     */
    public ExpandableListView getExpandableListView(){
        // WRAP_CONTENT applies only until the first expand or collapse replaces it with an
        // explicit height.
        final ExpandableListView mExpandableListView=new ExpandableListView(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mExpandableListView.setLayoutParams(lp);
        mExpandableListView.setBackgroundResource(R.color.white);
        // The 42dp left padding indents the nested list under its parent group.
        mExpandableListView.setPadding(DensityUtil.dip2px(mContext, 42), 0, 0, 0);
        return mExpandableListView;
    }
    /**
     * 得到分组项组数据
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return mParents.get(groupPosition);
    }//end getGroup
    /**
     * 得到分组数量
     */
    @Override
    public int getGroupCount()
    {
        // A null data source yields zero groups instead of throwing.
        return mParents!=null?mParents.size():0;
    }//end getGroupCount
    /**
     * 得到分组项ID
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }//end getGroupId
    /**
     * 获取组View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        TextView tv;
        // 方式一：自定义
        if(convertView==null){
            // A new row gets 20dp of text padding. Its TextView is stored as the tag so that
            // recycled rows skip the getChildAt lookup.
            convertView=getTypeTextView(20);
            tv=(TextView)((LinearLayout) convertView).getChildAt(0);
            convertView.setTag(tv);
        }else{
            tv = (TextView)convertView.getTag();
        }
        tv.setText(mParents.get(groupPosition).Name);
        return convertView;
    }
    /**
     * 是否有稳定的ID
     */
    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions and change whenever the data shifts.
        return false;
    }
    /**
     * 选择项
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Outer child rows cannot be selected; clicks are handled inside the nested list instead.
        return false;
    }//end isChildSelectable
    /**
     * 设置监听
     */
    public void setOnChildTreeViewClickListener(
            OnChildTreeViewClickListener mListener){
        mTreeViewClickListener = mListener;
    }
    //TextView实现
    private LinearLayout getTypeTextView(int paddingleft){
        // Builds a white, full-width, 42dp-high row that holds one gray TextView at 14sp, centred,
        // with an 8dp left margin plus paddingleft dp of left padding.
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 42));
        TextView tv = new TextView(mContext);
        tvLp.setMargins(DensityUtil.dip2px(mContext, 8), 0, 0, 0);
        tv.setPadding(DensityUtil.dip2px(mContext, paddingleft), 0, 0, 0);
        tv.setLayoutParams(tvLp);
        tv.setGravity(android.view.Gravity.CENTER);
        LinearLayout tvLL = new LinearLayout(mContext);
        tvLL.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext, 42)));
        tvLL.setOrientation(LinearLayout.HORIZONTAL);
        tv.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
        tv.setTextSize(14);
        tvLL.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        tvLL.addView(tv);
        return tvLL;
    }
}
