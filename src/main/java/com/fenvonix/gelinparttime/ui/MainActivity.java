/*
 * Home screen that swaps five content fragments through FragmentTableBar as the bottom RadioGroup
 * selection changes. The first fragment is shown at start-up. Back needs two presses within two
 * seconds to finish the activity.
 */
package com.fenvonix.gelinparttime.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.fragment.FragmentTableBar;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private FragmentTableBar mFragmentTableBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	private void initViews() {
		mFragmentTableBar = new FragmentTableBar(this, R.id.main_content_frag);
		// The first tab is shown directly, because the checked-change listener is attached only
		// afterwards.
		mFragmentTableBar.switchFragment(FragmentTableBar.FIRST_FRAGMENT_TAG);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_select_rg);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button maps to one fragment tag; unknown IDs are ignored.
		switch (checkedId) {
		case R.id.main_select_rb_01:
			mFragmentTableBar.switchFragment(FragmentTableBar.FIRST_FRAGMENT_TAG);
			break;
		case R.id.main_select_rb_02:
			mFragmentTableBar.switchFragment(FragmentTableBar.SECOND_FRAGMENT_TAG);
			break;
		case R.id.main_select_rb_03:
			mFragmentTableBar.switchFragment(FragmentTableBar.THIRD_FRAGMENT_TAG);
			break;
		case R.id.main_select_rb_04:
			mFragmentTableBar.switchFragment(FragmentTableBar.FOUR_FRAGMENT_TAG);
			break;
		case R.id.main_select_rb_05:
			mFragmentTableBar.switchFragment(FragmentTableBar.FIVE_FRAGMENT_TAG);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0.
	 */
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// With mExitTime at 0, the first press is always over 2000 ms and shows the hint. A
			// second press within 2000 ms, for example 1500 ms later, finishes the activity. A
			// press after 2500 ms only shows the hint again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			// Back is always consumed here by returning true; every other key goes to the default
			// handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
