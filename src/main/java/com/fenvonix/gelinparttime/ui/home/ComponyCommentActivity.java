/*
 * Shows a paged list of comments for one company whose key arrives as the "intent_data" extra.
 * initView wires the list and its load-more listener, then requestData posts the key with a page
 * index and a page size of 20. Each successful response with data is appended to mData, the
 * adapter is told to redraw, and mPage moves on. Reaching the list end triggers onLoadMore, which
 * calls requestData again, so mPage is the state shared between the request and its callback.
 */
package com.fenvonix.gelinparttime.ui.home;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.ComponyComment;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 公司评论显示页面
 * 
 */
public class ComponyCommentActivity extends BaseActivity {

	private ArrayList<ComponyComment> mData;//存储数据
	private ComponyCommentAdapter mAdapter;
	private XListView mListView;
	/**
	 * Starts at 0 and grows by one only after a page with data arrives: the first request sends
	 * pageIndex 0, and the next load-more sends 1. A failed or empty response leaves it unchanged,
	 * so the same page is asked for again.
	 */
	private int mPage;//接口需要的参数
	private String mCompanyKey;//公司的key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// Must run after initView, because initView sets mCompanyKey, mData and mAdapter, which the
		// request and its callback rely on.
		requestData();
	}
	/**
	 * 请求某个公司的所有评论接口
	 */
	private void requestData(){
		// Without a company key nothing is requested, so a missing extra just leaves the list
		// empty.
		if(TextUtils.isEmpty(mCompanyKey)){
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "GetCompanyEvaluation");//客户端行为
		params.addBodyParameter("companyKey", mCompanyKey);//公司的key
		params.addBodyParameter("pageIndex", mPage+"");//接口需要的参数
		params.addBodyParameter("pageSize", "20");//接口需要的参数
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<ComponyComment>>>(){}, new ResultCallBack<ArrayList<ComponyComment>>(){
			
			@Override
			public void onSuccess(BaseActivity ct,
					CommonEntity<ArrayList<ComponyComment>> result,
					String msg) {
				//刷新数据和索引
				if(result!=null&&result.Data!=null){
					// Appends rather than replaces, so rows from earlier pages stay and the new
					// page follows them.
					mData.addAll(result.Data);
					mAdapter.notifyDataSetChanged();
					mPage++;
				}
				// Runs even when result or its Data is null, so an empty reply still ends the
				// loading state of the list footer.
				onLoad(mListView);//停止刷新
				
			}
			@Override
			public void onFail(BaseActivity ct,
					CommonEntity<ArrayList<ComponyComment>> result,
					String msg) {
				super.onFail(ct, result, msg);
				// The failure path ends the loading state the same way as the success path, after
				// the base class has handled the failure.
				onLoad(mListView);//停止刷新
				
			}
		});
		
	}

	private void initView(){
		((TextView)findViewById(R.id.navibarback_tv_title)).setText("公司评论");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mData = new ArrayList<>();
		mCompanyKey = getIntent().getStringExtra("intent_data");
		mListView = (XListView) findViewById(R.id.setting_listview);
		mAdapter = new ComponyCommentAdapter();
		mListView.setAdapter(mAdapter);
		// Pull-down refresh is off, and onRefresh below is empty. Only pulling up or the automatic
		// load at the bottom fetches the next page through onLoadMore.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				requestData();
				
			}});
	}
	
	class ComponyCommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows mData directly, so it grows as pages are appended and
			// notifyDataSetChanged is called.
			return mData==null?0:mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData==null?null:mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return mData==null?0:position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated, with its child views cached in a ViewHolder tag, only when
			// convertView is null. Otherwise the cached holder is reused, avoiding repeated
			// findViewById calls.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.componycomment_list_item, null);
				holder.iconIv = (ImageView) convertView.findViewById(R.id.componycomment_iv_icon);
				holder.contentTv = (TextView) convertView.findViewById(R.id.componycomment_tv_content);
				holder.ratingTv = (TextView) convertView.findViewById(R.id.componycomment_tv_rating);
				holder.timeTv = (TextView) convertView.findViewById(R.id.componycomment_tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ComponyComment comment = mData.get(position);
			BitmapUtil.createBitmapUtils(mContext).display(holder.iconIv, comment.Image);
			holder.contentTv.setText(comment.Remark);
			// The score is wrapped in HTML so only the number and its unit are drawn in orange:
			// for example, Score 5 gives the text 评分5分 with 5分 colored.
			holder.ratingTv.setText(Html.fromHtml("评分<font color='#FD6900'>"+comment.Score+"分</font>"));
			holder.timeTv.setText(comment.CreateDate);
			
			
			return convertView;
		}
		class ViewHolder{
			public ImageView iconIv;//头像
			public TextView contentTv;//评论内容
			public TextView ratingTv;//评分
			public TextView timeTv;//评论时间
		}
		
	}
}
