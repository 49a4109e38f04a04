/*
 * Shows a fixed four-row settings menu built from label/hint maps and routes taps by row to
 * password change, the about page or cache cleanup. initData must run before initView because the
 * adapter is built over mData. Cache cleanup recursively deletes everything under the app's
 * external cache directory, but only when external storage is mounted.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.account.ResetPasswordActivity;
import com.markmao.pulltorefresh.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

	private XListView mListView;
	private SimpleAdapter mAdapter;

	/**
	 * Each map has a "label" and optionally a "hint"; SimpleAdapter binds a missing key as empty
	 * text, so only the version row shows a hint.
	 */
	private ArrayList<HashMap<String, Object>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initData();
		initView();
	}
	private void initData() {
		mData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("label", "修改密码");
		mData.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("label", "新版本检测");
		map2.put("hint", "当前已是最新版本");
		mData.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("label", "关于格林兼职");
		mData.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("label", "清理缓存");
		mData.add(map4);
		
		
	}
	private void initView() {
		((TextView)findViewById(R.id.navibarback_tv_title)).setText("设置");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.setting_ll).setBackgroundColor(
				getResources().getColor(R.color.bg_gray));
		
		mListView = (XListView) findViewById(R.id.setting_listview);
		// Both pull gestures are off, so the XListView acts as a plain static list.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mAdapter = new SimpleAdapter(mContext, mData,
				R.layout.setting_list_item, new String[] { "label", "hint" },
				new int[] { R.id.settingitem_tv_label, R.id.settingitem_tv_hint });
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row ids follow the order of mData: 0 is the password row, 2 about and 3 cache;
				// row 1 has no branch, so tapping it does nothing.
				if (id == 0) {
					//修改密码
					Intent intent = new Intent(mContext, ResetPasswordActivity.class);
					intent.putExtra("findpwd", true);
					// Started without waiting for a result, unlike the recovery flow in
					// MyValidateActivity.
					startActivity(intent);
				}else if(id == 2){
					//关于
					toActivity(AboutActivity.class);
				}else if(id == 3){
					//清理缓存
					try {
						cleanExternalCache(mContext);
						// The toast appears only when cleanup returns normally; an exception skips
						// it without any message.
						showToast("清理完成");
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	/** * 清除本应用外部缓存 */

	public static void cleanExternalCache(Context context) {

		// When storage is not mounted, the method returns without touching anything.
		if (Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED)) {

			deleteFilesByDirectory(context.getExternalCacheDir());

		}

	}

	private static void deleteFilesByDirectory(File directory) {

		// Files, missing paths and null end the recursion at once, so each call only walks real
		// directories.
		if (directory != null && directory.exists() && directory.isDirectory()) {

			for (File item : directory.listFiles()) {

				// Recursing first empties a subdirectory before its own delete, since a non-empty
				// directory cannot be deleted; the cache directory itself is kept and only its
				// contents go.
				deleteFilesByDirectory(item);
				item.delete();

			}

		}

	}
}
