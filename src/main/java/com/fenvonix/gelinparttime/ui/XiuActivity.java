/*
 * Shows a paged list of records fetched from the server for the current member, adding each new
 * page to the bottom as the user scrolls. onCreateView requests page zero and binds an adapter to
 * the shared apk_list. StringResponseListener parses each reply into xiu_entity objects, appends
 * them to that same list and advances pageIndex, so the next request asks for the following page.
 * onLoad is called by LoadListView when more rows are wanted; it waits two seconds, posts the next
 * request and ends the loading state. The adapter keeps a reference to apk_list, so appending to
 * the list and calling notifyDataSetChanged is enough to refresh the rows.
 */
package com.fenvonix.gelinparttime.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.xiu_entity;
import com.fenvonix.gelinparttime.view.LoadListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiuActivity extends Fragment implements LoadListView.ILoadListener{

    LoadListView listview;
    xiu_Adapter adapter;
    ArrayList<xiu_entity> apk_list = new ArrayList<xiu_entity>();
    /**
     * Zero-based page number sent as PageIndex. It only increments after a reply with a true
     * ResultCode is parsed, so a rejected or failed reply leaves it unchanged and the next onLoad
     * asks for the same page again.
     */
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_xiu, container, false);
        listview =(LoadListView) v.findViewById(R.id.listview_xiu);
        // The request is asynchronous, so showListView runs first with the still-empty list. The
        // adapter therefore exists before the reply arrives, which onResponse needs because it
        // calls adapter.notifyDataSetChanged.
        doPost();
        showListView(apk_list);
        return v;
    }

    private void showListView(ArrayList<xiu_entity> apk_list) {
        // The adapter is built only once, or again if the list has lost it, and this fragment is
        // registered as the load listener at that point. Later calls hand the same list back and
        // refresh it.
        if (adapter == null || listview.getAdapter() == null) {
            listview.setInterface(this);
            adapter = new xiu_Adapter(getActivity(), apk_list);
            listview.setAdapter(adapter);

        } else {
            adapter.onDataChange(apk_list);
        }
    }


    private  class StringResponseListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String s)
        {
            try {
                JSONObject jsonobject=new JSONObject(s);
                // A false ResultCode shows the server Message instead. Any parse failure,
                // including a missing field in a single record, falls into the catch and shows a
                // generic JSON error.
                if (jsonobject.getBoolean("ResultCode")) {

                    JSONArray jsonarray=jsonobject.getJSONArray("Data");

                    // Each element of Data becomes one row. For example, a first reply with three
                    // elements grows apk_list from 0 to 3 items and moves pageIndex from 0 to 1.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        xiu_entity apk = new xiu_entity();

                        apk.setAuditor(jsonarray.getJSONObject(i).getString("Auditor"));
                        apk.setCheckDate(jsonarray.getJSONObject(i).getString("CheckDate"));
                        apk.setCreateDate(jsonarray.getJSONObject(i).getString("CreateDate"));
                        apk.setReply(jsonarray.getJSONObject(i).getString("Reply"));
                        apk.setTitle(jsonarray.getJSONObject(i).getString("Title"));
                        apk_list.add(apk);
                    }
                    adapter.notifyDataSetChanged();
                    pageIndex++;

                }else {
                    //弹出提问
                    Toast.makeText(getActivity(), jsonobject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Json 错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 错误响应监听器
     */
    private class ResponseErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            Toast.makeText(getActivity(), "服务器故障，请稍后...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 异步获取列表数据
     */
    private void doPost() {
        SimpleHttpRequest.Post(new StringResponseListener(), new ResponseErrorListener(), getMapParams());
    }
    /**
     * 获取请求参数
     */
    private Map<String, String> getMapParams() {
        return SimpleHttpRequest.createParamsMap(new
                String[]{"action", "MemberID", "PageIndex"}, new
                String[]{"MyGiveJobInfo", String.valueOf(CurrentUser.getMemberID()),
                String.valueOf(pageIndex)});
    }
    @Override
    public void onLoad() {
        // 导入更多数据
        Handler handler = new Handler();

        // After the 2000 ms delay, loadComplete is called right after the request is posted and
        // before its reply arrives. New rows appear later, when onResponse notifies the adapter.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                doPost();
                showListView(apk_list);
                listview.loadComplete();
            }

        }, 2000);
    }




    /**
     * @remark 列表适配器
     */
    public class xiu_Adapter extends BaseAdapter{

        ArrayList<xiu_entity> apk_list;
        LayoutInflater inflater;

        /**
         * Stores the caller's list reference, so rows always reflect whatever the fragment has
         * appended to apk_list.
         */
        public xiu_Adapter(Context context, ArrayList<xiu_entity> apk_list) {

            this.apk_list = apk_list;
            inflater = LayoutInflater.from(context);

        }

        /**
         * 更新适配器
         */
        public  void onDataChange(ArrayList<xiu_entity> apk_list){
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
            // The row position doubles as the item id; there is no separate record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            xiu_entity apk = apk_list.get(position);
            // A recycled row already carries its TextViews in its tag, so inflation and
            // findViewById only run the first time a row view is created.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_xiu,null);
                holder.Title_tv = (TextView) convertView.findViewById(R.id.Title);
                holder.CreateDate_tv = (TextView) convertView.findViewById(R.id.CreateDate);
                holder.Reply_tv = (TextView) convertView.findViewById(R.id.Reply);
                holder.CheckDate_tv = (TextView) convertView.findViewById(R.id.CheckDate);
                holder.Auditor_tv = (TextView) convertView.findViewById(R.id.Auditor);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.Title_tv.setText(apk.getTitle());
            holder.CreateDate_tv.setText(apk.getCreateDate());
            holder.Reply_tv.setText(apk.getReply());
            holder.CheckDate_tv.setText(apk.getCheckDate());
            holder.Auditor_tv.setText(apk.getAuditor());

            return convertView;
        }
        class ViewHolder{
            TextView Title_tv,CreateDate_tv,Reply_tv,CheckDate_tv,Auditor_tv;
        }
    }
}
