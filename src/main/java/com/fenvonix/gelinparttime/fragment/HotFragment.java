/*
 * Hosts the hot-topics tab: a search button, a radio group picking a topic category and a child
 * HotListFragment that shows the list. The radio selection sets mType to 1, 2 or 3, and the search
 * screen returns mSearchText. Each change makes the child reload from page 0 with both values. A
 * search tap first slides the button left, then opens SearchActivity for a result. The stored
 * offset x lets the return path reverse that slide.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HotFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private MainActivity activity;
	private View mRootView;
	@ViewInject(R.id.hot_search)
	private LinearLayout mSearchLl;
	@ViewInject(R.id.layout_btn_search)
	private Button mSearchBtn;
	@ViewInject(R.id.hot_rg)
	private RadioGroup mRadioGroup;

	/**
	 * Created once in initView and placed in hot_content_frag; every reload is delegated to its
	 * requestData.
	 */
	private HotListFragment hotListFragment;

	/**
	 * Category sent with every reload; its default of 1 matches the category HotListFragment uses
	 * for its first request.
	 */
	private int mType = 1;
	private String mSearchText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_hot, container,
					false);
			activity = (MainActivity) getActivity();
			ViewUtils.inject(this, mRootView);

			initView();
		}

		ViewGroup vg = (ViewGroup) mRootView.getParent();
		if (vg != null) {
			vg.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		TextView titleTV = (TextView) mRootView
				.findViewById(R.id.navibarback_tv_title);
		titleTV.setText("热点话题");
		mRootView.findViewById(R.id.navibarback_iv_left).setVisibility(
				View.GONE);
		mRootView.findViewById(R.id.navibarback_tv_right)
				.setVisibility(View.GONE);

		mSearchLl.setOnClickListener(this);

		mRadioGroup.setOnCheckedChangeListener(this);

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		hotListFragment = new HotListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("searchText", "");
		hotListFragment.setArguments(bundle);
		beginTransaction.add(R.id.hot_content_frag, hotListFragment);
		beginTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_search:
			// Example: a button whose left edge is at 300px, with 10dp converting to 20px, gives x
			// = 280.
			x = mSearchBtn.getLeft() - DensityUtil.dip2px(activity, 10.0F);
			AnimationUtil.transXStart(mSearchBtn, -x,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// SearchActivity starts only after the slide finishes, and it gets the
							// current search text so it can show it.
							Intent searchIntent = new Intent(activity,
									SearchActivity.class);
							searchIntent.putExtra("SSEARCH_CONTENT",
									mSearchText);
							startActivityForResult(searchIntent, 1);
							activity.overridePendingTransition(0, 0);
						}
					});
			break;

		default:
			break;
		}
	}

	// 搜索按钮动画的位移距离
	private int x;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the returned text differs from the current one, but the
		// button slides back on any result code 2, even with no data.
		if (requestCode == 1 && resultCode == 2) {
			if(data!=null){
				String search = data.getStringExtra("intent_data");
				if (!mSearchText.equals(search)) {
					mSearchText = search;
					mSearchBtn.setText(search);
					activity.startProgressDialog();
					hotListFragment.requestData(0, mType, mSearchText);
				}	
			}
			
			AnimationUtil.transXStop(mSearchBtn, -x);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.hot_rb_person:
			mType = 1;
			break;
		case R.id.hot_rb_team:
			mType = 2;
			break;
		case R.id.hot_rb_compony:
			mType = 3;
			break;

		default:
			break;
		}

		// Any radio change reloads page 0 with the current search text.
		activity.startProgressDialog();
		hotListFragment.requestData(0, mType, mSearchText);
	}

}
