/*
 * Gathers the keys and limits that screens share: intent action and extra names, the page size for
 * list requests, and the preference keys for the chosen province, city and district, the login
 * details and the location.
 */
package com.fenvonix.gelinparttime.constant;

public final class Constants {
	public static final int VALIDATE_TIME=120000;
	public static final String ACTION_SHARE_DATA="ACTION_SHARE_DATA";
	public static final String ACTION_INTENT_DATA="intent_data";
	public static final String ACTION_TITLE_KEY="ACTION_TITLE_KEY";
	public static final String ACTION_COMPLAINT_TITLE_KEY="complaint_title";
	public static final String ACTION_FINDPWD="findpwd";
	public static final int PAGE_SIZE=20;
	
	/**
	 * The value begins with a doubled S, so it does not match the constant's name, and stored data
	 * is looked up by the value.
	 */
	public static final String SEARCH_CONTENT="SSEARCH_CONTENT";
	public static final String SP_PROVINCE_NAME="SP_PROVINCE_NAME";
	public static final String SP_PROVINCE_POSITION="SP_PROVINCE_POSITION";
	public static final String SP_PROVINCEID="SP_PROVINCEID";
	public static final String SP_CITY_NAME="SP_CITY_NAME";
	public static final String SP_DIS_NAME="SP_DIS_NAME";
	public static final String SP_CITY_POSITION="SP_CITY_POSITION";
	public static final String SP_CITYID="SP_CITYID";
	public static final String SP_DISID="SP_DISID";
	public static final String SP_LOGID="SP_LOGID";
	public static final String SP_USERNAME="SP_USERNAME";
	public static final String SP_PASS="SP_PASS";
	/**
	 * These two values are lower-case, unlike the other preference keys, and keys must match
	 * exactly.
	 */
	public static final String SP_LONGITUDE="sp_longitude";
	public static final String SP_LATITUDE="sp_latitude";

}
