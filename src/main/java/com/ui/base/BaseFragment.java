/*
 * Base fragment that inflates the layout a subclass names, hands it to viewInit, and routes
 * clicks: the back button finishes the host activity, any other view goes to clickListenerAction.
 * The host must be a BaseFragmentActivity, because onCreateView casts getActivity() to it and
 * copies its application field.
 */
package com.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonix.gelinparttime.Hepler.ApplicationController;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.util.KeyUtil;

public abstract class BaseFragment extends Fragment implements KeyUtil{
	public ApplicationController application;
	public BaseFragmentActivity baseActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseActivity=(BaseFragmentActivity) getActivity();
		application=baseActivity.application;
		
		// With a null parent, the layout params on the layout's root element are not applied.
		View view = inflater.inflate(getLayoutID(), null);
		
		viewInit(view);
		return view;
	}
	public abstract Integer getLayoutID();
	public abstract void viewInit(View view);
	
	public View.OnClickListener mOnClickListener=new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(R.id.backBtn==v.getId()){
				baseActivity.dofinish();
			}else {
				clickListenerAction(v);
			}
		}
	};
	
	public abstract void clickListenerAction(View v);
	
}
