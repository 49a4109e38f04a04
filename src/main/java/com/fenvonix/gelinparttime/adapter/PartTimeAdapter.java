/*
 * Binds Job records to selectable rows of a part-time job list. Each row has a checkbox reflecting
 * the job's isCheck flag, plus the name, pay, company, relative post time, view count, district
 * and a row of stars for CompositeScore. Rows are recycled through a ViewHolder kept in the view
 * tag. A listener given to setClickListener is attached to each checkbox, with the row position as
 * its tag; without one, this adapter sets no click listener on the checkboxes.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class PartTimeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Job> mData;
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PartTimeAdapter(Context context, ArrayList<Job> data) {
        mContext = context;
        mData = data;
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
        // The row position serves as the item id.
        return mData == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.parttime_list_item, null);
            holder.ck = (CheckBox) convertView.findViewById(R.id.parttimeitem_ck);
            holder.jobTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_job);
            holder.payTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_pay);
            holder.companyTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_company);
            holder.timeTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_time);
            holder.countTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_count);
            holder.addressTv = (TextView) convertView.findViewById(R.id.parttimeitem_tv_address);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.parttimeitem_ll_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置背景色
        if (position % 2 != 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_light_white));
        }

        // The tag and listener are set only when a listener exists; otherwise a recycled row keeps
        // whatever tag and listener it had before.
        if (clickListener != null) {
            holder.ck.setTag(position);
            holder.ck.setOnClickListener(clickListener);
        }

        Job job = mData.get(position);

        // The check state is restored from the Job on every bind, since a recycled checkbox would
        // otherwise show the state of the row it last displayed.
        holder.ck.setChecked(job.isCheck);
        // The name is set as plain text, without HTML parsing.
        holder.jobTv.setText(job.Name);
        holder.payTv.setText(job.Money + job.PayUnitName);
        holder.companyTv.setText(job.CompanyName);

        String time = job.CreateDate;
        // A ParseException leaves the raw CreateDate as the displayed time.
        try {
            time = DateUtil.showTime(job.CreateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.timeTv.setText(time);

        // PageView is shown with the suffix appended, for example 7 becomes "7次浏览".
        holder.countTv.setText(job.PageView + "次浏览");
        holder.addressTv.setText(job.DistrictName);

        int count = holder.ll.getChildCount();

        // Hiding every child first clears stars left by a previous row, so a CompositeScore of 0
        // leaves all of them hidden.
        for (int i = 0; i < count; i++) {
            holder.ll.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < job.CompositeScore; i++) {
            holder.ll.getChildAt(i).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView jobTv, payTv, companyTv, timeTv, countTv, addressTv;
        public CheckBox ck;
        private LinearLayout ll;
    }
}
