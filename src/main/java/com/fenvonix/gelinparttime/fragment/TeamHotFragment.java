/*
 * Lists a team's category-2 hot messages in a paging list and opens the comment screen for a
 * tapped message. On the first view creation it reads the team key from the host activity's
 * intent, starts the progress dialog and requests page 0. Each load-more requests the page held in
 * mPage. The counter advances only on success: page 0 replaces the list and later pages append to
 * it. The root view is cached and reused across view recreations.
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

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.buddy.TeamActivity;
import com.fenvonix.gelinparttime.ui.buddy.TopicCommentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TeamHotFragment extends Fragment
{
	private TeamActivity activity;
	private View mRootView;

	@ViewInject(R.id.team_hot_listview)
	private XListView mListView;
	/**
	 * Backing list shared with mAdapter; it is changed in place and then the adapter is notified.
	 */
	private ArrayList<Buddy> mData;
	private TopicCommentAdapter mAdapter;
	private String mTeamKey;

	/**
	 * Zero-based index of the next page to request, sent with pageSize 20.
	 */
	private int mPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Initialization and the first request happen only once; later calls return the cached
		// view.
		if (mRootView == null)
		{
			mRootView = inflater.inflate(R.layout.fragment_team_hot_list, container, false);
			activity = (TeamActivity)getActivity();
			ViewUtils.inject(this, mRootView);
			initView();
			// The key must be set before requestData, which skips the request when the key is null
			// or empty.
			mTeamKey = activity.getIntent().getStringExtra("teamkey");
			activity.startProgressDialog();
			requestData();
		}
		// The cached view may still be attached to an earlier parent, and adding a view that has a
		// parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup)mRootView.getParent();
		if (parent != null)
		{
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void requestData()
	{
		if (!TextUtils.isEmpty(mTeamKey))
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetHotMessagesByPublisher");
			params.addBodyParameter("publisher", mTeamKey);
			params.addBodyParameter("hotMessageCategoryID", "2");
			params.addBodyParameter("pageIndex", mPage + "");
			params.addBodyParameter("pageSize", "20");
			activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Buddy>>>()
			{
			}, new ResultCallBack<ArrayList<Buddy>>()
			{
				@Override
				public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Buddy>> commonEntity, String msg)
				{
					if (commonEntity != null && commonEntity.Data != null)
					{
						// The first page replaces any earlier rows. After it succeeds mPage
						// becomes 1, so load-more requests pageIndex 1 and appends.
						if (mPage == 0)
						{
							mData.clear();
						}
						mData.addAll(commonEntity.Data);
						mAdapter.notifyDataSetChanged();

						mPage += 1;
						activity.onLoad(mListView);
					}
				}

				@Override
				public void onFail(BaseActivity activity, CommonEntity<ArrayList<Buddy>> commonEntity, String msg)
				{
					super.onFail(activity, commonEntity, msg);
					// mPage is left unchanged, so the next load-more retries the same page; rows
					// already shown are kept.
					activity.onLoad(mListView);
				}
			});
		}
	}

	private void initView()
	{
		mData = new ArrayList<Buddy>();
		mAdapter = new TopicCommentAdapter(activity, mData);
		// The adapter is configured before it is attached to the list.
		mAdapter.setHeadVisible(true);
		mAdapter.setTeam(true);
		mAdapter.setmColorResId(R.color.white);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(activity, TopicCommentActivity.class);
				// The row id, cast to int, is used as the index into mData, which assumes the
				// adapter's item ids equal list positions.
				intent.putExtra("intent_data", mData.get((int)id).ID);
				startActivity(intent);
			}
		});

		// Only bottom loading is enabled; auto-load triggers onLoadMore without a pull.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);

		mListView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				requestData();
			}
		});
	}
}
