/*
 * Builds the parameters of a third-party login: a fixed action and category from KeyUtil, plus the
 * account's code, nickname and avatar address.
 */
package com.fenvonix.gelinparttime.http.request;

import com.fenvonix.util.KeyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * OtherRegister: log in (signing up if new) with a third-party account: its user code, screen name
 * and avatar.
 */
public class OtherRegisterRequest extends BaseRequest implements KeyUtil {

	/**
	 * All three values start empty, so an unset nickname or avatar goes out as "".
	 */
	private String Code="";//	String	是	第三方平台的用户标识
	private String NickName="";//	String	否	昵称
	private String VirtualImage="";//	String	否	头像地址

	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("action", HTTP_OTHER_REGISTER);
		// Category is always the KeyUtil constant, never a value the caller sets.
		map.put("Category", OTHER_REGISTER_CATEGORY);
		map.put("Code", getCode());
		map.put("NickName", getNickName());
		map.put("VirtualImage", getVirtualImage());
		return map;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getVirtualImage() {
		return VirtualImage;
	}

	public void setVirtualImage(String virtualImage) {
		VirtualImage = virtualImage;
	}
}
