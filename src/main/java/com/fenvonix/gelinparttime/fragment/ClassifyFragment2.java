/*
 * Shows a paged list of jobs from the server, filtered by job type, district, distance and a
 * search keyword, with province, city and coordinates read from SPUtil. Each filter keeps a list
 * of SelectedItem that a reused MultiDialog edits, and confirming a changed selection resets to
 * page 0 and requests again. A city picked in SelExListActivity comes back through
 * onActivityResult, and onStart also runs updateCity; updateCity rebuilds the district items from
 * the app's address tree and reloads when the city id changed. Checking rows shows the apply
 * button, which hands mData to the activity.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;
import com.fenvonix.gelinparttime.util.AnimationUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.gelinparttime.view.MultiDialog;
import com.fenvonix.gelinparttime.view.MultiDialog.OnMultiDialogSureListener;
import com.fenvonix.gelinparttime.view.MultiDialog.SelectedItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class ClassifyFragment2 extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private View mRootView;
	@ViewInject(R.id.classify_btn_type)
	private Button mTypeBtn;// 类型选择按钮

	@ViewInject(R.id.classify_btn_area)
	private Button mAreaBtn;// 地区选择按钮

	@ViewInject(R.id.classify_btn_distance)
	private Button mDistanceBtn;// 距离选择按钮

	@ViewInject(R.id.classify_btn_apply)
	private Button mApplyBtn;// 申请按钮
	private Button mSearchBtn;// 搜索按钮
	private LinearLayout mSearchLl;// 搜索

	private CheckBox mCheckAll; // check all item
	private TextView mRightTv;

	private int mPage = 0;
	private ListView mListView;
	private ClassifyAdapter mClassifyAdapter;
	private ArrayList<Job> mData;

	private String mSearchText = "";

	private List<SelectedItem> mTypeData;
	private List<SelectedItem> mAreaData; // 地区数据
	private List<SelectedItem> mDistanceData;

	private MultiDialog mDistanceDialog; // 距离
	private MultiDialog mTypeDialog; // 类型
	private MultiDialog mAreaDialog;// 小地区

	private ArrayList<DataEntity> mAreaList; // 地区集合
	private String mCityId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view, the injected fields and the first load happen only once, so returning to this
		// fragment keeps the list, the page and the filters.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_classify, container,
					false);
			ViewUtils.inject(this, mRootView);
			activity = (MainActivity) getActivity();
			// initData must run before initView, because the adapter in initView is built over
			// mData.
			initData();
			initView();

			activity.startProgressDialog();
			requestData(mPage);
		}
		// A cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * Sends the page number with a fixed page size of 20. If nothing is stored, the defaults "17"
	 * and "170" stand in for province and city, and "0.00" stands in for each coordinate.
	 */
	public void requestData(final int page) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "Classification");
		params.addBodyParameter("provinceID", SPUtil.getData(activity,
				"SP_PROVINCEID", "17").toString());

		// 取当前缓存的市ID
		params.addBodyParameter("cityID", SPUtil.getData(activity,
				"SP_CITYID", "170").toString());

		// Before any city sets up mAreaData, this sends "0", the same value as having no district
		// checked.
		String districtId = getArrayString(mAreaData);
		params.addBodyParameter("districtID", districtId);

		String jobCategoryID = getArrayString(mTypeData);
		params.addBodyParameter("jobCategoryID", jobCategoryID);

		String distance = getArrayString(mDistanceData);
		params.addBodyParameter("distance", distance);

		// 取缓存的坐标
		params.addBodyParameter("longitude",
				SPUtil.getData(activity, "sp_longitude", "0.00")
						.toString());

		params.addBodyParameter("latitude",
				SPUtil.getData(activity, "sp_latitude", "0.00").toString());

		params.addBodyParameter("pageIndex", page + "");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("searchKeyword", mSearchText);

		String url = GeLinUrl.SERVER + "/DynamicDataHandler.ashx";

		activity.httpPostRequest(url, params,
				new TypeToken<CommonEntity<ArrayList<Job>>>() {
				}, new ResultCallBack<ArrayList<Job>>() {
					@Override
					public void onSuccess(BaseActivity activity,
										  CommonEntity<ArrayList<Job>> commonEntity, String msg) {
						// mPage advances only when data arrives. A null Data leaves both the list
						// and the page unchanged. The page asked for decides, so a second page-0
						// reply replaces the list too.
						if (commonEntity.Data != null) {
							if (page == 0) {
								mData.clear(); // 清除数据
							}
							mData.addAll(commonEntity.Data);
							mPage = page + 1;
							mClassifyAdapter.notifyDataSetChanged();

						}
					}

					@Override
					public void onFail(BaseActivity activity,
									   CommonEntity<ArrayList<Job>> commonEntity, String msg) {
						super.onFail(activity, commonEntity, msg);
						// Only a failed first page empties the list, and the earlier results stay
						// if a later page fails; mPage does not change either way.
						if (page == 0) {
							mData.clear(); // 清除数据
						}
						mClassifyAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Joins the ids of checked items with commas, for example ids 3 and 5 checked gives "3,5," and
	 * then "3,5" once the last comma is cut off. A null list, an empty list or a list with nothing
	 * checked all give "0".
	 */
	private String getArrayString(List<SelectedItem> arrayData) {
		String arrayId = "0";
		if (arrayData != null && !arrayData.isEmpty()) {

			StringBuilder builder = new StringBuilder();
			for (SelectedItem item : arrayData) {
				if (item.isChecked) {
					builder.append(item.id + ",");
				}
			}

			arrayId = builder.toString();
			if (!TextUtils.isEmpty(arrayId)) {
				arrayId = arrayId
						.substring(0, arrayId.length() - 1);
			} else {
				arrayId = "0";
			}
		}
		return arrayId;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		mData = new ArrayList<>();

		mDistanceData = new ArrayList<>();
		// Makes eight distance options from 2 to 9 km, each with its number as id, e.g. "5km以内"
		// has id "5"; the distance dialog is opened single-select, so at most one is sent.
		for (int i = 2; i < 10; i++) {
			SelectedItem item = new SelectedItem(i + "km以内", false);
			item.id = i + "";
			mDistanceData.add(item);
		}

	}

	private void initView() {
		TextView titleTv = (TextView) mRootView
				.findViewById(R.id.navibar_tv_title);
		titleTv.setText("分类导航");

		mRightTv = (TextView) mRootView.findViewById(R.id.navibar_tv_right);
		mRightTv.setOnClickListener(this);

		mRootView.findViewById(R.id.classify_btn_type) // 类型选择
				.setOnClickListener(this);
		mRootView.findViewById(R.id.classify_btn_area) // 地区选择
				.setOnClickListener(this);
		mRootView.findViewById(R.id.classify_btn_distance) // 距离选择
				.setOnClickListener(this);

		mApplyBtn.setOnClickListener(this); // 申请

		mRootView.findViewById(R.id.classify_ll_checkall) // 全选
				.setOnClickListener(this);

		mSearchLl = (LinearLayout) mRootView
				.findViewById(R.id.classify_ll_search);
		mSearchBtn = (Button) mRootView.findViewById(R.id.classify_btn_search);
		mSearchLl.setOnClickListener(this);

		mCheckAll = (CheckBox) mRootView.findViewById(R.id.classify_ck_all);
		mListView = (ListView) mRootView.findViewById(R.id.classify_listview);
		mClassifyAdapter = new ClassifyAdapter(activity, mData);
		// Row checkboxes report to this fragment's onClick under classifyitem_ck and carry their
		// row position as the view tag, which setCkSelect reads.
		mClassifyAdapter.setClickListener(this);
		mListView.setAdapter(mClassifyAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent = new Intent(activity,
								PartTimeDetailActivity.class);
						// The list shows a header row, so position is one ahead; the item id is the
						// index into mData.
						intent.putExtra("intent_data", mData.get((int) id).ID);
						startActivity(intent);
					}
				});

		String cityName = (String) SPUtil.getData(activity,
				"SP_CITY_NAME", "");

		// Kept so updateCity can tell whether the stored city has since changed.
		mCityId = (String) SPUtil.getData(activity, "SP_CITYID", "");

		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);
		}

	}

	/**
	 * x holds the search button's slide distance, so onActivityResult can slide the button back by
	 * the same amount.
	 */
	int x, y;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.classifyitem_ck: // checkbox
				setCkSelect(v);
				break;

			case R.id.classify_ll_search: // 搜索
				// Slides the button to 15dp from the left edge, e.g. left 200px at density 2 gives
				// 200 - 30 = 170px to the left. The search page opens only after the animation
				// ends.
				x = mSearchBtn.getLeft() - DensityUtil.dip2px(activity, 15);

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

								Intent intent = new Intent(activity, // 跳入搜索页面
										SearchActivity.class);
								intent.putExtra("intent_data", true);
								intent.putExtra("SSEARCH_CONTENT", mSearchText);
								// Request code 1 is shared with the city picker, and
								// onActivityResult tells them apart by result code, 1 for a city
								// and 2 for a search.
								startActivityForResult(intent, 1);
								activity.overridePendingTransition(0, 0);
							}
						});
				break;

			case R.id.classify_btn_type: // 类型

				// Types are loaded only on the first press, and the callback opens the dialog
				// itself, so this press needs nothing more.
				if (mTypeData == null || mTypeData.isEmpty()) {
					getTypeList();
				} else {
					mTypeDialog = showMultiDialog(mTypeDialog, mTypeData,
							mTypeBtn, "请选择类型", false);
				}

				break;

			case R.id.classify_btn_area: // 小地区
				// District items exist only after updateCity has built them from a stored city and
				// the address tree.
				if (mAreaData == null) {
					activity.showToast("请先选择城市！");
				} else {
					mAreaDialog = showMultiDialog(mAreaDialog, mAreaData,
							mAreaBtn, "请选择小地区", false);
				}
				break;

			case R.id.classify_btn_distance: // 距离
				mDistanceDialog = showMultiDialog(mDistanceDialog,
						mDistanceData, mDistanceBtn, "请选择距离", true);
				break;

			case R.id.classify_ll_checkall: // titlebar 全选
				setAllSelect();
				break;

			case R.id.classify_btn_apply: // 报名
				activity.applyWork(mData);
				break;

			case R.id.navibar_tv_right:
				Intent intent = new Intent(activity, SelExListActivity.class);
				intent.putExtra("intent_data", 1);
				startActivityForResult(intent, 1);
				break;

		}

	}

	/*
	 * 设置某一个选中
	 */
	private void setCkSelect(View v) {
		Integer position = (Integer) v.getTag();

		// The new check state is applied first, then the whole list is scanned, so the apply
		// button shows exactly when at least one job is checked.
		if (position != null) {
			mData.get(position).isCheck = !mData.get(position).isCheck;

			boolean hasSelect = false;
			for (Job job : mData) {
				if (job.isCheck) {
					hasSelect = true;
					break;
				}
			}
			if (hasSelect) {
				mApplyBtn.setVisibility(View.VISIBLE);
			} else {
				mApplyBtn.setVisibility(View.GONE);
			}
			mClassifyAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 设置全选
	 */
	private void setAllSelect() {
		// The click lands on the surrounding layout, not on the checkbox, so the box is flipped
		// here by hand before its new state is copied to every job.
		boolean isChecked = mCheckAll.isChecked();
		if (isChecked) {
			isChecked = false;
		} else {
			isChecked = true;
		}
		mCheckAll.setChecked(isChecked);
		// With an empty list, "all checked" still hides the apply button, since there is nothing
		// to apply for.
		if (isChecked && !mData.isEmpty()) {
			mApplyBtn.setVisibility(View.VISIBLE);
		} else {
			mApplyBtn.setVisibility(View.GONE);
		}
		for (Job job : mData) {
			job.isCheck = isChecked;
		}
		mClassifyAdapter.notifyDataSetChanged();
	}

	/*
	 * 获取类型列表
	 */
	private void getTypeList() {
		activity.startProgressDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PositionCategory");

		String url = GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx";

		activity.httpPostRequest(url, params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {
					@Override
					public void onSuccess(BaseActivity activity,
										  CommonEntity<ArrayList<DataEntity>> commonEntity, String msg) {
						// Each success replaces mTypeData, taking Name as the label and ID as the
						// id sent in jobCategoryID.
						if (commonEntity != null && commonEntity.Data != null) {
							int size = commonEntity.Data.size();
							mTypeData = new ArrayList<>();
							for (int i = 0; i < size; i++) {
								SelectedItem item = new SelectedItem(
										commonEntity.Data.get(i).Name, false);
								item.id = commonEntity.Data.get(i).ID;
								mTypeData.add(item);
							}
							mTypeDialog = showMultiDialog(mTypeDialog,
									mTypeData, mTypeBtn, "请选择类型", false);
						}
					}
				});
	}

	/*
	 * 显示dialog
	 */
	private MultiDialog showMultiDialog(MultiDialog multiDialog,
										final List<SelectedItem> items, final Button btn,
										final String hint, boolean isSingleSelect) {
		// Each filter reuses its own dialog, so callers must store the returned dialog. The sure
		// listener is set again on every show so that it refers to the current items, button and
		// hint.
		if (multiDialog == null) {
			multiDialog = new MultiDialog(activity, items);
		}
		multiDialog.setTitle(hint);
		multiDialog.setSingleSelect(isSingleSelect);
		multiDialog.setOnSureListener(new OnMultiDialogSureListener() {

			@Override
			public void onSure(MultiDialog multiDialog, boolean isSelectChange) {
				multiDialog.dismiss();

				// Reloads from page 0 only if the dialog reports a changed selection, so
				// confirming without a change keeps the list and the page.
				if (isSelectChange) {
					mPage = 0;
					activity.startProgressDialog();
					requestData(mPage);
				}
				// Names of checked items are joined with no separator to form the button label,
				// e.g. "3km以内". With nothing checked, the hint is shown again.
				StringBuilder sb = new StringBuilder();
				for (SelectedItem item : items) {
					if (item.isChecked) {
						sb.append(item.name);
					}
				}

				String btnName = sb.toString();
				if (TextUtils.isEmpty(sb.toString())) {
					btnName = hint;
				}
				btn.setText(btnName);
			}
		});
		multiDialog.show();
		return multiDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1
				&& resultCode == 1) {
			updateCity();
		} else if (requestCode == 1
				&& resultCode == 2) {
			if (data != null) {
				String searchT = data.getStringExtra("intent_data");
				// A different keyword restarts paging from 0. The same keyword skips the request,
				// but the button still slides back below.
				if (!mSearchText.equals(searchT)) {
					mSearchText = searchT;
					mSearchBtn.setText(mSearchText);
					mPage = 0;
					activity.startProgressDialog();
					requestData(mPage);
				}
			}
			AnimationUtil.transXStop(mSearchBtn, -x);

		}
	}

	/*
	 * 更新城市
	 */
	private void updateCity() {
		String cityName = (String) SPUtil.getData(activity,
				"SP_CITY_NAME", "");
		String cityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		// With no stored city name nothing changes, so the district filter and list stay as they
		// were.
		if (!TextUtils.isEmpty(cityName)) {
			mRightTv.setText(cityName);

			// 更新小地区
			ArrayList<DataEntity> addressList = GeLinApp.getInstance()
					.getAddressList();

			if (addressList != null && !addressList.isEmpty()) {
				Integer proPos = (Integer) SPUtil.getData(activity,
						"SP_PROVINCE_POSITION", -1);

				Integer cityPos = (Integer) SPUtil.getData(activity,
						"SP_CITY_POSITION", -1);

				if (proPos != null && cityPos != null && proPos != -1
						&& cityPos != -1) {
					// Walks the stored positions through the address tree, e.g. province position
					// 2 and city position 0 give the districts of the first city of the third
					// province.
					mAreaList = addressList.get(proPos).Child.get(cityPos).Child;

				}

				// If positions are missing, mAreaList keeps its earlier value. The area items are
				// built once and rebuilt only for a new city, so a return keeps the areas picked.
				if (mAreaList != null && (mAreaData == null || !mCityId.equals(cityId))) {
					int size = mAreaList.size();
					mAreaData = new ArrayList<>();
					for (int i = 0; i < size; i++) {
						SelectedItem item = new SelectedItem(
								mAreaList.get(i).Name, false);
						item.id = mAreaList.get(i).ID;
						mAreaData.add(item);
					}
					mAreaBtn.setText("请选择小地区");
					if (mAreaDialog != null) {
						mAreaDialog.update(mAreaData);
					}
				}

				// mCityId is updated before the request, so a later onStart with the same city
				// does not reload.
				if (!mCityId.equals(cityId)) {
					mCityId = cityId;
					mPage = 0;
					activity.startProgressDialog();
					requestData(mPage);
				}
			}

		}
	}

	@Override
	public void onStart() {
		// Applies a city stored while the fragment was away. On the first start mCityId equals the
		// stored id, so this only builds the district items and does not load twice.
		updateCity();
		super.onStart();
	}

}
