/*
 * Form for publishing a topic. The launching Intent's category key picks the topic type and screen
 * title, and an optional team key replaces the logged-in user as publisher. The attribute is
 * chosen from a single-choice dialog. onStart fills the publisher label with the user name. Submit
 * checks that label, then title, type, attribute and content, before posting everything to the
 * server. A successful post sets result 1 and closes the screen.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 发布话题
 *
 * @ClassName CreateTopicActivity
 */
public class CreateTopicActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.createtopic_edit_title)
    private EditText mTitleEdit;
    @ViewInject(R.id.createtopic_edit_content)
    private EditText mContentEdit;
    @ViewInject(R.id.createtopic_tv_releaser)
    private TextView mReleaserTv;
    @ViewInject(R.id.createtopic_btn_type)
    private Button mTypeBtn;
    @ViewInject(R.id.createtopic_btn_attr)
    private Button mAttrBtn;
    @ViewInject(R.id.createtopic_btn_submit)
    private Button mSubmitBtn;
    /**
     * Dialog labels. The chosen index is sent as index + 1, so personal, team and partner become
     * nSign 1, 2 and 3.
     */
    private String[] typeItems = {"个人发布话题", "团队发布话题", "结伴兼职话题"};
    private String[] attrItems = {"普通", "头条", "置顶", "精品"};
    private int mTypeSel;//类型 0;个人 1团队 2结伴

    private int mAttrSel;//属性 0：普通 1：头条 2：置顶 3：精品

    /**
     * Sent with every post. It stays empty unless the category key is 4 and the Intent supplies
     * job keys.
     */
    private String mJobKeys = "";

    private int mMessageCategoryKey;

    /**
     * Publisher ID: the login ID by default, replaced by a non-empty "teamkey" extra.
     */
    private String mPublisher = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The category key defaults to 1. A key of 2 selects the team type and 4 the partner type.
        // Any other value keeps type 0 and the personal title, but the raw key is still sent as
        // messageCategoryKey.
        mMessageCategoryKey = getIntent().getIntExtra("intent_data", 1);
        mPublisher = GeLinApp.getInstance().getLoginID();
        String extra = getIntent().getStringExtra("teamkey");
        if(!TextUtils.isEmpty(extra)){
            mPublisher = extra;
        }
        String title = "发布个人话题";
        if (mMessageCategoryKey == 2) {
            mTypeSel = 1;
            title = "发布团队话题";
        } else if (mMessageCategoryKey == 4) {
            mTypeSel = 2;
            title = "发布兼职话题";
            String jobkeys = getIntent().getStringExtra("jobkeys");
            if (!TextUtils.isEmpty(jobkeys)) {
                mJobKeys = jobkeys;
            }
        }
        mTypeBtn.setText(typeItems[mTypeSel]);
        ((TextView) findViewById(R.id.navibarback_tv_title)).setText(title);
        findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateTopicActivity.this.finish();
            }
        });
        mAttrBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The user name is read again on every start, so a name set while this screen was in the
        // background shows when it returns. With no name, the label keeps its layout text.
        String alias = GeLinApp.getInstance().getUsername();
        if (!TextUtils.isEmpty(alias)) {
            mReleaserTv.setText(alias);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createtopic_btn_type:

                // The dialog opens with the current choice checked and closes on the first tap,
                // keeping the tapped index.
                new AlertDialog.Builder(mContext).setTitle("请选择").setSingleChoiceItems(typeItems, mTypeSel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTypeBtn.setText(typeItems[which]);
                        mTypeSel = which;
                    }
                }).show();
                break;

            case R.id.createtopic_btn_attr:
                new AlertDialog.Builder(mContext).setTitle("请选择").setSingleChoiceItems(attrItems, mAttrSel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAttrBtn.setText(attrItems[which]);
                        mAttrSel = which;
                    }
                }).show();
                break;

            case R.id.createtopic_btn_submit:
                // An empty publisher label means no user name, so a login prompt is shown instead
                // of posting. Otherwise the && chain stops at the first empty field, and later
                // fields are not checked.
                if (Validate.isEmpty(mContext, mReleaserTv, "请先登录！")) {
                    createLoginAlertDialog();
                } else if (!Validate.isEmpty(mContext, mTitleEdit, "请输入话题的标题！") && !Validate.isEmpty(mContext, mTypeBtn, "请输入选择话题类别！") && !Validate.isEmpty(mContext, mAttrBtn, "请输入选择话题属性！")
                        && !Validate.isEmpty(mContext, mContentEdit, "请输入内容！")) {
                    postCreateTopic();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交新话题
     */
    private void postCreateTopic() {
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "ReleaseHotMessage");
        // Example: type 团队发布话题 (index 1) with attribute 精品 (index 3) sends nSign "2" and
        // messagePropertyKey "4".
        params.addBodyParameter("nSign", (mTypeSel + 1) + "");
        params.addBodyParameter("messageTitle", mTitleEdit.getText().toString().trim());
        params.addBodyParameter("messageCategoryKey", mMessageCategoryKey + "");
        params.addBodyParameter("messagePropertyKey", (mAttrSel + 1) + "");
        params.addBodyParameter("messageRemark", mContentEdit.getText().toString().trim());
        params.addBodyParameter("publisher", mPublisher);
        params.addBodyParameter("jobKeys", mJobKeys);
        httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {
        }, new ResultCallBack<Object>() {

            @Override
            public void onSuccess(BaseActivity activity, CommonEntity<Object> t, String resultMsg) {
                if (!TextUtils.isEmpty(resultMsg)) {
                    activity.showToast(resultMsg);
                }
                // Result code 1 tells the caller a topic was published. It is set only in
                // onSuccess, right before the screen closes.
                setResult(1);
                finish();
            }

        });
    }
}
