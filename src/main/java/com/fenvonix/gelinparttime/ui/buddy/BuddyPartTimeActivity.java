/*
 * Shows the partner job categories for the saved city as a grid of coloured buttons and opens a
 * job list for the chosen category. initView creates mData and the adapter before requestData
 * runs, because both callbacks change mData and notify mAdapter. A successful fetch replaces the
 * list and a failed one empties it. The city label in the title bar opens a city picker; when it
 * returns, the list is fetched again only if the saved city ID changed. Choosing a category starts
 * PartTimeActivity for a result, and a result code of 3 from it closes this screen too.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.home.PartTimeActivity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 *  查看结伴兼职
 */
public class BuddyPartTimeActivity extends BaseActivity implements
        View.OnClickListener {

    private GridView mGridView;

    private TextView mRightTv;

    /**
     * City ID of the current list; onActivityResult compares the saved ID with it to skip a
     * refetch when the city has not changed.
     */
    private String mCityId;

    private BuddyPartTimeAdapter mAdapter;

    /**
     * Backing list for the grid, created once in initView and afterwards only cleared and
     * refilled, so the adapter keeps reading the same list object.
     */
    private ArrayList<DataEntity> mData;

    /**
     * Button colours used in turn by grid position, e.g. position 12 uses index 12 % 10 = 2, which
     * is "#40c653".
     */
    private String[] colorStrs = {"#ebbd5b", "#8fbc2d", "#40c653", "#d1bc91",
            "#5eb7a3", "#24a845", "#ff9c00", "#b2a4c7", "#f65251", "#40e6be"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_parttime);
        ViewUtils.inject(this);
        initView();
        startProgressDialog();
        requestData();
    }

    private void requestData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "PositionCategorys");
        // The city ID is read from SPUtil under "SP_CITYID", with "170" used when nothing is
        // stored.
        params.addBodyParameter("cityKey",
                SPUtil.getData(mContext, "SP_CITYID", "170").toString());
        params.addBodyParameter("bPartner", "true");
        httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
                new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
                },
                new ResultCallBack<ArrayList<DataEntity>>() {

                    @Override
                    public void onFail(BaseActivity activity,
                                       CommonEntity<ArrayList<DataEntity>> entity, String msg) {
                        super.onFail(activity, entity, msg);
                        // Empties the grid so that a failed reload does not leave the previous
                        // city's categories on screen.
                        if (mData != null) {
                            mData.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(BaseActivity activity,
                                          CommonEntity<ArrayList<DataEntity>> entity, String msg) {
                        // A missing body or list keeps the current grid unchanged.
                        if (entity == null || entity.Data == null)
                            return;
                        mData.clear();
                        mData.addAll(entity.Data);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("结伴兼职");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mRightTv = (TextView) findViewById(R.id.navibarback_tv_right);
        mRightTv.setVisibility(View.VISIBLE);

        mRightTv.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.buddy_parttime_gridview);
        mData = new ArrayList<DataEntity>();
        mAdapter = new BuddyPartTimeAdapter();
        mGridView.setAdapter(mAdapter);
        String cityName = (String) SPUtil.getData(mContext, "SP_CITY_NAME", "");
        mCityId = (String) SPUtil.getData(mContext, "SP_CITYID", "");
        if (!TextUtils.isEmpty(cityName)) {
            mRightTv.setText(cityName);
        }
    }

    /**
     * The eight radii are x/y pairs for the four corners, so every corner is rounded by 8 pixels;
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public Drawable getBackGroundDrawable(String colorString) {
        float radius = 8;
        RoundRectShape rr = new RoundRectShape(new float[]{radius, radius,
                radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor(colorString));
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Reads mData directly, so once notifyDataSetChanged is called it shows whatever requestData
     * last placed there.
     */
    class BuddyPartTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mData == null ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new Button is built on every call, with its height taken from DensityUtil.dip2px
            // for 65.
            Button btn = new Button(mContext);
            btn.setHeight(DensityUtil.dip2px(mContext, 65));
            btn.setTextColor(Color.WHITE);
            btn.setText(mData.get(position).Name);
            btn.setBackgroundDrawable(getBackGroundDrawable(colorStrs[position
                    % colorStrs.length]));

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The "teamkey" extra that started this screen is passed on unchanged to the
                    // job list.
                    String teamKey = getIntent().getStringExtra("teamkey");
                    Intent intent = new Intent(mContext, PartTimeActivity.class);
                    String name = mData.get(position).Name;
                    // 去掉名称后括号中的部分
                    int bracketIndex = name.indexOf("(");
                    if (bracketIndex >= 0) {
                        name = name.substring(0, bracketIndex);
                    }
                    intent.putExtra("parttime_name", name);
                    intent.putExtra("parttime_id", mData.get(position).ID);
                    intent.putExtra("teamkey", teamKey);
                    intent.putExtra("isBuddy", true);
                    // Request code 2 pairs with the resultCode 3 check in onActivityResult.
                    startActivityForResult(intent, 2);
                }
            });

            return btn;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navibarback_tv_right:
                Intent intent = new Intent(mContext, SelExListActivity.class);
                // Request code 1 pairs with the city check in onActivityResult; the extra value 1
                // is passed to SelExListActivity as it is.
                intent.putExtra("intent_data", 1);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city values are read again from SPUtil, not from the returned Intent, and the grid
        // reloads only when the ID differs from mCityId.
        if (requestCode == 1 && resultCode == 1) {
            // 获取城市Id
            String cityName = (String) SPUtil.getData(mContext,
                    "SP_CITY_NAME", "");
            String cityId = (String) SPUtil.getData(mContext, "SP_CITYID", "");
            if (!mCityId.equals(cityId)) {
                mCityId = cityId;
                mRightTv.setText(cityName);
                requestData();
            }
        }
        // A result code of 3 from the job list closes this screen as well.
        if (requestCode == 2 && resultCode == 3) {
            finish();
        }
    }
}
