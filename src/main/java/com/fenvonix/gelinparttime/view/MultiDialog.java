/*
 * Wraps a CustomDialog that shows each SelectedItem as a tappable text chip in a FlowLayout, red
 * when checked and light gray otherwise. Taps flip isChecked on the caller's items in place, while
 * mSelectList keeps a snapshot of the flags taken at construction, at update and at each confirm.
 * On confirm the current flags are compared with that snapshot to report whether anything changed,
 * and then the snapshot is taken again. initView runs in the constructor, so the setters can be
 * called right after construction.
 */
package com.fenvonix.gelinparttime.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;

import java.util.ArrayList;
import java.util.List;

public class MultiDialog {

	/**
	 * Shared with the caller: taps change isChecked on these objects in place, so the caller sees
	 * the selections without reading them back.
	 */
	private List<SelectedItem> mData;
	private CustomDialog mCustomDialog;
	private Context mContext;
	private TextView mTitleTv;
	private TextView mSureTv;
	private FlowLayout mFlowLayout;
	/**
	 * Snapshot of each item's isChecked, in the same order and with the same length as mData, used
	 * as the baseline when confirm is tapped.
	 */
	private ArrayList<Boolean> mSelectList;
	private boolean mIsSingleSelect;

	public MultiDialog(Context context, List<SelectedItem> data) {
		this.mContext = context;
		this.mData = data;
		initSelectList();
		initView();
	}

	private void initSelectList() {
		if (mSelectList == null) {
			mSelectList = new ArrayList<Boolean>();
		}
		mSelectList.clear();
		for (SelectedItem item : mData) {
			mSelectList.add(item.isChecked);
		}
	}

	/**
	 * Retakes the snapshot from the new list and rebuilds every chip, so each chip's child index
	 * again matches its item index.
	 */
	public void update(List<SelectedItem> data) {
		if (mData != data) {
			mData.clear();
		}
		mData = data;
		initSelectList();
		mFlowLayout.removeAllViews();
		addView();
	}

	private void initView() {
		mCustomDialog = new CustomDialog(mContext);
		View view = View.inflate(mContext, R.layout.multi_dialog, null);
		mTitleTv = (TextView) view.findViewById(R.id.multi_title);
		mSureTv = (TextView) view.findViewById(R.id.multi_sure);
		mFlowLayout = (FlowLayout) view.findViewById(R.id.multi_flow);
		mCustomDialog.setContentView(view);
		addView();
	}

	public void setSingleSelect(boolean isSingleSelect) {
		mIsSingleSelect = isSingleSelect;
	}

	/**
	 * Confirm compares each current flag with the snapshot; a snapshot of [true,false] and current
	 * flags of [true,true] give isSelectChange true. The snapshot is then retaken, so a second
	 * confirm with no taps in between reports false. The dialog is not closed here; the listener
	 * gets this instance so it can call dismiss.
	 */
	public void setOnSureListener(OnMultiDialogSureListener sureListener) {
		mSureTv.setTag(this);
		final OnMultiDialogSureListener listener = sureListener;
		mSureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = mData.size();
				boolean isChange = false;
				for (int i = 0; i < size; i++) {
					if (mSelectList.get(i).booleanValue() != mData.get(i).isChecked) {
						isChange = true;
						break;
					}
				}
				initSelectList();
				listener.onSure(MultiDialog.this, isChange);
			}
		});

	}

	public interface OnMultiDialogSureListener {
		public void onSure(MultiDialog multiDialog, boolean isSelectChange);
	}

	public void dismiss() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Appends one chip per item and tags each chip with its index, which the click handler uses to
	 * find its item. The single-select reset treats FlowLayout child j as item j. The margins are
	 * raw pixels, not dp.
	 */
	public void addView() {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		lp.leftMargin = 20;
		lp.rightMargin = 20;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		int size = mData.size();
		for (int i = 0; i < size; i++) {
			TextView textView = new TextView(mContext);
			textView.setText(mData.get(i).name);
			textView.setTextColor(mContext.getResources().getColor(mData.get(i).isChecked
					? R.color.text_red : R.color.text_light_gray));
			textView.setFocusable(true);
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In single-select mode every item and chip is reset first, so the toggle
					// below always ends checked: tapping a chip that is already checked keeps it
					// checked.
					if (mIsSingleSelect) {
						int dataSize = mData.size();
						for (int j = 0; j < dataSize; j++) {
							mData.get(j).isChecked = false;
							((TextView) mFlowLayout.getChildAt(j))
									.setTextColor(mContext.getResources()
											.getColor(R.color.text_light_gray));
						}
					}
					Integer position = (Integer) v.getTag();
					SelectedItem selectedItem = mData.get(position);
					selectedItem.isChecked = !selectedItem.isChecked;
					if (selectedItem.isChecked) {
						((TextView) v).setTextColor(mContext.getResources()
								.getColor(R.color.text_red));
					} else {
						((TextView) v)
								.setTextColor(mContext.getResources()
										.getColor(R.color.text_light_gray));
					}
				}
			});
			mFlowLayout.addView(textView, lp);
		}
	}

	public void show() {
		if (mCustomDialog != null) {
			mCustomDialog.show();
		}
	}

	public void setTitle(String title) {
		// A null or empty title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(title)) {
			mTitleTv.setText(title);
		}
	}

	/**
	 * 点击空白区域是否可关闭
	 */
	public void setCanceledOnTouchOutside(boolean flag) {
		if (mCustomDialog != null) {
			mCustomDialog.setCanceledOnTouchOutside(flag);
		}
	}

	public static class SelectedItem {
		public SelectedItem(String name, boolean isChecked) {
			super();
			this.name = name;
			this.isChecked = isChecked;
		}

		/**
		 * Not set by the constructor; it appears only in toString.
		 */
		public String id;
		public String name;
		public boolean isChecked;

		@Override
		public String toString() {
			return "SelectedItem [name=" + name + ", isChecked=" + isChecked
					+ ", id=" + id + "]";
		}
	}
}
