/*
 * Shows the home tab: a city label in the navigation bar, a search box and ten fixed job-category
 * buttons, each of which opens PartTimeActivity for one category. A tap on the city label opens
 * SelExListActivity for a result, and the chosen city's name and id are then reread from SPUtil
 * preferences. The first search tap fetches the category list from the server and shows it in a
 * single-select MultiDialog. Later taps reuse both the fetched list and the dialog. Every path
 * ends in toPartTime, which passes a title and a category id string.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.home.PartTimeActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.gelinparttime.view.MultiDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private View mRootView;
	private ImageView mBgView;
	private TextView mRightTv;
	@ViewInject(R.id.home_search)
	private LinearLayout mSearchLl;
	@ViewInject(R.id.layout_btn_search)
	private Button mSearchBtn;
	@ViewInject(R.id.button1)
	private Button btn1;
	@ViewInject(R.id.button2)
	private Button btn2;
	@ViewInject(R.id.button3)
	private Button btn3;
	@ViewInject(R.id.button4)
	private Button btn4;
	@ViewInject(R.id.button5)
	private Button btn5;
	@ViewInject(R.id.button6)
	private Button btn6;
	@ViewInject(R.id.button7)
	private Button btn7;
	@ViewInject(R.id.button8)
	private Button btn8;
	@ViewInject(R.id.button9)
	private Button btn9;
	@ViewInject(R.id.button10)
	private Button btn10;

	/**
	 * City id read from SPUtil when the label was last set; onStart compares the stored id against
	 * it to decide whether the label needs refreshing.
	 */
	private String mCityId;

	private ArrayList<DataEntity> mData;
	private RelativeLayout mRl;

	private MultiDialog mTypeDialog;
	/**
	 * Filled by getTypeList; while it is null or empty, a search tap fetches from the server
	 * instead of showing the dialog.
	 */
	private List<MultiDialog.SelectedItem> mTypeData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned on every call, even when the cached root view is reused, so the field always
		// holds the activity the fragment is currently attached to.
		activity = (MainActivity) getActivity();
		// The inflated view is kept across calls, so injection and initView run only once per
		// fragment instance.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			ViewUtils.inject(this, mRootView);
			initView();
		}

		// A view can have only one parent, so the cached root is detached from its previous
		// container before the framework adds it again.
		ViewGroup vg = (ViewGroup) mRootView.getParent();
		if (vg != null) {
			vg.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * 按当前城市加载职位分类数据
	 * 
	 */
	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PositionCategorys");
		params.addBodyParameter("cityKey",
				SPUtil.getData(activity, "SP_CITYID", "170")
						.toString());
		params.addBodyParameter("bPartner", "false");

		activity.httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
				params, new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String message) {
						if (commonEntity.Data == null
								|| commonEntity.Data.isEmpty()) {
							return;
						}
						mData = commonEntity.Data;
					}
				});
	}

	private void initView() {
		TextView titleTV = (TextView) mRootView
				.findViewById(R.id.navibar_tv_title);
		titleTV.setText("");
		mRightTv = (TextView) mRootView.findViewById(R.id.navibar_tv_right);
		mRightTv.setOnClickListener(this);

		mBgView = (ImageView) mRootView.findViewById(R.id.home_iv_bg);
		mRl = (RelativeLayout) mRootView.findViewById(R.id.home_rl_bg);

		mSearchLl.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);

		// The label keeps its layout text unless a non-empty city name is stored, while mCityId
		// records the stored id even when that id is empty.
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
			// Request code 1 is matched in onActivityResult, which also requires result code 1
			// before it rereads the city.
			Intent btnIntent = new Intent(activity, SelExListActivity.class);
			btnIntent.putExtra("intent_data", 1);
			startActivityForResult(btnIntent, 1);
			break;
		case R.id.home_search:
			// 搜索,显示所有类型的选择窗口
			if (mTypeData == null || mTypeData.isEmpty()) {
				getTypeList();
			} else {
				mTypeDialog = showMultiDialog(mTypeDialog, mTypeData, "选择类型",
						true);
			}
			break;
		// Each fixed button passes a display title and a category id string, the same pair a
		// dialog choice passes from its SelectedItem.
		case R.id.button1:
			// 销售
			toPartTime("销售", "4");
			break;
		case R.id.button2:
			// 模特
			toPartTime("模特", "15");
			break;
		case R.id.button3:
			// 安保
			toPartTime("安保", "2");
			break;
		case R.id.button4:
			// 派单
			toPartTime("派单", "6");
			break;
		case R.id.button5:
			// 促销
			toPartTime("促销", "1");
			break;
		case R.id.button6:
			// 客服
			toPartTime("客服", "12");
			break;
		case R.id.button7:
			// 文员
			toPartTime("文员", "32");
			break;
		case R.id.button8:
			// 临时工
			toPartTime("临时工", "37");
			break;
		case R.id.button9:
			// 设计
			toPartTime("设计", "28");
			break;
		case R.id.button10:
			// 家教
			toPartTime("家教", "9");
			break;

		default:
			break;
		}
	}

	private void getTypeList() {
		activity.startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "PositionCategory");
		activity.httpPostRequest(
				GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String message) {
						// On a null response or null data nothing is cached, so the next search
						// tap fetches again.
						if (commonEntity == null
								|| commonEntity.Data == null) {
							return;
						}
						int size = commonEntity.Data.size();
						// Each category becomes an unchecked item carrying the server's Name as
						// its label and ID as its id, in server order.
						mTypeData = new ArrayList<>();
						for (int i = 0; i < size; i++) {
							MultiDialog.SelectedItem item = new MultiDialog.SelectedItem(commonEntity.Data.get(i).Name, false);
							item.id = commonEntity.Data.get(i).ID;
							mTypeData.add(item);
						}
						// The returned dialog is stored so later taps reuse it rather than
						// building a new one.
						mTypeDialog = showMultiDialog(mTypeDialog, mTypeData,
								"选择类型", true);

					}
				});
	}

	private MultiDialog showMultiDialog(MultiDialog dialog,
			final List<MultiDialog.SelectedItem> items, String title, boolean isSingle) {
		// The item list is given only when the dialog is first built; an existing dialog only gets
		// its title, selection mode and listener replaced.
		if (dialog == null) {
			dialog = new MultiDialog(this.activity, items);
		}
		dialog.setTitle(title);
		dialog.setSingleSelect(isSingle);
		// The listener iterates the same list object the dialog was given, so checked state set in
		// the dialog is visible here.
		dialog.setOnSureListener(new MultiDialog.OnMultiDialogSureListener() {
			@Override
			public void onSure(MultiDialog md, boolean isSelectChange) {
				md.dismiss();
				// The first checked item opens its category; if nothing is checked, the dialog
				// just closes.
				for(MultiDialog.SelectedItem item : items){
					if(item.isChecked){
						toPartTime(item.name, item.id);
						break;
					}
				}
			}
		});
		dialog.show();
		return dialog;
	}

	private void toPartTime(String title, String id) {
		Intent intent = new Intent(activity, PartTimeActivity.class);
		intent.putExtra("parttime_name", title);
		intent.putExtra("parttime_id", id);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		String cityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
		// Only a stored id that differs from the recorded one triggers a label refresh; an empty
		// stored name leaves the current text in place.
		if (!cityId.equals(mCityId)) {
			String cityName = (String) SPUtil
					.getData(activity, "SP_CITY_NAME", "");
			if (!TextUtils.isEmpty(cityName)) {
				mRightTv.setText(cityName);
			}
		}

		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is read from the result intent: the name and id are both reread from SPUtil, and
		// mCityId is updated so onStart sees no change.
		if (requestCode == 1 && resultCode == 1) {
			String cityName = (String) SPUtil.getData(activity, "SP_CITY_NAME",
					"");
			mCityId = (String) SPUtil.getData(activity, "SP_CITYID", "");
			if (!TextUtils.isEmpty(cityName)) {
				mRightTv.setText(cityName);
			}
		}
	}

}
