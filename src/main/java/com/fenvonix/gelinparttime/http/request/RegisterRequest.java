/*
 * Builds the parameters of a phone-number login from the number, the code sent to it and the
 * device's coordinates, under the Register action from KeyUtil.
 */
package com.fenvonix.gelinparttime.http.request;

import com.fenvonix.util.KeyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Register: log in (signing up if new) with a phone number and the code sent to it, plus the
 * device's position.
 */
public class RegisterRequest extends BaseRequest implements KeyUtil {

	/**
	 * Every value starts as an empty string, so unset coordinates are sent as "" rather than being
	 * left out.
	 */
	private String Account="";//	String	是	手机号
	private String Password="";//	String	是	验证码
	private String Latitude="";//	String	否	纬度
	private String Longitude="";//	String	否	经度

	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("action", HTTP_REGISTER);
		map.put("Account", getAccount());
		map.put("Password", getPassword());
		// All four keys are always present in the map, whatever was set.
		map.put("Latitude", getLatitude());
		map.put("Longitude", getLongitude());
		return map;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
}
