/*
 * Fills the sliding side menu: it shows the user's avatar and nickname and routes taps on its
 * buttons to other screens. Logout, more and feedback work for anyone, while the avatar, job
 * apply, resume and job setting buttons need a member ID other than 0 and otherwise show a login
 * toast. Logout asks for confirmation only when a member is logged in. It then deletes the path
 * returned by getApplicationPath, clears CurrentUser, calls the activity stack's killAllActivity,
 * opens the login screen and finishes the host. GeensTabActivity calls updateVirtualImage again on
 * each resume.
 */
package com.fenvonix.gelinparttime.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.fenvonix.gelinparttime.ui.user.AppMoreActivity;
import com.fenvonix.gelinparttime.ui.user.FeedbackActivity;
import com.fenvonix.gelinparttime.ui.user.JobSettingActivity;
import com.fenvonix.gelinparttime.ui.user.MemberActivity;
import com.fenvonix.gelinparttime.ui.user.ResumeActivtiy;
import com.fenvonix.util.ImageLoaderUtil;
import com.ui.base.BaseFragment;

import java.io.File;

public class MenuFragment extends BaseFragment  {

	private TextView NickName;
	private ImageButton ch_VirtualImage;
	@Override
	public Integer getLayoutID() {
		return R.layout.layout_menu;
	}
	@Override
	public void viewInit(View view) {
		view.findViewById(R.id.jobApplyBtn).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.jobSettingBtn).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.jianli).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.ch_tousu).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.ch_gengduo).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.ch_tuichu).setOnClickListener(mOnClickListener);
		ch_VirtualImage = (ImageButton) view.findViewById(R.id.ch_VirtualImage);
		ch_VirtualImage.setOnClickListener(mOnClickListener);
		NickName = (TextView) view.findViewById(R.id.NickName);
		
		updateVirtualImage();
	}
	
	/**
	 * Sets the image and the name only when the stored value is non-empty; an empty value leaves
	 * what is already shown.
	 */
	public void updateVirtualImage(){
		//退出程序变为未登录状态，修改头像
		if (!TextUtils.isEmpty(CurrentUser.getJl_Image()))
			ImageLoaderUtil.getInitialize().displayImage(CurrentUser.getJl_Image(), ch_VirtualImage);
		if (!TextUtils.isEmpty(CurrentUser.getNickName())) {
			NickName.setText(CurrentUser.getNickName());
		}
		
	}
	@Override
	public void clickListenerAction(View v) {
		switch (v.getId()) {
			case R.id.ch_tuichu:
				logoutAction();
				break;
			case R.id.ch_gengduo:
				baseActivity.gotoActivity(AppMoreActivity.class);
				break;
			case R.id.ch_tousu:{
				baseActivity.gotoActivity(FeedbackActivity.class);
			}
				break;
			default:
				// Every id not matched above lands here, so the guest check guards the four
				// member-only buttons. The avatar and resume buttons open the same screen.
				if (CurrentUser.getMemberID()==0) {
					baseActivity.showToast("请用会员登录");
					return;
				}
				switch (v.getId()) {
				case R.id.ch_VirtualImage:
					baseActivity.gotoActivity(ResumeActivtiy.class);
					break;
				case R.id.jobApplyBtn:
					baseActivity.gotoActivity(MemberActivity.class);
					break;
				case R.id.jianli:
					baseActivity.gotoActivity(ResumeActivtiy.class);
					break;
				case R.id.jobSettingBtn:
					baseActivity.gotoActivity(JobSettingActivity.class);
					break;

				default:
					break;
				}
				
		}
	}
	
	
	
	private void logoutAction() {
		// With no member logged in, the user data is cleared at once without a dialog.
		if (CurrentUser.getMemberID() == 0) {
			// 清除数据
			clearAction();
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("是否退出登录");
			Dialog dialog = new AlertDialog.Builder(baseActivity)
					.setTitle("提示")
					.setMessage(sb.toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 登出（清除个人信息）
									clearAction();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancel does nothing extra; the AlertDialog button closes the
								// dialog by itself.
								public void onClick(DialogInterface dialog,
										int i) {
								}
							}).create();
			dialog.show();
		}
	}
	
	private void clearAction() {
		// File.delete removes the path only if it is a file or an empty directory.
		File saveFile = new File(baseActivity.application.getApplicationPath());
		saveFile.delete();
		// The user is cleared before the login screen opens, so that screen starts with no member
		// ID.
		CurrentUser.clear();
		ActivityStack.getInstance().killAllActivity();	
		baseActivity.gotoActivity(LoginActivity.class);
		baseActivity.dofinish();
	}
}
