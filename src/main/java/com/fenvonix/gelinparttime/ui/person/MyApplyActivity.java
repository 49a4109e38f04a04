/*
 * Lists the job applications of the logged-in member with per-row and select-all checkboxes, and
 * deletes the checked ones. requestData pages through PositionsByMember results, sending the
 * stored coordinates, and appends them to mData, which MyApplyAdapter shares. Checkbox clicks from
 * the adapter rows, the select-all row and the delete button all come through this activity's
 * onClick. setCkSelect and setAllSelect flip the Job.isCheck flags and show the delete button
 * while anything is checked. delWork turns the list into a key string and posts
 * DeleteMemberPosition, and a successful delete reloads from page 0.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.MyApplyAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * desc: 我的申请列表
 */
public class MyApplyActivity extends BaseActivity implements View.OnClickListener {

    private XListView mListView;

    /**
     * Select-all box. setAllSelect inverts its state in code, and setCkSelect never updates it.
     */
    private CheckBox mCheckAll;

    private ArrayList<Job> mData;

    private MyApplyAdapter mAdapter;

    /**
     * Zero-based page index sent as pageIndex; delWorkRequest resets it to 0 to reload from the
     * start.
     */
    private int mPage;

    /**
     * Bound by ViewUtils.inject in onCreate. It is visible only while at least one row is checked.
     */
    @ViewInject(R.id.myapply_btn_del)
    private Button mDelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myapply);
        // Injection must run before initView, which sets a click listener on mDelBtn.
        ViewUtils.inject(this);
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
            params.addBodyParameter("action", "PositionsByMember");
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
                    // Any non-null list advances mPage, even an empty one. Example: page 0 brings
                    // 20 rows and mPage becomes 1; page 1 brings an empty list and mPage still
                    // becomes 2.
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
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("我的申请");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplyActivity.this.finish();
            }
        });
        findViewById(R.id.myapply_ll_checkall).setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mCheckAll = (CheckBox) findViewById(R.id.myapply_ck_all);
        mListView = (XListView) findViewById(R.id.myapply_listview);
        mData = new ArrayList<>();
        mAdapter = new MyApplyAdapter(mContext, mData);
        // Row checkbox clicks (applyitem_ck) from the adapter reach this activity's onClick.
        mAdapter.setClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PartTimeDetailActivity.class);
                // The row is taken from mData at the listener's long id cast to int, and its ID is
                // passed on to PartTimeDetailActivity.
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
     * 单项选中
     */
    private void setCkSelect(View v) {
        // The clicked view's tag is read as the row position, and a view without a tag is ignored.
        Integer position = (Integer) v.getTag();
        if (position != null) {
            // 每次点击取反
            mData.get(position).isCheck = !mData.get(position).isCheck;
            // 遍历list判断选中状态
            boolean hasSelect = false;
            // The delete button follows whether any row is still checked. Example: two of three
            // rows are checked and one is unchecked, so a row is still checked and the button
            // stays; unchecking the last one hides it.
            for (Job job : mData) {
                if (job.isCheck) {
                    hasSelect = true;
                    break;
                }
            }
            if (hasSelect) {
                mDelBtn.setVisibility(View.VISIBLE);
            } else {
                mDelBtn.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    // 全部选中
    private void setAllSelect() {
        // The click arrives on the surrounding myapply_ll_checkall view, so the box's state is
        // inverted here and then copied to every loaded row.
        boolean checked = mCheckAll.isChecked() ? false : true;
        mCheckAll.setChecked(checked);
        // With no rows loaded, the delete button stays hidden even when select-all becomes
        // checked.
        if (checked && !mData.isEmpty()) {
            mDelBtn.setVisibility(View.VISIBLE);
        } else {
            mDelBtn.setVisibility(View.GONE);
        }
        for (Job job : mData) {
            job.isCheck = checked;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myapply_ll_checkall: // 全选
                setAllSelect();
                break;
            case R.id.myapply_btn_del: // 删除
                // The whole loaded list is passed, and delWork reduces it to a key string through
                // getApplyId.
                delWork(mData);
                break;
            case R.id.applyitem_ck:
                setCkSelect(v);
                break;
            default:
                break;
        }
    }

    /**
     * 删除选中的申请
     */
    public void delWork(ArrayList<Job> data) {
        String loginID = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            createLoginAlertDialog();
        } else {
            String applyId = getApplyId(data);

            // If the key string is empty, no request is sent.
            if (!TextUtils.isEmpty(applyId)) {
                delWorkRequest(loginID, applyId);
            }
        }
    }

    private void delWorkRequest(String loginID, String applyId) {
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "DeleteMemberPosition");
        params.addBodyParameter("memberAccountKey", loginID);
        params.addBodyParameter("jobKeys", applyId);

        httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
        }, new ResultCallBack<Object>() {

            @Override
            public void onSuccess(BaseActivity activity, CommonEntity<Object> data, String message) {
                if (!TextUtils.isEmpty(message)) {
                    activity.showToast(message);
                }
                // Checked rows are never removed locally. Resetting mPage to 0 makes the reload's
                // success branch clear mData before refilling it, so deleted rows disappear with
                // the fresh data.
                mDelBtn.setVisibility(View.GONE);
                // 因为有删除
                mPage = 0;
                requestData();
            }
        });
    }

}
