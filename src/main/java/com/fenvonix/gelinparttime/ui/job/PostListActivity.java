/*
 * Shows a paged list of job postings in a pull-to-refresh list, loaded through SimpleHttpRequest.
 * The TYPE extra chooses the query. Types 1–3 fetch jobs by category for the current city,
 * starting from page 0. Any other type starts from a list passed in by the caller and pages
 * through the GetJobRequest it also received. Every successful response is appended to the single
 * list the adapter shows. A pull-down empties that list and restarts at page 0; a pull-up, or
 * scrolling to the last row, asks for the next page. A tap opens the job's details only for a
 * logged-in member.
 */
package com.fenvonix.gelinparttime.ui.job;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.PostListAdapter;
import com.fenvonix.gelinparttime.http.entity.ApkEntity;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.request.GetJobRequest;
import com.fenvonix.gelinparttime.tab.HomeFragment;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListActivity extends BaseFragmentActivity{
	private ImageButton fanhui;
	private PullToRefreshListView pullToRefresh;
	/**
	 * The adapter holds this exact list, so after pullToRefreshInit it is only cleared or appended
	 * to, never reassigned.
	 */
	ArrayList<ApkEntity> apk_list = new ArrayList<ApkEntity>();
	private PostListAdapter adapter;
	/**
	 * Zero-based page number, sent as a decimal string, for example page 2 as "2".
	 */
	private int pageIndex = 0;
	private String zhiwei;
	private GetJobRequest jobRequest;
	private int type = -1;//1-3:按分类查询；其他:按jobRequest查询
	private boolean isFirstBool = false;//是否第一次进入
	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_xianshi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "职位查询");
		isFirstBool = true;
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		zhiwei = bundle.getString("ID");
		apk_list = bundle.getParcelableArrayList("JobKey");
		// getInt returns 0 when TYPE is absent, which falls to the default case.
		type = bundle.getInt("TYPE");
		jobRequest = (GetJobRequest) bundle.getSerializable("Params");
		// Types 1–3 swap in an empty list before the adapter is created and then fetch page 0. The
		// default case shows the caller's "JobKey" list without a request.
		switch (type) {
		case 1:
			apk_list = new ArrayList<ApkEntity>();
			pullToRefreshInit();
			doPost1();
			break;
		case 2:
			apk_list = new ArrayList<ApkEntity>();
			pullToRefreshInit();
			doPost2();
				break;
		case 3:
			apk_list = new ArrayList<ApkEntity>();
			pullToRefreshInit();
			doPost3();
			break;
		default:
			pullToRefreshInit();
			break;
		}
	}

	private void pullToRefreshInit() {
		pullToRefresh=(PullToRefreshListView)findViewById(R.id.pullToRefresh);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		init();
		ListView listview=pullToRefresh.getRefreshableView();
		adapter = new PostListAdapter(PostListActivity.this, apk_list);
		pullToRefresh.setAdapter(adapter);
		listview.setFocusable(false);// 让listview失去焦点
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> arg0,
														View arg1, int arg2, long arg3) {
													if(CurrentUser.getMemberID()==0){
														Toast.makeText(PostListActivity.this, "请用会员登录", Toast.LENGTH_LONG).show();   
													}else{
														// The position counts a header row ahead of the
														// items, so the first job is at position 1 and
														// adapter index 0.
														ApkEntity entity = (ApkEntity) adapter.getItem(arg2 - 1);
														Intent intent = new Intent(PostListActivity.this,XiangActivity.class);
														intent.putExtra("ID", entity.getID());
														startActivity(intent);
													}
												}
									});
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// After the list is cleared, the adapter is notified before the new
						// request so the old rows disappear at once.
						if (!isFirstBool) {
							pageIndex = 0;
							apk_list.clear();
							adapter.notifyDataSetChanged();
							switch (type) {
							case 1:
								doPost1();
								break;
							case 2:
								doPost2();
								break;
							case 3:
								doPost3();
								break;
							default:
								doPost();
								break;
							}
						} else {
							// The first pull-down after opening does not reload; it only dismisses
							// the indicator after the one-second FinishRefresh delay. Scrolling to
							// the end also clears this flag.
							isFirstBool = false;
							new FinishRefresh().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						switch (type) {
						case 1:
							// Each branch advances the page before requesting it, and the reply is
							// appended to the current rows.
							pageIndex++;
							doPost1();
							break;
						case 2:
							pageIndex++;
							doPost2();
							break;
						case 3:
							pageIndex++;
							doPost3();
							break;
						default:
							pageIndex++;
							doPost();
							break;
						}
					}

				});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops with the last row visible, the next page loads. For
				// example, page 0 becomes 1 and page 1 is requested. Every such stop requests
				// again.
				if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					isFirstBool = false;
					switch (type) {
					case 1:
						pageIndex++;
						doPost1();
						break;
					case 2:
						pageIndex++;
						doPost2();
						break;
					case 3:
						pageIndex++;
						doPost3();
						break;
					default:
						pageIndex++;
						doPost();
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		
	}
	private void init() {
		ILoadingLayout startLabels = pullToRefresh
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");

	}
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The sleep runs off the UI thread; an interrupt only cuts the delay short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the refresh indicator can be closed here.
			pullToRefresh.onRefreshComplete();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	private void doPost() {
		SimpleHttpRequest.Post(  
        		new StringResponseListener(),  
        		new ResponseErrorListener(),getMapParams());
    }
    
    private Map<String, String> getMapParams() {
    	// Writes the current page into the caller's request object before its parameters are read,
    	// so each call reflects pageIndex at that moment.
    	jobRequest.setPageIndex(pageIndex+"");
		return jobRequest.getMapParams();
    }
    private void doPost1() {
		SimpleHttpRequest.Post(  
        		new StringResponseListener(),  
        		new ResponseErrorListener(),getMapParams1());  
    }
    
    private Map<String, String> getMapParams1() {  
        // Types 1, 2 and 3 send Category "2", "0" and "1" respectively, with the city from
        // HomeFragment. For example, type 1 on page 3 sends GetJobsByCategory, "2", the city ID
        // and "3".
        return SimpleHttpRequest.createParamsMap(new String[]{"action", "Category", "CityID", "PageIndex"}, new String[]{"GetJobsByCategory","2", HomeFragment.getCurCityId(), pageIndex+""});  
    } 
    private void doPost2() {
    	SimpleHttpRequest.Post(  
    			new StringResponseListener(),
    			new ResponseErrorListener(),getMapParams2());  
    }
    
    private Map<String, String> getMapParams2() {  
    	return SimpleHttpRequest.createParamsMap(new String[]{"action", "Category", "CityID", "PageIndex"}, new String[]{"GetJobsByCategory","0", HomeFragment.getCurCityId(), pageIndex+""});  
    } 
    
    private void doPost3() {
		SimpleHttpRequest.Post(  
        		new StringResponseListener(),  
        		new ResponseErrorListener(),getMapParams3());  
    }
    
    private Map<String, String> getMapParams3() {
        return SimpleHttpRequest.createParamsMap(new String[]{"action", "Category", "CityID", "PageIndex"}, new String[]{"GetJobsByCategory", "1", HomeFragment.getCurCityId(), pageIndex+""});  
    }
	@Override
	public void clickListenerAction(View v) {
		
	}
    private class ResponseErrorListener implements Response.ErrorListener {  
    	  
        @Override  
        public void onErrorResponse(VolleyError volleyError) {  
        	// On any network error the user is notified and the indicator closed, and the list
        	// keeps its rows.
        	Toast.makeText(PostListActivity.this, "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
        	pullToRefresh.onRefreshComplete();
        }  
  
    }  
    private class StringResponseListener implements Response.Listener<String> {  
    	  
        @Override  
        public void onResponse(String response) {  
        	
            /* 进行异常处理 */  
           try {  
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws when ResultCode is missing or not a boolean; the catch below
                // handles that.
                if(jsonObject.getBoolean("ResultCode") == true){
                	JSONArray json_array = jsonObject.getJSONArray("Data");
                    ApkEntity app_entity;
                    for (int i = 0; i < json_array.length(); i++) {
                    	JSONObject json_object = (JSONObject) json_array.get(i);
                    	app_entity = new ApkEntity();
                    	app_entity.setApkEntity(json_object);
                    	// Rows are appended, never replaced; a reload depends on the clear done in
                    	// onPullDownToRefresh.
                    	apk_list.add(app_entity);
                    }
	                adapter.notifyDataSetChanged();
	                
	                stopProgressDialog();
                }else{
                	showToast(jsonObject.getString("Message"));
                }
            } catch (Exception e) {  
            	// Any failure, such as a reply that is not JSON or lacks Data, ends here after any
            	// rows already appended.
            	jsonExceptionToast();
            }
            // Runs after success, a false ResultCode or an exception, so the indicator always
            // stops.
            pullToRefresh.onRefreshComplete();
        }  
  
    }  
}
