/*
 * Shows the job list as a pull-to-refresh ListView with four added header views, paging server
 * results into apk_list through PostListAdapter. viewInit first asks a geocoder service about the
 * application's latitude and longitude. Its reply may set the province and city IDs, and then
 * doPost requests page pageIndex. Each successful reply appends its rows and advances pageIndex.
 * Pull-down, firstDoPost and cityPost clear the list and start again at page 0, while pull-up and
 * an idle scroll at the end load the next page. The loading flag is set before each request and
 * cleared by both reply listeners, which also end the refresh animation.
 */
package com.fenvonix.gelinparttime.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.PostListAdapter;
import com.fenvonix.gelinparttime.banner.BannerHeaderView;
import com.fenvonix.gelinparttime.http.entity.ApkEntity;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.GeocoderEntity;
import com.fenvonix.gelinparttime.http.request.GeocoderRequest;
import com.fenvonix.gelinparttime.http.request.GetJobRequest;
import com.fenvonix.gelinparttime.ui.HomePart;
import com.fenvonix.gelinparttime.ui.job.SearchActivity;
import com.fenvonix.gelinparttime.ui.job.XiangActivity;
import com.fenvonix.util.UpdateManager;
import com.ui.base.BaseFragment;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兼职主页
 */
public class HomeFragment extends BaseFragment {
	private PullToRefreshListView pullToRefresh;
	/**
	 * The same list object is handed to the adapter. Replies append to it, and clearData and
	 * firstDoPost empty it.
	 */
	private  ArrayList<ApkEntity> apk_list = new ArrayList<ApkEntity>();

	/**
	 * Static, so it is shared by all instances and readable through getCurCityId. The geocoder
	 * reply and cityPost set it; it is "0" until then.
	 */
	private static String curCityIDh = "0";
	private static boolean isExit = false;
	private PostListAdapter adapter;

	private BannerHeaderView abView;

	/**
	 * Next page to request. It starts at 0, rises by one per successful reply and returns to 0
	 * when the list is cleared; after two loaded pages it is 2.
	 */
	private int pageIndex = 0;

	/** A job request is on its way; the pull-up and the scroll at the end then ask for no page. */
	private boolean loading = false;

	private HomePart homePart;

	private String curProvinceIDh = "0";

	private ImageButton sousuo;
	
	private ImageButton lb_cheng;

	private ImageButton c_hua;

	@Override
	public Integer getLayoutID() {
		return R.layout.afragment_home;
	}

	/**
	 * 初始化
	 */
	@Override
	public void viewInit(View view) {
		// The first job list load starts from the geocoder response, which always calls doPost
		// once the response text arrives, even if parsing fails, and from its failure.
		doGeoCoder();
		pullToRefreshInit(view);

		view.findViewById(R.id.sousuo).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.lb_cheng).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.c_hua).setOnClickListener(mOnClickListener);

		// The cast requires the host activity to be a BaseFragmentActivity.
		UpdateManager manager = new UpdateManager(
				(BaseFragmentActivity) getActivity());
		/**
		 * 判断版本
		 */
		manager.versionCheck();
	}
	
	/**
	 * soucangclick
	 */
	@Override
	public void clickListenerAction(View v) {
		switch (v.getId()) {
			case R.id.sousuo:
					baseActivity.gotoActivity(SearchActivity.class);
				break;
			// Goes through the host so the picked city returns to
			// GeensTabActivity.onActivityResult, which calls cityPost here. Both branches below
			// require the host to be GeensTabActivity.
			case R.id.lb_cheng:{
					GeensTabActivity geensTabActivity = (GeensTabActivity)getActivity();
					geensTabActivity.gotoCityListActivity();
				}
				break;
			case R.id.c_hua:{
					GeensTabActivity geensTabActivity = (GeensTabActivity)getActivity();
					SlidingMenu sm = geensTabActivity.getSlidingMenu();
					sm.toggle();
				}
				break;
			default:
				break;

		}
	}

	
	/***
	 * 拉刷新初始化
	 * 
	 * @param view
	 */
	@SuppressLint("InflateParams")
	private void pullToRefreshInit(View view) {
		pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.pullToRefresh);
		LinearLayout invis = (LinearLayout) view.findViewById(R.id.invis);
		View headerView = View.inflate(getActivity(),R.layout.afragment_home_header, null);
		View spacingView = View.inflate(getActivity(),R.layout.spacing, null);
		abView = new BannerHeaderView(getActivity());
		homePart = new HomePart(getActivity());
		// BOTH turns on pull-down and pull-up, which the listener below maps to reload and next
		// page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listview = pullToRefresh.getRefreshableView();
		
		// Headers go in before the adapter is set. Together they fill the positions ahead of the
		// job rows.
		listview.addHeaderView(abView.getBannerView());
		listview.addHeaderView(homePart.getView());
		listview.addHeaderView(spacingView);
		listview.addHeaderView(headerView);
		adapter = new PostListAdapter(getActivity(), apk_list);	
		
		pullToRefresh.setAdapter(adapter);
		init();
		listview.setFocusable(false);
		
		// 点击列表项进入详情（前5项为头部视图）
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0 to 4 are headers, so a tap at position 7 opens adapter item 2.
				if (arg2<5) {
					return;
				}
				// A member ID of 0 means no one is logged in; such users get the login dialog
				// instead of the job detail.
				if (CurrentUser.getMemberID()==0) {
					baseActivity.createLoginAlertDialog();
					return;
				}
				ApkEntity entity = (ApkEntity) adapter.getItem(arg2-5);
				Intent intent = new Intent(getActivity(), XiangActivity.class);
				intent.putExtra("ID", entity.getID());
				startActivity(intent);
			}
		});

		
		// 设置监听器
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				firstDoPost();
			}

			// 上拉更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a page is still loading, no second request is sent; the pending reply's
				// listener ends the pull-up animation.
				if (!loading) {
					doPost();
				}
			}

		});

		// 实现滚动监听
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible, in addition
				// to the pull-up gesture, unless a page is already on its way.
				if (scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
					doPost();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
			}

		});
		

	}
	

	/**
	 * spollTorrefresh初始化上拉下拉样式
	 */
	private void init() {
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// 设置上拉刷新文本
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// These calls set the same proxies again. Because they run later, their text is what
		// shows, so the refreshing label is the one set here.
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// abView is null if the view was never built.
		if (abView!=null) {
			abView.doStop();
		}
	}

	/**
	 * 通过经度、纬度查询地理名称
	 * 
	 */
	private void doGeoCoder() {
		// On failure, the base listener shows the server error toast and ends the refresh. The
		// list then loads with the default "0" province and city.
		SimpleHttpRequest.Post(new coderResponseListener(),new ResponseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				doPost();
			}
		},getCoderMapParams());
	}

	/**
	 * 进行网络请求
	 */
	private void doPost() {
		// Offline, no request is sent and only the refresh animation is ended. Online, loading is
		// set first so the scroll and pull-up listeners hold back until a listener clears it.
		if(((GeensTabActivity)getActivity()).netCheck()){
			loading = true;
			SimpleHttpRequest.Post(new StringResponseListener(),
					new ResponseErrorListener(), getMapParams());
		}else{
			pullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * 职位查询请求参数
	 * 
	 * @return
	 */
	private Map<String, String> getMapParams() {
		// Job type, pay category and payroll filters come from the logged-in user's settings and
		// are turned into strings by joining with "". Province and city stay "0" until the
		// geocoder or the city picker sets them.
		GetJobRequest jobRequest = new GetJobRequest();
		jobRequest.setJobProperty(""+CurrentUser.getJl_JobPropertyID());
		jobRequest.setPayCategory(""+CurrentUser.getJl_PayCategoryID());
		jobRequest.setPayroll(""+CurrentUser.getJl_PayrollsID());
		jobRequest.setProvince(curProvinceIDh);
		jobRequest.setCity(curCityIDh);
		jobRequest.setPageIndex(""+pageIndex);
		Log.i("aaaaa", jobRequest.toString());
		return jobRequest.getMapParams();
	}
	
	/**
	 * 经纬度查询请求参数
	 * 
	 * @return
	 */
	private Map<String, String> getCoderMapParams() {
		// Coordinates come from the application object through the host activity, which must be
		// GeensTabActivity.
		GeensTabActivity pActivity = (GeensTabActivity) getActivity();
		GeocoderRequest request = new GeocoderRequest();
		request.setLatitude(pActivity.application.getCurLatitude());
		request.setLongitude(pActivity.application.getCurLongitude());
		return request.getMapParams();
	}

	
	/**
	 * Static, so other screens can read the city without this fragment instance.
	 */
	public static String getCurCityId() {
		return curCityIDh;
	}

	/**
	 * 首次加载
	 */
	public void firstDoPost() {
		// The list is cleared and the adapter told at once, so no layout or tap meets rows that
		// are gone.
		pageIndex = 0;
		apk_list.clear();
		adapter.notifyDataSetChanged();
		doPost();
	}

	/****
	 * StringResponseListener处理
	 */
	private class StringResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {	
			// When ResultCode is true, every element of Data becomes an ApkEntity appended to the
			// list. The adapter is told and the page advances, so an empty Data still moves
			// pageIndex from, say, 3 to 4. When ResultCode is false, the server's Message is shown
			// and the page stays. Bad JSON or a missing key shows the parse error toast.
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						ApkEntity apkEntity = new ApkEntity();
						JSONObject jo = (JSONObject) jsonArray.get(i);
						apkEntity.setApkEntity(jo);
						apk_list.add(apkEntity);
					}
					adapter.onDataChange(apk_list);
					adapter.notifyDataSetChanged();
					pageIndex++;										
				} else {
					baseActivity.showToast(jsonObject.getString("Message"));
				}
			} catch (Exception e) {
				baseActivity.jsonExceptionToast();
			}
			// Cleared on every path, including failures, so a later pull-up or scroll can load
			// again.
			loading = false;
			pullToRefresh.onRefreshComplete();
		}
	}
	

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Volley error path; it leaves pageIndex unchanged, so the next request asks for the
			// same page again.
			baseActivity.serverExceptionToast();
			loading = false;
			pullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * 城市选择页面返回时处理
	 * @param provinceIDh
	 * @param cityIDh
	 */
	public void cityPost(String provinceIDh, String cityIDh) {
		// Sets the new area, then loads page 0 from an empty list, the same steps as firstDoPost.
		curProvinceIDh = provinceIDh;
		curCityIDh = cityIDh;
		clearData();
		doPost();
	}
	/**
	 * 清除列表数据，恢复默认值
	 */
	private void clearData() {
		pageIndex = 0;
		apk_list.clear();
		adapter.notifyDataSetChanged();
	}
	
	private class coderResponseListener implements Response.Listener<String> {
		
		@Override
		public void onResponse(String response) {
			// The area is taken only when Data holds exactly one element with a non-empty Name.
			// The entity is stored on the application, its ParentID becomes the province and its
			// ID the city; {ID 12, ParentID 3} gives city "12", province "3". Otherwise both IDs
			// keep their values.
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					if (jsonArray.length()==1) {
						JSONObject cityJson = (JSONObject) jsonArray.get(0);
						String Name = cityJson.getString("Name");
						if(!TextUtils.isEmpty(Name)) {
							GeocoderEntity entity = new GeocoderEntity();
							entity.setID(cityJson.getInt("ID"));
							entity.setName(Name);
							entity.setParentID(cityJson.getInt("ParentID"));
							application.setGeocoderEntity(entity);
							curProvinceIDh = ""+entity.getParentID();
							curCityIDh = ""+entity.getID();
						}			
					}				
				} else {
					baseActivity.showToast(jsonObject.getString("Message"));
				}
			} catch (Exception e) {
				baseActivity.jsonExceptionToast();
			}
			doPost();
		}
	}


}
