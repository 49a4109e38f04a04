/*
 * Binds Team records to rows of a team list, each showing the team logo, name, ID, a location
 * line, the Members field and the Remark text. Rows are recycled through a ViewHolder kept in the
 * view tag. The logo is loaded through BitmapUtil.createBitmapUtils on every bind.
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
import com.fenvonix.gelinparttime.util.BitmapUtil;

import java.util.ArrayList;

public class TeamDescAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Team> mData;

    public TeamDescAdapter(Context context, ArrayList<Team> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view requests no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return mData == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and read back from the tag on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.jointeam_list_item, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.jointeam_iv_logo);
            holder.nameTv = (TextView) convertView.findViewById(R.id.jointeam_tv_name);
            holder.idTv = (TextView) convertView.findViewById(R.id.jointeam_tv_id);
            holder.addressTv = (TextView) convertView.findViewById(R.id.jointeam_tv_address);
            holder.memberTv = (TextView) convertView.findViewById(R.id.jointeam_tv_member);
            holder.introduceTv = (TextView) convertView.findViewById(R.id.jointeam_tv_introduce);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Team team = mData.get(position);



        // Image is passed straight to display as the image source.
        BitmapUtil.createBitmapUtils(mContext).display(holder.iconIv, team.Image);

        holder.nameTv.setText(team.Name);
        holder.idTv.setText(team.ID);
        // The three location names are joined with single spaces, so province P, city C and
        // district D show as "P C D".
        holder.addressTv.setText(team.ProvinceName + " " + team.CityName + " " + team.DistrictName);
        holder.memberTv.setText(team.Members);
        holder.introduceTv.setText(team.Remark);

        return convertView;
    }

    class ViewHolder {
        public TextView nameTv, idTv, memberTv, addressTv, introduceTv;
        public ImageView iconIv;

    }
}
