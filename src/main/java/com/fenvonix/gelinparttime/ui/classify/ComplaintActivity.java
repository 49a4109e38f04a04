/*
 * Lets a user file either a complaint about a job or, when the intent's boolean extra is set, a
 * general suggestion. The category list is fetched from the server on the first tap of the type
 * button and cached in mData. It is then shown in a single-choice dialog whose chosen index,
 * mWhich, picks the category ID sent on submit. Submitting checks the title, type and content
 * fields and requires a login ID. It then posts the form and closes the screen when the server
 * replies with success.
 */
package com.fenvonix.gelinparttime.ui.classify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 投诉
 * */
public class ComplaintActivity extends BaseActivity implements OnClickListener{
	
	@ViewInject(R.id.complaint_et_title)
	private EditText mTitleEdit;//投诉标题
	
	@ViewInject(R.id.complaint_et_content)
	private EditText mContentEdit;//投诉内容
	
	@ViewInject(R.id.complaint_et_name)
	private EditText mNameEdit;//投诉人姓名
	@ViewInject(R.id.complaint_et_inject)
	private EditText mInjectEdit;//  被投诉人姓名
	@ViewInject(R.id.complaint_btn_time)
	private Button mTimeBtn;// 投诉时间
	@ViewInject(R.id.complaint_et_compony)
	private EditText mComponyEdit;//  被投诉人企业
	
	@ViewInject(R.id.complaint_et_contact)
	private EditText mContactEdit;//联系人
	
	@ViewInject(R.id.complaint_et_email)
	private EditText mEmailEdit;//邮箱
	
	@ViewInject(R.id.complaint_btn_type)
	private Button mTypeBtn;//投诉类别
	
	@ViewInject(R.id.complaint_btn_submit)
	private Button mSubmitBtn;//提交
	
	/**
	 * Job key from the "intent_data" extra; only complaints need it, and postComplaint returns
	 * silently when it is empty for a complaint.
	 */
	private String mJobkey;
	
	/**
	 * Stays null until a category request returns a non-empty list, so every tap before that sends
	 * a new request.
	 */
	private ArrayList<DataEntity> mData;
	
	/**
	 * Index into mData of the chosen category; it starts at 0, so the dialog first opens with the
	 * first entry checked.
	 */
	private int mWhich = 0;
	
	/**
	 * True switches both the title and the server actions from complaint to suggestion.
	 */
	private boolean isPersonComplaint;// 投诉建议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		// Injection must follow setContentView so the annotated fields are bound before initView
		// uses them.
		ViewUtils.inject(this);
		initView();
	}
	private void initView(){
		
		isPersonComplaint=getIntent().getBooleanExtra("complaint_title", false);
		String title="投诉";
		if(isPersonComplaint){
			title="投诉建议";
		}
		((TextView)findViewById(R.id.navibarback_tv_title)).setText(title);
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTypeBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mJobkey=getIntent().getStringExtra("intent_data");
		
	}
	@Override
	public void onClick(View v) {
		
		
		switch(v.getId()){
		case R.id.complaint_btn_type:// 投诉类别
			// The first tap only starts the request, and the dialog opens from its callback; later
			// taps reuse the cached list.
			if(mData==null){
				startProgressDialog();
				requestData();
			}else{
				showDialog( );
			}
			break;
			case R.id.complaint_btn_submit://  提交
				
				// Checks run in order and stop at the first field the validator reports as empty,
				// so nothing is posted until all three pass.
				if(Validate.isEmpty(mContext,mTitleEdit,"请输入投诉名称")){
					break;
				}
				if(Validate.isEmpty(mContext,mTypeBtn,"请选择投诉类别")){
					break;
				}
				if(Validate.isEmpty(mContext,mContentEdit,"请输入投诉内容")){
					break;
				}
				postComplaint();
				
				break;
				default:
					break;
		}
	}
	
	/**获取投诉类别*/
	private void requestData(){
		RequestParams params = new RequestParams();
		
		// The action names which category set the server returns, so suggestions and complaints
		// get different lists.
		if(isPersonComplaint){
			params.addBodyParameter("action","SuggestionCategory");
		}else{
			params.addBodyParameter("action","ComplaintCategory");
		}
		httpPostRequest(GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>(){}, 
				new ResultCallBack<ArrayList<DataEntity>>() {

					@Override
					public void onSuccess(BaseActivity activity, 
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String msg) {
						// A null or empty Data leaves mData null and shows no dialog.
						if(commonEntity!=null&&commonEntity.Data!=null&&!commonEntity.Data.isEmpty()){
							mData=commonEntity.Data;
							showDialog( );
						}
					
					}
				});
	}
	
	public void showDialog() {
		
		if(mData==null||mData.isEmpty()){
			return;
		}
		int length=mData.size();
		// Names are copied in list order, so a dialog index maps straight back to the same entry
		// in mData.
		final String[] itemsArr = new String[length];
		for (int i=0;i<length;i++){
			itemsArr[i]=mData.get(i).Name;
		}

		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setSingleChoiceItems(itemsArr, mWhich,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Picking the third entry sets mWhich to 2, so submit sends
								// mData.get(2).ID and the dialog reopens with that entry checked.
								mWhich=which;
								mTypeBtn.setText(mData.get(which).Name);
								
							}
						}).show();

	}
	
	
	private void postComplaint(){
		// A complaint with no job key, or a form with no loaded categories, ends here without any
		// message.
		if((!isPersonComplaint&&TextUtils.isEmpty(mJobkey))||mData==null||mData.isEmpty()){
			return;
		}
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			// Without a login ID, only the login prompt is shown and no request is made.
			createLoginAlertDialog();
			
		} else {// 已经登录
			startProgressDialog();
			RequestParams params = new RequestParams();
			if(isPersonComplaint){
				params.addBodyParameter("action", "AddMemberSuggestion");
				// Suggestions send no job key; both branches take the category ID from the same
				// mWhich index.
				params.addBodyParameter("suggestionCategoryKey", mData.get(mWhich).ID);
				params.addBodyParameter("memberAccountKey", loginID);
				params.addBodyParameter("suggestionName",mTitleEdit.getText().toString().trim());
				params.addBodyParameter("suggestionRemark",mContentEdit.getText().toString().trim());
				
			}else{
				params.addBodyParameter("action", "AddMemberComplaint");
				params.addBodyParameter("jobKey", mJobkey);
				params.addBodyParameter("complaintCategoryKey", mData.get(mWhich).ID);
				params.addBodyParameter("memberAccountKey", loginID);
				params.addBodyParameter("complaintName",mTitleEdit.getText().toString().trim());
				params.addBodyParameter("complaintRemark",mContentEdit.getText().toString().trim());
				
			}
			
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>(){}, new ResultCallBack<Object>() {
						@Override
						public void onSuccess(BaseActivity activity, CommonEntity<Object> data,
								String msg) {
							// Any server message is shown as a toast before the screen closes.
							if(!TextUtils.isEmpty(msg)){
								showToast(msg);
							}
							finish();
						}
					});
		}
	}
}
