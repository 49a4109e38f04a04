/*
 * Shows the topics the logged-in member has published as a paged list and offers a publish button
 * that opens CreateTopicActivity. The first page loads in onStart rather than onCreate, so every
 * return to the screen resets the page index and reloads, picking up a newly published topic.
 * requestData posts GetHotMessagesByPublisher with a fixed category value and fills mData, which
 * TopicCommentAdapter shares. Load-more calls requestData with the current page.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * desc: 我的话题
 */
public class MyHobbyActivity extends BaseActivity {

    private XListView mListView;

    private ArrayList<Buddy> mData;

    private TopicCommentAdapter mAdapter;

    /**
     * Zero-based page index sent as pageIndex; onStart resets it to 0 on each return to the
     * screen.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhobby);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPage = 0;
        requestData();
    }

    // hotMessageCategoryID 话题id
    private void requestData() {
        String loginID = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            startProgressDialog();
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "GetHotMessagesByPublisher");
            params.addBodyParameter("publisher", loginID);
            // The same fixed value 1 is passed as intent_data when CreateTopicActivity is opened
            // from the publish button.
            params.addBodyParameter("hotMessageCategoryID", "1");
            params.addBodyParameter("pageIndex", mPage + "");
            params.addBodyParameter("pageSize", "20");

            httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Buddy>>>() {
            }, new ResultCallBack<ArrayList<Buddy>>() {

                @Override
                public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Buddy>> data, String message) {
                    // Any non-null list advances mPage, even an empty one, and page 0 replaces the
                    // rows instead of appending.
                    if (data != null && data.Data != null) {
                        if (mPage == 0) {
                            mData.clear();
                        }
                        mData.addAll(data.Data);
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                    }
                    onLoad(mListView);
                }

                @Override
                public void onFail(BaseActivity activity, CommonEntity<ArrayList<Buddy>> data, String message) {
                    super.onFail(activity, data, message);
                    // If the page-0 request fails, the old rows are cleared, so a failed reload
                    // shows an empty list instead of earlier topics. A failure on a later page
                    // keeps what is shown.
                    if (mPage == 0) {
                        mData.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                    onLoad(mListView);
                }
            });
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("我的话题");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyHobbyActivity.this.finish();
            }
        });

        TextView rightTv = (TextView) findViewById(R.id.navibarback_tv_right);
        rightTv.setVisibility(View.VISIBLE);
        // The right-side text loses its compound drawables and gets 12dp of right padding,
        // converted to pixels by DensityUtil.dip2px.
        rightTv.setCompoundDrawables(null, null, null, null);
        rightTv.setPadding(0, 0, DensityUtil.dip2px(mContext, 12.0F), 0);
        rightTv.setText("发布");
        rightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked again at click time, so a member who has no key yet gets the
                // login dialog instead of the create screen.
                String loginID = GeLinApp.getInstance().getLoginID();
                if (TextUtils.isEmpty(loginID)) {
                    createLoginAlertDialog();
                } else {
                    Intent intent = new Intent(mContext, CreateTopicActivity.class);
                    intent.putExtra("intent_data", 1);
                    startActivity(intent);
                }
            }
        });

        mListView = (XListView) findViewById(R.id.myhobby_listview);
        mData = new ArrayList<>();
        mAdapter = new TopicCommentAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(false);
        // Pull-to-refresh is off and onRefresh below is empty, so only load-more and onStart fetch
        // data.
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                requestData();
            }
        });
    }
}
