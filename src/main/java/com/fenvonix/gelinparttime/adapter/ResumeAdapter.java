/*
 * Binds ResumeMember records to selectable rows. Each row shows a checkbox tied to the member's
 * isCheck flag, an avatar loaded with xUtils BitmapUtils, the name, university and job. Rows are
 * recycled through a ViewHolder stored in the view tag. A listener set through setClickListener is
 * attached to every checkbox with the row position in its tag, so one listener serves all rows.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.ResumeMember;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ResumeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ResumeMember> mData;
    private View.OnClickListener clickListener;
    private BitmapUtils bitmapUtils;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ResumeAdapter(Context context, ArrayList<ResumeMember> data) {
        mContext = context;
        mData = data;
        // Avatars show the app icon while loading and after a failed load, and loaded bitmaps are
        // cached in memory.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
        bitmapUtils.configMemoryCacheEnabled(true);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are requested.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return mData == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.resume_list_item, null);
            holder.ck = (CheckBox) convertView.findViewById(R.id.resumeitem_ck);
            holder.nameTv = (TextView) convertView.findViewById(R.id.resumeitem_tv_name);
            holder.schoolTv = (TextView) convertView.findViewById(R.id.resumeitem_tv_school);
            holder.jobTv = (TextView) convertView.findViewById(R.id.resumeitem_tv_job);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.resumeitem_tv_distance);
            holder.countTv = (TextView) convertView.findViewById(R.id.resumeitem_tv_count);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.resumeitem_iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without a listener, a recycled checkbox keeps whatever tag and listener it had before.
        if (clickListener != null) {
            holder.ck.setTag(position);
            holder.ck.setOnClickListener(clickListener);
        }

        ResumeMember member = mData.get(position);

        // A null Image skips the load and shows the default image.
        if (member.Image != null) {
            bitmapUtils.display(holder.iconIv, member.Image);
        } else {
            holder.iconIv.setImageResource(R.drawable.app_icon);
        }

        // isCheck is restored on each bind so a recycled checkbox does not show the previous row's
        // state.
        holder.ck.setChecked(member.isCheck);
        holder.nameTv.setText(member.Name);
        holder.schoolTv.setText(member.UniversityName);
        holder.jobTv.setText(member.Job);
        holder.distanceTv.setText("null");
        holder.countTv.setText("null");

        return convertView;
    }

    class ViewHolder {
        public TextView schoolTv, jobTv, nameTv, countTv, distanceTv;
        public CheckBox ck;
        private ImageView iconIv;
    }
}
