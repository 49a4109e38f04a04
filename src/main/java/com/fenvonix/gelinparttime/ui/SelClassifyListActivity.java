/*
 * Single-choice picker that lists the Name of each DataEntity passed in the launching Intent. The
 * title, data list and result code all come from the Intent extras. Each row is a code-built
 * LinearLayout wrapping a TextView. Tapping a row returns the chosen entity and its index through
 * setResult with the caller's result code, then closes.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;

public class SelClassifyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<DataEntity> mData;
	private XListView mListView;
	/**
	 * Result code from the caller, 0 if not given, sent back so the caller can tell which picker
	 * answered.
	 */
	private int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_list);
		initView();
	}

	private void initView() {
		// 根据传入的数据设置标题和列表
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		mData = (ArrayList<DataEntity>) intent.getSerializableExtra("data");
		resultCode = intent.getIntExtra("resultCode", 0);
		((TextView) findViewById(R.id.navibarback_tv_title)).setText(title);

		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (XListView) findViewById(R.id.sel_pullview);
		// Both pull-to-refresh and load-more are off, because the list is fixed and comes entirely
		// from the Intent.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(new SelClassifyAdapter());
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The entity is found with id, which getItemId sets to the data position, rather than with
		// the row position.
		intent.putExtra("intent_data", mData.get((int)id));
		intent.putExtra("index", (int)id);
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * Builds a row 42dp tall across the full width. The TextView has an 8dp left margin, padLeft
	 * dp of left padding, centred gray 14sp text on white. The wrapper's AbsListView.LayoutParams
	 * is the type a ListView row root needs for its height to hold.
	 */
	private LinearLayout getTypeTextView(int padLeft) { // 由于listview textview没有高度，所以将 textview放入到linearlayout中
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 42)); // 设置自适应
		TextView tv = new TextView(mContext);
		tvLp.setMargins(DensityUtil.dip2px(mContext, 8), 0, 0, 0); // 左外边距
		tv.setPadding(DensityUtil.dip2px(mContext, padLeft), 0, 0, 0);// 左内边距
		tv.setLayoutParams(tvLp); // 设置布局
		tv.setGravity(Gravity.CENTER); // 字在中央
		LinearLayout tvLL = new LinearLayout(mContext);
		tvLL.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 42))); // 设置充满父亲
		tvLL.setOrientation(LinearLayout.HORIZONTAL); // 设置排列
		tv.setTextColor(mContext.getResources().getColor(R.color.text_light_gray)); // 设置字颜色
		tv.setTextSize(14);// 字大小
		tvLL.setBackgroundColor(mContext.getResources().getColor(android.R.color.white)); // 背景颜色
		tvLL.addView(tv); // 将tv放到ll
		return tvLL;
	}

	class SelClassifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size(); // 设置个数
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position); // 对象
		}

		@Override
		public long getItemId(int position) {
			// Returns the position itself, which onItemClick uses to index mData.
			return mData == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// New rows store their TextView in the tag, so recycled rows reuse it without another
			// child lookup.
			if (convertView == null) {
				convertView = getTypeTextView(20);
				tv = (TextView) ((LinearLayout) convertView).getChildAt(0);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(mData.get(position).Name);
			return convertView;
		}
	}
}
