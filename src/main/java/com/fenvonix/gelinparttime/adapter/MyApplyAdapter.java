/*
 * Shows the user's job applications as rows inflated from apply_list_item, in the same format as
 * the classify list. getView caches each row's views in a ViewHolder tag. On each bind it sets an
 * alternating background, hands the checkbox and its row position to an optional shared click
 * listener, and fills in the category icon, HTML name, pay, company, formatted date, view count,
 * district, distance and star rating. Checkbox state is taken from job.isCheck on every bind.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class MyApplyAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList<Job> mData;
	
	/**
	 * Shared across all rows and attached to each checkbox; the listener reads the clicked row's
	 * position from the checkbox tag.
	 */
	private OnClickListener clickListener;

	public MyApplyAdapter(Context mContext, ArrayList<Job> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}
	
	/**
	 * Rows bound before this call pick up the listener the next time getView binds them.
	 */
	public void setClickListener(OnClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null: mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not job identifiers.
		return mData== null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their views cached in the holder; recycled rows reuse the
		// holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.apply_list_item, null);
			holder.ck = (CheckBox)convertView.findViewById(R.id.applyitem_ck);
			holder.jobTv = (TextView)convertView.findViewById(R.id.applyitem_tv_job);
			holder.payTv = (TextView)convertView.findViewById(R.id.applyitem_tv_pay);
			holder.companyTv = (TextView)convertView.findViewById(R.id.applyitem_tv_company);
			holder.timeTv = (TextView)convertView.findViewById(R.id.applyitem_tv_time);
			holder.countTv = (TextView)convertView.findViewById(R.id.applyitem_tv_count);
			holder.addressTv = (TextView)convertView.findViewById(R.id.applyitem_tv_address);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.applyitem_ll_star);
			holder.iconIv = (ImageView)convertView.findViewById(R.id.applyitem_iv_icon);
			holder.distanceTv = (TextView)convertView.findViewById(R.id.applyitem_tv_distance);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Even positions get list_light_white and odd positions white; for example, rows 0, 1 and
		// 2 come out light, white and light. Setting the color in both branches overrides whatever
		// a recycled view last showed.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_light_white));
		}
		
		if(clickListener != null){
			// The position tag is reset on each bind so a recycled checkbox reports its current
			// row, not a stale one.
			holder.ck.setTag(position);
			holder.ck.setOnClickListener(clickListener);
		}
		
		Job job = mData.get(position);
		
		int resid = getClassifyIconResId(job.JobCategoryName);
		holder.iconIv.setImageResource(resid);
		
		// Checkbox state comes only from job.isCheck, so a recycled row never shows another job's
		// check.
		holder.ck.setChecked(job.isCheck);
		// Name goes through Html.fromHtml, so any markup in it is rendered.
		holder.jobTv.setText(Html.fromHtml(job.Name));
		holder.payTv.setText(job.Money+job.PayUnitName);
		holder.companyTv.setText(job.CompanyName);
		// The raw CreateDate stays as the text when showTime fails to parse it.
		String time = job.CreateDate;
		try {
			 time = DateUtil.showTime(job.CreateDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.timeTv.setText(time);
		// The page-view count is shown with a fixed text suffix, and the distance with "km".
		holder.countTv.setText(job.PageView+"次浏览");
		holder.addressTv.setText(job.DistrictName);
		holder.distanceTv.setText(job.Distance+"km");
		
		// All star views are hidden before the first CompositeScore are made visible. With a score
		// of 2 and five stars, only indexes 0 and 1 show. Without the reset, a recycled row would
		// keep extra stars from its last job.
		int count = holder.ll.getChildCount();
		for (int i = 0; i < count; i++) {
			holder.ll.getChildAt(i).setVisibility(View.GONE);
		}
		
		for (int i = 0; i < job.CompositeScore; i++) {
			holder.ll.getChildAt(i).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder{
		public CheckBox ck;
		public TextView jobTv;
		public TextView payTv;
		public TextView companyTv;
		public TextView timeTv;
		public TextView countTv;
		public TextView addressTv;
		public TextView distanceTv;
		private LinearLayout ll;
		public ImageView iconIv;
	}
	
	// Maps a job category name to its icon; unknown categories use the "other" icon
	private int getClassifyIconResId(String jobCategoryName){
		// The qt icon is the fallback for null or unlisted category names, since equals on a
		// literal never matches null.
		int resid = R.drawable.classesnav_qt;
		if("安保".equals(jobCategoryName)){
			resid = R.drawable.classesnav_anb;
		}else if("促销".equals(jobCategoryName)){
			resid = R.drawable.classesnav_cx;
		}else if("服务员".equals(jobCategoryName)){
			resid = R.drawable.classesnav_fw;
		}else if("翻译".equals(jobCategoryName)){
			resid = R.drawable.classesnav_fy;
		}else if("家教".equals(jobCategoryName)){
			resid = R.drawable.classesnav_jj;
		}else if("客服".equals(jobCategoryName)){
			resid = R.drawable.classesnav_kf;
		}else if("临时工".equals(jobCategoryName)){
			resid = R.drawable.classesnav_lsh;
		}else if("模特".equals(jobCategoryName)){
			resid = R.drawable.classesnav_mt;
		}else if("派单".equals(jobCategoryName)){
			resid = R.drawable.classesnav_pd;
		}else if("其他".equals(jobCategoryName)){
			resid = R.drawable.classesnav_qt;
		}else if("日结".equals(jobCategoryName)){
			resid = R.drawable.classesnav_rj;
		}else if("设计".equals(jobCategoryName)){
			resid = R.drawable.classesnav_shj;
		}else if("文员".equals(jobCategoryName)){
			resid = R.drawable.classesnav_wy;
		}else if("校内".equals(jobCategoryName)){
			resid = R.drawable.classesnav_xn;
		}else if("销售".equals(jobCategoryName)){
			resid = R.drawable.classesnav_xsh;
		}else if("月结".equals(jobCategoryName)){
			resid = R.drawable.classesnav_yj;
		}else if("周结".equals(jobCategoryName)){
			resid = R.drawable.classesnav_zhj;
		}
		return resid;
	}
	
	
}
