/*
 * Builds the RunLog action's form parameters. The OS version and device model are read from
 * android.os.Build on every call, and Params and Content are taken from the fields. There is no
 * page index, so it extends BaseRequest directly.
 */
package com.fenvonix.gelinparttime.http.request;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class RunLogRequest extends BaseRequest {

	private String Platform="";//	String	否	用户操作系统平台（可以为移动平台操作系统名称及版本号）
	private String Method="";//	String	否	用户设备（可以为移动设备名称及型号，例如：OPPO R819）
	private String Params="";//	String	否	用户传递的参数
	private String Content="";//	String	否	提交的执行结果,可以为js脚本预处理后的结果
	
	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
        // Build values are read fresh in getMapParams, so the Platform and Method fields do not
        // change what this map contains.
        String model = Build.MODEL; // 手机型号 
        String version = Build.VERSION.RELEASE;    // 手机Android版本 
        
		map.put("action", "RunLog");//执行方法：RunLog
		map.put("Platform", version);//用户操作系统平台（可以为移动平台操作系统名称及版本号）
		map.put("Method", model);//用户设备（可以为移动设备名称及型号，例如：OPPO R819）
		// Params and Content start as "" and have no getter fallback, so passing null to their
		// setters puts null in the map.
		map.put("Params", getParams());//用户传递的参数
		map.put("Content", getContent());//提交的执行结果,可以为js脚本预处理后的结果
		return map;
	}

	public String getPlatform() {
		return Platform;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}

	public String getMethod() {
		return Method;
	}

	public void setMethod(String method) {
		Method = method;
	}

	public String getParams() {
		return Params;
	}

	public void setParams(String params) {
		Params = params;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
	

}
