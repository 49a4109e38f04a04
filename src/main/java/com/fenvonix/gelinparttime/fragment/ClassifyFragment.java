/*
 * Lists part-time jobs for the stored province and city, filtered by job category, district,
 * distance and a search keyword, with paged loading, per-row and select-all check boxes, and an
 * apply action for the checked jobs. requestData builds every request from the current filter
 * fields plus location values kept in preferences, and mPage decides whether a response replaces
 * or extends mData. Each filter is chosen in a separate activity started from onClick, and
 * onActivityResult stores the choice, resets mPage to 0 and reloads. updateCity runs from onStart
 * and after the city picker returns; it rebuilds the district options and reloads when the stored
 * city has changed.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ClassifyAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelClassifyListActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class ClassifyFragment extends Fragment implements OnClickListener {

	private MainActivity activity;
	private CheckBox mCheckAll;
	private TextView mRightTv;
	private ArrayList<Job> mData;
	private XListView mListView;
	private ClassifyAdapter mClassifyAdapter;
	/**
	 * These buttons are filled by ViewUtils.inject in onCreateView, which must run before initView
	 * because initView sets a listener on mApplyBtn.
	 */
	@ViewInject(R.id.classify_btn_type)
	private Button mTypeBtn;
	@ViewInject(R.id.classify_btn_area)
	private Button mAreaBtn;
	@ViewInject(R.id.classify_btn_distance)
	private Button mDistanceBtn;
	@ViewInject(R.id.classify_btn_apply)
	private Button mApplyBtn;
	private LinearLayout mSearchLl;
	private Button mSearchBtn;
	/**
	 * x is the distance the search button slides left; it is set in onClick and reused in
	 * onActivityResult to slide the button back.
	 */
	int x, y;
	/**
	 * Option lists for the three selectors: types are fetched on first use, districts come from
	 * updateCity, and distances are built in initData.
	 */
	private ArrayList<DataEntity> mTypeData;
	private ArrayList<DataEntity> mAreaData;
	private ArrayList<DataEntity> mDistanceData;
	private String mCityId;
	/**
	 * Filter values sent with every request; "0" is the ID of the "全部" entry put first in each
	 * option list.
	 */
	private String districtId = "0";
	private String jobCategoryID = "0";
	private String distance = "0";
	/**
	 * Next page index; 0 makes the next successful response replace the list and scroll to the
	 * top.
	 */
	private int mPage = 0;
	/**
	 * Current search keyword; it stays empty until SearchActivity returns text.
	 */
	private String mSearchText = "";
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated, injected and loaded only once; later calls reuse it, so filters,
		// rows and paging survive view recreation.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_classify, container,
					false);
			ViewUtils.inject(this, mRootView);
			activity = (MainActivity) getActivity();
			initData();
			initView();
			activity.startProgressDialog();
			requestData();
		}
		// A view can have only one parent, so the cached root is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	public void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Classification");
		// Province, city and coordinates come from preferences and fall back to fixed defaults
		// when nothing is stored.
		params.addBodyParameter("provinceID",
				SPUtil.getData(activity, "SP_PROVINCEID", "17").toString());
		params.addBodyParameter("cityID", SPUtil.getData(activity, "SP_CITYID", "170")
				.toString());
		params.addBodyParameter("districtID", districtId);
		params.addBodyParameter("jobCategoryID", jobCategoryID);
		params.addBodyParameter("distance", distance);
		params.addBodyParameter("longitude",
				SPUtil.getData(activity, "sp_longitude", "0.00").toString());
		params.addBodyParameter("latitude",
				SPUtil.getData(activity, "sp_latitude", "0.00").toString());
		params.addBodyParameter("pageIndex", mPage + "");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("searchKeyword", mSearchText);
		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<Job>>>() {
				}, new ResultCallBack<ArrayList<Job>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<Job>> commonEntity,
							String msg) {
						// A null Data leaves the list as it is. Otherwise page 0 replaces the rows
						// and scrolls back to the first one, so results for a new filter start at
						// the top.
						if (commonEntity.Data != null) {
							if (mPage == 0) {
								mData.clear();
							}
							mData.addAll(commonEntity.Data);
							mClassifyAdapter.notifyDataSetChanged();
							if (mPage == 0) {
								mListView.setSelection(0);
							}
							// mPage advances only after rows were added, so a later load-more
							// repeats a page that returned no Data.
							mPage++;
						}
						activity.onLoad(mListView);
					}
					@Override
					public void onFail(BaseActivity activity,
							CommonEntity<ArrayList<Job>> commonEntity,
							String msg) {
						super.onFail(activity, commonEntity, msg);
						// A failed first page empties the list, so rows from the previous filter
						// do not stay on screen after a filter change.
						if (mPage == 0) {
							mData.clear();
						}
						mClassifyAdapter.notifyDataSetChanged();
						activity.onLoad(mListView);
					}
				});
	}

	private void initData() {
		mData = new ArrayList<Job>();
		mDistanceData = new ArrayList<DataEntity>();
		// Distance options are "0" followed by ids "2" to "9"; for i = 2 the entry is ("2",
		// "2km以内"), and its id is what requestData sends as distance.
		mDistanceData.add(0, new DataEntity("0", "全部"));
		for (int i = 2; i < 10; i++) {
			mDistanceData.add(new DataEntity(i + "", i + "km以内"));
		}
	}

	private void initView() {
		((TextView) mRootView.findViewById(R.id.navibar_tv_title)).setText("分类导航");
		mRightTv = (TextView) mRootView.findViewById(R.id.navibar_tv_right);
		mRightTv.setOnClickListener(this);
		mRootView.findViewById(R.id.classify_btn_type).setOnClickListener(this);
		mRootView.findViewById(R.id.classify_btn_area).setOnClickListener(this);
		mRootView.findViewById(R.id.classify_btn_distance).setOnClickListener(
				this);
		// mApplyBtn comes from injection and the other views are looked up by id; all of them
		// report to this fragment's onClick.
		mApplyBtn.setOnClickListener(this);
		mRootView.findViewById(R.id.classify_ll_checkall).setOnClickListener(
				this);
		mSearchLl = (LinearLayout) mRootView.findViewById(R.id.classify_ll_search);
		mSearchBtn = (Button) mRootView.findViewById(R.id.classify_btn_search);
		mSearchLl.setOnClickListener(this);
		mCheckAll = (CheckBox) mRootView.findViewById(R.id.classify_ck_all);
		mListView = (XListView) mRootView.findViewById(R.id.classify_listview);
		mClassifyAdapter = new ClassifyAdapter(activity, mData);
		// The adapter's row check boxes report their clicks to onClick, which handles them under
		// classifyitem_ck.
		mClassifyAdapter.setClickListener(this);
		mListView.setAdapter(mClassifyAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,PartTimeDetailActivity.class);
				// The row id, cast to int, is used as the index into mData to find the job ID
				// passed to the detail screen.
				intent.putExtra("intent_data", mData.get((int)id).ID);
				startActivity(intent);			
			}
		});
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				requestData();
			}
		});
		String cityName = (String) SPUtil.getData(activity, "SP_CITY_NAME", "");
		mCityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navibar_tv_right:
			Intent intent = new Intent(activity, SelExListActivity.class);
			intent.putExtra("intent_data", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.classify_btn_type:
			// Types are fetched lazily. A missing or empty list, including after a failed fetch,
			// triggers a new fetch on the next tap, and getTypeList opens the selector itself once
			// data arrives.
			if (mTypeData == null || mTypeData.isEmpty()) {
				getTypeList();
			} else {
				toSelClassifyActivity("选择类型", mTypeData, 1);
			}
			break;
		case R.id.classify_btn_area:
			// mAreaData stays null until updateCity finds a stored province and city position.
			if (mAreaData == null) {
				activity.showToast("请先选择城市！");
			} else {
				toSelClassifyActivity("选择地区", mAreaData, 2);
			}
			break;
		case R.id.classify_btn_distance:
			toSelClassifyActivity("选择距离", mDistanceData, 3);
			break;
		case R.id.classifyitem_ck:
			setCkSelect(v);
			break;
		case R.id.classify_ll_checkall:
			setAllSelect();
			break;
		case R.id.classify_btn_apply:
			activity.applyWork(mData);
			break;
		case R.id.classify_ll_search:
			// If the button's left edge is at 300px and 15dp converts to 30px, x is 270 and the
			// button slides 270px to the left.
			x = mSearchBtn.getLeft() - DensityUtil.dip2px(activity, 15.0F);
			AnimationUtil.transXStart(mSearchBtn, -x,
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							Intent intent = new Intent(activity,
									SearchActivity.class);
							intent.putExtra("intent_data", true);
							intent.putExtra("SSEARCH_CONTENT", mSearchText);
							// Request code 1 is shared with the city picker; SearchActivity's
							// answer is told apart by result code 2.
							startActivityForResult(intent, 1);
							activity.overridePendingTransition(0, 0);
						}
					});
			break;
		default:
			break;
		}
	}

	private void toSelClassifyActivity(String title,
			ArrayList<DataEntity> data, int resultCode) {
		// A null or empty option list opens nothing.
		if (data == null || data.isEmpty()) {
			return;
		}
		Intent selIntent = new Intent(activity, SelClassifyListActivity.class);
		selIntent.putExtra("title", title);
		selIntent.putExtra("data", data);
		selIntent.putExtra("resultCode", resultCode);
		// All selectors share request code 3. onActivityResult reads the result code as the
		// resultCode extra passed here (1 type, 2 area, 3 distance) to decide which filter to
		// update.
		startActivityForResult(selIntent, 3);
	}

	private void setCkSelect(View v) {
		// The tag is used as the row index into mData, and a view without a tag is ignored.
		Integer i = (Integer) v.getTag();
		if (i != null) {
			mData.get(i).isCheck = !mData.get(i).isCheck;
			boolean hasSelect = false;
			for (Job job : mData) {
				if (job.isCheck) {
					hasSelect = true;
					break;
				}
			}
			// The apply button is visible exactly while at least one job is checked.
			if (hasSelect) {
				mApplyBtn.setVisibility(View.VISIBLE);
			} else {
				mApplyBtn.setVisibility(View.GONE);
			}
			mClassifyAdapter.notifyDataSetChanged();
		}
	}

	private void setAllSelect() {
		// The click lands on the enclosing layout, so the check box is flipped here by hand. Every
		// job then takes the new state, and apply is shown only when checked and the list has
		// rows.
		boolean checked = mCheckAll.isChecked();
		if (checked) {
			checked = false;
		} else {
			checked = true;
		}
		mCheckAll.setChecked(checked);
		if (checked && !mData.isEmpty()) {
			mApplyBtn.setVisibility(View.VISIBLE);
		} else {
			mApplyBtn.setVisibility(View.GONE);
		}
		for (Job job : mData) {
			job.isCheck = checked;
		}
		mClassifyAdapter.notifyDataSetChanged();
	}

	private void getTypeList() {
		activity.startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PositionCategory");
		activity.httpPostRequest(GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String msg) {
						// Without data nothing opens and mTypeData is left unchanged, so the next
						// tap fetches again.
						if (commonEntity == null || commonEntity.Data == null) {
							return;
						}
						mTypeData = commonEntity.Data;
						// "全部" with ID "0" is put first, so choosing it sends jobCategoryID "0".
						mTypeData.add(0, new DataEntity("0", "全部"));
						toSelClassifyActivity("选择类型", mTypeData, 1);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			updateCity();
		} else if (requestCode == 1 && resultCode == 2) {
			if (data != null) {
				String searchText = data.getStringExtra("intent_data");
				// The list reloads from page 0 only when the keyword changed; the search button
				// slides back in either case.
				if (!mSearchText.equals(searchText)) {
					mSearchText = searchText;
					mSearchBtn.setText(searchText);
					mPage = 0;
					activity.startProgressDialog();
					requestData();
				}
			}
			AnimationUtil.transXStop(mSearchBtn, -x);
		} else if (requestCode == 3 && data != null) {
			DataEntity dataEntity = (DataEntity) data
					.getSerializableExtra("intent_data");
			if (dataEntity != null) {
				if (resultCode == 1) {
					jobCategoryID = dataEntity.ID;
					mTypeBtn.setText(dataEntity.Name);
					mPage = 0;
					requestData();
				} else if (resultCode == 2) {
					districtId = dataEntity.ID;
					mAreaBtn.setText(dataEntity.Name);
					mPage = 0;
					requestData();
				} else if (resultCode == 3) {
					distance = dataEntity.ID;
					mDistanceBtn.setText(dataEntity.Name);
					mPage = 0;
					requestData();
				}
			}
		}
	}

	/**
	 * Shows the stored city name and, when an address list is available, takes the district
	 * options from the stored province and city positions; positions 3 and 1 select
	 * addressList.get(3).Child.get(1).Child. Nothing happens when no city name is stored.
	 */
	private void updateCity() {
		String cityName = (String) SPUtil.getData(activity, "SP_CITY_NAME", "");
		String cityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);
			ArrayList<DataEntity> addressList = GeLinApp.getInstance()
					.getAddressList();
			if (addressList != null && !addressList.isEmpty()) {
				Integer proPos = (Integer) SPUtil.getData(activity,
						"SP_PROVINCE_POSITION", -1);
				Integer cityPos = (Integer) SPUtil.getData(activity,
						"SP_CITY_POSITION", -1);
				if (proPos != null && cityPos != null && proPos != -1
						&& cityPos != -1) {
					mAreaData = addressList.get(proPos).Child.get(cityPos).Child;
					if (mAreaData != null && !mAreaData.isEmpty()) {
						// The check keeps "全部" from being inserted a second time when the list
						// already starts with it.
						if (!"全部".equals(mAreaData.get(0).Name)) {
							mAreaData.add(0, new DataEntity("0", "全部"));
						}
					}
				}
				// A changed city resets the district filter and its button text, records the new
				// id and reloads from page 0; this only runs when the address list is available.
				if (!mCityId.equals(cityId)) {
					mAreaBtn.setText("请选择小地区");
					districtId = "0";
					mCityId = cityId;
					mPage = 0;
					activity.startProgressDialog();
					requestData();
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		// Runs on every start, so a city stored while this fragment was stopped is applied when it
		// becomes visible again.
		updateCity();
		super.onStart();
	}
}
