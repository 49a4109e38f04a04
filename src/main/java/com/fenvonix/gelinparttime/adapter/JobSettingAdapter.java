/*
 * Backs a list of plain option texts with one centred TextView per row and reuses recycled rows;
 * getItem returns the option string and getItemId its array index.
 */
package com.fenvonix.gelinparttime.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a job setting choice (JobSettingDialog): one centred text per option, in array order,
 * so a row's position is the option index the dialog reports.
 */
public class JobSettingAdapter extends BaseAdapter {

    private Context context;
    private String[] datas;

    public JobSettingAdapter(Context context, String[] datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Only a new row gets its style here; a recycled row keeps its style and just takes the
        // new text.
        if (textView == null) {
            // 12 dp converted to pixels, e.g. 24 px at density 2.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            // The size is in scaled pixels, so it follows the user's font size setting.
            textView.setTextSize(16);
            textView.setTextColor(Color.BLACK);
        }
        textView.setText(datas[position]);
        return textView;
    }
}
