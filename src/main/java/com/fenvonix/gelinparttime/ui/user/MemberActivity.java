/*
 * Lists the member's applications page by page in a pull-to-refresh list, and switches to a
 * collections fragment in the same screen. onCreate wires the tab buttons, sets up the list and
 * requests page 0. Pulling down clears the rows and starts again from page 0, while pulling up
 * asks for the page in pageIndex. Both reply listeners end the refresh spinner, and only a
 * successful reply appends rows and moves pageIndex on.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.PostListAdapter;
import com.fenvonix.gelinparttime.http.entity.ApkEntity;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.request.MemberRequest;
import com.fenvonix.gelinparttime.ui.job.XiangActivity;
import com.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's job applications (MemberApplication, one page at a time through MemberRequest)
 * and, behind the second button, the collections of MCollectionFragment.
 */
public class MemberActivity extends BaseFragmentActivity {

	private PullToRefreshListView pullToRefresh;
	private View collectionFrame;
	private MCollectionFragment collectionFragment;
	/**
	 * Next page to request: 0 at start and after a pull-down, one more after each successful page.
	 */
	private int pageIndex;
	/**
	 * The same list object is given to the adapter, so rows added here show after onDataChange.
	 */
	private ArrayList<ApkEntity> apk_list = new ArrayList<ApkEntity>();
	private PostListAdapter adapter;

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_user_member;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "我的申请");
		findViewById(R.id.tab0Btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.tab1Btn).setOnClickListener(mOnClickListener);
		collectionFrame = findViewById(R.id.frame_container);
		pullToRefreshInit();
		doPost();
	}

	private void pullToRefreshInit() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new PostListAdapter(this, apk_list);
		pullToRefresh.setAdapter(adapter);
		ListView listview = pullToRefresh.getRefreshableView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position >= 1) {
					ApkEntity entity = (ApkEntity) adapter.getItem(position - 1);
					Intent intent = new Intent(MemberActivity.this, XiangActivity.class);
					intent.putExtra("ID", entity.getID());
					startActivity(intent);
				}
			}
		});
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting pageIndex and clearing the rows before the request makes the reply
				// start a fresh list at page 0.
				pageIndex = 0;
				apk_list.clear();
				doPost();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No reset here: the request uses the pageIndex left by the last successful page,
				// so after pages 0 and 1 it asks for page 2.
				doPost();
			}
		});
	}

	/**
	 * tab0Btn shows the applications, tab1Btn the collections (the fragment is added on first use).
	 */
	@Override
	public void clickListenerAction(View v) {
		switch (v.getId()) {
		case R.id.tab0Btn:
			collectionFrame.setVisibility(View.GONE);
			pullToRefresh.setVisibility(View.VISIBLE);
			break;
		case R.id.tab1Btn:
			// The fragment is added once; later switches only toggle visibility, so the fragment
			// keeps its state.
			if (collectionFragment == null) {
				collectionFragment = new MCollectionFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_container, collectionFragment).commit();
			}
			pullToRefresh.setVisibility(View.GONE);
			collectionFrame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void doPost() {
		// A fresh pair of listeners and a fresh parameter map are built for each call, using
		// pageIndex as it is at the time of the call.
		SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), getMapParams());
	}

	private Map<String, String> getMapParams() {
		MemberRequest request = new MemberRequest();
		// Appending "" turns the member ID and the page number into text, e.g. page 0 becomes "0".
		request.setMemberID(CurrentUser.getMemberID() + "");
		request.setPageIndex(pageIndex + "");
		return request.getMapParams();
	}

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Ends the spinner so the list can be pulled again after a network error; pageIndex
			// stays the same, so the next pull-up retries the same page.
			pullToRefresh.onRefreshComplete();
			serverExceptionToast();
		}
	}

	private class StringResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						ApkEntity entity = new ApkEntity();
						entity.setApkEntity((JSONObject) jsonArray.get(i));
						apk_list.add(entity);
					}
					// An empty Data array still counts as a page and advances pageIndex.
					adapter.onDataChange(apk_list);
					pageIndex += 1;
				} else {
					// A false ResultCode shows the server's Message and leaves pageIndex
					// untouched.
					showToast(jsonObject.getString("Message"));
				}
			} catch (Exception e) {
				// Malformed JSON or a missing key ends here without moving pageIndex.
				jsonExceptionToast();
			}
			pullToRefresh.onRefreshComplete();
		}
	}
}
