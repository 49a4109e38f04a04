/*
 * Shows the member's collected jobs as a paged list that loads more on pull-up or on reaching the
 * end, and reloads from the first page on pull-down. pageIndex names the next page to ask for and
 * grows by one after each successful page. loading is set by doPost and cleared by both reply
 * listeners, which also end the refresh animation. Each page's Data entries are appended to
 * apk_list, the list the adapter was built on, and tapping a row opens XiangActivity with that
 * job's ID.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.fenvonix.gelinparttime.http.request.CollectionRequest;
import com.fenvonix.gelinparttime.ui.job.XiangActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCollectionFragment extends Fragment{

	private PullToRefreshListView pullToRefresh;
	/**
	 * Starts at 0 on a new fragment; a pull-down resets it to 0.
	 */
	private int pageIndex;
	/** A page is on its way; the pull-up and the scroll at the end then ask for no page. */
	private boolean loading;
	/**
	 * Grows with every page received and is only emptied by a pull-down.
	 */
	private ArrayList<ApkEntity> apk_list = new ArrayList<ApkEntity>();
	private PostListAdapter adapter;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member, container,
                false);
        pullToRefresh = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefresh);
        pullToRefreshInit(rootView);
        // The first page is asked for as soon as the view is built.
        doPost();
        return rootView;
    }
	
	private void pullToRefreshInit(View view) {
		pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.pullToRefresh);
		Context context = getActivity().getApplicationContext();
		
		adapter = new PostListAdapter(context, apk_list);
		pullToRefresh.setAdapter(adapter);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listview = pullToRefresh.getRefreshableView();
		init();
		listview.setFocusable(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				if(position>=1){
					ApkEntity tiaojian = (ApkEntity) adapter.getItem(position - 1);
					Intent intent = new Intent(getActivity(),XiangActivity.class);
	                intent.putExtra("ID", tiaojian.getID());
					startActivity(intent);
				}
			};
		});
		
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Not guarded by loading, unlike the other two triggers: it resets the page and
				// empties the list before asking again.
				pageIndex = 0;
				apk_list.clear();
				adapter.notifyDataSetChanged();
				MCollectionFragment.this.doPost();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					MCollectionFragment.this.doPost();
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll that stops on the last row also fetches the next page, without waiting
				// for a pull-up, unless a page is already on its way.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
			              view.getLastVisiblePosition() == view.getCount()-1 && !loading) {
						MCollectionFragment.this.doPost();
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
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		
		// These calls set the same two label proxies again, so for the refreshing label the later
		// text replaces the one set above.
		pullToRefresh.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");
	}
	
	private void doPost(){
		loading = true;
		SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(),getMapParams());
	}
	
	private Map<String,String> getMapParams(){
		CollectionRequest request = new CollectionRequest();
		// The request carries the member id and the current pageIndex; after two successful pages
		// it asks for page 2.
		request.setMemberID(CurrentUser.getMemberID() + "");
		request.setPageIndex(pageIndex+ "");
		return request.getMapParams();
	}
	
	private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request leaves pageIndex as it was, so the next trigger asks for the same
            // page again.
            Toast.makeText(getActivity(), "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
            loading = false;
            pullToRefresh.onRefreshComplete();
        }
    }
	
	@SuppressWarnings("deprecation")
    private class StringResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            try{
                JSONObject jsonObject = new JSONObject(response);
                // A reply that is not JSON or lacks ResultCode adds nothing and leaves pageIndex
                // unchanged; the catch below swallows it.
                boolean resultCode = jsonObject.getBoolean("ResultCode");
                if (resultCode) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ApkEntity tiaojian = new ApkEntity();
                        tiaojian.setApkEntity((JSONObject) jsonArray.get(i));
                        apk_list.add(tiaojian);
                    }
                    // Passes the same list the adapter already holds, then redraws it.
                    adapter.onDataChange(apk_list);
                    adapter.notifyDataSetChanged();
                    // pageIndex grows even when Data was empty.
                    pageIndex += 1;
                } else {
                    // A false ResultCode on the first page stays silent; on later pages, for
                    // example the third, the server's Message is shown.
                    if(pageIndex > 0){
                        Toast.makeText(getActivity(), jsonObject.getString("Message"),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }catch(Exception e){
            }
            // Reached after success, failure and any exception in parsing, so loading always
            // clears and the refresh animation always ends.
            loading = false;
            pullToRefresh.onRefreshComplete();
        }

    }

}
