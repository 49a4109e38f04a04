/*
 * Sends every server call of the app through one shared Volley queue. getRequestQueue(context)
 * must run once before any Post, because Post adds to the static queue that call creates. Post
 * then wraps the given parameters into a POST and decodes the reply body for the listener.
 */
package com.fenvonix.gelinparttime.Hepler;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvonix.gelinparttime.http.GeLinUrl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley请求: one request queue for the app; Post sends a parameter map as a form-encoded UTF-8
 * POST to the data handler (GeLinUrl.DYNAMIC_URL) and hands the reply body to the listener as text.
 */
public class SimpleHttpRequest {
	private static SimpleHttpRequest instance;
	private static RequestQueue requestQueue;

	private SimpleHttpRequest() {
	}

	public static synchronized SimpleHttpRequest getInitialize() {
		if (instance == null) {
			instance = new SimpleHttpRequest();
		}
		return instance;
	}

	/** 初始化(第一次调用时)并返回请求队列 */
	public synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// The application context is used so that the queue, which lives as long as the
			// process, holds no activity.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/** POST 请求，params 即全部表单参数 */
	public static void Post(Response.Listener<String> listener, Response.ErrorListener errorListener,
			final Map<String, String> params) {
		StringRequest request = new StringRequest(Request.Method.POST, GeLinUrl.DYNAMIC_URL, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed;
				try {
					// The charset comes from the reply's Content-Type header, or is UTF-8 when the
					// header names none; an unknown charset falls back to the platform default.
					parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					parsed = new String(response.data);
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Every action posts to the same address: no reply is cached, and no request waits behind another.
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/** 按下标把 keys 与 values 配成参数表 */
	public static Map<String, String> createParamsMap(String[] keys, String[] values) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
