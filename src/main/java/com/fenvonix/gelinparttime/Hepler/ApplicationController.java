/*
 * Holds app-wide session state on the Application object so every screen reads the same values:
 * the logged-in user, username, geocoder result and cached major and address lists. On creation it
 * sets up the Volley queue, the image loader and the crash handler, records the version code,
 * starts an asynchronous address-list fetch and begins location updates. The address list stays
 * null until that fetch succeeds, so callers of getAddressList must handle null. Only loginID is
 * persisted; every other field lives in memory and starts empty in a new process.
 */
package com.fenvonix.gelinparttime.Hepler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.gelinparttime.http.HttpRequest;
import com.fenvonix.gelinparttime.http.JsonUtils;
import com.fenvonix.gelinparttime.http.entity.CommonEntity;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.http.entity.GeocoderEntity;
import com.fenvonix.gelinparttime.http.entity.User;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.util.ImageLoaderUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import com.fenvonix.gelinparttime.http.GeLinUrl;

public class ApplicationController extends BaseLocationApplication {
	private User user;
	private String username;
	private GeocoderEntity geocoderEntity;
	/**
	 * Stays 0 until onCreate runs, and also when the package lookup fails.
	 */
	public static int versionCode=0;
	public GeensTabActivity tabActivity;
	private String loginID;
	private ArrayList<DataEntity> majorList;
	private ArrayList<DataEntity> addressList;
	public ICECrashHandler crashHandler=null;
	
	public User getLoginUser() {
		return user;
	}

	public void setLoginUser(User user) {
		this.user = user;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public GeocoderEntity getGeocoderEntity() {
		return geocoderEntity;
	}

	public void setGeocoderEntity(GeocoderEntity geocoderEntity) {
		this.geocoderEntity = geocoderEntity;
	}

	/**
	 * Lazily reloads the id from SPUtil under "SP_LOGID" when the cached copy is null or empty;
	 * the stored default is "" when nothing was saved.
	 */
	public String getLoginID() {
		if (TextUtils.isEmpty(loginID)) {
			loginID=(String)SPUtil.getData(this, "SP_LOGID", "");
		}
		return loginID;
	}

	public void setLoginID(String loginID) {
		// Saves before caching, so a later process gets the same id back through getLoginID.
		SPUtil.saveData(this, "SP_LOGID", loginID);
		this.loginID = loginID;
	}
	
	public ArrayList<DataEntity> getMajorList() {
		return majorList;
	}

	public void setMajorList(ArrayList<DataEntity> majorList) {
		this.majorList = majorList;
	}
	
	
	public ArrayList<DataEntity> getAddressList() {
		return addressList;
	}

	public void setAddressList(ArrayList<DataEntity> addressList) {
		this.addressList = addressList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化volley框架
		SimpleHttpRequest.getInitialize().getRequestQueue(getApplicationContext());
		//初始化ImageBitmap框架
		ImageLoaderUtil.getInitialize().initImageLoader(getApplicationContext());
		// init makes this singleton the default uncaught-exception handler; it only reports and
		// restarts once an activity is registered via setUpdateActivity.
		crashHandler=ICECrashHandler.getInstance();
		crashHandler.init();
		//获取版本信息
		versionCode = getVersionCode(getApplicationContext());
	//初始化地址列表数据
		getAddress();
		//初始化定位
		locationStart();
	}
	
	/**
	 * Failures are ignored, so addressList keeps its previous value, which is null on first
	 * launch.
	 */
	public void getAddress(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "ProvincialUrbanAreas");
		HttpRequest.post(GeLinUrl.IP + "/DataMgt/DataInterface/AppDataHandler.ashx",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(!TextUtils.isEmpty(arg0.result)){
					CommonEntity<ArrayList<DataEntity>> d=null;
					try {
						// A parse exception leaves d null, so the checks below skip the update.
						d=(CommonEntity)JsonUtils.parseJson2Obj(arg0.result,
								new TypeToken<CommonEntity<ArrayList<DataEntity>>>() {}.getType());
					}catch(Exception e){
						e.printStackTrace();
					}
					// ResultCode is a boxed Boolean, so it is null-checked before unboxing.
					if(d!=null && d.ResultCode!=null && d.ResultCode){
						if(d.Data!=null){
							setAddressList(d.Data);
						}
					}
				}
			}
		});
	}
	
	
	
	public String getApplicationPath(){
		return getFilesDir().getAbsolutePath()+"/member.json";
	}
	
	/**
	 * Returns 0 when the package cannot be found.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
