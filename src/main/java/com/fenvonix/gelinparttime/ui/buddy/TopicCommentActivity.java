/*
 * Shows one hot message at the top and its comments in a paged list below. onCreate builds both
 * lists. Then, if the launching Intent carried a message key, requestTopicData fetches the message
 * into the header list. Only after that succeeds does it give the message ID to the reply adapter
 * and start requestReplyData, which loads comment pages. Load-more at the end of the list fetches
 * further pages with the same key.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ReplyAdapter;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.ReplyTopic;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TopicCommentActivity extends BaseActivity{

	@ViewInject(R.id.topiccomment_listview)
	private XListView mListView;
	@ViewInject(R.id.topiccomment_listview_head)
	private ListView mHeadListView;
	private ReplyAdapter mAdapter;
	private ArrayList<ReplyTopic> mData;
	/**
	 * Index of the next comment page to request; it stays 0 until the first page with data
	 * arrives, then rises by one after each such page.
	 */
	private int mPage;
	private String mHotMessageKey;
	private TopicCommentAdapter mTopicCommentAdapter;
	private ArrayList<Buddy> mbuddyData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_comment);
		ViewUtils.inject(this);
		initView();
		// initView has already created the lists and adapters that the request callbacks fill.
		// With a null or empty key no request is made, so both lists stay empty.
		mHotMessageKey = getIntent().getStringExtra("intent_data");
		if (!TextUtils.isEmpty(mHotMessageKey)) {//评论文章，首先显示文章
			requestTopicData();
		}
	}

	private void requestReplyData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "GetCommentHotMessage");
		params.addBodyParameter("hotMessageKey",mHotMessageKey);
		// Comments are requested with a parent id of 0, twenty at a time, starting from mPage.
		params.addBodyParameter("discussParentID", "0");
		params.addBodyParameter("pageIndex", mPage + "");
		params.addBodyParameter("pageSize", "20");
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<ReplyTopic>>>() {
				}, new ResultCallBack<ArrayList<ReplyTopic>>() {
					@Override
					public void onSuccess(BaseActivity ba,
							CommonEntity<ArrayList<ReplyTopic>> result,
							String msg) {
						if (result != null && result.Data != null) {
							// A first page replaces any existing rows; later pages append, and
							// mPage then points at the next page.
							if (mPage == 0)
								mData.clear();
							mData.addAll(result.Data);
							mAdapter.notifyDataSetChanged();
							mPage++;
							onLoad(mListView);
						}
					}
					@Override
					public void onFail(BaseActivity ba,CommonEntity<ArrayList<ReplyTopic>> result,String msg) {
						super.onFail(ba, result, msg);
						// On failure, only a first-page request clears the list; rows from earlier
						// pages stay.
						if (mPage == 0)
							mData.clear();
						mAdapter.notifyDataSetChanged();
						onLoad(mListView);
					}
				});
	}

	private void requestTopicData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "GetHotMessage");
		params.addBodyParameter("hotMessageKey",mHotMessageKey);
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,new TypeToken<CommonEntity<ArrayList<Buddy>>>(){}, new ResultCallBack<ArrayList<Buddy>>() {
			@Override
			public void onSuccess(BaseActivity ba,
					CommonEntity<ArrayList<Buddy>> result, String msg) {
				if(result != null && result.Data != null){
					// The message rows fill the header list and are appended, not replaced.
					mbuddyData.addAll(result.Data);
					mTopicCommentAdapter.notifyDataSetChanged();
					if(!result.Data.isEmpty() && result.Data.get(0) != null){
						// The first message's ID is given to the reply adapter before the first
						// comment page is fetched.
						mAdapter.setmHotMessageKey(result.Data.get(0).ID);
					}
					// Comments are requested only once the message has arrived, so a failed topic
					// fetch, or one with no data, leaves the comment list unloaded until load-more
					// runs.
					requestReplyData();
				}
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("热点");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mbuddyData = new ArrayList<Buddy>();
		mData = new ArrayList<ReplyTopic>();
		mAdapter = new ReplyAdapter(mContext, mData);
		mTopicCommentAdapter = new TopicCommentAdapter(mContext, mbuddyData);
		mTopicCommentAdapter.setHeadVisible(true);
		mTopicCommentAdapter.setmColorResId(R.color.white);
		mHeadListView.setAdapter(mTopicCommentAdapter);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				requestReplyData();
			}
		});
	}
}
