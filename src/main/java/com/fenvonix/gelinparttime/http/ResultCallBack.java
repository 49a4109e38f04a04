package com.fenvonix.gelinparttime.http;

import android.text.TextUtils;

import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.ui.base.BaseFragmentActivity;

public abstract class ResultCallBack<T> {
	public abstract void onSuccess(BaseFragmentActivity activity,CommonEntity<T> commonBean,String msg);
	public void onFail(BaseFragmentActivity activity,CommonEntity<T> commonBean,String msg){
		if (activity != null && !TextUtils.isEmpty(msg)) {
			activity.showToast(msg);
		}
	}
}
