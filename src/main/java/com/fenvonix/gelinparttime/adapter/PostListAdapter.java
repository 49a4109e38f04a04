/*
 * Binds a list of ApkEntity job posts to rows inflated from post_list_item_. Each row shows the
 * job property name, head count, county, payroll, pay unit, a formatted date, and an icon chosen
 * by job category. A ViewHolder stored in each row's tag caches the view lookups so recycled rows
 * skip findViewById. onDataChange swaps the whole list and asks the list view to redraw.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.ApkEntity;

import java.util.ArrayList;

public class PostListAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    LayoutInflater inflater;

    /**
     * Must not be null, because getCount and getView read it directly.
     */
    ArrayList<ApkEntity> apk_list;


    /**
     * Kept only so getGroundDrawable can load icons without holding the Context.
     */
    private Resources resources;

    /**
     * Holds the seven views of one row, so binding touches only fields after the first inflation.
     */
    class ViewHolder {
        TextView Name_tv;

        TextView Persons_tv;

        TextView CountyName_tv;


        TextView Payroll_tv;

        TextView PayUnitName_tv;

        ImageView img_iv;

        TextView dateTxt;
    }

    public PostListAdapter(Context context, ArrayList<ApkEntity> apk_list) {
        resources = context.getResources();
        this.apk_list = apk_list;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Replaces the reference rather than merging. notifyDataSetChanged then makes the list re-read
     * getCount and rebind its visible rows.
     */
    public void onDataChange(ArrayList<ApkEntity> list) {
        this.apk_list = list;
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
        // Ids are positions, so they shift when onDataChange supplies a different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The entity is read before the view is prepared, so a position outside the list throws
        // before any inflation.
        ApkEntity entity = apk_list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the XML root's own layout parameters are not
            // applied; the list view supplies its own.
            convertView = inflater.inflate(R.layout.post_list_item_, null);
            holder.Name_tv = (TextView) convertView.findViewById(R.id.Name);

            holder.Persons_tv = (TextView) convertView.findViewById(R.id.Persons);

            holder.CountyName_tv = (TextView) convertView.findViewById(R.id.CountyName);
            holder.Payroll_tv = (TextView) convertView.findViewById(R.id.Payroll);

            holder.PayUnitName_tv = (TextView) convertView.findViewById(R.id.PayUnitName);

            holder.img_iv = (ImageView) convertView.findViewById(R.id.img);
            holder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
            // The holder is stored as the tag, so the else branch recovers it for recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.Name_tv.setText(entity.getJobPropertyName());
        holder.Persons_tv.setText(entity.getPersons());
        holder.CountyName_tv.setText(entity.getCountyName());
        holder.Payroll_tv.setText(entity.getPayroll());
        holder.PayUnitName_tv.setText(entity.getPayUnitName());
        holder.dateTxt.setText(entity.getFormat());
        // The icon is set on every bind, so a recycled row never keeps the previous post's icon.
        holder.img_iv.setImageDrawable(getGroundDrawable(entity.getJobCategoryID()));
        return convertView;
    }

    /**
     * Maps category ids 1 to 22 to img_xz_01 through img_xz_22 and returns img_zhu_01 for any
     * other id. For example, 7 gives img_xz_07, while 0 or 23 falls through to img_zhu_01. The
     * default is loaded first and then replaced when a case matches.
     */
    private Drawable getGroundDrawable(int JobCategory_ID) {


        Drawable drawable = resources.getDrawable(R.drawable.img_zhu_01);
        // Every case only reassigns drawable and breaks. With no default branch, unmatched ids
        // keep the value loaded above.
        switch (JobCategory_ID) {

            case 1:         //#家教
                drawable = resources.getDrawable(R.drawable.img_xz_01);
                break;
            case 2:         //#促销员
                drawable = resources.getDrawable(R.drawable.img_xz_02);
                break;
            case 3:         //替班
                drawable = resources.getDrawable(R.drawable.img_xz_03);
                break;
            case 4:         //#礼仪接待
                drawable = resources.getDrawable(R.drawable.img_xz_04);
                break;
            case 5:         //#礼仪模特
                drawable = resources.getDrawable(R.drawable.img_xz_05);
                break;
            case 6:         //场景演员
                drawable = resources.getDrawable(R.drawable.img_xz_06);
                break;
            case 7:         //#文员
                drawable = resources.getDrawable(R.drawable.img_xz_07);
                break;

            case 8:         //活动庆典
                drawable = resources.getDrawable(R.drawable.img_xz_08);
                break;
            case 9:         //#地推
                drawable = resources.getDrawable(R.drawable.img_xz_09);
                break;
            case 10:         //送餐员
                drawable = resources.getDrawable(R.drawable.img_xz_10);
                break;
            case 11:         //#派单员
                drawable = resources.getDrawable(R.drawable.img_xz_11);
                break;
            case 12:         //#服务员
                drawable = resources.getDrawable(R.drawable.img_xz_12);
                break;
            case 13:         //#市场调查员
                drawable = resources.getDrawable(R.drawable.img_xz_13);
                break;

            case 14:         //#寒暑假工
                drawable = resources.getDrawable(R.drawable.img_xz_14);
                break;
            case 15:         //引导员
                drawable = resources.getDrawable(R.drawable.img_xz_15);
                break;
            case 16:         //#分拣员
                drawable = resources.getDrawable(R.drawable.img_xz_16);
                break;
            case 17:         //#发传单
                drawable = resources.getDrawable(R.drawable.img_xz_17);
                break;
            case 18:         //#发电话
                drawable = resources.getDrawable(R.drawable.img_xz_18);
                break;
            case 19:         //#工业产品
                drawable = resources.getDrawable(R.drawable.img_xz_19);
                break;

            case 20:         //#内勤文员
                drawable = resources.getDrawable(R.drawable.img_xz_20);
                break;
            case 21:         //拉横幅
                drawable = resources.getDrawable(R.drawable.img_xz_21);
                break;
            case 22:         //其他
                drawable = resources.getDrawable(R.drawable.img_xz_22);
                break;

        }
        return drawable;
    }
}
