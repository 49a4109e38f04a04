/*
 * Gives request callbacks default behaviour for both screen families: success does nothing, and
 * failure shows the message as a toast.
 */
package com.fenvonix.gelinparttime.http;

import android.text.TextUtils;

import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.ui.base.BaseFragmentActivity;

/**
 * Callback of httpPostRequest in both screen bases: com.ui.base.BaseFragmentActivity calls the
 * forms with http.entity.CommonEntity, ui.BaseActivity the forms with entity.CommonEntity; a caller
 * overrides the onSuccess (and maybe onFail) of the form its base calls.
 */
public abstract class ResultCallBack<T> {
	public void onSuccess(BaseFragmentActivity activity,CommonEntity<T> commonBean,String msg){
	}
	/**
	 * No toast appears when the screen is null or the message is null or empty, so a failure
	 * without text makes no sound or sign.
	 */
	public void onFail(BaseFragmentActivity activity,CommonEntity<T> commonBean,String msg){
		if (activity != null && !TextUtils.isEmpty(msg)) {
			activity.showToast(msg);
		}
	}

	public void onSuccess(BaseActivity activity,com.fenvonix.gelinparttime.entity.CommonEntity<T> commonEntity,String msg){
	}
	/**
	 * Follows the same rule as the other onFail, applied to the other screen base.
	 */
	public void onFail(BaseActivity activity,com.fenvonix.gelinparttime.entity.CommonEntity<T> commonEntity,String msg){
		if (activity != null && !TextUtils.isEmpty(msg)) {
			activity.showToast(msg);
		}
	}
}
