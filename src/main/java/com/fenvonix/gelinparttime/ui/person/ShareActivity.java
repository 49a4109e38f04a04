/*
 * Opens in one of two modes chosen by intent extras: a non-empty "intent_data" value shows a link
 * panel with a copy button, and otherwise a share panel sends content to WeChat, Weibo or QQ
 * through Share.share. The shared text is a fixed default that the "ACTION_SHARE_DATA" extra
 * replaces when it is non-empty. Only the chosen panel's buttons are registered, and onClick
 * dispatches on the view id.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.share.Share;
import com.fenvonix.gelinparttime.ui.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private TextView mClipboardTv;
	/**
	 * Default share text, used when no "ACTION_SHARE_DATA" extra is given.
	 */
	private String content = "格林兼职";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
	}

	private void initView() {
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		String url = getIntent().getStringExtra("intent_data");
		String shareData = getIntent().getStringExtra("ACTION_SHARE_DATA");
		
		if (!TextUtils.isEmpty(shareData)) {
			content = shareData;
		}
		
		// The early return skips registering the share buttons, so in link mode only the copy
		// button reaches onClick.
		if (!TextUtils.isEmpty(url)) {
			((TextView)findViewById(R.id.navibarback_tv_title)).setText("推广链接");
			findViewById(R.id.link_rl).setVisibility(View.VISIBLE);
			// Assigned only in link mode, the same mode that registers the copy button, so the
			// copy case always finds it set.
			mClipboardTv = (TextView) findViewById(R.id.link_tv_url);
			findViewById(R.id.link_btn_copy).setOnClickListener(this);
			return;
		}else{
			((TextView)findViewById(R.id.navibarback_tv_title)).setText("分享");
		}
		findViewById(R.id.share_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.share_tv_wx).setOnClickListener(this);
		findViewById(R.id.share_tv_wb).setOnClickListener(this);
		findViewById(R.id.share_tv_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_tv_wx:// 微信分享
			Share.share(mContext, content, Wechat.NAME);
			break;
		case R.id.share_tv_wb:// 微博分享
			Share.share(mContext, content, SinaWeibo.NAME);
			break;
		case R.id.share_tv_qq:// QQ分享
			Share.share(mContext, content, QQ.NAME);
			break;
		case R.id.link_btn_copy:// 复制

			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cmb.setText(mClipboardTv.getText().toString().trim());
			showToast("已复制");
			break;
		}

		
	}
	
}
