/*
 * Hosts three job-listing tabs (newest, recommended and nearby), each a PartTimeFragment told its
 * tab index 0, 1 or 2 through the "intent_data" argument, plus a city picker and a search bar. The
 * newest tab is added at creation, and the other two are created on their first selection and
 * afterwards only hidden and shown. A new city or search term comes back through onActivityResult.
 * That marks all three tabs stale, reloads only the visible one, and leaves the others to reload
 * when their radio button is next checked.
 */
package com.fenvonix.gelinparttime.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.fragment.PartTimeFragment;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 兼职信息页面
 * 
 * @ClassName PartTimeActivity
 */
public class PartTimeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private FragmentManager mfragmentManager;
	@ViewInject(R.id.hot_search)
	private LinearLayout mSearchLl;
    @ViewInject(R.id.layout_btn_search)
    private Button mSearchBtn;
	@ViewInject(R.id.hot_rg)
	private RadioGroup mRadioGroup;
	private PartTimeFragment mNewFragment;
	private PartTimeFragment mRecommendedFragment, mNearFragment;
	/**
	 * Staleness flags, one per tab. They are set together when the city or search text changes,
	 * and cleared one at a time as setSearchRequest reloads each tab.
	 */
	private boolean isRequestNew, isRequestRecommended ,isRequestNear;
	private TextView mRightTv;
	/**
	 * Last applied city ID, compared with the stored one after the picker returns so that an
	 * unchanged city causes no reload.
	 */
	private String mCityId = "";
    /**
     * Current search term. It is passed to every data request and to fragments created later, and
     * compared with the search screen's result to skip reloads when it is unchanged.
     */
    private String mSearchText = "";
	/**
	 * Slide distance of the search button, shared by the outgoing animation in onClick and the
	 * return animation in onActivityResult.
	 */
	private int x;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hot);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		String title = getIntent().getStringExtra("parttime_name");
		if(!TextUtils.isEmpty(title)){
			((TextView) findViewById(R.id.navibarback_tv_title)).setText(title);
		}
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PartTimeActivity.this.finish();
			}
		});
		mRightTv = (TextView) findViewById(R.id.navibarback_tv_right);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setOnClickListener(this);
		// The saved ID seeds mCityId, so coming back from the picker with the same city does not
		// reload anything.
		String cityName = (String) SPUtil.getData(mContext,
				"SP_CITY_NAME", "");
		String cityId = (String) SPUtil.getData(mContext, "SP_CITYID",
				"");
		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);
		}
		if (!TextUtils.isEmpty(cityId)) {
			mCityId = cityId;
		}
		mSearchLl.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.hot_rb_person)).setText("最新兼职");
		((RadioButton)findViewById(R.id.hot_rb_team)).setText("推荐兼职");
		((RadioButton)findViewById(R.id.hot_rb_compony)).setText("附近兼职");
		Bundle bundle = new Bundle();
		// 默认选中第一项
		mNewFragment = new PartTimeFragment();
		bundle = new Bundle();
		// Index 0 marks the newest-jobs tab. It gets no search text argument, since mSearchText is
		// still empty here.
		bundle.putInt("intent_data", 0);
		mNewFragment.setArguments(bundle);
		mfragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = mfragmentManager
				.beginTransaction();
		beginTransaction.add(R.id.hot_content_frag, mNewFragment);
		beginTransaction.show(mNewFragment);
		beginTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The city picker and the search screen both use request code 1. onActivityResult tells
		// them apart by result code: 1 for a city, 2 for a search.
		case R.id.navibarback_tv_right:
			intent = new Intent(mContext, SelExListActivity.class);
			intent.putExtra("intent_data", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.hot_search:
            // The button ends 10dp from its parent's left edge. For example, a left edge of 300px
            // with 10dp converting to 20px gives x = 280, and the button moves by −280.
            x =   mSearchBtn.getLeft() - DensityUtil.dip2px(mContext, 10);

            AnimationUtil.transXStart(mSearchBtn, -x, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The search screen opens only once the slide has finished, with the current
                    // term prefilled and the window transition disabled.
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("SSEARCH_CONTENT", mSearchText);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
		break;

        default:
            break;
		}
	}
    String searchTextTemp = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a city result, the new city is read back from preferences, not from data.
        if(requestCode == 1 && resultCode == 1){//选择城市回调
            String cityName = (String) SPUtil.getData(mContext,
                    "SP_CITY_NAME", "");
            String cityId = (String) SPUtil.getData(mContext,
                    "SP_CITYID", "");
            if (!TextUtils.isEmpty(cityName)) {
                mRightTv.setText(cityName);
            }
            // Only a different ID invalidates the tabs. All three flags are set first, then
            // setSearchRequest reloads the visible tab and clears its flag.
            if (!mCityId.equals(cityId)) {
                mCityId = cityId;
                isRequestNew = true;
                isRequestRecommended = true;
                isRequestNear = true;
                setSearchRequest();
            }
        }else if(requestCode == 1 && resultCode == 2){//搜索回调
            // A null Intent or an unchanged term leaves the tabs alone, but the button slides back
            // in either case.
            if (data != null) {
                searchTextTemp = data.getStringExtra("intent_data");
                if (!mSearchText.equals(searchTextTemp)) {
                    mSearchText = searchTextTemp;
                    mSearchBtn.setText(searchTextTemp);
                    isRequestNew = true;
                    isRequestRecommended = true;
                    isRequestNear = true;
                    setSearchRequest();
                }
            }
            AnimationUtil.transXStop(mSearchBtn, -x);
        }
    }

	/**
	 * 判断所需要的数据，来确定是否请求
	 * 
	 */
	private void setSearchRequest(){
		// Reloads the checked tab through updateRequest, then clears that tab's flag; the other
		// flags stay set until their tab is checked. With no button checked, nothing happens.
		int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
		if(checkedRadioButtonId == R.id.hot_rb_person){
			updateRequest();
			isRequestNew = false;
		}else if(checkedRadioButtonId == R.id.hot_rb_team){
			updateRequest();
			isRequestRecommended = false;
		}else if(checkedRadioButtonId == R.id.hot_rb_compony){
			updateRequest();
			isRequestNear = false;
		}
	}
	
	/**
	 * 判断页面是否刷新
	 * 
	 */
	private void updateRequest(){
		// Any one of the three flags is enough for the checked tab to reload. Its fragment is
		// asked for page 0 with the current search text.
		if(isRequestNew || isRequestRecommended || isRequestNear){
			int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
			if(checkedRadioButtonId == R.id.hot_rb_person){
				mNewFragment.requestNewestData(0,mSearchText);
			}else if(checkedRadioButtonId == R.id.hot_rb_team){
				mRecommendedFragment.requestRecommendedData(0,mSearchText);
			}else if(checkedRadioButtonId == R.id.hot_rb_compony){
				mNearFragment.requestNearData(0,mSearchText);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup already reports checkedId as checked when this listener runs, so
		// setSearchRequest below acts on the newly selected tab.
		FragmentTransaction ft = mfragmentManager.beginTransaction();
		switch (checkedId) {
		case R.id.hot_rb_person:
			hideFragment(ft, mRecommendedFragment);
			hideFragment(ft, mNearFragment);
			// The first selection creates the fragment with the current search text in its
			// arguments. Later selections reuse it and reload only when flags are set.
			if(mNewFragment == null){
				mNewFragment = addFragment(ft,0);
			}else{
				//判断是否有数据更新
				setSearchRequest();
			}
			// Hides and show go in one commit, so only the chosen tab is visible afterwards.
			ft.show(mNewFragment);
			ft.commit();
			break;
		case R.id.hot_rb_team:
			hideFragment(ft, mNewFragment);
			hideFragment(ft, mNearFragment);
			if(mRecommendedFragment == null){
				mRecommendedFragment = addFragment(ft,1);
			}else{
				//判断是否有数据更新
				setSearchRequest();
			}
			ft.show(mRecommendedFragment);
			ft.commit();
			break;
		case R.id.hot_rb_compony:
			hideFragment(ft, mNewFragment);
			hideFragment(ft, mRecommendedFragment);
			if(mNearFragment == null){
				mNearFragment = addFragment(ft,2);
			}else{
				//判断是否有数据更新
				setSearchRequest();
			}
			ft.show(mNearFragment);
			ft.commit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加一个Fragment
	 * 
	 */
	private PartTimeFragment addFragment(FragmentTransaction ft,int index) {
		// Arguments carry the tab index (0 newest, 1 recommended, 2 nearby) and the search text at
		// creation time. The caller shows the fragment and commits.
		PartTimeFragment fragment = new PartTimeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("intent_data", index);
		bundle.putString("searchText",mSearchText);
		fragment.setArguments(bundle);
		ft.add(R.id.hot_content_frag, fragment);
		return fragment;
	}
	
	/**
	 * 隐藏一个Fragment
	 * 
	 */
	private void hideFragment(FragmentTransaction ft,PartTimeFragment fragment){
		// Tabs not created yet are null and are skipped.
		if(null != fragment){
			ft.hide(fragment);
		}
	}
}
