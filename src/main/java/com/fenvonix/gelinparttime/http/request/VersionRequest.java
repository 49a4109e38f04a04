/*
 * Builds the two parameters of a version check: the action and the platform number as text.
 */
package com.fenvonix.gelinparttime.http.request;

import com.fenvonix.util.KeyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Version: asks for the newest app version of this platform.
 */
public class VersionRequest extends BaseRequest implements KeyUtil {

	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("action", HTTP_VERSION);
		map.put("Platform", String.valueOf(APP_PLATFORM));//平台：0 Android
		return map;
	}
}
