/*
 * Shows a team's details and lets the logged-in user ask to join it. onCreate injects the
 * annotated views and wires the buttons, then requestData fetches the team named by the
 * "intent_data" extra. The first Team returned is kept in mTeam and copied into the views by
 * setData. postApply reads mTeam, so the apply button does nothing until that fetch has succeeded,
 * and it also needs a login ID.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

// 申请加入团队
public class ApplyJoinTeamActivity extends BaseActivity {

    @ViewInject(R.id.applyteam_iv_logo)
    private ImageView mIconIv;

    @ViewInject(R.id.applyteam_tv_logo)
    private TextView mIconTv;

    @ViewInject(R.id.applyteam_btn_name)
    private Button mNameBtn;

    @ViewInject(R.id.applyteam_btn_id)
    private Button mIdBtn;

    @ViewInject(R.id.applyteam_btn_address)
    private Button mAddressBtn;

    @ViewInject(R.id.applyteam_btn_num)
    private Button mNumberBtn;

    @ViewInject(R.id.applyteam_btn_slogan)
    private Button mSloganBtn;

    @ViewInject(R.id.applyteam_btn_introduce)
    private Button mIntroduceBtn;

    @ViewInject(R.id.applyteam_btn_attr)
    private Button mAttrBtn;

    @ViewInject(R.id.applyteam_btn_apply)
    private Button mApplyBtn;

    /**
     * Null until the requestData callback stores the first team; setData and postApply both check
     * it before use.
     */
    private Team mTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_jointeam);
        // Must run before initView, which calls setOnClickListener on the injected mApplyBtn and
        // would otherwise reach an unset field.
        ViewUtils.inject(this);
        initView();
        requestData();
    }

    /**
     * 请求团队详情
     */
    private void requestData() {
        String teamKey = getIntent().getStringExtra("intent_data");
        // An empty or absent key sends no request, so mTeam stays null and the apply button has no
        // effect.
        if (!TextUtils.isEmpty(teamKey)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "TeamDetail");
            params.addBodyParameter("teamKey", teamKey);
            httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
                    new TypeToken<CommonEntity<ArrayList<Team>>>() {
                    },
                    new ResultCallBack<ArrayList<Team>>() {

                        @Override
                        public void onSuccess(BaseActivity activity,
                                              CommonEntity<ArrayList<Team>> entity, String msg) {
                            // Only the first element of the list is used; an empty or missing list
                            // leaves the screen as laid out.
                            if (entity != null && entity.Data != null && !entity.Data.isEmpty()) {
                                mTeam = entity.Data.get(0);
                                setData();
                            }
                        }
                    });
        }
    }

    private void setData() {
        if (mTeam != null) {
            BitmapUtil.createBitmapUtils(mContext).display(mIconIv, mTeam.Image);
            // The slogan fills both the text under the logo and the slogan button.
            setValue(mIconTv, mTeam.Slogan);
            setValue(mNameBtn, mTeam.Name);
            setValue(mIdBtn, mTeam.ID);
            // Joins the three region names with single spaces, e.g. province "A", city "B" and
            // district "C" give "A B C".
            setValue(mAddressBtn, mTeam.ProvinceName + " " + mTeam.CityName
                    + " " + mTeam.DistrictName);
            // The member count gets the suffix 人, e.g. 12 becomes "12人".
            setValue(mNumberBtn, mTeam.PeopleNumber + "人");
            setValue(mSloganBtn, mTeam.Slogan);
            setValue(mIntroduceBtn, mTeam.Remark);
            setValue(mAttrBtn, mTeam.TeamCategoryName);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText("申请加入团队");
        findViewById(R.id.navibarback_iv_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mApplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postApply();
            }
        });
    }

    /**
     * Returns without a word when no team with an ID has loaded; with a team but no login ID it
     * opens the login dialog instead. Unlike the detail screens elsewhere, no progress dialog is
     * started here, and success only shows the server message.
     */
    private void postApply() {
        if (mTeam == null || TextUtils.isEmpty(mTeam.ID)) {
            return;
        }
        String key = GeLinApp.getInstance().getLoginID();
        if (TextUtils.isEmpty(key)) {
            createLoginAlertDialog();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "MemberJoinTeam");
        params.addBodyParameter("memberAccountKey", key);
        params.addBodyParameter("teamKey", mTeam.ID);

        httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
                new TypeToken<CommonEntity<Object>>() {
                },
                new ResultCallBack<Object>() {

                    @Override
                    public void onSuccess(BaseActivity activity,
                                          CommonEntity<Object> entity, String msg) {
                        if (!TextUtils.isEmpty(msg))
                            showToast(msg);
                    }
                });
    }
}
