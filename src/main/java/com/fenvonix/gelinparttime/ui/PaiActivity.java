/*
 * Shows a ranking list fetched by posting action "Ranking" with the current member ID.
 * onCreateView starts the request and binds an adapter over apk_list straight away, so the list
 * starts empty. The response handler clears and refills that same list object and notifies the
 * adapter. A load from the list (onLoad) waits two seconds, repeats the request, rebinds and ends
 * the loading state. A false ResultCode shows the server's Message, and a request error shows a
 * fixed toast.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.pai_entity;
import com.fenvonix.gelinparttime.view.LoadListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaiActivity extends Fragment implements LoadListView.ILoadListener {

	LoadListView listview;
	pai_Adapter adapter;
	/**
	 * One list shared by the fragment, the adapter and the response handler; it is refilled in
	 * place, so the adapter always holds the current rows.
	 */
	ArrayList<pai_entity> apk_list = new ArrayList<pai_entity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_pai, container,
				false);

		listview = (LoadListView) rootView.findViewById(R.id.listview_pai);
		// The request is asynchronous and its handler calls adapter.notifyDataSetChanged, so the
		// adapter has to be bound here before any response comes back.
		doPost();
		showListView(apk_list);
		return rootView;
	}

	private void showListView(ArrayList<pai_entity> apk_list) {
		// The adapter is created and attached once, and this fragment is registered for loads at
		// the same time; later calls such as the one in onLoad only pass the list and notify.
		if (adapter == null || listview.getAdapter() == null) {
			listview.setInterface(this);
			adapter = new pai_Adapter(getActivity(), apk_list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDataChange(apk_list);
		}
	}

	private void doPost() {
		SimpleHttpRequest.Post(new StringResponseListener(),
				new ResponseErrorListener(), getMapParams());
	}

	private Map<String, String> getMapParams() {
		// Keys and values pair by index, so "action" maps to "Ranking" and "MemberID" to the
		// current member ID as text.
		return SimpleHttpRequest.createParamsMap(
				new String[] { "action", "MemberID" }, new String[] {
						"Ranking", String.valueOf(CurrentUser.getMemberID()) });

	}

	public class pai_Adapter extends BaseAdapter {
		ArrayList<pai_entity> apk_list;
		LayoutInflater inflater;

		public pai_Adapter(Context context, ArrayList<pai_entity> apk_list) {
			this.apk_list = apk_list;
			inflater = LayoutInflater.from(context);
		}

		public void onDataChange(ArrayList<pai_entity> apk_list) {
			this.apk_list = apk_list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return apk_list.size();
		}

		@Override
		public Object getItem(int position) {
			return apk_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder, so the four view lookups happen only when a
			// row is first inflated.
			pai_entity mData = apk_list.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pai, null);
				holder.NickName_tv = (TextView) convertView
						.findViewById(R.id.NickName);
				holder.Reward_tv = (TextView) convertView
						.findViewById(R.id.Reward);
				holder.VirtualImage_tv = (ImageView) convertView
						.findViewById(R.id.VirtualImage);
				holder.No_tv = (TextView) convertView.findViewById(R.id.No);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.NickName_tv.setText(mData.getNickName());
			holder.Reward_tv.setText(mData.getReward());
			// The VirtualImage string is parsed as a URI and passed to setImageURI.
			holder.VirtualImage_tv.setImageURI(Uri.parse(mData
					.getVirtualImage()));
			holder.No_tv.setText(mData.getNo());

			return convertView;
		}

		class ViewHolder {
			TextView NickName_tv, Reward_tv, No_tv;
			ImageView VirtualImage_tv;
		}
	}

	@Override
	public void onLoad() {
		// The Handler attaches to the thread that calls onLoad, so the delayed block runs on that
		// thread after 2000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doPost();
				showListView(apk_list);
				// loadComplete is called right after the request is sent, not when the response
				// arrives, so the new rows appear once the handler fills the list.
				listview.loadComplete();
			}
		}, 2000);
	}

	private class StringResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// 判断取值
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					// 排行榜整体返回，重新加载时替换而不是追加
					apk_list.clear();

					((JSONObject) jsonArray.get(0)).getInt("MyNo");

					// Only the first element of Data is read; its "Ranking" array gives one row
					// per object.
					JSONArray rankingArray = ((JSONObject) jsonArray.get(0))
							.getJSONArray("Ranking");

					for (int n = 0; n < rankingArray.length(); n++) {
						pai_entity entity = new pai_entity();
						// Each field is read with getString, so a missing key throws and the catch
						// below ends parsing with the rows added so far.
						entity.setNo(((JSONObject) rankingArray.get(n))
								.getString("No"));
						entity.setMemberID(((JSONObject) rankingArray.get(n))
								.getString("MemberID"));
						entity.setNickName(((JSONObject) rankingArray.get(n))
								.getString("NickName"));

						entity.setVirtualImage(((JSONObject) rankingArray.get(n))
								.getString("VirtualImage"));
						entity.setReward(((JSONObject) rankingArray.get(n))
								.getString("Reward"));
						apk_list.add(entity);

					}
					// The list object is the one the adapter holds, so notifying is enough to
					// redraw it.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(),
							jsonObject.getString("Message"), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e1) {
			}
		}
	}

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(), "服务器故障，请稍后...", Toast.LENGTH_LONG)
					.show();
		}
	}
}
