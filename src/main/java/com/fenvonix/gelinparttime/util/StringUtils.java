/*
 * Replaces doubled braces: "{{" becomes "[{" and "}}" becomes "}]".
 */
package com.fenvonix.gelinparttime.util;

/**
 * String工具类
 */
public class StringUtils {
	public static String parseJsonString(String resultJson){
		return resultJson.replace("{{", "[{").replace("}}", "}]");
	}
}
