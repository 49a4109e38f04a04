/*
 * Shows one discussion thread as a chat-style list, loaded 20 comments at a time for the thread
 * and message keys from the launching Intent. The list only loads more, by scrolling or auto-load.
 * Each page that arrives with data is appended and advances the page counter. The adapter picks
 * one of two row layouts by whether a comment's MemberAccountID matches the logged-in user, and
 * reuses rows through a ViewHolder kept in each view's tag.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Dialogue;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 对话页面
 * 
 * @ClassName DialogueActivity
 */
public class DialogueActivity extends BaseActivity {

	private String mDiscussParentID;
	private String mHotMessageKey;
	private XListView mListView;
	private ArrayList<Dialogue> mData;
	private DialogueAdapter mAdapter;
	/**
	 * Zero-based index of the next page to request. It advances only when a page arrives with
	 * data, so a page that fails is asked for again on the next load.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhobby);
		// initView runs before the first request because the callback writes into mData and
		// mAdapter, which initView creates.
		initView();
		mDiscussParentID = getIntent().getStringExtra("intent_data");
		mHotMessageKey = getIntent().getStringExtra("hotMessageKey");
		requestDialogueData();
	}

	/**
	 * 请求网络数据
	 * 
	 * @Title: requestDialogueData
	 * @return: void
	 */
	private void requestDialogueData(){
		// Without a parent discussion ID no request is sent, neither at start nor on later
		// load-more calls.
		if (!TextUtils.isEmpty(mDiscussParentID)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetCommentHotMessage");
			params.addBodyParameter("hotMessageKey", mHotMessageKey);
			params.addBodyParameter("discussParentID", mDiscussParentID);
			params.addBodyParameter("pageIndex", mPage + "");
			params.addBodyParameter("pageSize", "20");

			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<ArrayList<Dialogue>>>() {
					},
					new ResultCallBack<ArrayList<Dialogue>>() {

						@Override
						public void onSuccess(
								BaseActivity activity,
								CommonEntity<ArrayList<Dialogue>> t,
								String resultMsg) {
							if(t != null && t.Data != null){
								// Page 0 replaces any existing rows and later pages append. For
								// example, after pages 0 and 1 arrive, mData holds both and mPage
								// is 2.
								if (mPage == 0) {
									mData.clear();
								}
								mData.addAll(t.Data);
								mAdapter.notifyDataSetChanged();
								mPage++;
							}
							// onLoad runs whether or not data came back, and onFail calls it too,
							// so every request ends with it.
							onLoad(mListView);
						}

                        @Override
                        public void onFail(BaseActivity activity, CommonEntity<ArrayList<Dialogue>> t, String resultMsg) {
                            super.onFail(activity, t, resultMsg);
                            onLoad(mListView);
                        }
                    });
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("对话");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogueActivity.this.finish();
					}
				});
		findViewById(R.id.myhobby_rl).setBackgroundResource(R.color.white);
		mListView = (XListView) findViewById(R.id.myhobby_listview);
		mData = new ArrayList<Dialogue>();
		mAdapter = new DialogueAdapter();
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh is off and its callback is empty, so new pages come only from load-more,
		// which also fires automatically.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				requestDialogueData();
			}
		});
	}
	
	class DialogueAdapter extends BaseAdapter{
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
		public int getItemViewType(int position) {
			// Type 0 is for comments whose MemberAccountID equals the current login ID; all others
			// are type 1.
			if(mData.get(position).MemberAccountID.equals(GeLinApp.getInstance().getLoginID())){
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			// With two declared types, the list hands getView only convertViews inflated for the
			// same type, so the holder taken from the tag matches the layout.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Dialogue dialogue = mData.get(position);
			int type = getItemViewType(position);
			ViewHolder holder = null;
			TextView tv = null;
			switch (type) {
			case 0:
				// A row is inflated only when there is nothing to recycle. Otherwise the holder
				// saved in the tag is reused instead of looking the views up again.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = View.inflate(mContext, R.layout.dialogue_list_leftitem, null);
					holder.contentTv = (TextView) convertView.findViewById(R.id.dialogueleft_tv_content);
					holder.cirView = (CircleImageView) convertView.findViewById(R.id.dialogueleft_iv_icon);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				break;
			case 1:
				if(convertView == null){
					holder = new ViewHolder();
					convertView = View.inflate(mContext, R.layout.dialogue_list_rightitem, null);
					holder.contentTv = (TextView) convertView.findViewById(R.id.dialogueright_tv_content);
					holder.cirView = (CircleImageView) convertView.findViewById(R.id.dialogueright_iv_icon);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				break;
			case 2:
				if(convertView == null){
					tv = new TextView(mContext);
					tv.setTextSize(12);
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundColor(Color.rgb(255, 255, 255));
					tv.setTextColor(getResources().getColor(R.color.text_light_gray));
					convertView = tv;
				}else{
					tv = (TextView) convertView;
				}
				break;

			default:
				break;
			}
			switch (type) {
			case 0:
				holder.contentTv.setText(dialogue.Remark);
				// The comment's Name field is given to the image loader as the source for the
				// round avatar.
				BitmapUtil.createBitmapUtils(mContext).display(holder.cirView, dialogue.Name);
				break;
			case 1:
				holder.contentTv.setText(dialogue.Remark);
				BitmapUtil.createBitmapUtils(mContext).display(holder.cirView, dialogue.Name);
				break;
			case 2:
				tv.setText(dialogue.Remark);
				break;
			}
			return convertView;
		}
		
		class ViewHolder{
			public TextView contentTv;
			public CircleImageView cirView;
		}
	}
}
