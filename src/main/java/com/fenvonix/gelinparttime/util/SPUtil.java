/*
 * Reads and writes single values in the app's one private preferences file, picking the typed call
 * from the runtime type of the value.
 */
package com.fenvonix.gelinparttime.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类: one preferences file for the whole app; the type of the value
 * (or of the default value when reading) picks the typed getter or setter.
 */
public class SPUtil {
	/** 保存在手机里面的文件名 */
	private static final String FILE_NAME = "share_data";

	public static void saveData(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its toString() text, e.g. a Double 3.5 as "3.5", and
			// must be read back with a String default.
			editor.putString(key, object == null ? null : object.toString());
		}
		// commit() writes before returning; its success flag is not checked.
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			// A null or String default reads a string, and a default of any other type fails the
			// cast. A key stored under a type other than the default's makes the typed getter
			// throw.
			return sp.getString(key, (String) defaultObject);
		}
	}
}
