/*
 * All five endpoint constants point to the same handler path under one base, so changing SERVER
 * moves every one of them together.
 */
package com.fenvonix.gelinparttime.http;

public class GeLinUrl {
	/** The app's server: every address in the code goes through this one setting (system property gelin.server). */
	public static final String SERVER = System.getProperty("gelin.server", "http://127.0.0.1:8080");
	/**
	 * IP is another name for SERVER, and both are read once when the class loads, so setting the
	 * property later changes nothing.
	 */
	public static final String IP = SERVER;
	public static final String IMMUTABLE_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//静态网址
	public static final String DYNAMIC_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//动态网址
	public static final String SHARE_JOB_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//分享工作网址
	public static final String SHARE_MESSAGE_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";
	public static final String AUTHENTICATION_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//身份认证网址
}
