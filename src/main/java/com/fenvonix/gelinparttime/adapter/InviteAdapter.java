/*
 * Lists pending team invitations, each row showing the team's name, slogan and creation date
 * together with agree and refuse buttons. The buttons call back into the owning InviteActivity's
 * postAgree with the team ID and a choice code, "1" for agree and "2" for refuse. The adapter
 * keeps the activity itself rather than a plain Context so that it can make these calls.
 */
package com.fenvonix.gelinparttime.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.ui.person.InviteActivity;

import java.util.ArrayList;

public class InviteAdapter extends BaseAdapter {

	/**
	 * Serves both as the Context for inflating rows and as the target of the agree and refuse
	 * callbacks.
	 */
	private InviteActivity inviteActivity;
	private ArrayList<Team> mData;

	public InviteAdapter(InviteActivity inviteActivity, ArrayList<Team> mData) {
		super();
		this.inviteActivity = inviteActivity;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row view is inflated once and its child views are cached in the holder tag for
		// reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(inviteActivity, R.layout.invite_list_item, null);
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.inviteitem_iv_icon);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.inviteitem_tv_name);
			holder.descTv = (TextView) convertView
					.findViewById(R.id.inviteitem_tv_desc);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.inviteitem_tv_time);
			holder.agreeBtn = (Button) convertView
					.findViewById(R.id.inviteitem_btn_agree);
			holder.refuseBtn = (Button) convertView
					.findViewById(R.id.inviteitem_btn_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getView reads mData without the null check that getCount uses, so it is reached only
		// when getCount reported rows.
		Team team = mData.get(position);

		holder.nameTv.setText(team.Name);
		holder.descTv.setText(team.Slogan);
		holder.timeTv.setText(team.CreateDate);
		// A new listener is attached on every bind and replaces the one from the view's previous
		// row. It looks up mData.get(position) when clicked, so it sends the ID of whatever team
		// is at that position at the time of the click.
		holder.agreeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inviteActivity.postAgree(mData.get(position).ID,"1");
			}
		});
		holder.refuseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same call as the agree button, but with choice code "2".
				inviteActivity.postAgree(mData.get(position).ID,"2");
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView iconIv;
		public TextView nameTv;
		public TextView descTv;
		public TextView timeTv;
		private Button agreeBtn;
		private Button refuseBtn;
	}

}
