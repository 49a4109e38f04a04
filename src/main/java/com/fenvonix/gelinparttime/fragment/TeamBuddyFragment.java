/*
 * Shows one team post: a header with the poster's name and icon, a list of part-time jobs and a
 * paged list of reply items. On the first view creation it reads the team key from the host
 * activity's intent and fetches that team's category-4 hot messages. The first message's ID
 * becomes the key for two follow-up requests: one fills the job list and one fills the replies.
 * The zero-based page counter mPage is sent with both the topic and the reply requests. It
 * advances only after a successful reply page, so load-more requests page through replies only.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.PartTimeAdapter;
import com.fenvonix.gelinparttime.adapter.ReplyAdapter;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.entity.ReplyTopic;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.buddy.TeamActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TeamBuddyFragment extends Fragment
{
	/**
	 * Host activity, set in onCreateView; every request goes through its httpPostRequest, so no
	 * request can be made before the view is created.
	 */
	private TeamActivity activity;
	/**
	 * Non-null once initialization has run; it is reused so the fetched lists survive later view
	 * recreations.
	 */
	private View mRootView;

	@ViewInject(R.id.team_buddy_listview)
	private XListView mTopicListView;
	private ArrayList<ReplyTopic> mCommentData;
	private ReplyAdapter mCommentAdapter;

	/**
	 * Zero-based index of the next reply page to ask for, sent as pageIndex with pageSize 20.
	 */
	private int mPage = 0;
	private String mTeamKey;
	/**
	 * Key of the loaded topic; requestData and requestReplyData do nothing while it is empty.
	 */
	private String mHotMessageKey = "";

	@ViewInject(R.id.team_parttime_listview)
	private ListView mPartTimeListView;
	/**
	 * Job rows; results are only appended, never cleared.
	 */
	private ArrayList<Job> mPartTimeData;
	private PartTimeAdapter mPartTimeAdapter;

	@ViewInject(R.id.topicheader_head_ll)
	private LinearLayout mHeadLl;
	@ViewInject(R.id.topicheader_head_iv_icon)
	private ImageView mIconIv;
	@ViewInject(R.id.topicheader_head_tv_name)
	private TextView mNameTv;

	private Buddy mBuddy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflation, injection and the first fetch happen only on the first call; later calls
		// return the same view.
		if (mRootView == null)
		{
			mRootView = inflater.inflate(R.layout.layout_topic_header, container, false);
			activity = (TeamActivity)getActivity();
			ViewUtils.inject(this, mRootView);
			initView();
			// The key is read after initView, but before requestTopicData, which skips the request
			// when the key is null or empty.
			mTeamKey = activity.getIntent().getStringExtra("teamkey");
			requestTopicData();
		}
		// A view can have only one parent, and adding one that still has a parent throws
		// IllegalStateException, so the cached view is detached first.
		ViewGroup parent = (ViewGroup)mRootView.getParent();
		if (parent != null)
		{
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void requestTopicData()
	{
		if (!TextUtils.isEmpty(mTeamKey))
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetHotMessagesByPublisher");
			params.addBodyParameter("publisher", mTeamKey);
			params.addBodyParameter("hotMessageCategoryID", "4");
			params.addBodyParameter("pageIndex", mPage + "");
			params.addBodyParameter("pageSize", "20");
			activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Buddy>>>()
			{
			}, new ResultCallBack<ArrayList<Buddy>>()
			{
				@Override
				public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Buddy>> commonEntity, String msg)
				{
					// Only the first returned message is used; an empty result leaves
					// mHotMessageKey empty, so neither follow-up request runs.
					if (commonEntity != null && commonEntity.Data != null && !commonEntity.Data.isEmpty())
					{
						mBuddy = commonEntity.Data.get(0);
						mHotMessageKey = mBuddy.ID;
						// The adapter gets the key before any replies arrive.
						mCommentAdapter.setmHotMessageKey(mHotMessageKey);
						// account name is "name|iconUrl"
						String accountName = mBuddy.TreamOrMemberAccountName;
						// For "Ann|icon.png", index is 3, so the name is "Ann" and the icon is
						// "icon.png". Without a "|", the header is left as it was, but both
						// follow-up requests still run.
						int index = accountName.indexOf("|");
						if (index != -1)
						{
							mNameTv.setText(accountName.substring(0, index));
							BitmapUtil.createBitmapUtils(activity).display(mIconIv, accountName.substring(index + 1, accountName.length()));
							mHeadLl.setVisibility(View.VISIBLE);
						}
						// The two requests are sent one after the other without waiting, so their
						// responses can arrive in either order.
						requestData();
						requestReplyData();
					}
				}

				@Override
				public void onFail(BaseActivity activity, CommonEntity<ArrayList<Buddy>> commonEntity, String msg)
				{
					super.onFail(activity, commonEntity, msg);
				}
			});
		}
	}

	private void requestData()
	{
		if (!TextUtils.isEmpty(mHotMessageKey))
		{
			activity.startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetTeamJobHotMessage");
			params.addBodyParameter("hotMessageKey", mHotMessageKey);
			activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<ArrayList<Job>>>()
					{
					}, new ResultCallBack<ArrayList<Job>>()
					{
						@Override
						public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Job>> commonEntity, String msg)
						{
							// Each successful call appends to mPartTimeData; only the topic
							// request's success calls this method.
							if (commonEntity != null && commonEntity.Data != null)
							{
								mPartTimeData.addAll(commonEntity.Data);
								mPartTimeAdapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	private void requestReplyData()
	{
		if (!TextUtils.isEmpty(mHotMessageKey))
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetCommentHotMessage");
			params.addBodyParameter("hotMessageKey", mHotMessageKey);
			params.addBodyParameter("discussParentID", "0");
			params.addBodyParameter("pageIndex", mPage + "");
			params.addBodyParameter("pageSize", "20");
			activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<ArrayList<ReplyTopic>>>()
					{
					}, new ResultCallBack<ArrayList<ReplyTopic>>()
					{
						@Override
						public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<ReplyTopic>> commonEntity, String msg)
						{
							if (commonEntity != null && commonEntity.Data != null)
							{
								// Page 0 replaces the list and later pages append. After the first
								// success mPage is 1, so the next load-more asks for pageIndex 1.
								if (mPage == 0)
								{
									mCommentData.clear();
								}
								mCommentData.addAll(commonEntity.Data);
								mCommentAdapter.notifyDataSetChanged();

								// Incremented only on success, so a failed page is asked for again
								// on the next load-more.
								mPage += 1;
								activity.onLoad(mTopicListView);
							}
						}

						@Override
						public void onFail(BaseActivity activity, CommonEntity<ArrayList<ReplyTopic>> commonEntity, String msg)
						{
							super.onFail(activity, commonEntity, msg);
							// A failed first page empties the list; a failed later page keeps the
							// replies already shown and leaves mPage unchanged.
							if (mPage == 0)
							{
								mCommentData.clear();
							}
							mCommentAdapter.notifyDataSetChanged();
							activity.onLoad(mTopicListView);
						}
					});
		}
	}

	private void initView()
	{
		mCommentData = new ArrayList<ReplyTopic>();
		mPartTimeData = new ArrayList<Job>();

		mPartTimeAdapter = new PartTimeAdapter(activity, mPartTimeData);
		mPartTimeListView.setAdapter(mPartTimeAdapter);
		mPartTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(activity, PartTimeDetailActivity.class);
				// The row id, cast to int, is used as the index into mPartTimeData, which assumes
				// the adapter's item ids equal list positions.
				intent.putExtra("intent_data", mPartTimeData.get((int)id).ID);
				startActivity(intent);
			}
		});

		mCommentAdapter = new ReplyAdapter(activity, mCommentData);
		mTopicListView.setAdapter(mCommentAdapter);
		// Only loading at the bottom is enabled, so onRefresh is never needed; auto-load calls
		// onLoadMore on its own.
		mTopicListView.setPullRefreshEnable(false);
		mTopicListView.setPullLoadEnable(true);
		mTopicListView.setAutoLoadEnable(true);

		mTopicListView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				// Fetches the next reply page, but does nothing until the topic key has been set.
				requestReplyData();
			}
		});
	}
}
