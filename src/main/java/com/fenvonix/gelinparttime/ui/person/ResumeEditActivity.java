/*
 * Lets a logged-in member view and edit their résumé. On creation it fetches the stored résumé and
 * fills every field. On submit it validates the form and posts it back. Each choice field keeps a
 * display label on a button and a separate ID field. The nation, political-status and education
 * lists are fetched on first tap and cached, while school, major and the province/city/district
 * cascade come back from picker activities through onActivityResult. The portrait comes from the
 * camera or gallery, goes through a system crop activity and is saved to mFile; submission uploads
 * that file first when present, otherwise it reuses the stored image URL.
 */
package com.fenvonix.gelinparttime.ui.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.entity.ResumeDetail;
import com.fenvonix.gelinparttime.form.Validate;
import com.fenvonix.gelinparttime.http.ResultCallBack;
import com.fenvonix.gelinparttime.ui.BaseActivity;
import com.fenvonix.gelinparttime.ui.SelClassifyListActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.SelListActivity;
import com.fenvonix.gelinparttime.util.BitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.fenvonix.gelinparttime.http.GeLinUrl;

/**
 * The activity is its own click listener, and onClick dispatches on view ID for every button
 * registered in initView.
 */
public class ResumeEditActivity extends BaseActivity implements
		View.OnClickListener {
	/* 用来标识请求照相功能的activity */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	/* 用来标识请求gallery的activity */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "temp_resume_image.jpg";

	/**
	 * Order matters: index 0 starts the camera and index 1 the gallery, matching the switch in the
	 * portrait dialog's listener.
	 */
	private String[] items = new String[] { "拍照", "本地相册" };
	/* 裁剪输出大小 */
	private static int output_X = 480;
	private static int output_Y = 480;

	@ViewInject(R.id.resumeedit_btn_icon)
	private Button mIconBtn;
	/**
	 * Server URL of the image already on the résumé. When it is non-empty and no new local file
	 * exists, submission skips the upload and posts this URL directly.
	 */
	private String mImageUrl;

	@ViewInject(R.id.resumeedit_edit_name)
	private EditText mNameEdit;

	@ViewInject(R.id.resumeedit_btn_sex)
	private Button mSexBtn;
	/**
	 * Index into sexItems. It is the dialog's pre-checked item, and postResumeInfo maps 0 to
	 * "sex"=true and anything else to false.
	 */
	private int mSexSel;
	private String[] sexItems = new String[] { "男", "女" };

	@ViewInject(R.id.resumeedit_edit_height)
	private EditText mHeightEdit;

	private AlertDialog dateDialog;
	@ViewInject(R.id.resumeedit_btn_birth)
	private Button mBirthBtn;
	private DatePicker datePicker;
	private View mView;
	/**
	 * The month is zero-based, as in Calendar and DatePicker, so it is shown and posted plus one.
	 * For example, picker values 2001, 2, 9 display as 2001年3月9日 and post as "2001-3-9".
	 */
	private int birth_year, birth_month, birth_day;

	/**
	 * Null means the list has not been fetched yet, so a tap on the nation button triggers a
	 * request instead of a dialog. mNationWhich is the last chosen index and starts at 0.
	 */
	private ArrayList<DataEntity> mNationList;
	private int mNationWhich;
	@ViewInject(R.id.resumeedit_btn_nation)
	private Button mNationBtn;
	/**
	 * IDs start as "" so postResumeInfo can detect an unset value with TextUtils.isEmpty and fill
	 * it from the cached list.
	 */
	private String mNationID = "";

	private ArrayList<DataEntity> mEducationList;
	private int mEducationWhich;
	@ViewInject(R.id.resumeedit_btn_education)
	private Button mEducationBtn;
	private String mEducationID = "";

	private ArrayList<DataEntity> mPoliticalStatusList;
	private int mPoliticalStatusWhich;
	@ViewInject(R.id.resumeedit_btn_politics)
	private Button mPoliticsBtn;
	private String mPoliticalStatusID = "";

	@ViewInject(R.id.resumeedit_edit_idcard)
	private EditText mIdcardEdit;

	@ViewInject(R.id.resumeedit_btn_province)
	private Button mProvinceBtn;
	private String provinceID;
	@ViewInject(R.id.resumeedit_btn_city)
	private Button mCityBtn;
	private String cityID;
	@ViewInject(R.id.resumeedit_btn_district)
	private Button mDistrictBtn;
	private String districtID;
	/**
	 * -1 means nothing has been picked on this screen. The loaded résumé sets only the IDs, not
	 * these indexes, so the city and district buttons still ask for a province first.
	 */
	private int provinceIndex = -1, cityIndex = -1, districtIndex = -1;

	/**
	 * Province entries; each entry's Child holds its cities, and each city's Child holds its
	 * districts.
	 */
	ArrayList<DataEntity> addressList;

	@ViewInject(R.id.resumeedit_edit_detailaddress)
	private EditText mDetailAddressEdit;

	@ViewInject(R.id.resumeedit_edit_postcode)
	private EditText mPostcodeEdit;

	@ViewInject(R.id.resumeedit_btn_school)
	private Button mSchoolBtn;
	private String mUniversityID = "";

	@ViewInject(R.id.resumeedit_btn_major)
	private Button mMajorBtn;
	private String mCollegeMajorsID = "";

	@ViewInject(R.id.resumeedit_edit_email)
	private EditText mEmailEdit;

	@ViewInject(R.id.resumeedit_edit_qq)
	private EditText mQQEdit;

	@ViewInject(R.id.resumeedit_edit_phone)
	private EditText mPhoneEdit;

	@ViewInject(R.id.resumeedit_edit_wechat)
	private EditText mWechatEdit;

	@ViewInject(R.id.resumeedit_edit_messagemark)
	private EditText mPersonRemarkEdit;

	@ViewInject(R.id.resumeedit_edit_jobintension)
	private EditText mJobIntensionEdit;

	@ViewInject(R.id.resumeedit_edit_introduce)
	private EditText mIntroduceEdit;

	@ViewInject(R.id.resumeedit_edit_workexception)
	private EditText mWorkExceptionEdit;

	@ViewInject(R.id.resumeedit_edit_remark)
	private EditText mRemarkEdit;

	@ViewInject(R.id.resumeedit_btn_submit)
	private Button mSubmitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewUtils.inject must run before initView because initView dereferences the injected
		// buttons. requestData comes last so its callback finds the views ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_edit);
		ViewUtils.inject(this);
		initView();
		requestData();
	}

	/**
	 * 取得用户信息
	 */
	private void requestData() {
		// With no login ID the login dialog is shown and nothing is loaded. Otherwise
		// GetMemberDetails is posted for this member, and only the first element of the returned
		// list is used.
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			createLoginAlertDialog();
		} else {
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "GetMemberDetails");
			params.addBodyParameter("memberKey", loginID);
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
					params,
					new TypeToken<CommonEntity<ArrayList<ResumeDetail>>>() {
					}, new ResultCallBack<ArrayList<ResumeDetail>>() {

						@Override
						public void onSuccess(BaseActivity activity,
								CommonEntity<ArrayList<ResumeDetail>> commonEntity,
								String msg) {
							if (commonEntity != null
									&& commonEntity.Data != null
									&& !commonEntity.Data.isEmpty()) {
								ResumeDetail resumeDetail = commonEntity.Data
										.get(0);
								if (resumeDetail != null) {
									// Clears the placeholder text and icon so the downloaded image
									// is not drawn under them.
									mIconBtn.setText("");
									mIconBtn.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
									mImageUrl = resumeDetail.Image;
									BitmapUtil.createBitmapUtils(ResumeEditActivity.this.mContext).display(mIconBtn, resumeDetail.Image);
									setValue(mNameEdit, resumeDetail.TrueName);
									// Sex true maps to index 0 and false to index 1, the same
									// encoding postResumeInfo uses when sending.
									if (resumeDetail.Sex) {
										setValue(mSexBtn,
												"男");
										mSexSel = 0;
									} else {
										setValue(mSexBtn,
												"女");
										mSexSel = 1;
									}
									setValue(mHeightEdit, resumeDetail.Height);
									// Slashes become dashes so the pattern parses. For example,
									// "1998/7/15 0:00:00" becomes "1998-7-15 0:00:00", which gives
									// year 1998, month 6 and day 15, shown as 1998年7月15日. On a
									// ParseException the birth fields and button keep their
									// earlier values.
									String dateStr = resumeDetail.Birthday
											.replace("/", "-");
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									try {
										Date date = sdf.parse(dateStr);
										Calendar calendar = Calendar
												.getInstance();
										calendar.setTime(date);

										birth_year = calendar
												.get(Calendar.YEAR);
										birth_month = calendar
												.get(Calendar.MONTH);
										birth_day = calendar
												.get(Calendar.DATE);
										setValue(
												mBirthBtn,
												(birth_year
														+ "年" + (birth_month + 1)
														+ "月" + birth_day + "日"));
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
									setValue(mNationBtn,
											resumeDetail.NationName);
									// Each ID is stored next to its label so resubmitting without
									// touching a picker sends the server's own IDs.
									mNationID = resumeDetail.NationID;
									setValue(mEducationBtn,
											resumeDetail.EducationName);
									mEducationID = resumeDetail.EducationID;
									setValue(mPoliticsBtn,
											resumeDetail.PoliticalStatusName);
									mPoliticalStatusID = resumeDetail.PoliticalStatusID;

									setValue(mIdcardEdit, resumeDetail.Identity);
									setValue(mProvinceBtn,
											resumeDetail.ProvinceName);
									provinceID = resumeDetail.ProvinceID;
									setValue(mCityBtn, resumeDetail.CityName);
									cityID = resumeDetail.CityID;
									setValue(mDistrictBtn,
											resumeDetail.DistrictName);
									districtID = resumeDetail.DistrictID;

									setValue(mDetailAddressEdit,
											resumeDetail.Address);
									setValue(mPostcodeEdit,
											resumeDetail.PostCode);

									setValue(mSchoolBtn,
											resumeDetail.UniversityName);
									mUniversityID = resumeDetail.UniversityID;
									setValue(mMajorBtn,
											resumeDetail.CollegeMajorsName);
									mCollegeMajorsID = resumeDetail.CollegeMajorsID;

									setValue(mEmailEdit, resumeDetail.Email);
									setValue(mQQEdit, resumeDetail.QQ);
									setValue(mPhoneEdit, resumeDetail.Mobile);
									setValue(mWechatEdit, resumeDetail.WeChat);

									setValue(mPersonRemarkEdit,
											resumeDetail.MemberRemark);
									setValue(mJobIntensionEdit, resumeDetail.Job);
									setValue(mIntroduceEdit,
											resumeDetail.Assessment);
									setValue(mWorkExceptionEdit,
											resumeDetail.WorkExperience);

									setValue(mRemarkEdit, resumeDetail.Remark);
								}
							}
						}

						// A failed fetch leaves the form as initialised, with no message from this
						// callback.
						@Override
						public void onFail(BaseActivity activity,
								CommonEntity<ArrayList<ResumeDetail>> commonEntity,
								String msg) {
						}
					});
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.navibarback_tv_title)).setText("编辑简历");
		// The back arrow only finishes the activity; edits not submitted are discarded.
		findViewById(R.id.navibarback_iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mIconBtn.setOnClickListener(this);
		mSexBtn.setOnClickListener(this);
		mBirthBtn.setOnClickListener(this);
		mNationBtn.setOnClickListener(this);
		mEducationBtn.setOnClickListener(this);
		mPoliticsBtn.setOnClickListener(this);
		mProvinceBtn.setOnClickListener(this);
		mCityBtn.setOnClickListener(this);
		mDistrictBtn.setOnClickListener(this);
		mSchoolBtn.setOnClickListener(this);
		mMajorBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		// This copy is used only to open the province picker; the city and district cases read the
		// list from the application singleton again.
		addressList = GeLinApp.getInstance().getAddressList();

		// The date dialog is built once and reused. Each time the birth button is tapped the
		// picker is re-initialised before show.
		mView = View.inflate(mContext, R.layout.layout_datepicker, null);
		datePicker = (DatePicker) mView.findViewById(R.id.new_act_date_picker);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// 弹出提示框
		builder.setView(mView);
		builder.setTitle("请选择生日");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the OK button copies the picker into the birth fields. Dismissing
						// the dialog any other way leaves the earlier date untouched.
						birth_year = datePicker.getYear();
						birth_month = datePicker.getMonth();
						birth_day = datePicker.getDayOfMonth();
						String dateStr = birth_year + "年"
								+ (birth_month + 1) + "月" + birth_day + "日";
						mBirthBtn.setText(dateStr);
					}
				});
		dateDialog = builder.create();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resumeedit_btn_icon:
			// The dialog pre-checks item 0, and a tap dismisses it and starts the chosen source
			// immediately.
			new AlertDialog.Builder(mContext)
					.setTitle("请选择")
					.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									switch (which) {
									case 0:
										choseHeadImageFromCameraCapture();
										break;
									case 1:
										choseHeadImageFromGallery();
										break;
									default:
										break;
									}
								}

							}).show();
			break;
		case R.id.resumeedit_btn_sex:
			new AlertDialog.Builder(mContext)
					.setTitle("请选择")
					.setSingleChoiceItems(sexItems, mSexSel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mSexBtn.setText(sexItems[which]);
									mSexSel = which;
								}

							}).show();
			break;
		case R.id.resumeedit_btn_birth:
			// 切换软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Hides a keyboard that an EditText opened implicitly, so it does not cover the date
			// dialog.
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);

			int year, month, day;
			// An empty button starts the picker at today. Otherwise it starts at the stored birth
			// date, which may have come from the server or an earlier pick.
			if (TextUtils.isEmpty(mBirthBtn.getText().toString())) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = birth_year;
				month = birth_month;
				day = birth_day;
			}
			datePicker.init(year, month, day, null);
			dateDialog.show();
			break;
		case R.id.resumeedit_btn_nation:
			// The fetch callback opens the dialog itself, so one tap covers both loading and
			// choosing. The numbers follow requestData(int): 1 nation, 2 political status, 3
			// education.
			if (mNationList == null) {
				requestData(1);
			} else {
				showDialog(1, mNationWhich, mNationList);
			}
			break;
		case R.id.resumeedit_btn_education:
			if (mEducationList == null) {
				requestData(3);
			} else {
				showDialog(3, mEducationWhich, mEducationList);
			}
			break;
		case R.id.resumeedit_btn_politics:
			if (mPoliticalStatusList == null) {
				requestData(2);
			} else {
				showDialog(2, mPoliticalStatusWhich, mPoliticalStatusList);
			}
			break;

		case R.id.resumeedit_btn_province:
			// If the address list is null or empty the tap does nothing.
			if (addressList != null && !addressList.isEmpty()) {
				toSelClassifyActivity("选择省份", addressList, 1);
			}
			break;
		case R.id.resumeedit_btn_city:
			if (provinceIndex == -1) {
				showToast("请先选择省份");
			} else {
				// Cities come from the Child list of the province at provinceIndex and are
				// requested at level 2.
				toSelClassifyActivity("选择城市", GeLinApp.getInstance()
						.getAddressList().get(provinceIndex).Child, 2);
			}
			break;
		case R.id.resumeedit_btn_district:
			if (provinceIndex == -1) {
				showToast("请先选择省份");
			} else if (cityIndex == -1) {
				showToast("请先选择城市");
			} else {
				toSelClassifyActivity("选择区域", GeLinApp.getInstance()
						.getAddressList().get(provinceIndex).Child
						.get(cityIndex).Child, 3);
			}
			break;
		case R.id.resumeedit_btn_school:
			// School and major both use request code 1. onActivityResult tells them apart by
			// result code: 1 for school and 2 for major.
			Intent intentS = new Intent(mContext, SelListActivity.class);
			startActivityForResult(intentS, 1);
			break;
		case R.id.resumeedit_btn_major:
			Intent intent = new Intent(mContext, SelExListActivity.class);
			intent.putExtra("intent_data", 2);
			startActivityForResult(intent, 1);
			break;
		case R.id.resumeedit_btn_submit:
			// An image is required: either a stored server URL or a saved local file. The &&
			// chains short-circuit, so each later check runs only after the earlier ones pass.
			if (TextUtils.isEmpty(mImageUrl)
					&& (mFile == null || !mFile.exists())) {
				showToast("请选择上传图片！");
			} else if (!Validate.isEmpty(mContext, mNameEdit, "请输入真实名字")
					&& !Validate.isEmpty(mContext, mSexBtn, "请选择性别")
					&& !Validate.isEmpty(mContext, mHeightEdit, "还没填写身高")
					&& !Validate.isEmpty(mContext, mBirthBtn, "请选择出生年月日")
					&& !Validate.isEmpty(mContext, mNationBtn, "请选择民族")
					&& !Validate.isEmpty(mContext, mEducationBtn, "请选择学历")
					&& !Validate.isEmpty(mContext, mPoliticsBtn, "请选择政治面貌")
					&& !Validate.isEmpty(mContext, mIdcardEdit, "请输入身份证号")) {
				// The address is checked by IDs rather than button text, because a reset city or
				// district button still shows placeholder text.
				if (TextUtils.isEmpty(provinceID) || TextUtils.isEmpty(cityID)
						|| TextUtils.isEmpty(districtID)) {
					showToast("请选择地址");
				} else if (!Validate.isEmpty(mContext, mDetailAddressEdit,
						"请输入详细家庭地址")
						&& !Validate.isEmpty(mContext, mPostcodeEdit, "请输入邮政编码")
						&& !Validate.isEmpty(mContext, mSchoolBtn, "请选择学校")
						&& !Validate.isEmpty(mContext, mMajorBtn, "请选择专业")
						&& !Validate
								.isEmpty(mContext, mEmailEdit, "请输入联系邮箱")
						&& !Validate
								.hasError(mContext, mEmailEdit, "请输入正确的邮箱!",
										"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
						&& !Validate.isEmpty(mContext, mQQEdit, "请输入联系QQ")
						&& !Validate
								.isEmpty(mContext, mPhoneEdit, "请输入联系电话")
						&& !Validate
								.hasError(mContext, mPhoneEdit, "请输入正确的手机号",
										"^1[34578]\\d{9}$")
						&& !Validate
								.isEmpty(mContext, mWechatEdit, "请输入联系微信")
						&& !Validate.isEmpty(mContext, mPersonRemarkEdit,
								"请输入信息备注")
						&& !Validate.isEmpty(mContext, mJobIntensionEdit,
								"请输入求职意向")
						&& !Validate.isEmpty(mContext, mIntroduceEdit,
								"请输入自我介绍")) {

					// The length counts characters of the string, so five Chinese characters are
					// enough.
					if (getStr(mIntroduceEdit).length() < 5) {
						showToast("自我介绍不能少于5个字数");
					} else if (!Validate.isEmpty(mContext, mWorkExceptionEdit,
							"请输入工作经验")) {

						if (getStr(mWorkExceptionEdit).length() < 5) {
							showToast("工作经验不能少于5个字数");
						} else if (!Validate.isEmpty(mContext, mRemarkEdit,
								"请输入信息备注")) {
							// POST数据
							if (!TextUtils.isEmpty(mImageUrl)
									&& (mFile == null || !mFile.exists())) {
								postResumeInfo(mImageUrl);
							} else {
								postUpload();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 取得数据
	 * 
	 * @param type
	 *            1:民族 2:政治面貌 3:学历
	 */
	private void requestData(final int type) {
		// The type selects the server action; a type outside 1 to 3 sends no action at all.
		startProgressDialog();
		RequestParams params = new RequestParams();
		switch (type) {
		case 1:
			params.addBodyParameter("action", "Nation");
			break;
		case 2:
			params.addBodyParameter("action", "PoliticalStatus");
			break;
		case 3:
			params.addBodyParameter("action", "Education");
			break;
		}

		httpPostRequest(GeLinUrl.SERVER + "/ImmutableDatasetHandler.ashx",
				params,
				new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {
				}, new ResultCallBack<ArrayList<DataEntity>>() {

					@Override
					public void onSuccess(BaseActivity activity,
							CommonEntity<ArrayList<DataEntity>> commonEntity,
							String msg) {
						// Only a non-empty result is cached. An empty or missing list leaves the
						// field null, so the next tap requests it again.
						if (commonEntity != null && commonEntity.Data != null
								&& !commonEntity.Data.isEmpty()) {
							switch (type) {
							case 1:
								mNationList = commonEntity.Data;
								showDialog(type, mNationWhich, mNationList);
								break;
							case 2:
								mPoliticalStatusList = commonEntity.Data;
								showDialog(type, mPoliticalStatusWhich,
										mPoliticalStatusList);
								break;
							case 3:
								mEducationList = commonEntity.Data;
								showDialog(type, mEducationWhich,
										mEducationList);
								break;
							}
						}
					}
				});
	}

	/**
	 * 显示选择的dialog
	 */
	public void showDialog(final int type, int which,
			final ArrayList<DataEntity> data) {
		// The label array has the same order as data, so the dialog's index maps straight back to
		// the entry whose ID and Name are stored. Null or empty data shows nothing.
		if (data != null && !data.isEmpty()) {
			final int size = data.size();
			String[] itemsArr = new String[size];
			for (int i = 0; i < size; i++) {
				itemsArr[i] = data.get(i).Name;
			}
			new AlertDialog.Builder(mContext)
					.setTitle("请选择")
					.setSingleChoiceItems(itemsArr, which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The inner which is the tapped index and shadows the
									// pre-checked index parameter.
									dialog.dismiss();
									switch (type) {
									case 1:
										mNationWhich = which;
										mNationID = data.get(which).ID;
										mNationBtn.setText(data.get(which).Name);
										break;
									case 2:
										mPoliticalStatusWhich = which;
										mPoliticalStatusID = data.get(which).ID;
										mPoliticsBtn.setText(data.get(which).Name);
										break;
									case 3:
										mEducationWhich = which;
										mEducationID = data.get(which).ID;
										mEducationBtn.setText(data.get(which).Name);
										break;
									}
								}
							}).show();
		}
	}

	/**
	 * POST简历头像数据
	 */
	private void postUpload() {
		// Sends the local file with action UploadImage. On success msg is taken as the new image
		// URL and passed to postResumeInfo; an empty msg ends the chain without a message.
		String loginID = GeLinApp.getInstance().getLoginID();
		if (TextUtils.isEmpty(loginID)) {
			createLoginAlertDialog();
		} else {
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "UploadImage");
			params.addBodyParameter("HttpRequest", mFile);
			httpPostRequest(GeLinUrl.SERVER + "/DynamicDataHandler.ashx",
					params, new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {

						@Override
						public void onSuccess(BaseActivity activity,
								CommonEntity<Object> commonEntity, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								postResumeInfo(msg);
							}
						}
					});
		}
	}

	/**
	 * POST简历信息
	 * 
	 * @param imageUrl
	 */
	private void postResumeInfo(String imageUrl) {
		// Also reached from the upload callback, so the address check runs again here.
		if (TextUtils.isEmpty(provinceID) || TextUtils.isEmpty(cityID)
				|| TextUtils.isEmpty(districtID)) {
			showToast("请选择地址");
		} else {
			// When a list was fetched but no ID was set, the remembered index fills it in. That
			// index is 0 if the dialog was never answered, so the first entry's ID is sent.
			if (mNationList != null && TextUtils.isEmpty(mNationID)) {
				mNationID = mNationList.get(mNationWhich).ID;
			}
			if (mPoliticalStatusList != null
					&& TextUtils.isEmpty(mPoliticalStatusID)) {
				mPoliticalStatusID = mPoliticalStatusList
						.get(mPoliticalStatusWhich).ID;
			}
			if (mEducationList != null && TextUtils.isEmpty(mEducationID)) {
				mEducationID = mEducationList.get(mEducationWhich).ID;
			}
			// School and major fall back to the entries last returned by their pickers.
			if (dataSEntity != null && TextUtils.isEmpty(mUniversityID)) {
				mUniversityID = dataSEntity.ID;
			}
			if (dataMEntity != null && TextUtils.isEmpty(mCollegeMajorsID)) {
				mCollegeMajorsID = dataMEntity.ID;
			}
			startProgressDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "memberResume");
			params.addBodyParameter("dataKey", GeLinApp.getInstance()
					.getLoginID());
			params.addBodyParameter("image", imageUrl);
			params.addBodyParameter("name", getStr(mNameEdit));
			params.addBodyParameter("identity", getStr(mIdcardEdit));
			if (mSexSel == 0) {
				params.addBodyParameter("sex", "true");
			} else {
				params.addBodyParameter("sex", "false");
			}
			// The birthday is sent unpadded, e.g. 1998-7-15, and uses zero values if no date was
			// ever loaded or picked.
			params.addBodyParameter("birthday", (birth_year
					+ "-" + (birth_month + 1) + "-" + birth_day));
			params.addBodyParameter("nationID", mNationID);
			params.addBodyParameter("politicalStatusID", mPoliticalStatusID);
			params.addBodyParameter("educationID", mEducationID);
			params.addBodyParameter("universityID", mUniversityID);
			params.addBodyParameter("collegeMajorsID", mCollegeMajorsID);
			params.addBodyParameter("email", getStr(mEmailEdit));
			params.addBodyParameter("mobile", getStr(mPhoneEdit));
			params.addBodyParameter("height", getStr(mHeightEdit));
			params.addBodyParameter("qq", getStr(mQQEdit));
			params.addBodyParameter("weChat", getStr(mWechatEdit));

			params.addBodyParameter("postCode", getStr(mPostcodeEdit));
			params.addBodyParameter("provinceID", provinceID);
			params.addBodyParameter("cityID", cityID);
			params.addBodyParameter("districtID", districtID);
			params.addBodyParameter("address", getStr(mDetailAddressEdit));
			params.addBodyParameter("memberRemark", getStr(mPersonRemarkEdit));
			params.addBodyParameter("job", getStr(mJobIntensionEdit));
			params.addBodyParameter("assessment", getStr(mIntroduceEdit));
			params.addBodyParameter("workExperience",
					getStr(mWorkExceptionEdit));
			params.addBodyParameter("remark", getStr(mRemarkEdit));

			// Whatever non-empty message the server returns is shown as a toast; the screen stays
			// open.
			httpPostRequest(GeLinUrl.SERVER + "/AuthenticationAndPersonalHandler.ashx",
					params, new TypeToken<CommonEntity<Object>>() {
					}, new ResultCallBack<Object>() {

						@Override
						public void onSuccess(BaseActivity activity,
								CommonEntity<Object> commonEntity, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								showToast(msg);
							}
						}
					});
		}
	}

	/**
	 * Every level uses request code 3. The level (1 province, 2 city, 3 district) goes in the
	 * resultCode extra, and onActivityResult treats the matching result code as that level. Null
	 * or empty data starts nothing.
	 */
	private void toSelClassifyActivity(String title,
			ArrayList<DataEntity> data, int resultCode) {
		if (data != null && !data.isEmpty()) {
			Intent selIntent = new Intent(mContext, SelClassifyListActivity.class);
			selIntent.putExtra("title", title);
			selIntent.putExtra("data", data);
			selIntent.putExtra("resultCode", resultCode);
			startActivityForResult(selIntent, 3);
		}

	}

	/*
	 * 从相册获取
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	// 从相机获取
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// When external storage is mounted, the camera writes its full image to a fixed file that
		// the camera result handler later reopens.
		if (hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	/**
	 * Last school and major entries returned by the pickers, kept for postResumeInfo's ID
	 * fallback.
	 */
	private DataEntity dataSEntity, dataMEntity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the school or major picker (told apart by result code), and request 3 is
		// the address cascade. Every other result falls through to the photo switch below.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				dataSEntity = (DataEntity) data
						.getSerializableExtra("intent_data");
				if (dataSEntity != null
						&& !TextUtils.isEmpty(dataSEntity.Name)) {
					mSchoolBtn.setText(dataSEntity.Name);
					mUniversityID = dataSEntity.ID;
				}
			}
		} else if (requestCode == 1 && resultCode == 2) {
			dataMEntity = (DataEntity) data
					.getSerializableExtra("intent_data");
			if (dataMEntity != null && !TextUtils.isEmpty(dataMEntity.Name)) {
				mMajorBtn.setText(dataMEntity.Name);
				mCollegeMajorsID = dataMEntity.ID;
			}
		} else {
			if (requestCode == 3) {
				if (data == null)
					return;
				if (resultCode == 1) {
					int temp = data.getIntExtra("index", -1);
					// Picking a different province clears city and district so an old city cannot
					// pair with the new province. Picking the same index keeps them. For example,
					// province 2 to province 5 resets both, while 2 to 2 does not.
					if (temp != provinceIndex) {
						provinceIndex = temp;
						cityIndex = -1;
						cityID = "";
						mCityBtn.setText("选择城市");
						districtIndex = -1;
						districtID = "";
						mDistrictBtn.setText("选择城区");
					}
					if (provinceIndex != -1) {
						DataEntity dataEntity = (DataEntity) data
								.getSerializableExtra("intent_data");
						if (dataEntity != null) {
							provinceID = dataEntity.ID;
							mProvinceBtn.setText(dataEntity.Name);
						}
					}
				} else if (resultCode == 2) {
					int temp = data.getIntExtra("index", -1);
					// A new city clears only the district, with the same rule as for provinces.
					if (temp != cityIndex) {
						cityIndex = temp;
						districtIndex = -1;
						districtID = "";
						mDistrictBtn.setText("选择城区");
					}
					if (cityIndex != -1) {
						DataEntity dataEntity = (DataEntity) data
								.getSerializableExtra("intent_data");
						if (dataEntity != null) {
							cityID = dataEntity.ID;
							mCityBtn.setText(dataEntity.Name);
						}
					}
				} else if (resultCode == 3) {
					districtIndex = data.getIntExtra("index", -1);
					if (districtIndex != -1) {
						DataEntity dataEntity = (DataEntity) data
								.getSerializableExtra("intent_data");
						if (dataEntity != null) {
							districtID = dataEntity.ID;
							mDistrictBtn.setText(dataEntity.Name);
						}
					}
				}
			}
			// Address results also reach this switch but match no photo case.
			// super.onActivityResult is called only for results that were not cancelled.
			if (resultCode != RESULT_CANCELED) {// 当用户没有放弃选择或者操作退出的时候
				switch (requestCode) {
				case CODE_GALLERY_REQUEST:
					// 相册返回成功
					cropRawPhoto(data.getData());
					break;
				case CODE_CAMERA_REQUEST:
					// 相机返回成功
					if (hasSdcard()) {
						// Reads back the file the camera wrote through EXTRA_OUTPUT.
						File tempFile = new File(
								Environment.getExternalStorageDirectory(),
								IMAGE_FILE_NAME);
						cropRawPhoto(Uri.fromFile(tempFile));
					} else {
						showToast("没有SDCard!");
					}
					break;
				case CODE_RESULT_REQUEST:
					if (data != null) {
						setImageToHeadView(data);
					}
					break;
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/*
	 * 裁剪图片方法实现
	 */
	public void cropRawPhoto(Uri uri) {
		// Asks a crop activity for a square 480×480 crop. return-data makes it return the bitmap
		// under the "data" extra, which setImageToHeadView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪：打开的Intent所显示的View可裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/*
	 * 保存图片到sdcard,同时赋值到Image并更新
	 */
	private void setImageToHeadView(Intent intent) {
		// Missing extras or a missing bitmap leave the portrait and mFile unchanged.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}

			// 保存到sdcard
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/gelin/");
			if (!dir.exists()) {

				dir.mkdirs();
			}
			// The same file is overwritten on every crop, so mFile always holds the latest
			// portrait.
			mFile = new File(dir.getAbsolutePath(), "resume.jpg");

			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile))) {
				// JPEG at quality 80. On an IOException mFile becomes null, so submit falls back
				// to the stored URL or asks for an image, though the button still shows the new
				// bitmap.
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();

			} catch (IOException e) {
				e.printStackTrace();
				mFile = null;
			}
			mIconBtn.setText("");
			mIconBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			// The cropped bitmap becomes the button background for an immediate preview before any
			// upload.
			mIconBtn.setBackgroundDrawable(new BitmapDrawable(photo));
		}
	}

	/**
	 * Local portrait file; null until a crop is saved, and null again after a failed write.
	 */
	private File mFile;

	/*
	 * 检查是否有SDCard
	 */
	public static boolean hasSdcard() {
		// True only when external storage is in the mounted state; the camera source and camera
		// result both depend on it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
