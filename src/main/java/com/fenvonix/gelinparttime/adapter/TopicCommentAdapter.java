/*
 * Shows Buddy posts as rows of buddy_list_item, each with praise, share, comment and more buttons
 * that act on the post at that row. The background colour and head flag are read only when a new
 * row is inflated, so they must be set before the list first draws, while team mode is read on
 * every bind. After the adapter starts its own action, each button click is reported with a type
 * code and the position to an optional OnCommentListener. The praise, comment and hide requests
 * each check for a login ID first and POST to DynamicDataHandler.ashx through the hosting
 * BaseActivity.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.buddy.TopicCommentActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.fenvonix.gelinparttime.view.DialogPopup;
import com.fenvonix.gelinparttime.view.MorePopup;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class TopicCommentAdapter extends BaseAdapter {
	private ArrayList<Buddy> mData;
	private BaseActivity mActivity;
	private MorePopup mMorePopup;
	private DialogPopup mDialogPopup;
	private OnCommentListener onCommentListener;
	/**
	 * When true, rows show a head area with name, icon and comment count; the head views are
	 * looked up only at inflation.
	 */
	private boolean isHeadVisible;
	private boolean isTeam;
	/**
	 * Background resource for newly inflated rows; 0 keeps the layout's own background.
	 */
	private int mColorResId;

	public void setTeam(boolean isTeam) {
		this.isTeam = isTeam;
	}

	public void setHeadVisible(boolean isHeadVisible) {
		this.isHeadVisible = isHeadVisible;
	}

	public void setmColorResId(int mColorResId) {
		this.mColorResId = mColorResId;
	}

	public void setOnCommentListener(OnCommentListener onCommentListener) {
		this.onCommentListener = onCommentListener;
	}

	public TopicCommentAdapter(Context context, ArrayList<Buddy> data) {
		// The context must be a BaseActivity, since requests, toasts and the login dialog go
		// through it; any other Context fails this cast.
		mActivity = (BaseActivity) context;
		mData = data;
		// One popup of each kind serves all rows, and each click registers a fresh listener so the
		// popup acts on the row that opened it.
		mMorePopup = new MorePopup(context);
		mDialogPopup = new DialogPopup(context);
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.buddy_list_item,
					null);
			if (mColorResId != 0) {
				convertView.setBackgroundResource(mColorResId);
			}
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.buddyitem_tv_content);
			holder.praiseTv = (TextView) convertView
					.findViewById(R.id.buddyitem_tv_praise);
			holder.shareIv = (ImageView) convertView
					.findViewById(R.id.buddyitem_iv_forward);
			holder.commentIv = (ImageView) convertView
					.findViewById(R.id.buddyitem_iv_comment);
			holder.moreIv = (ImageView) convertView
					.findViewById(R.id.buddyitem_iv_more);
			// Head views stay null unless the flag was on when this row was inflated.
			if (isHeadVisible) {
				holder.iconIv = (ImageView) convertView
						.findViewById(R.id.topiccomment_head_iv_icon);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.topiccomment_head_tv_name);
				holder.visibCountTv = (TextView) convertView
						.findViewById(R.id.topiccomment_head_tv_number);
				convertView.findViewById(R.id.topiccomment_head_ll)
						.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Buddy buddy = mData.get(position);
		if (isHeadVisible) {
			holder.visibCountTv.setText(buddy.CommentTimes);
			if (isTeam) {
				String treamOrMemberAccountName = buddy.TreamOrMemberAccountName;
				// In team mode the name field may pack a name and an icon source around a "|": for
				// "Reds|abc" indexOf gives 4, the name shown is "Reds" and the icon loads from
				// "abc".
				int indexOf = treamOrMemberAccountName.indexOf("|");
				if (indexOf != -1) {
					holder.nameTv.setText(treamOrMemberAccountName.substring(0,
							indexOf));
					BitmapUtil
							.createBitmapUtils(mActivity)
							.display(holder.iconIv,
									treamOrMemberAccountName.substring(indexOf + 1,
											treamOrMemberAccountName.length()));
				} else {
					holder.nameTv.setText(buddy.Name);
					// Without a separator, and outside team mode, the icon is loaded from
					// HotMessageCategoryName.
					BitmapUtil.createBitmapUtils(mActivity).display(
							holder.iconIv, buddy.HotMessageCategoryName);
				}
			} else {
				holder.nameTv.setText(buddy.Name);
				BitmapUtil.createBitmapUtils(mActivity).display(
						holder.iconIv, buddy.HotMessageCategoryName);
			}
		}
		if (buddy != null) {
			if (!TextUtils.isEmpty(buddy.Remark)) {
				holder.contentTv.setText(buddy.Remark);
			} else {
				holder.contentTv.setText("");
			}
			// Only a non-empty praise count makes the row praisable.
			if (!TextUtils.isEmpty(buddy.Praise)) {
				holder.praiseTv.setText(buddy.Praise);
				// 赞
				holder.praiseTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postPraise(position);
						setViewClickListener(0, position);
					}
				});
			} else {
				// A recycled row must not keep the count and listener of the post it showed before.
				holder.praiseTv.setText("");
				holder.praiseTv.setOnClickListener(null);
			}
			// 转发
			holder.shareIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The post text to share is read from the list at click time, by the position
					// captured when the row was bound.
					Intent intent = new Intent(mActivity, ShareActivity.class);
					intent.putExtra("ACTION_SHARE_DATA",
							mData.get(position).Remark);
					mActivity.startActivity(intent);
					setViewClickListener(1, position);
				}
			});
			// 评论
			holder.commentIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPopup.show(v);
					// The listener is replaced on each click, so submitted text goes to the post
					// of the row that opened the popup.
					mDialogPopup.setOnDialogPopListener(new DialogPopup.OnDialogPopListener() {
						@Override
						public void onDialogPop(DialogPopup popup, String s) {
							postComment(popup, position, s);
						}
					});
					setViewClickListener(2, position);
				}
			});
			holder.moreIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMorePopup.show(v);
					mMorePopup.setMorePopClickListener(new MorePopup.OnMorePopClickListener() {
						@Override
						public void onMorePopClick(MorePopup morePopup, int pos) {
							morePopup.dismiss();
							// Menu entries: 0 opens the post's comment page by its ID, 1 hides the
							// post for this member, 2 copies the post text.
							switch (pos) {
							case 0:
								Intent intent = new Intent(mActivity,
										TopicCommentActivity.class);
								intent.putExtra("intent_data",
										mData.get(position).ID);
								mActivity.startActivity(intent);
								break;
							case 1:
								postShielding(position);
								break;
							case 2:
								// This clipboard class takes plain text through setText.
								ClipboardManager cmb = (ClipboardManager) mActivity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(mData.get(position).Remark);
								mActivity.showToast("已复制");
								break;
							}
						}
					});
					setViewClickListener(3, position);
				}
			});
		}

		return convertView;
	}

	/**
	 * Asks the server to hide this post for the logged-in member; without a login ID only the
	 * login dialog appears and nothing is sent.
	 */
	private void postShielding(int position) {
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			mActivity.createLoginAlertDialog();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "AddHideMessageByMemberAccount");
			params.addBodyParameter("memberAccountKey", loginID);
			params.addBodyParameter("hotMessageKey", mData.get(position).ID);
			mActivity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {
						@Override
						public void onSuccess(BaseActivity mActivity,
								final CommonEntity<Object> commonEntity, String showData) {
							if (!TextUtils.isEmpty(showData)) {
								mActivity.showToast(showData);
							}
						}
					});
		}
	}

	/**
	 * Posts editStr as a top-level comment (parent ID "0") on the row's post; the popup is
	 * dismissed only in onSuccess.
	 */
	private void postComment(final DialogPopup popup,
			final int position, String editStr) {
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			mActivity.createLoginAlertDialog();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "CommentHotMessage");
			params.addBodyParameter("memberAccountKey", loginID);
			params.addBodyParameter("hotMessageKey", mData.get(position).ID);
			params.addBodyParameter("discussParentID", "0");
			params.addBodyParameter("discussName", "热点评论");
			params.addBodyParameter("discussRemark", editStr);
			mActivity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {
						@Override
						public void onSuccess(BaseActivity mActivity,
								final CommonEntity<Object> commonEntity, String showData) {
							popup.dismiss();
							if (!TextUtils.isEmpty(showData)) {
								mActivity.showToast(showData);
							}
						}
					});
		}
	}

	/**
	 * Sends a praise and, on success, raises the local count by one and redraws, so "12" becomes
	 * "13" without reloading the list.
	 */
	private void postPraise(final int position) {
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			mActivity.createLoginAlertDialog();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "PraiseHotMessage");
			params.addBodyParameter("memberAccountKey", loginID);
			params.addBodyParameter("hotMessageKey", mData.get(position).ID);
			mActivity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {
						@Override
						public void onSuccess(BaseActivity mActivity,
								final CommonEntity<Object> commonEntity, String showData) {
							// The local count changes only when the server returned a message to
							// show.
							if (!TextUtils.isEmpty(showData)) {
								mActivity.showToast(showData);
								mData.get(position).Praise = String
										.valueOf(Integer.parseInt(mData.get(position).Praise) + 1);
								notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * Type codes: 0 praise, 1 share, 2 comment, 3 more; nothing happens if no listener is set.
	 */
	private void setViewClickListener(int type, int position) {
		if (onCommentListener != null) {
			onCommentListener.onComment(this, type, position);
		}
	}

	/**
	 * Called after the adapter's own handling of a row button, with the type codes passed by
	 * setViewClickListener.
	 */
	public interface OnCommentListener {
		public void onComment(TopicCommentAdapter adapter, int type, int position);
	}

	/**
	 * Cached row views kept in the row's tag; the three head fields are filled only when the head
	 * was visible at inflation.
	 */
	class ViewHolder {
		public TextView nameTv;
		public TextView visibCountTv;
		public ImageView iconIv;
		public TextView contentTv;
		public TextView praiseTv;
		public ImageView shareIv;
		public ImageView commentIv;
		public ImageView moreIv;
	}
}
