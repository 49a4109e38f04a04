/*
 * Small replacement of xUtils 2 (com.lidroid.xutils), written for this app from its callers.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends HTTP requests off the main thread; the callback comes back on the main thread with the
 * response body as a String.
 */
public class HttpUtils {

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method.name(), url, params, callBack);
	}
}
