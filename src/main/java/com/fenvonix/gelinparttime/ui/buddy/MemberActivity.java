/*
 * Shows the members of one team, named by the "intent_data" string extra, in a swipeable list
 * where members can be deleted. initView must run before requestMember, because it reads teamKey
 * and creates mData and mAdapter, which the request callback fills. The adapter labels row 0 as
 * leader. It gives other rows view type 0 only when the "teamtype" extra is 1, and the menu
 * creator adds a delete item only for type 0. A delete posts RemoveTeamMember with that row's
 * member ID, then reloads the whole list from the server.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.entity.Member;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 成员列表
 */
public class MemberActivity extends BaseActivity {

	private SwipeMenuListView mListView ;
	private ArrayList<Member> mData;
	private MemberAdapter mAdapter;
	/**
	 * Taken from the launching intent; when it is null or empty, requestMember sends nothing and
	 * the list stays empty.
	 */
	private String teamKey;
	/**
	 * Defaults to -1 when the extra is absent, which makes every row view type 1, so no row gets a
	 * delete item.
	 */
	private int teamType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		initView();
		
		requestMember();

	}
	
	/**
	 * Fetches members for teamKey and replaces the contents of mData; a null result or null Data
	 * leaves the current rows as they are. It also runs after each successful removal, to refresh
	 * the list.
	 */
	private void requestMember(){
		
		if(!TextUtils.isEmpty(teamKey)){
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("action", "TeamMembers");
			rp.addBodyParameter("teamKey",teamKey);
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", rp, new TypeToken<CommonEntity<ArrayList<Member>>>(){}, new ResultCallBack<ArrayList<Member>>() {

				@Override
				public void onSuccess(BaseActivity baseActivity,
						CommonEntity<ArrayList<Member>> result, String message) {
					if(null!=result&&null!=result.Data){
						// Clearing before adding makes a refresh after a removal replace the rows
						// rather than append copies of them.
						mData.clear();
						mData.addAll(result.Data);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		
	}

	private void initView() {
		
		// Read here because onCreate calls initView before requestMember, so the request sees this
		// key.
		teamKey = getIntent().getStringExtra("intent_data");
		
		teamType = getIntent().getIntExtra("teamtype", -1);

		// 头布局
		TextView title = ((TextView) findViewById(R.id.navibarback_tv_title));
		title.setText("成员列表");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 设置ListView
		mListView = (SwipeMenuListView)findViewById(R.id.member_listview);

		mData = new ArrayList<Member>();
		mAdapter = new MemberAdapter();

		mListView.setAdapter(mAdapter);

		// only view type 0 (non-leader rows of an own team) gets a delete menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The type comes from MemberAdapter.getItemViewType; type 1 (row 0, or any row
				// when teamType is not 1) matches no case and the menu gets no items.
				int viewType = menu.getViewType();
				switch (viewType) {
				case 0:
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// set item width
					deleteItem.setWidth(dp2px(90));
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);

					switch (menu.getViewType()) {
					case 0:
						// add to menu
						menu.addMenuItem(deleteItem);
					}

					break;
				}
			}

		};
		mListView.setMenuCreator(creator);
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator ever adds, the delete entry.
				switch (index) {
				case 0:
					removeMember(position);
					break;
				}
			}
		});

	}
	
	/**
	 * position is the swiped row, and its member's ID is sent, so mData must still match the shown
	 * rows when the click arrives. The row is not removed locally: the server message, if any, is
	 * shown as a toast and the list is reloaded.
	 */
	private void removeMember(final int position){
		
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("action", "RemoveTeamMember");
		rp.addBodyParameter("teamKey",teamKey);
		rp.addBodyParameter("memberAccountKey",mData.get(position).ID);
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", rp, new TypeToken<CommonEntity<Object>>(){}, new ResultCallBack<Object>() {

			@Override
			public void onSuccess(BaseActivity baseActivity,
					CommonEntity<Object> result, String message) {
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				requestMember();
				
			}
		});

	}

	class MemberAdapter extends BaseAdapter {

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
			// Gives 0 only to rows after the first when teamType is 1. For example, teamType 1
			// gives 0 at position 3 and 1 at position 0, while teamType -1 gives 1 for every row.
			return teamType == 1 && position != 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must count both values getItemViewType returns (0 and 1) so the list recycles views
			// per type.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.member_list_item, null);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.member_tv_name);
				viewHolder.idTv = (TextView) convertView
						.findViewById(R.id.member_tv_id);
				viewHolder.levelTv = (TextView) convertView
						.findViewById(R.id.member_btn_level);
				viewHolder.descTv = (TextView) convertView
						.findViewById(R.id.member_tv_desc);
				viewHolder.iconIv = (ImageView) convertView
						.findViewById(R.id.member_iv_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Member item = mData.get(position);

			BitmapUtil.createBitmapUtils(mContext).display(viewHolder.iconIv, item.Image);

			viewHolder.nameTv.setText(item.Name);
			viewHolder.idTv.setText("ID：" + item.ID);

			// Only position decides the label, so the row order from the server decides who is
			// shown as leader. Both branches set text and background because a recycled view keeps
			// the previous row's values.
			if (position == 0) {
				viewHolder.levelTv.setText("队长");
				viewHolder.levelTv
						.setBackgroundResource(R.drawable.rounded_redbtn_selector);
			} else {
				viewHolder.levelTv.setText("队员");
				viewHolder.levelTv
						.setBackgroundResource(R.drawable.rounded_greenbtn_selector);
			}

			viewHolder.descTv.setText(item.Remark);

			return convertView;
		}

		class ViewHolder {
			public TextView nameTv;
			public TextView idTv;
			public TextView levelTv;
			public TextView descTv;
			private ImageView iconIv;
		}
	}

	/**
	 * Scales dp by the screen density. For example, 90 dp at density 2.0 gives 180 px, and the int
	 * cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
