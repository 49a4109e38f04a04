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

public class ClassifyAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList<Job> mData;
	
	/**
	 * This one listener is shared by every row's checkbox; each checkbox carries its row position
	 * as a tag so the listener can tell which job was clicked.
	 */
	private OnClickListener clickListener;

	public ClassifyAdapter(Context mContext, ArrayList<Job> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}
	
	/**
	 * Rows already bound keep their old listener until getView binds them again.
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
		// The id is the row position, so it changes whenever items are added or removed above it.
		return mData== null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up once per row, then reused from the holder stored in the
		// tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.classify_list_item, null);
			holder.ck = (CheckBox)convertView.findViewById(R.id.classifyitem_ck);
			holder.jobTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_job);
			holder.payTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_pay);
			holder.companyTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_company);
			holder.timeTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_time);
			holder.countTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_count);
			holder.addressTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_address);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.classifyitem_ll_star);
			holder.iconIv = (ImageView)convertView.findViewById(R.id.classifyitem_iv_icon);
			holder.distanceTv = (TextView)convertView.findViewById(R.id.classifyitem_tv_distance);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Odd rows are white and even rows light white; for example, position 0 is light and
		// position 1 is white. Both branches set a color because a recycled view would otherwise
		// keep its previous row's background.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_light_white));
		}
		
		if(clickListener != null){
			// The tag is refreshed on every bind because a recycled checkbox would otherwise still
			// carry the position of the row it last showed.
			holder.ck.setTag(position);
			holder.ck.setOnClickListener(clickListener);
		}
		
		Job job = mData.get(position);
		
		int resid = getClassifyIconResId(job.JobCategoryName);
		holder.iconIv.setImageResource(resid);
		
		// The checked state is restored from job.isCheck on each bind, so a check survives
		// scrolling only through that field.
		holder.ck.setChecked(job.isCheck);
		// The job name is parsed as HTML, so markup in it renders styled instead of as literal
		// tags.
		holder.jobTv.setText(Html.fromHtml(job.Name));
		// Money and PayUnitName are joined with no separator.
		holder.payTv.setText(job.Money+job.PayUnitName);
		holder.companyTv.setText(job.CompanyName);
		// If showTime throws ParseException, the raw CreateDate string is shown unchanged.
		String time = job.CreateDate;
		try {
			 time = DateUtil.showTime(job.CreateDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.timeTv.setText(time);
		holder.countTv.setText(job.PageView+"次浏览");
		holder.addressTv.setText(job.DistrictName);
		holder.distanceTv.setText(job.Distance+"km");
		
		// Every star is hidden first, then the first CompositeScore stars are shown. For example,
		// a score of 3 over 5 children leaves indexes 0 to 2 visible and 3 to 4 gone. The reset
		// keeps a recycled row from showing the previous job's higher score.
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
		// A null or unmatched name falls through all the equals checks and keeps this default
		// icon.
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
