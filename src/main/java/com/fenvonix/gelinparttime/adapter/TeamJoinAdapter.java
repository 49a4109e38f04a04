/*
 * Binds a list of Team records to rows of the teamcenter_list_item layout for an AdapterView. The
 * constructor keeps the caller's list by reference and sets up one BitmapUtils that shows the app
 * icon while loading and on failure. getView inflates a row only when none is offered for reuse
 * and caches its child views in a ViewHolder stored as the row's tag. On every call, recycled rows
 * included, it rewrites all seven views from the team at that position.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.util.DateUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class TeamJoinAdapter extends BaseAdapter {
	private ArrayList<Team> mData;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public TeamJoinAdapter(Context context, ArrayList<Team> data) {
		mContext = context;
		mData = data;
		// One loader per adapter is shared by all rows, and its memory cache lets icons already
		// decoded be shown again without another load.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configMemoryCacheEnabled(true);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with a team if the list is
		// reordered.
		return mData == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// convertView is null only when there is no row to recycle; the holder saves the
		// findViewById lookups on every later bind of this row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.teamcenter_list_item,
					null);

			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.teamcenteritem_iv_icon);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.teamcenteritem_tv_name);
			holder.numberTv = (TextView) convertView
					.findViewById(R.id.teamcenteritem_tv_number);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.teamcenteritem_tv_date);
			holder.onlineTv = (TextView) convertView
					.findViewById(R.id.teamcenteritem_tv_online);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.teamcenteritem_tv_address);
			holder.sloganTv = (TextView) convertView
					.findViewById(R.id.teamcenterItem_tv_slogan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Team team = mData.get(position);
		// A team without an image gets the app icon set explicitly, because a recycled row would
		// otherwise keep the previous team's picture.
		if (team.Image != null) {
			bitmapUtils.display(holder.iconIv, team.Image);
		} else {
			holder.iconIv.setImageResource(R.drawable.app_icon);
		}
		holder.nameTv.setText(team.Name);
		// The number field is cleared on every bind rather than filled from the team.
		holder.numberTv.setText("");
		String date = DateUtil.showDate(team.CreateDate);
		holder.dateTv.setText("创建于：" + date);
		holder.onlineTv.setText("总数：" + team.PeopleNumber + "人");
		holder.addressTv.setText("地点：" + team.DistrictName);
		holder.sloganTv.setText(team.Slogan);

		return convertView;
	}

	class ViewHolder {
		public ImageView iconIv;
		public TextView nameTv;
		public TextView numberTv;
		public TextView dateTv;
		public TextView onlineTv;
		public TextView addressTv;
		public TextView sloganTv;
	}
}
