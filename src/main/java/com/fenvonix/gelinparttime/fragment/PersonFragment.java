/*
 * Shows the personal centre screen: a cached layout whose buttons each open an account or settings
 * screen through the host MainActivity. onStart refreshes the greeting, logout button, avatar and
 * the resume row's click target from the login state in GeLinApp each time the fragment starts.
 * Logging out clears that state and the SP_PASS preference, then reuses unLogin to reset the
 * header and scrolls to the top. initHScroll builds a row of twenty avatar entries into the
 * horizontal container.
 */
package com.fenvonix.gelinparttime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.http.entity.User;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.ui.classify.ComplaintActivity;
import com.fenvonix.gelinparttime.ui.person.InviteActivity;
import com.fenvonix.gelinparttime.ui.person.MyApplyActivity;
import com.fenvonix.gelinparttime.ui.person.MyCollectActivity;
import com.fenvonix.gelinparttime.ui.person.MyHobbyActivity;
import com.fenvonix.gelinparttime.ui.person.MyValidateActivity;
import com.fenvonix.gelinparttime.ui.person.ResumeEditActivity;
import com.fenvonix.gelinparttime.ui.person.SettingActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.ui.person.VipInfoActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.fenvonix.gelinparttime.util.DensityUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cast from getActivity, so this fragment works only inside MainActivity, which supplies
	 * isLogin, toActivity and showToast.
	 */
	private MainActivity activity;
	private View mRootView;
	
	
	private LinearLayout mHScrollLl;
	@ViewInject(R.id.person_tv_username) private TextView mUsernameTv;
	@ViewInject(R.id.person_btn_logout) private Button mLogoutBtn;
	@ViewInject(R.id.person_iv_logo) private ImageView mIconIv;
	@ViewInject(R.id.person_srollview) private ScrollView mScrollView;
	/**
	 * Inflates and injects only on the first call so the injected fields stay bound to the cached
	 * root, which is detached from any old parent because Android will not add a view that already
	 * has one.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_person, container, false);
			ViewUtils.inject(this, mRootView);
			activity = (MainActivity)getActivity();
			// initView uses the injected mLogoutBtn, so injection has to come first.
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();  
        if (parent != null) {  
            parent.removeView(mRootView); 
        }  
        
		return mRootView;
	}

	private void initView() {
		mHScrollLl = (LinearLayout) mRootView.findViewById(R.id.person_ll_hscroll);
		
		((TextView)mRootView.findViewById(R.id.navibar_tv_title)).setText("个人中心");
		mRootView.findViewById(R.id.navibar_tv_right).setVisibility(View.GONE);
		
		mRootView.findViewById(R.id.person_btn_vip).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_apply).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_collect).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_validate).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_send).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_invite).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_service).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_advice).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_promotion).setOnClickListener(this);
		mRootView.findViewById(R.id.person_btn_more).setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
	}

	@Override public void onStart() {
		// Runs on every start, so returning from the login screen refreshes the header; each
		// branch sets a new listener on the resume row, replacing the previous one.
		if(activity.isLogin()){
			mUsernameTv.setText("您好，" + GeLinApp.getInstance().getUsername() + "\n马上去完善简历吧");
			mLogoutBtn.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.person_ll_editresume).setOnClickListener(this);
			User user = GeLinApp.getInstance().getLoginUser();
			// The avatar is loaded only when a stored user has a non-empty image; otherwise the
			// current image is left as it is.
			if(null != user && !TextUtils.isEmpty(user.Image)){
				BitmapUtil.createBitmapUtils(activity).display(mIconIv, user.Image);
			}
		}else{
			unLogin();
		}
		super.onStart();
	}

	private void unLogin(){
		mUsernameTv.setText("您还没有登录，请先登录！");
		mLogoutBtn.setVisibility(View.GONE);
		BitmapUtil.createBitmapUtils(activity).display(mIconIv, "");
		// While logged out, tapping the resume row leads to login instead of onClick's resume
		// editor case.
		mRootView.findViewById(R.id.person_ll_editresume).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				activity.toActivity(LoginActivity.class);
			}
		});
	}
	
	private void initHScroll(){
		// Each entry's drawable id is the head_lbTou id plus i%17, so entry 18 uses offset 1.
		for(int i=0;i<20;i++){
			LinearLayout ll = new LinearLayout(activity);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 14dp left margin, converted to pixels, spaces the entries; each holds a 60dp
			// circular image with a 2dp black border above a label.
			params.setMargins(DensityUtil.dip2px(activity, 14), 0, 0, 0);
			params.gravity=Gravity.CENTER_VERTICAL;
			ll.setLayoutParams(params);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			CircleImageView civ = new CircleImageView(activity);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(DensityUtil.dip2px(activity, 60), DensityUtil.dip2px(activity, 60));
			civ.setBorderColor(getResources().getColor(R.color.black));
			civ.setBorderWidth(DensityUtil.dip2px(activity, 2));
			civ.setLayoutParams(param);
			civ.setImageResource(R.drawable.head_lbTou + i%17);
			ll.addView(civ);
			
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param1.setMargins(0, DensityUtil.dip2px(activity, 5), 0, 0);
			tv.setLayoutParams(param1);
			tv.setText("王小明");
			tv.setTextSize(12f);
			tv.setTextColor(getResources().getColor(R.color.text_light_gray));
			ll.addView(tv);
			
			mHScrollLl.addView(ll);
		}
	}

	/**
	 * Most buttons just open a screen; validation passes intent_data 2, promotion passes "link"
	 * and the complaint screen gets complaint_title true.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		// 简历
		case R.id.person_ll_editresume:
			activity.toActivity(ResumeEditActivity.class);
			break;
			
		// VIP中心
		case R.id.person_btn_vip:
			activity.toActivity(VipInfoActivity.class);
			break;
			
		// 应聘记录
		case R.id.person_btn_apply:
			activity.toActivity(MyApplyActivity.class);
			break;
			
		// 收藏
		case R.id.person_btn_collect:
			activity.toActivity(MyCollectActivity.class);
			break;
			
		// 身份认证
		case R.id.person_btn_validate:
			Intent validateIntent = new Intent(activity, MyValidateActivity.class);
			validateIntent.putExtra("intent_data", 2);
			startActivity(validateIntent);
			break;
			
		// 投简历
		case R.id.person_btn_send:
			activity.toActivity(MyHobbyActivity.class);
			break;
			
		// 邀请
		case R.id.person_btn_invite:
			activity.toActivity(InviteActivity.class);
			break;
			
		// 客服
		case R.id.person_btn_service:
			activity.showToast("暂未实现此功能！");
			break;
			
		// 投诉建议
		case R.id.person_btn_advice:
			Intent intent = new Intent(activity, ComplaintActivity.class);
			intent.putExtra("complaint_title", true);
			startActivity(intent);
			break;
			
		// 营销
		case R.id.person_btn_promotion:
			Intent linkIntent = new Intent(activity, ShareActivity.class);
			linkIntent.putExtra("intent_data", "link");
			startActivity(linkIntent);
			break;
			
		// 更多
		case R.id.person_btn_more:
			activity.toActivity(SettingActivity.class);
			break;
			
		// 退出
		case R.id.person_btn_logout:
			// Clears the in-memory login fields and the stored SP_PASS value before resetting the
			// header, then scrolls the page back to the top.
			GeLinApp.getInstance().setLoginID("");
			GeLinApp.getInstance().setUsername("");
			GeLinApp.getInstance().setLoginUser(null);
			SPUtil.saveData(activity, "SP_PASS", "");
			unLogin();
			mScrollView.scrollTo(0, 0);
			break;

		default:
			break;
		}
	}

}
