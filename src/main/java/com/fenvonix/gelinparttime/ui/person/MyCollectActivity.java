/*
 * Shows the logged-in member's saved jobs as a paged list, lets a row open the job's details, and
 * removes a saved job through the adapter's row button. requestData posts MemberJobCollection with
 * the stored coordinates and appends each page to mData, which MyCollectAdapter shares. A
 * row-button click reads the row position from the view's tag, and delCollectRequest posts
 * DeleteMemberJobCollection for that row's ID. On success delCollectRequest removes that row
 * locally instead of reloading the list.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.MyCollectAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * desc: 我的收藏
 */
public class MyCollectActivity extends BaseActivity {

    private XListView mListView;

    private ArrayList<Job> mData;

    private MyCollectAdapter mAdapter;

    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_setting layout and its setting_listview.
        setContentView(R.layout.activity_setting);
        initView();

        requestData();
    }

    private void requestData() {
        String loginID = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            startProgressDialog();
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "MemberJobCollection");
            params.addBodyParameter("memberAccountKey", loginID);
            // Saved coordinates are sent as strings, and the default 0.00 is used when none have
            // been stored.
            params.addBodyParameter("longitude", SPUtil.getData(mContext, "sp_longitude", "0.00")
                    .toString());
            params.addBodyParameter("latitude", SPUtil.getData(mContext, "sp_latitude", "0.00")
                    .toString());
            params.addBodyParameter("pageIndex", mPage + "");
            params.addBodyParameter("pageSize", "20");

            httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Job>>>() {
            }, new ResultCallBack<ArrayList<Job>>() {

                @Override
                public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Job>> data, String message) {
                    // Any non-null list advances mPage, even an empty one, and page 0 replaces the
                    // rows instead of appending. Example: the first reply has 20 rows, mData holds
                    // 20 and mPage becomes 1.
                    if (data.Data != null) {
                        if (mPage == 0) {
                            mData.clear();
                        }
                        mData.addAll(data.Data);
                        mPage++;
                        mAdapter.notifyDataSetChanged();
                    }
                    onLoad(mListView);
                }

                @Override
                public void onFail(BaseActivity activity, CommonEntity<ArrayList<Job>> data, String message) {
                    super.onFail(activity, data, message);
                    onLoad(mListView);
                }
            });
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("我的收藏");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyCollectActivity.this.finish();
            }
        });
        mListView = (XListView) findViewById(R.id.setting_listview);
        mData = new ArrayList<>();
        mAdapter = new MyCollectAdapter(mContext, mData);
        mAdapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's button view carries its row position as a tag, and a view without
                // a tag is ignored.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    delCollectRequest(position);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PartTimeDetailActivity.class);
                // The row is found by the listener's long id cast to int, and its job ID goes to
                // PartTimeDetailActivity as intent_data.
                intent.putExtra("intent_data", mData.get((int) id).ID);
                startActivity(intent);
            }
        });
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

    /**
     * position is final because the success callback below uses it to remove the row.
     */
    private void delCollectRequest(final int position) {
        String loginID = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            // Unlike requestData, no progress dialog is started for this request.
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "DeleteMemberJobCollection");
            params.addBodyParameter("memberAccountKey", loginID);
            // Only this one row's ID is sent as jobKeys.
            params.addBodyParameter("jobKeys", mData.get(position).ID);

            httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
            }, new ResultCallBack<Object>() {

                @Override
                public void onSuccess(BaseActivity activity, CommonEntity<Object> data, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        activity.showToast(message);
                    }

                    // The int argument selects List.remove(int), removing by the index captured at
                    // click time. mData must still be in the same order when the reply arrives.
                    mData.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
