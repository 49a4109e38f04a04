/*
 * Binds a list of Job records to rows of a collected-jobs list. Each row shows the job's category
 * icon, name, pay, company, relative post time, view count, district, distance and a row of stars,
 * plus a delete button. Rows are recycled through a ViewHolder stored in the view tag, so every
 * bind must reset each widget it touches. The icon comes from getClassifyIconResId. The listener
 * passed to setClickListener is attached to every row's delete button, with the row position as
 * the button's tag.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class MyCollectAdapter extends BaseAdapter {
    /**
     * Shared by the delete buttons of all rows; while it is unset, each button gets a null
     * listener.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private Context mContext;
    /**
     * The caller's list object itself is kept, so later changes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<Job> mData;

    public MyCollectAdapter(Context context, ArrayList<Job> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getView never reads
        // mData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the job itself.
        return mData == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a new row; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.mycollect_list_item, null);
            holder.jobTv = (TextView) convertView.findViewById(R.id.mycollect_tv_job);
            holder.payTv = (TextView) convertView.findViewById(R.id.mycollect_tv_pay);
            holder.companyTv = (TextView) convertView.findViewById(R.id.mycollect_tv_company);
            holder.timeTv = (TextView) convertView.findViewById(R.id.mycollect_tv_time);
            holder.countTv = (TextView) convertView.findViewById(R.id.mycollect_tv_count);
            holder.addressTv = (TextView) convertView.findViewById(R.id.mycollect_tv_address);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.mycollect_ll_star);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.mycollect_iv_icon);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.mycollect_tv_distance);
            holder.delBtn = (Button) convertView.findViewById(R.id.mycollect_btn_del);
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


        Job job = mData.get(position);

        int resid = getClassifyIconResId(job.JobCategoryName);

        holder.iconIv.setImageResource(resid);
        // Name is parsed as HTML, so markup in it renders as styled text instead of literal tags.
        holder.jobTv.setText(Html.fromHtml(job.Name));
        holder.payTv.setText(job.Money + job.PayUnitName);
        holder.companyTv.setText(job.CompanyName);

        String time = job.CreateDate;
        // If showTime throws ParseException, the raw CreateDate string stays as the displayed
        // time.
        try {
            time = DateUtil.showTime(job.CreateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.timeTv.setText(time);

        // PageView gets the suffix appended, so 12 shows as "12次浏览"; Distance likewise gets "km",
        // so 3.5 shows as "3.5km".
        holder.countTv.setText(job.PageView + "次浏览");
        holder.addressTv.setText(job.DistrictName);
        holder.distanceTv.setText(job.Distance + "km");
        int count = holder.ll.getChildCount();

        // Every star is hidden first because a recycled row may still show a higher score. The
        // first CompositeScore children are then made visible, so a score of 3 shows children 0 to
        // 2.
        for (int i = 0; i < count; i++) {
            holder.ll.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < job.CompositeScore; i++) {
            holder.ll.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // The position travels in the button's tag so one shared listener can tell which row was
        // tapped.
        holder.delBtn.setTag(position);
        holder.delBtn.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * 获取该分类项，对应的图标资源id
     */
    private int getClassifyIconResId(String jobCategoryName) {
        // The 其他 icon is the starting value, so a null or unlisted category falls through every
        // comparison and keeps it. Calling equals on the literal keeps a null name from throwing.
        int res = R.drawable.classesnav_qt;
        if ("安保".equals(jobCategoryName)) {
            res = R.drawable.classesnav_anb;

        } else if ("促销".equals(jobCategoryName)) {
            res = R.drawable.classesnav_cx;

        } else if ("服务员".equals(jobCategoryName)) {
            res = R.drawable.classesnav_fw;

        } else if ("翻译".equals(jobCategoryName)) {
            res = R.drawable.classesnav_fy;

        } else if ("家教".equals(jobCategoryName)) {
            res = R.drawable.classesnav_jj;

        } else if ("客服".equals(jobCategoryName)) {
            res = R.drawable.classesnav_kf;

        } else if ("临时工".equals(jobCategoryName)) {
            res = R.drawable.classesnav_lsh;

        } else if ("模特".equals(jobCategoryName)) {
            res = R.drawable.classesnav_mt;

        } else if ("派单".equals(jobCategoryName)) {
            res = R.drawable.classesnav_pd;

        } else if ("其他".equals(jobCategoryName)) {
            res = R.drawable.classesnav_qt;

        } else if ("日结".equals(jobCategoryName)) {
            res = R.drawable.classesnav_rj;

        } else if ("设计".equals(jobCategoryName)) {
            res = R.drawable.classesnav_shj;

        } else if ("文员".equals(jobCategoryName)) {
            res = R.drawable.classesnav_wy;

        } else if ("校内".equals(jobCategoryName)) {
            res = R.drawable.classesnav_xn;

        } else if ("销售".equals(jobCategoryName)) {
            res = R.drawable.classesnav_xsh;

        } else if ("月结".equals(jobCategoryName)) {
            res = R.drawable.classesnav_yj;

        } else if ("周结".equals(jobCategoryName)) {
            res = R.drawable.classesnav_zhj;
        }
        return res;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        public TextView jobTv, payTv, companyTv, timeTv, countTv, addressTv, distanceTv;
        public Button delBtn;
        public ImageView iconIv;
        private LinearLayout ll;
    }
}
