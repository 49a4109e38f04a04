/*
 * Shows a paged list of schools for the province and city saved in preferences and returns the
 * tapped school to the caller. getCityRequest shows the saved city name, resets mPage to 0 and
 * loads the first page. Each load-more from XListView calls requestData with the current mPage,
 * and a successful response appends to mData, rebuilds the names in items and advances mPage. The
 * right navigation text opens CityListActivity, and a result of 1 from it reloads from page 0.
 * Tapping a row returns its DataEntity as "intent_data".
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
import com.markmao.pulltorefresh.widget.XListView;
import com.lidroid.xutils.http.RequestParams;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class SelListActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * 当前页面
     */
    private int mPage = 0;

    /**
     * 数据列表
     */
    private XListView mListView;

    /**
     * mData and items stay index-aligned: items holds the names of mData in the same order and
     * backs the adapter.
     */
    private ArrayList<DataEntity> mData;
    private ArrayAdapter<String> mAdapter;
    private ArrayList<String> items;
    private TextView mNavRightTv;

    @Override
    public Integer getContentLayoutID() {
        return R.layout.activity_sel_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delSlidingMenu();
        initView();
        getCityRequest();
    }

    // 更新界面的数据
    private void requestData(int page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "GetUniversityByPage");
        // If no province or city is saved, "0" is sent.
        params.addBodyParameter("provinceID", SPUtil.getData(SelListActivity.this, "SP_PROVINCEID", "0").toString());
        params.addBodyParameter("cityID", SPUtil.getData(SelListActivity.this, "SP_CITYID", "0").toString());
        params.addBodyParameter("PageIndex", String.valueOf(page));
        // Page size is fixed at 20; after two successful loads mPage is 2, and the third request
        // asks for PageIndex 2.
        params.addBodyParameter("pageSize", "20");

        httpPostRequest(GeLinUrl.IP + "/DataMgt/DataInterface/AppDataHandler.ashx", params,
                new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
                }, new ResultCallBack<ArrayList<DataEntity>>() {
                    @Override
                    public void onSuccess(
                            BaseFragmentActivity activity,
                            CommonEntity<ArrayList<DataEntity>> result, String hint) {
                        if (null != result.Data) {

                            // Page 0 clears the old entries first, so a reload after a city change
                            // replaces the previous schools.
                            if (mPage == 0) {
                                mData.clear();
                            }
                            mData.addAll(result.Data);

                            if (items == null) {
                                items = new ArrayList<String>();
                            }
                            // items is refilled in place because the adapter holds this list
                            // instance; assigning a new list would not reach the adapter.
                            items.clear();
                            for (DataEntity entity : mData) {
                                items.add(entity.Name);
                            }

                            mAdapter.notifyDataSetChanged();
                            // mPage advances only on a success with non-null Data, so a failed
                            // page is asked for again on the next load-more.
                            mPage++;
                            onLoad(mListView);
                        }

                    }

                    @Override
                    public void onFail(
                            BaseFragmentActivity activity,
                            CommonEntity<ArrayList<DataEntity>> result, String hint) {
                        super.onFail(activity, result, hint);
                        // A failed first page empties the list so schools from the previous city
                        // are not left showing.
                        if (mPage == 0) {
                            mData.clear();
                            items.clear();
                        }
                        mAdapter.notifyDataSetChanged();
                        onLoad(mListView);
                    }

                });
    }

    private void initView() {
        ((TextView)findViewById(R.id.navibarback_tv_title)).setText("选择学校");

        mNavRightTv = (TextView) findViewById(R.id.navibarback_tv_right);
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelListActivity.this.finish();
            }
        });
        mNavRightTv.setVisibility(View.VISIBLE);
        mNavRightTv.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.sel_pullview);

        mData = new ArrayList<DataEntity>();


        items = new ArrayList<String>();

        mAdapter = new ArrayAdapter<String>(SelListActivity.this, android.R.layout.simple_list_item_1, items);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Pull-to-refresh is off; new pages come only from the load-more footer, which also fires
        // automatically.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                requestData(mPage);

            }
        });
    }

    @Override
    public void clickListenerAction(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent data = new Intent();
        // The id comes from ArrayAdapter, where it equals the item's index, so it indexes mData
        // directly because mData and items share order.
        data.putExtra("intent_data", mData.get((int) id));
        // Returns result code 1 with the chosen entity and closes the screen.
        SelListActivity.this.setResult(1, data);
        SelListActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navibarback_tv_right:
                Intent intent = new Intent(SelListActivity.this, CityListActivity.class);
                // Request code 1 is matched in onActivityResult.
                intent.putExtra("intent_data", 1);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the city screen triggers a reload; any other result keeps the
        // current list.
        if (requestCode == 1
                && resultCode == 1) {
            getCityRequest();
        }
    }

    /**
     * 显示当前城市并重新加载学校列表
     */
    private void getCityRequest() {
        String cityName = (String) SPUtil.getData(SelListActivity.this, "SP_CITY_NAME", "");
        // An empty saved name leaves the label's current text in place.
        if (!TextUtils.isEmpty(cityName)) {
            mNavRightTv.setText(cityName);
        }
        startProgressDialog();
        // Resetting mPage before the request makes the response clear the old list rather than
        // append to it.
        mPage = 0;
        requestData(mPage);
    }

}
