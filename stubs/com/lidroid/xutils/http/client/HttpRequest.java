/*
 * Small replacement of xUtils 2 (com.lidroid.xutils), written for this app from its callers.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils.send takes.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
