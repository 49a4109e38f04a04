/*
 * Lets the user create a team, or edit one passed in as the "intent_data" extra. It collects a
 * square logo, a location, a category and text fields, then uploads in two steps. The image is
 * read from the camera or the gallery, sent to the system crop activity, and saved as a JPEG in
 * mFile. CityListActivity returns the location, which is read back through SPUtil. The sure button
 * validates every field and calls postUpload(). That uploads mFile, and the returned image URL is
 * passed to postCreateTeam(), which sends the team data.
 */
package com.fenvonix.gelinparttime.ui.buddy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Order matters: onClick maps choice 0 to the camera and choice 1 to the gallery.
	 */
	private String[] items = { "拍照", "本地相册" };
	/**
	 * Index into mData of the chosen category. It defaults to 0, preselects the dialog choice, and
	 * picks teamCategoryKey in postCreateTeam.
	 */
	private int mWhich = 0;

	/**
	 * Team categories from the server. It stays null until requestData succeeds with a non-empty
	 * list, so the attribute button fetches only once.
	 */
	private ArrayList<DataEntity> mData;
	@ViewInject(R.id.createteam_tv_id)
	private TextView mIdTv;
	@ViewInject(R.id.createteam_edit_name)
	private EditText mNameEdit;
	@ViewInject(R.id.createteam_edit_slogan)
	private EditText mSloganEdit;
	@ViewInject(R.id.createteam_edit_introduce)
	private EditText mIntroduceEdit;
	@ViewInject(R.id.createteam_btn_sure)
	private Button mSureBtn;
	@ViewInject(R.id.createteam_btn_invite)
	private Button mInviteBtn;
	@ViewInject(R.id.createteam_btn_attribute)
	private Button mAttrBtn;
	@ViewInject(R.id.createteam_btn_address)
	private Button mAddressBtn;
	@ViewInject(R.id.createteam_edit_num)
	private EditText mNumEdit;
	@ViewInject(R.id.createteam_iv_logo)
	private ImageView mIconIv;
	@ViewInject(R.id.createteam_rl_editresume)
	private RelativeLayout mIconRl;
	
	
	
	
	
	
	
	/* 请求识别码 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	/**
	 * The three codes are distinct from each other and from the request code 1 used for the
	 * address picker, so onActivityResult can tell the results apart.
	 */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	// 裁剪后图片的宽(X)和高(Y),480 X 480的正方形。

	private static int output_X = 480;
	/**
	 * Passed to the crop intent as outputX/outputY, together with aspect 1:1.
	 */
	private static int output_Y = 480;

	/* 头像文件 */
	private static final String IMAGE_FILE_NAME = "temp_team_image.jpg";

	/**
	 * The saved, cropped logo. It is null until a crop succeeds and is reset to null if writing
	 * fails, so the sure button refuses to submit.
	 */
	private File mFile;
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("创建团队");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSureBtn.setOnClickListener(this);
		mAttrBtn.setOnClickListener(this);
		mInviteBtn.setOnClickListener(this);
		mAddressBtn.setOnClickListener(this);
		mIconRl.setOnClickListener(this);
		// Builds "province city district" from the SP_* names, the same keys and format
		// onActivityResult and postCreateTeam use.
		mAddressBtn.setText((String)SPUtil.getData(mContext, "SP_PROVINCE_NAME", "") + " "
				+ (String)SPUtil.getData(mContext, "SP_CITY_NAME", "") + " "
				+ (String)SPUtil.getData(mContext, "SP_DIS_NAME",""));

		// A non-null Team means edit mode: its ID fills mIdTv and later becomes teamKey. Otherwise
		// "0" is sent as the key for a new team.
		Team team = (Team) getIntent().getSerializableExtra("intent_data");
		if (team != null) {
			// Shows the remote logo only. mFile stays null, so the sure button still requires a
			// new image in edit mode.
			BitmapUtil.createBitmapUtils(mContext).display(mIconIv, team.Image);
			mIdTv.setText(team.ID);
			mNameEdit.setText(team.Name);
			mSloganEdit.setText(team.Slogan);
			mIntroduceEdit.setText(team.Remark);
			((TextView) findViewById(R.id.navibarback_tv_title)).setText("团队修改");
		} else {
			mIdTv.setText("0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createteam_btn_address:
			Intent intent = new Intent(mContext, CityListActivity.class);
			intent.putExtra("intent_data", 3);
			// Request code 1, with result code 3 from the picker, is the pair that
			// onActivityResult treats as a finished address choice.
			startActivityForResult(intent, 1);
			break;
		case R.id.createteam_rl_editresume:
			new AlertDialog.Builder(mContext).setTitle("请选择").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						choseHeadImageFromCameraCapture();
						break;
					case 1:
						choseHeadImageFromGallery();
						break;
					}
				}
			}).show();
			break;
		case R.id.createteam_btn_attribute:
			// The first click shows a progress dialog and fetches the categories; requestData
			// opens the dialog itself on success. Later clicks reuse the cached list.
			if (mData == null) {
				startProgressDialog();
				requestData();
			} else {
				showDialog();
			}
			break;
		case R.id.createteam_btn_invite:
			Intent intent2 = new Intent(mContext, ResumeActivity.class);
			intent2.putExtra("intent_data", getStr(mIdTv));
			startActivity(intent2);
			break;
		case R.id.createteam_btn_sure:
			//判断图片是否设置好
			if(mFile==null||!mFile.exists()){
				showToast("请选择上传图片！");
				break;
			}
			//判断团队名称是否为空
			if(Validate.isEmpty(mContext, mNameEdit, "请输入团队名称")){
				break;
			}
			//判断地址是否填写！
			if(Validate.isEmpty(mContext, mAddressBtn, "请选择团队位置")){
				break;
			}
			//判断团队人数是否为空
			if(Validate.isEmpty(mContext, mNumEdit, "请输入团队人数")){
				break;
			}
			//判断口号是否为空
			if(Validate.isEmpty(mContext, mSloganEdit, "请输入团队口号")){
				break;
			}
			//判断简介是否为空
			if(Validate.isEmpty(mContext, mIntroduceEdit, "请输入团队介绍")){
				break;
			}
			//判断属性是否选择
			if(Validate.isEmpty(mContext, mAttrBtn, "请选择团队属性")){
				break;
			}
			// mData.get(mWhich) in postCreateTeam needs the category list to be loaded by this
			// point.
			postUpload();
			
			break;
		default:
			break;
		}
	}
	private void postUpload() {
		// mIdTv always holds "0" or the team ID after initView, so this is normally true. Without
		// a login ID, a login dialog is shown and nothing is uploaded.
		if(!TextUtils.isEmpty(getStr(mIdTv))){
			String loginID = GeLinApp.getInstance().getLoginID();
			if (TextUtils.isEmpty(loginID)) {
				createLoginAlertDialog();
				return;
			}

			startProgressDialog();

			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "UploadImage");
			params.addBodyParameter("HttpRequest", mFile);
			// First request: the multipart upload of the logo file. The second request only starts
			// if the server returns a non-empty msg.
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
					new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {
						@Override
						public void onSuccess(BaseActivity activity,
								CommonEntity<Object> commonEntity, String msg) {
							// msg 为上传后图片的地址
							if (!TextUtils.isEmpty(msg)) {
								postCreateTeam(msg);
							}
						}
					});
		}
	}
	
	/**
	 * Second request: it sends every field with the uploaded image URL. Location keys default to
	 * "0" and names to "" when SPUtil has no value. The server's msg is shown as a toast.
	 */
	protected void postCreateTeam(String imageUrl) {
		startProgressDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "CreateTeam");
		params.addBodyParameter("teamKey", getStr(mIdTv));
		params.addBodyParameter("memberAccountKey", GeLinApp.getInstance().getLoginID());
		params.addBodyParameter("teamImage", imageUrl);
		params.addBodyParameter("teamName", getStr(mNameEdit));
		params.addBodyParameter("teamCategoryKey", mData.get(mWhich).ID);
		params.addBodyParameter("provinceKey", SPUtil.getData(mContext, "SP_PROVINCEID", "0").toString());
		params.addBodyParameter("cityKey", SPUtil.getData(mContext, "SP_CITYID", "0").toString());
		params.addBodyParameter("districtKey", SPUtil.getData(mContext, "SP_DISID", "0").toString());
		params.addBodyParameter("teamAddress", (String)SPUtil.getData(mContext, "SP_PROVINCE_NAME", "") + " "
				+ (String)SPUtil.getData(mContext, "SP_CITY_NAME", "") + " "
				+ (String)SPUtil.getData(mContext, "SP_DIS_NAME",""));
		params.addBodyParameter("peopleNumber", getStr(mNumEdit));
		params.addBodyParameter("teamSlogan", getStr(mSloganEdit));
		params.addBodyParameter("teamRemark", getStr(mIntroduceEdit));
		
		
				
		httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx", params,
				new TypeToken<CommonEntity<Object>>() {
				}, new ResultCallBack<Object>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<Object> commonEntity, String msg) {
						if(!TextUtils.isEmpty(msg)){
							showToast(msg);
						}
					}
				});
	}

	public void showDialog() {
		if (mData == null || mData.isEmpty()) {
			return;
		}
		int size = mData.size();
		// Copies the category names into an array, so dialog index i matches mData index i. For
		// example, choosing row 2 sets mWhich to 2 and the button text to mData.get(2).Name.
		String[] itemsArr = new String[size];
		for (int i = 0; i < size; i++) {
			itemsArr[i] = mData.get(i).Name;
		}
		new AlertDialog.Builder(mContext).setTitle("请选择").setSingleChoiceItems(itemsArr, mWhich, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mWhich = which;
				mAttrBtn.setText(mData.get(which).Name);
			}
		}).show();
	}

	

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "TeamCategory");
		httpPostRequest(GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx", params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {
					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String msg) {
						// A null or empty result leaves mData null, so the next click on the
						// attribute button retries the request.
						if (commonEntity != null
								&& commonEntity.Data != null
								&& !commonEntity.Data.isEmpty()) {
							mData = commonEntity.Data;
							showDialog();
						}
					}
				});
	}
	
	
	
	
	
	/* 从相册获取 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/* 从相机获取 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// Without mounted storage, EXTRA_OUTPUT is left out; onActivityResult then shows a
			// toast instead of cropping.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从地址选择页面返回
		if(requestCode==1&&resultCode==3){
			mAddressBtn.setText((String)SPUtil.getData(mContext, "SP_PROVINCE_NAME", "") + " "
					+ (String)SPUtil.getData(mContext, "SP_CITY_NAME", "") + " "
					+ (String)SPUtil.getData(mContext, "SP_DIS_NAME",""));
		}else if(resultCode == RESULT_CANCELED){
			showToast("取消");
		}else{
			switch (requestCode) {
				case CODE_CAMERA_REQUEST:
					if (hasSdcard()) {
						// Rebuilds the same path that was passed as EXTRA_OUTPUT, because the
						// camera writes the photo there instead of returning it.
						File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
						cropRawPhoto(Uri.fromFile(tempFile));
					} else {
						showToast("没有SDCard!");
					}
					break;
				case CODE_GALLERY_REQUEST:
					cropRawPhoto(data.getData());
					break;
				case CODE_RESULT_REQUEST:
					if (data != null) {
						setImageToHeadView(data);
					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void cropRawPhoto(Uri uri) {

		// The crop result comes back under CODE_RESULT_REQUEST. With "return-data" true, the
		// cropped bitmap is in the extras under "data", which setImageToHeadView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	
	/**
	 * 提取保存裁剪之后的图片数据，并设置头像部分的View
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			// Always writes to the same file, <external storage>/gelin/team.jpg, replacing any
			// earlier crop, at JPEG quality 80.
			File dir=new File(Environment.getExternalStorageDirectory()+"/gelin/");
			if(!dir.exists()){
				dir.mkdirs();
			}
			mFile=new File(dir, "team.jpg");
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile))) {
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				mFile = null;
			}
			
			// The preview is set even when saving failed; in that case mFile is null and
			// submission is still blocked.
			mIconIv.setImageBitmap(photo);
		}
	}
	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so read-only storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
}
