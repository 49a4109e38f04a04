package com.fenvonix.gelinparttime.http;

public class GeLinUrl {
	public static final String IP = "http://203.0.113.10:8888";
	public static final String IMMUTABLE_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//静态网址
	public static final String DYNAMIC_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//动态网址
	public static final String SHARE_JOB_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//分享工作网址
	public static final String SHARE_MESSAGE_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";
	public static final String AUTHENTICATION_URL = IP+"/DataMgt/DataInterface/AppDataHandler.ashx";//身份认证网址
}
