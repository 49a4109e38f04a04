/*
 * Edits the member's nickname and avatar. onCreate fills the nickname and current avatar from
 * CurrentUser, and picking an image turns it into a hex-encoded 120x120 JPEG thumbnail in imgHex.
 * After a five-second repeat guard and a non-empty check, the save button posts the nickname and
 * imgHex with action "Virtual". On a successful reply, StringResponseListener stores the returned
 * image URL and the nickname in CurrentUser, saves them through dbHelper and finishes.
 */
package com.fenvonix.gelinparttime.ui.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.util.ButtonUtil;
import com.fenvonix.util.ImageLoaderUtil;
import com.fenvonix.util.ImageTools;
import com.ui.base.BaseFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNameActivity extends BaseFragmentActivity {
	private EditText NickName;
	private ImageButton gr_VirtualImage;
	private Button geren_bc;
	private String userName;
	/**
	 * Hex of the thumbnail from the last picked image; it stays empty until an image is picked,
	 * and an empty value is still sent.
	 */
	private String imgHex = "";
	// 防连续上传
	private long lastClickTime = 0;
	/**
	 * Request code used by crop for its result.
	 */
	private final int PHOTO_REQUEST_CUT =  435353;
	private ImageButton fanhui; // 返回

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_ziliao;
	}

	@Override
	public void clickListenerAction(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "个人资料");

		gr_VirtualImage = (ImageButton) findViewById(R.id.jl_Image);
		NickName = (EditText) findViewById(R.id.NickName);
		geren_bc = (Button) findViewById(R.id.geren_bc);
		NickName.setText(CurrentUser.getNickName());
		if (!TextUtils.isEmpty(CurrentUser.getVirtualImage())) {
			ImageLoaderUtil.getInitialize().displayImage(
					CurrentUser.getVirtualImage(), gr_VirtualImage);
		}
		// 选择图片
		gr_VirtualImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, 1);

			}
		});

		ButtonUtil.setButtonFocusChanged( geren_bc);
		geren_bc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防连续上传
				if (lastClickTime == 0) {
					lastClickTime = new Date().getTime();
				} else {
					long curTime = new Date().getTime();
					if (curTime - lastClickTime < 1000 * 5) {
						showToast("正在上传，请不要重复点击");
						return;
					} else {
						lastClickTime = curTime;
					}
				}
				userName = NickName.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					showToast("昵称名称不能为空！");
					lastClickTime = 0;
				} else {
					doPost();
				}
			}
		});
	}

	// 选择图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only RESULT_OK, whatever the request code. The photo is scaled to a fifth of
		// each side, shown, then center-cropped to 120x120 for upload.
		if (resultCode == RESULT_OK) {
			// 从相册返回的数据
			ContentResolver resolver = getContentResolver();
			// 照片原始路径
			Uri originalUri = data.getData();
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				// 转为小图片
				if (photo != null) {
					Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
							photo.getWidth() / 5, photo.getHeight() / 5);
					// The original is recycled once the smaller copy exists; the photo variable is
					// then reused for the thumbnail.
					photo.recycle();
					gr_VirtualImage.setImageBitmap(smallBitmap);

					// 生成缩略图
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final int THUMBNAIL_SIZE = 120;
					photo = ThumbnailUtils.extractThumbnail(smallBitmap,
							THUMBNAIL_SIZE, THUMBNAIL_SIZE);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bytes = baos.toByteArray();

					// 传输
					imgHex = bytesToHexString(bytes);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showToast("找不到图片文件");
			} catch (IOException e) {
				e.printStackTrace();
				showToast("图片文件异常，请重试");
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a square 250x250 JPEG returned inline in the result intent, under
	 * request code PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri)  
	{  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    intent.putExtra("outputX", 250);  
	    intent.putExtra("outputY", 250);  
	    intent.putExtra("outputFormat", "JPEG");  //输出图片格式
	    intent.putExtra("noFaceDetection", true);  
	    intent.putExtra("return-data", true);  
	    startActivityForResult(intent, PHOTO_REQUEST_CUT );
	}

	
	/**
	 * Writes each byte, masked to 0–255, as two hex digits with a leading 0 when needed: byte 10
	 * gives "0a" and byte -1 gives "ff".
	 */
	public String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(bArray[i] & 0xFF);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toLowerCase(Locale.getDefault()));
		}
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * No loading dialog is shown here; only the click timestamp guards against repeat sends.
	 */
	private void doPost() {
		SimpleHttpRequest.Post(new StringResponseListener(),
				new ResponseErrorListener(), getMapParams());
	}

	private Map<String, String> getMapParams() {
		// Image is sent as empty text when no new image was picked on this screen.
		return SimpleHttpRequest
				.createParamsMap(
						new String[] { "action", "MemberAccountID", "NickName",
								"Image" },
						new String[] { "Virtual",
								String.valueOf(CurrentUser.getMemberID()),
								NickName.getText().toString(), imgHex });
	}

	private class StringResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			// An empty reply is dropped without any message.
			if( response.isEmpty()) return;
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					// 保存服务器返回的路径
					if (jsonArray.length() == 1) {
						JSONObject jsonData = (JSONObject) jsonArray.get(0);
						String url = jsonData.getString("url");
						if (!TextUtils.isEmpty(url)) {
							CurrentUser.setVirtualImage(url);
						}
					}
					// userName is the nickname read at the tap that sent this request.
					CurrentUser.setNickName(userName);
					dbHelper.saveData(application.getApplicationPath());
					dofinish();
				}
				Toast.makeText(UserNameActivity.this,
						jsonObject.getString("Message"), Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				jsonExceptionToast();
			}
		}
	}

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shows a fixed server-failure message.
			Toast.makeText(UserNameActivity.this, "服务器故障，请稍后...",
					Toast.LENGTH_LONG).show();
		}
	}
}
