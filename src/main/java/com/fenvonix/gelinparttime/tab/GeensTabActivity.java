/*
 * Hosts the main screen: two tab fragments shown one at a time in a frame container, plus a
 * MenuFragment placed behind the content as a sliding menu. onCreate stores itself on the
 * application object, initialises the database helper with the application path, fills the tab
 * list with the home fragment at index 0 and the show fragment at index 1, shows index 0, and then
 * builds the menu. A city chosen in CityListActivity comes back through onActivityResult and
 * reloads the home list when the home tab is current. The back key must be pressed twice within
 * two seconds to end the process.
 */
package com.fenvonix.gelinparttime.tab;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
import com.ui.base.BaseTabActivity;

/**
 * TabActivity
 */
@SuppressWarnings("deprecation")
public class GeensTabActivity extends BaseTabActivity {
	
	/**
	 * Fragment on screen, kept in step by checkedChangeAction; onActivityResult casts it to
	 * HomeFragment only when currentIndex is 0.
	 */
	private Fragment currentFragment;
	private HomeFragment homeFragment;
	private int currentIndex;
	private RadioGroup main_radiogroup;
	private ShowFragment showFragment;
	/**
	 * Province and city IDs read back from the application after a city is picked; both stay "0"
	 * until then.
	 */
	private String curProvinceIDh = "0";
	private String curCityIDh = "0";
	private boolean isbool;
	
	private MenuFragment menuFragment;
	@Override
	public Integer getFragmentID() {
		return R.id.frame_container;
	}
	@Override
	public FragmentManager getFragmentManagerv4() {
		return getSupportFragmentManager();
	}
	
	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_geens_tab;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives code that holds the application object a reference to this activity.
		application.tabActivity = this;
		main_radiogroup = (RadioGroup)findViewById(R.id.radioGroup);	
		String path = application.getApplicationPath();
		// Runs before any fragment is created or committed below.
		dbHelper.initData(path);
		
		// The add order fixes the indexes: home is 0, show is 1. Showing index 0 first and the
		// HomeFragment cast in onActivityResult both depend on it.
		tabFragmentList.add(homeFragment = new HomeFragment());
		tabFragmentList.add(showFragment=new ShowFragment());
	
		main_radiogroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		currentIndex = 0;
		fragmentCommit(currentFragment = tabFragmentList.get(currentIndex),getFragmentID());

		// Runs after the tab is committed. It checks whether the content layout has its own
		// menu_frame.
		menuInit();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the menu's avatar and nickname each time this screen comes back to the front.
		if(menuFragment != null) menuFragment.updateVirtualImage();
	}
	
	private void menuInit(){	
		// Without a menu_frame in the content, the menu layout goes behind the content and can be
		// swiped open anywhere. With one, an empty view goes behind and sliding is turned off.
		// MenuFragment goes into menu_frame in both cases.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.aframent_tab_menu);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		fragmentCommit(menuFragment = new MenuFragment(), R.id.menu_frame);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		sm.setBackgroundImage(R.drawable.aaaa);

		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 0.75 when closed to 1.0 when open. At percentOpen 0.5, scale
				// = 0.5 * 0.25 + 0.75 = 0.875. The pivot is half a width left of the canvas.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}

		});
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks from 1.0 to 0.75 as the menu opens. At percentOpen 0.5,
				// scale = 1 - 0.125 = 0.875, pivoting on the middle of the left edge.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}

		});	
	}
	
	
	/**
	 * Reloads the home list from page 0. It does nothing if onCreate has not yet set homeFragment.
	 */
	public void homeDoPost() {
		if (homeFragment!= null) {
			homeFragment.firstDoPost();
		}
	}
	
	/**
	 * Shows the netLayout banner when there is no network and hides it otherwise. HomeFragment
	 * calls this before each job request and sends nothing when it returns false.
	 */
	public boolean  netCheck(){
		boolean isbool = isNetworkAvailable();
		findViewById(R.id.netLayout).setVisibility(isbool?View.GONE:View.VISIBLE);
		return isbool ;
	}
	

	@Override
	public void clickListenerAction(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
	
	@Override
	public void checkedChangeAction(Fragment fragment,RadioButton rgo,int index) {
		rgo.setTextColor(getResources().getColor(R.color.tv_checked_bg));
		currentFragment = fragment;
		currentIndex = index;
	}
	
	@Override
	public void notCheckedAction(RadioButton rgo,int index) {
		rgo.setTextColor(getResources().getColor(R.color.tv_checked_nor));
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches gotoCityListActivity and result code 1 means a city was picked;
		// only then does the home list reload, for that city.
		if (requestCode==1&&resultCode==1) {
			// The picked IDs come from the application object, not from the returned Intent.
			curProvinceIDh = application.getCurProvinceID();
			curCityIDh = application.getCurCityID();
			if (currentIndex==0) {
				((HomeFragment) currentFragment).cityPost(curProvinceIDh,curCityIDh);	
			}
		}
		
	}
	
	public void gotoCityListActivity() {
		Intent intent = new Intent(this, CityListActivity.class);
		// Request code 1 is the one onActivityResult tests for.
		intent.putExtra("intent_data", 1);
		startActivityForResult(intent, 1);		
	}
	

	//退出时间(程序)
	private static boolean isExit = false;
	/**
	 * Any message clears isExit; exit() posts one 2000 ms after the first press.
	 */
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	} ;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isbool;
		// The back key never reaches the superclass; exit() decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			isbool = false;
		}else{
			isbool = super.onKeyDown(keyCode, event);
		}
		
		return isbool;
	}

	
	
	/**
	 * The first press shows a toast and schedules the reset. A second press before the reset
	 * finishes the activity and ends the process. For example, presses at 0 s and 1.5 s exit;
	 * presses at 0 s and 2.5 s only show the toast twice.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	
}
