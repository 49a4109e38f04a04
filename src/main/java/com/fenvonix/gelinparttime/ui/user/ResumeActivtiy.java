/*
 * Lets the signed-in member edit their resume and send it to the server. onCreate fills the form
 * from CurrentUser and wires the photo, school, county and save buttons. The pickers return
 * through onActivityResult, which stores a hex-encoded thumbnail and the chosen school and county
 * IDs in fields. The save button validates the form and refuses repeats within five seconds, then
 * doPost sends getMapParams through SimpleHttpRequest. StringResponseListener logs the member in
 * again from the reply, writes it to the application path and closes the screen.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.adapter.ParentAdapter;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.ui.SelListActivity;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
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

import org.json.JSONObject;

public class ResumeActivtiy extends BaseFragmentActivity implements
		ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener {
	private ImageButton jl_Image;
	private EditText jl_Name;
	private EditText jl_Height;
	private EditText jl_Weight;
	private EditText jl_Address;
	private EditText jl_Remark;
	private Button jl_UniversityID;
	private Button jl_CountyID;
	private Button jl_bc;

	private RadioGroup radioGroup;
	private RadioButton radioMale;
	private RadioButton radioFemale;

	/**
	 * Hex text of the 120x120 JPEG thumbnail from the last picked image; it stays empty, and is
	 * sent empty, until an image is picked on this screen.
	 */
	private String imgHex = "";
	/**
	 * "1" for male and "0" for female, set by the radio listener or loaded from CurrentUser; it
	 * can be null when nothing was saved.
	 */
	private String sex;
	// 防连续上传
	private long lastClickTime = 0;
	/**
	 * Snapshots of the text fields taken at each save tap for validation; getMapParams reads the
	 * fields again rather than these.
	 */
	private String userName;
	private String userHeight;
	private String userWeight;
	private String userAddress;
	private String userRemark;

	/**
	 * Selected county and school, seeded from CurrentUser in onCreate and replaced by
	 * onActivityResult; isEmpty treats "0" like an empty ID, so an ID of "0" blocks saving.
	 */
	private String CountyID ="";
	private String CountyName ="";
	private String UniversityID="";
	private String UniversityName="";

	private ImageButton fanhui; // 返回

	@Override
	public Integer getContentLayoutID() {
		return R.layout.activity_jianli;
	}

	@Override
	public void clickListenerAction(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView(this, "个人简历");
		jl_Image = (ImageButton) findViewById(R.id.jl_Image);
		jl_Name = (EditText) findViewById(R.id.jl_Name);
		jl_Height = (EditText) findViewById(R.id.jl_Height);
		jl_Weight = (EditText) findViewById(R.id.jl_Weight);
		jl_Address = (EditText) findViewById(R.id.jl_Address);
		jl_Remark = (EditText) findViewById(R.id.jl_Remark);

		jl_UniversityID = (Button) findViewById(R.id.jl_UniversityID);
		jl_CountyID = (Button) findViewById(R.id.jl_CountyID);

		jl_bc = (Button) findViewById(R.id.jl_bc);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		// Maps the checked button to the sex code; any other checked ID leaves sex unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioMale.getId()) {
					sex = "1";
				} else if (checkedId == radioFemale.getId()) {
					sex = "0";
				}

			}
		});

		// 选择图片
		jl_Image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				// Request code 1 is shared with the school picker; onActivityResult tells the two
				// apart by resultCode instead.
				startActivityForResult(intent, 1);

			}
		});
		if (!TextUtils.isEmpty(CurrentUser.getVirtualImage())) {
			ImageLoaderUtil
					.getInitialize()
					.displayImage(CurrentUser.getJl_Image(), jl_Image);
		}
		jl_Name.setText(CurrentUser.getJl_Name());
		jl_Height.setText(CurrentUser.getJl_Height());
		jl_Weight.setText(CurrentUser.getJl_Weight());
		jl_Address.setText(CurrentUser.getJl_Address());
		jl_Remark.setText(CurrentUser.getJl_Remark());

		jl_UniversityID.setText(CurrentUser.getJl_UniversityName());
		jl_CountyID.setText(CurrentUser.getJl_CountyName());

		// Copies the saved values into the fields so an unchanged form can be saved without
		// reopening the pickers.
		sex = CurrentUser.getJl_Sex();
		CountyID = CurrentUser.getJl_CountyID();
		CountyName = CurrentUser.getJl_CountyName();
		UniversityID = CurrentUser.getJl_UniversityID();
		UniversityName = CurrentUser.getJl_UniversityName();

		// 根据已保存的性别设置选中状态
		if (!TextUtils.isEmpty(sex)) {
			// Restores the choice by child position, so the layout must keep male first and female
			// second; setChecked also fires the group listener above, which writes the same code
			// back.
			if (sex.equals("1")) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true); // 男性
			} else if (sex.equals("0")) {
				((RadioButton) radioGroup.getChildAt(1)).setChecked(true); // 女性
			}
		}

		ButtonUtil.setButtonFocusChanged(jl_bc);
		jl_bc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName = jl_Name.getText().toString();
				userHeight = jl_Height.getText().toString();
				userWeight = jl_Weight.getText().toString();
				userAddress = jl_Address.getText().toString();
				userRemark = jl_Remark.getText().toString();

				// Checks run in form order and stop at the first failure, so only one message
				// shows; a height or weight of "0" counts as missing through isEmpty.
				if (isEmpty(userName)) {
					Toast.makeText(ResumeActivtiy.this, "请填入姓名", 1000).show();
				} else if (isEmpty(userHeight)) {
					Toast.makeText(ResumeActivtiy.this, "请填入身高", 1000).show();
				} else if (isEmpty(userWeight)) {
					Toast.makeText(ResumeActivtiy.this, "请填入体重", 1000).show();
				} else if (isEmpty(CountyID)) {
					Toast.makeText(ResumeActivtiy.this, "请选择地区", 1000).show();
				} else if (isEmpty(UniversityID)) {
					Toast.makeText(ResumeActivtiy.this, "请选择学校", 1000).show();
				} else {
					// The first valid tap only records the time, and a later tap within 5000 ms of
					// the last accepted one is refused: taps at 0 s and 3 s send once, and a tap
					// at 6 s sends again. The window runs from the tap, not from the reply.
					if (lastClickTime == 0) {// 防连续上传
						lastClickTime = new Date().getTime();
					} else {
						long curTime = new Date().getTime();
						if (curTime - lastClickTime < 1000 * 5) {
							Toast.makeText(ResumeActivtiy.this, "正在上传，请不要重复点击",
									1000).show();
							return;
						} else {
							lastClickTime = curTime;
						}
					}
					doPost();
				}
			}
		});

		jl_UniversityID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentS = new Intent(ResumeActivtiy.this,
						SelListActivity.class);
				startActivityForResult(intentS, 1);
			}
		});
		jl_CountyID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResumeActivtiy.this,
						CityListActivity.class);
				// Passes 3 under "intent_data" and uses request code 3; the county comes back with
				// result code 3.
				intent.putExtra("intent_data", 3);
				startActivityForResult(intent, 3);
			}
		});
		if (!TextUtils.isEmpty(CurrentUser.getJl_Image())) {
			ImageLoaderUtil
					.getInitialize()
					.displayImage(CurrentUser.getJl_Image(), jl_Image);
		}
	}


	/**
	 * Treats null, "" and "0" as missing: isEmpty("0") is true, but isEmpty("00") is false.
	 */
	public boolean isEmpty (String txt){
		return TextUtils.isEmpty(txt) || txt.equals("0");
	}

	// 处理图片、学校、地区的选择结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. RESULT_OK is a picked image, 1 is a school
		// DataEntity under "intent_data", and 3 is a county whose ID and name are taken from application.
		if (resultCode == RESULT_OK) {
			// 从相册返回的数据
			ContentResolver resolver = getContentResolver();
			// 照片原始路径
			Uri originalUri = data.getData();
			// Scales the photo to a fifth of each side (2000x1500 becomes 400x300) and shows that.
			// It then center-crops it to a 120x120 thumbnail, whose JPEG bytes become imgHex.
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				// 转为小图片
				if (photo != null) {
					Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
							photo.getWidth() / 5, photo.getHeight() / 5);
					// The full-size bitmap is recycled right after scaling; only smallBitmap is
					// shown, and the photo variable is then reused for the thumbnail.
					photo.recycle();
					jl_Image.setImageBitmap(smallBitmap);

					// 生成缩略图
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final int THUMBNAIL_SIZE = 120;
					photo = ThumbnailUtils.extractThumbnail(smallBitmap,
							THUMBNAIL_SIZE, THUMBNAIL_SIZE);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bytes = baos.toByteArray();
					imgHex = bytesToHexString(bytes);
				}
			} catch (FileNotFoundException e) {
				// A failed read leaves imgHex and the shown image as they were.
				e.printStackTrace();
				showToast("找不到图片文件");
			} catch (IOException e) {
				e.printStackTrace();
				showToast("图片文件异常，请重试");
			}

		} else if (resultCode == 1) {
			// Expects SelListActivity to return a DataEntity carrying ID and Name under
			// "intent_data".
			DataEntity mData = (DataEntity) data.getExtras().get("intent_data");
			jl_UniversityID.setText(mData.Name.toString());
			UniversityID = mData.ID.toString();
			UniversityName = mData.Name.toString();
			// 地区
		} else if (resultCode == 3) {
			// The county list screen returns no data here; the name and ID are read from
			// application once result code 3 arrives.
			CountyName = application.getCountyName();
			jl_CountyID.setText(CountyName);
			// 选了地区才从application读取地区ID
			CountyID = application.getCountyID();
		}
		// Runs for every result code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// bytes转化为16进制字符串
	public final String bytesToHexString(byte[] bArray) {
		// Masks each byte to 0–255 and writes it as two hex digits, padding with a leading 0: byte
		// -1 gives "ff" and byte 10 gives "0a", so the result is twice the input length.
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
	public void onClickPosition(int parent, int group, int child) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 修改简历
	private void doPost() {
		// Whichever listener runs when the request ends closes the dialog.
		startProgressDialog(); // 开启加载框
		SimpleHttpRequest.Post(new StringResponseListener(),
				new ResponseErrorListener(), getMapParams());
	}

	private Map<String, String> getMapParams() {
		// Keys and values are given as two parallel arrays in matching order. Text fields are read
		// afresh here and CollegeMajorsID is always "0". Sex is "0" only when sex is "0", so a
		// null or "1" sex is sent as "1".
		Map<String, String> parameterObject = SimpleHttpRequest
				.createParamsMap(
						new String[] { "action", "MemberID", "Name", "Image",
								"CountyID", "UniversityID",
								"CollegeMajorsID", "Sex", "Height", "Weight",
								"Address", "Remark" },
						new String[] {
								"UptMember",
								String.valueOf(CurrentUser.getMemberID()),
								jl_Name.getText().toString(),
								imgHex,
								CountyID,
								UniversityID,
								"0",
								"0".equals(sex) ? "0" : "1",
								jl_Height.getText().toString(),
								jl_Weight.getText().toString(),
								jl_Address.getText().toString(),
								jl_Remark.getText().toString() });
		return parameterObject;

	}

	private class StringResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			stopProgressDialog();
			try {
				// When ResultCode is true, the first element of Data is taken as the updated
				// member, loaded into CurrentUser and written as JSON to the application path
				// before the screen closes. Message is shown whether or not the update succeeded.
				// Any parse or missing-key error falls to jsonExceptionToast.
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ResultCode")) {
					JSONObject member = (JSONObject) jsonObject.getJSONArray(
							"Data").get(0);
					CurrentUser.login(member);
					String path =application.getApplicationPath();
					dbHelper.writeFile(path, member.toString());
					finish();
				}
				showToast(jsonObject.getString("Message"));
			} catch (Exception e) {
				jsonExceptionToast();
			}
		}
	}

	private class ResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the loading dialog first so a failed request does not leave it open.
			stopProgressDialog();

			showToast("服务器故障，请稍后...");
		}
	}
}
