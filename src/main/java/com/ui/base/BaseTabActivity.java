/*
 * Base for tabbed screens where a RadioGroup chooses which fragment fills a container. A subclass
 * fills tabFragmentList in the same order as the group's buttons, attaches
 * mOnCheckedChangeListener, and supplies the container id and FragmentManager. On each check
 * change every unchecked button gets notCheckedAction, while the checked one swaps in its fragment
 * and then gets checkedChangeAction.
 */
package com.ui.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseTabActivity extends BaseFragmentActivity {

	/**
	 * Index i must match child i of the RadioGroup. With fewer fragments than buttons, get(i)
	 * throws.
	 */
	public List<Fragment> tabFragmentList =new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	public abstract Integer getFragmentID();

	public abstract FragmentManager getFragmentManagerv4();

	public abstract void notCheckedAction(RadioButton rgo, int index);

	public abstract void checkedChangeAction(Fragment tabFragment, RadioButton rgo, int index);
	
	public void fragmentCommit(Fragment tabFragment, int id) {

		// replace drops whatever fragment the container held, and commit applies the change
		// asynchronously.
		getFragmentManagerv4().beginTransaction().replace(id, tabFragment).commit();
	}

	public RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int length=group.getChildCount();
			for(int i=0;i<length;i++){
				// Every child of the group must be a RadioButton, or this cast throws.
				RadioButton rgo=(RadioButton) group.getChildAt(i);
				if(rgo.getId()!=checkedId) {
					notCheckedAction(rgo, i);
					continue;
				} else {
					fragmentCommit(tabFragmentList.get(i), getFragmentID());
					checkedChangeAction(tabFragmentList.get(i), rgo, i);
				}
			}
			}
	};
}
