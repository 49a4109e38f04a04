/*
 * Edits the member profile: the user picks a head image by camera or gallery, the system crop
 * activity returns a 480x480 square bitmap, and submitting uploads that image and then posts the
 * nickname. Picking runs onClick, the chosen pick method, onActivityResult, cropRawPhoto, then
 * onActivityResult again with CODE_RESULT_REQUEST, which calls setImageToHeadView to write mFile.
 * Submitting reads mFile and the nickname field, so it proceeds only after a crop has been saved.
 * The upload's returned message becomes the image value of the second request.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * 会员信息编辑界面
 */
public class VipInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The request codes let onActivityResult tell the gallery pick, the camera capture and the
	 * crop result apart, so they must stay distinct.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;

	private static final int CODE_CAMERA_REQUEST = 0xa1;

	private static final int CODE_RESULT_REQUEST = 0xa2;

	/**
	 * Width and height in pixels asked of the crop activity; with the 1:1 aspect set in
	 * cropRawPhoto the result is a 480x480 square.
	 */
	private static int output_X = 480;

	private static int output_Y = 480;

	/**
	 * choseHeadImageFromCameraCapture and the camera branch of onActivityResult both build the
	 * same external-storage path from this name, so the photo the camera writes is the one that
	 * gets cropped.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

	@ViewInject(R.id.vipinfo_btn_icon)
	private Button mIconBtn;
	@ViewInject(R.id.vipinfo_edit_nick)
	private EditText mNickEdit;
	@ViewInject(R.id.vipinfo_btn_submit)
	private Button mSubmitBtn;

	/**
	 * The cropped JPEG to upload. setImageToHeadView sets it and submit checks it, so it stays
	 * null until a crop has been saved.
	 */
	private File mFile;

	/**
	 * The order matters: the dialog listener opens the camera for index 0 and the gallery for
	 * index 1.
	 */
	private String[] items = new String[] { "拍照", "本地相册" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipinfo);

		// Injection must run before initView, which sets listeners on the injected buttons.
		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("会员信息");
		findViewById(R.id.navibarback_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIconBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像
		case R.id.vipinfo_btn_icon:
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
		// Submit needs an existing image file first; the upload starts only when Validate.isEmpty
		// returns false for the nickname.
		case R.id.vipinfo_btn_submit:
			// 上传图片
			if (mFile != null && mFile.exists()) {
				// 非空验证
				if (!Validate.isEmpty(mContext, mNickEdit, "请输入昵称！")) {
					postUpload();
				}
			} else {
				showToast("请选择上传图片！");
			}
			break;
		default:
			break;
		}
	}

	private void postUpload() {
		// Without a login ID no request is sent, and the login dialog is shown instead.
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			createLoginAlertDialog();
		} else {
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "UploadImage");
			params.addBodyParameter("HttpRequest", mFile);
			String url = GeLinUrl.SERVER + "/DynamicDataHandler.ashx";
			httpPostRequest(url, params, new TypeToken<CommonEntity<Object>>() {
			}, new ResultCallBack<Object>() {
				@Override
				public void onSuccess(BaseActivity context, CommonEntity<Object> result, String message) {
					// The server's message is passed on as the uploaded image reference; an empty
					// message ends the chain without updating the profile.
					if (!TextUtils.isEmpty(message)) {
						postVipInfo(message);
					}
				}
			});
		}
	}

	private void postVipInfo(String imageUrl) {
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "virtual");
		params.addBodyParameter("dataKey", GeLinApp.getInstance().getLoginID());
		params.addBodyParameter("nickName", mNickEdit.getText().toString().trim());
		params.addBodyParameter("virtualImage", imageUrl);
		String url = GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx";
		httpPostRequest(url, params, new TypeToken<CommonEntity<Object>>() {
		}, new ResultCallBack<Object>() {
			@Override
			public void onSuccess(BaseActivity context, CommonEntity<Object> result, String message) {
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
			}
		});
	}

	/**
	 * 从图库中获取图片
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();

		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从相机获取图片
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 判断是否挂载了SD卡
		if (hasSdcard()) {
			// Only when storage is mounted is the camera told where to write the full-size photo;
			// otherwise the capture still starts without EXTRA_OUTPUT.
			File out = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			Uri uri = Uri.fromFile(out);
			// 获取拍照后未压缩的原图片，并保存在uri路径中
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancel from any of the three activities ends here with a toast, before the request
		// code is examined.
		if (resultCode == RESULT_CANCELED) {
			showToast("取消");
			return;
		}

		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// The gallery returns the chosen image as the result intent's data URI, which goes
			// straight to the crop step.
			cropRawPhoto(intent.getData());
			break;

		case CODE_CAMERA_REQUEST:
			if (hasSdcard()) {
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				cropRawPhoto(Uri.fromFile(tempFile));
			} else {
				showToast("没有SDCard!");
			}

			break;

		case CODE_RESULT_REQUEST:
			// The crop result arrives in the intent extras, so a null intent is skipped.
			if (intent != null) {
				setImageToHeadView(intent);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void cropRawPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		// With return-data true the crop activity puts the bitmap in the extras under "data",
		// where setImageToHeadView reads it.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/**
	 * Saves the cropped bitmap as gelin/head.jpg at JPEG quality 80, replacing the previous one,
	 * and shows it on the button. Extras without a bitmap change nothing. An IOException is logged
	 * and clears mFile, so no partial file is uploaded.
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}

			File tDir = new File(Environment.getExternalStorageDirectory() + "/gelin/");

			if (!tDir.exists()) {
				tDir.mkdirs();
			}

			// The file name is fixed, so each new crop replaces the previous head image.
			mFile = new File(tDir.getAbsolutePath(), "head.jpg");
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile))) {
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				mFile = null;
			}

			// Text and compound drawables are cleared so they do not cover the cropped bitmap
			// shown as the background.
			mIconBtn.setText("");
			mIconBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			Drawable drawable = new BitmapDrawable(photo);
			mIconBtn.setBackgroundDrawable(drawable);

		}

	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; any other state, such as a read-only mount, returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
}
