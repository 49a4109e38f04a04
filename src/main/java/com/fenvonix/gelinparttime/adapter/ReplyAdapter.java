/*
 * Shows replies to a topic, each with an avatar loaded by xUtils BitmapUtils, the author name, a
 * relative time, a fixed source label and the reply text. Tapping a row's comment icon opens the
 * one shared DialogPopup, and submitting its text calls postReply. postReply sends a form POST
 * through the hosting BaseActivity and dismisses the popup on success. Tapping the look button
 * starts DialogueActivity with the row's reply ID and the topic key. The topic key comes from
 * setmHotMessageKey, is shared by all rows, and is null until set.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.ReplyTopic;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.person.DialogueActivity;
import com.fenvonix.gelinparttime.util.DateUtil;
import com.fenvonix.gelinparttime.view.DialogPopup;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;
import com.fenvonix.gelinparttime.application.GeLinApp;

public class ReplyAdapter extends BaseAdapter {
    /**
     * The constructor casts the given Context, so it must be a BaseActivity or construction throws
     * ClassCastException. The activity is used both to start activities and to send HTTP requests.
     */
    private BaseActivity mActivity;
    private ArrayList<ReplyTopic> mData;
    /**
     * One popup serves the whole list, so the row that opened it last decides where a reply goes.
     */
    private DialogPopup mDialogPopup;
    private BitmapUtils bitmapUtils;
    private String mHotMessageKey;


    public ReplyAdapter(Context context, ArrayList<ReplyTopic> data) {
        mActivity = (BaseActivity) context;
        mData = data;
        mDialogPopup = new DialogPopup(mActivity);

        // The app icon is shown while loading and after a failed load, and decoded bitmaps are
        // kept in a memory cache.
        bitmapUtils = new BitmapUtils(mActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
        bitmapUtils.configMemoryCacheEnabled(true);
    }

    public void setmHotMessageKey(String hotMessageKey){
        mHotMessageKey = hotMessageKey;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.teamreply_list_item, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.teamreply_tv_content);
            holder.nameTv = (TextView) convertView.findViewById(R.id.teamreplyitem_tv_name);
            holder.timeTv = (TextView) convertView.findViewById(R.id.teamreplyitem_tv_time);
            holder.srcTv = (TextView) convertView.findViewById(R.id.teamreplyitem_tv_src);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.teamreplyitem_iv_icon);
            holder.commentIv = (ImageView) convertView.findViewById(R.id.teamreply_iv_comment);
            holder.seeTalk = (Button) convertView.findViewById(R.id.teamreply_btn_look);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyTopic topic = mData.get(position);

        // Name is passed as the image source. When it is null, the load is skipped and the default
        // image is shown.
        if (topic.Name != null) {
            bitmapUtils.display(holder.iconIv, topic.Name);
        } else {
            holder.iconIv.setImageResource(R.drawable.app_icon);
        }
        holder.nameTv.setText(topic.MemberAccountName);

        String time = topic.CreateDate;
        try {
            time = DateUtil.showTime(topic.CreateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.timeTv.setText(time);

        holder.srcTv.setText("来源");

        holder.contentTv.setText(topic.Remark);

        // New listeners are made on every bind, so a recycled row never keeps a listener that
        // points at its old position.
        holder.commentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogPopup.show(v);
                // The pop listener is replaced on each tap, so a submit posts against the row
                // whose icon was tapped most recently.
                mDialogPopup.setOnDialogPopListener(new DialogPopup.OnDialogPopListener() {
                    @Override
                    public void onDialogPop(final DialogPopup popup, String editStr) {
                        postReply(popup, position, editStr);
                    }
                });
            }
        });

        holder.seeTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DialogueActivity.class);
                // The ID is read from mData at click time rather than at bind time.
                intent.putExtra("intent_data", mData.get(position).ID);
                intent.putExtra("hotMessageKey",mHotMessageKey);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Posts editStr as a reply to the comment at position. The comment ID goes in discussParentID
     * and the logged-in member in memberAccountKey, and hotMessageKey is the stored topic key.
     * discussName is "回复评论" followed by the ID, so ID 15 gives "回复评论15".
     */
    private void postReply(final DialogPopup popup, int position, String editStr) {
        // Every field is sent as a form body parameter under the action CommentHotMessage.
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "CommentHotMessage");

        params.addBodyParameter("memberAccountKey", GeLinApp.getInstance().getLoginID());//回复者(当前用户)Id
        params.addBodyParameter("hotMessageKey", mHotMessageKey);//帖子Id
        params.addBodyParameter("discussParentID", mData.get(position).ID);//评论Id
        params.addBodyParameter("discussName", "回复评论"+mData.get(position).ID);
        params.addBodyParameter("discussRemark", editStr);//回复内容
        mActivity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params, new TypeToken<CommonEntity<Object>>() {}, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(final BaseActivity activity, CommonEntity<Object> result,final String msg) {
                // The popup is dismissed only in this success callback, and a server message is
                // toasted only when it is non-empty.
                popup.dismiss();
                if(!TextUtils.isEmpty(msg)){
                    activity.showToast(msg);
                }
            }
        });
    }

    class ViewHolder {
        public ImageView iconIv, commentIv;
        public TextView nameTv, timeTv, srcTv, contentTv;
        public Button seeTalk;
    }
}
