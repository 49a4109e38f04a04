/*
 * Shows the logged-in member's team invitations as a paged list and lets each one be accepted or
 * declined. initView builds an XListView whose only gesture is load-more, and each load-more calls
 * requestData with the current page index. requestData posts a GetTeamInvitation request and fills
 * mData, which InviteAdapter shares. postAgree sends an UpdateTeamInvitation request for one team
 * key and only shows the server's message. Both requests check for a login key first and show the
 * login dialog instead when none is present.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.InviteAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * desc: 结伴邀请
 */
public class InviteActivity extends BaseActivity {

    private XListView mListView;

    /**
     * Backing list handed to InviteAdapter in initView; requestData changes it in place and then
     * notifies the adapter, so the list object itself is never replaced.
     */
    private ArrayList<Team> mData;

    private InviteAdapter mAdapter;

    /**
     * Zero-based index sent as pageIndex. It starts at Java's default 0 and advances only after a
     * non-empty page arrives.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();

        requestData();
    }

    private void requestData() {
        String loginID = GeLinApp.getInstance().getLoginID();
        // Without a login key nothing is sent, and the paging state is left as it was.
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            startProgressDialog();
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "GetTeamInvitation");
            params.addBodyParameter("memberAccountKey", loginID);
            params.addBodyParameter("pageIndex", mPage + "");
            params.addBodyParameter("pageSize", "20");

            httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<ArrayList<Team>>>() {
            }, new ResultCallBack<ArrayList<Team>>() {

                @Override
                public void onSuccess(BaseActivity activity, CommonEntity<ArrayList<Team>> data, String message) {
                    // A missing or empty page leaves mPage unchanged, so the next load-more asks
                    // for the same page again. Example: pages 0 and 1 bring 20 rows each and mPage
                    // is 2; page 2 brings none and mPage stays 2.
                    if (data != null && data.Data != null && !data.Data.isEmpty()) {
                        // Page 0 replaces the rows shown rather than appending to them.
                        if (mPage == 0) {
                            mData.clear();
                        }
                        mData.addAll(data.Data);
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                    }
                    // onLoad runs on success whether or not rows arrived, and onFail runs it too,
                    // so every request ends with the list's load call.
                    onLoad(mListView);
                }

                @Override
                public void onFail(BaseActivity activity, CommonEntity<ArrayList<Team>> data, String message) {
                    super.onFail(activity, data, message);
                    onLoad(mListView);
                }
            });
        }
    }

    /**
     * 上传同意操作
     *
     * @param isAgree 是否同意
     */
    public void postAgree(String teamkey, String isAgree) {
        String loginID = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            startProgressDialog();
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "UpdateTeamInvitation");
            params.addBodyParameter("memberAccountKey", loginID);
            params.addBodyParameter("teamKey", teamkey);
            // operate carries the caller's isAgree string unchanged.
            params.addBodyParameter("operate", isAgree);

            httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
            }, new ResultCallBack<Object>() {

                @Override
                public void onSuccess(BaseActivity activity, CommonEntity<Object> data, String message) {
                    // Success only shows the server message; the rows already loaded are neither
                    // reloaded nor changed here.
                    if (!TextUtils.isEmpty(message)) {
                        InviteActivity.this.showToast(message);
                    }
                }
            });
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("结伴邀请");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InviteActivity.this.finish();
            }
        });
        mListView = (XListView) findViewById(R.id.setting_listview);
        mData = new ArrayList<>();
        mAdapter = new InviteAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is off and onRefresh below is empty; only load-more, also triggered
        // automatically, reaches requestData.
        mListView.setPullRefreshEnable(false);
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
