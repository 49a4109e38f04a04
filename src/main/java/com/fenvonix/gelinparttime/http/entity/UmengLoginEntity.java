/*
 * Copies the profile map from a social-login callback into string fields, mapping WeChat's key
 * names (sex, nickname, headimgurl) onto the same fields that other platforms fill from gender,
 * screen_name and profile_image_url. setUmengLoginEntity is the entry point. It sends each key
 * through one of two key-to-field dispatchers, then takes serverID from openid for WeChat and QQ,
 * or from uid for Renren. Profile getters turn null or empty values into "" and store that, while
 * serverID is returned exactly as set.
 */
package com.fenvonix.gelinparttime.http.entity;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmengLoginEntity{
	private String uid;// int	否	string	 用户ID 
	private String gender;//int	否	string	性别 （sex） 
	private String screen_name;// int	否	string	用户名称 （nickname） 
	private String openid;// int	否	string	open Id 
	private String profile_image_url;// int	否	string	微博用户的头像（weibo） 
	private String access_token;// int	否	string	access_token，后续调用其他接口的重要参数 
	private String verified;// boolean	否	string	是否通过验证
	
	/**
	 * Identity value chosen by setUmengLoginEntity; for platforms other than WeChat, QQ and Renren
	 * it is left unchanged, so it stays null unless set directly.
	 */
	private String serverID;
	
	public void setUmengLoginEntity(Map<String,Object> map,SHARE_MEDIA platform){
		// Every key is requested whether present or not, so each field is overwritten, with "" for
		// a missing key; e.g. a QQ map holding only openid=abc gives openid "abc", gender "" and
		// serverID "abc".
		if(SHARE_MEDIA.WEIXIN==platform){
			weixinAction(map,"uid");
			weixinAction(map,"sex");
			weixinAction(map,"nickname");
			weixinAction(map,"openid");
			weixinAction(map,"headimgurl");
			weixinAction(map,"access_token");
			weixinAction(map,"verified");
		}else{
			action(map,"uid");
			action(map,"gender");
			action(map,"screen_name");
			action(map,"openid");
			action(map,"profile_image_url");
			action(map,"access_token");
			action(map,"verified");
		}
		if(SHARE_MEDIA.WEIXIN==platform || SHARE_MEDIA.QQ==platform){
			setServerID(getOpenid());
		}else if(SHARE_MEDIA.RENREN==platform){
			setServerID(getUid());
		}
	}
	
	/**
	 * A missing key yields ""; a present key's value is read with toString(), so it must be
	 * non-null. Keys outside the seven listed set nothing.
	 */
	private void action(Map<String,Object> map,String key){
		String val="";
		if(map.containsKey(key)){
			val=map.get(key).toString();
		}
		if("uid".equals(key)){
			setUid(val);
		}else if("gender".equals(key)){
			setGender(val);
		}else if("screen_name".equals(key)){
			setScreen_name(val);
		}else if("openid".equals(key)){
			setOpenid(val);
		}else if("profile_image_url".equals(key)){
			setProfile_image_url(val);
		}else if("access_token".equals(key)){
			setAccess_token(val);
		}else if("verified".equals(key)){
			setVerified(val);
		}
	}
	
	/**
	 * Same dispatch as action but keyed by WeChat's names, so sex, nickname and headimgurl land in
	 * gender, screen_name and profile_image_url.
	 */
	private void weixinAction(Map<String,Object> map,String key){
		String val="";
		if(map.containsKey(key)){
			val=map.get(key).toString();
		}
		if("uid".equals(key)){
			setUid(val);
		}else if("sex".equals(key)){
			setGender(val);
		}else if("nickname".equals(key)){
			setScreen_name(val);
		}else if("openid".equals(key)){
			setOpenid(val);
		}else if("headimgurl".equals(key)){
			setProfile_image_url(val);
		}else if("access_token".equals(key)){
			setAccess_token(val);
		}else if("verified".equals(key)){
			setVerified(val);
		}
	}
	
	
	/**
	 * Each profile getter replaces null or empty with "" and keeps it, so later reads and the
	 * serverID choice see "" rather than null.
	 */
	public String getUid() {
		if(TextUtils.isEmpty(uid)) uid="";
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGender() {
		if(TextUtils.isEmpty(gender)) gender="";
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getScreen_name() {
		if(TextUtils.isEmpty(screen_name)) screen_name="";
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public String getOpenid() {
		if(TextUtils.isEmpty(openid)) openid="";
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getProfile_image_url() {
		if(TextUtils.isEmpty(profile_image_url)) profile_image_url="";
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getAccess_token() {
		if(TextUtils.isEmpty(access_token)) access_token="";
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getVerified() {
		if(TextUtils.isEmpty(verified)) verified="";
		return verified;
	}
	public void setVerified(String verified) {
		this.verified = verified;
	}
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	
}
