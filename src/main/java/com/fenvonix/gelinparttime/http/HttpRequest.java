/*
 * Thin static wrappers that send GET or POST requests through the xUtils HttpUtils client and pass
 * the response string to the caller's callback.
 */
package com.fenvonix.gelinparttime.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpRequest{
	
	/**
	 * Every request builds a new client, so no settings or state carry over from one call to the
	 * next.
	 */
	public static HttpUtils createHttpUtils(){
		HttpUtils httpUtils = new HttpUtils();
		return httpUtils;
	}
	public static HttpHandler<String> get(String url, RequestCallBack<String> mRequestCallBack) {
		return createHttpUtils().send(HttpMethod.GET, url, mRequestCallBack);
	}
	public static HttpHandler<String> post(String url, RequestParams requestParams, RequestCallBack<String> mRequestCallBack) {
		return createHttpUtils().send(HttpMethod.POST, url, requestParams, mRequestCallBack);
	}
}
