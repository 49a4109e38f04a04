package com.fenvonix.gelinparttime.util;

import android.os.Debug;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * json串共用工具类
 */
public class JsonUtils {

	/**
	 * json串解析成一个对象
	 * 
	 * @param jsonData
	 *            待解析的json串
	 * @param t
	 *            待转换的具体类类型
	 * @return 泛型方法，返回值将根据t类型的不同而不同
	 */
	public static <T> Object parseJson2Obj(String jsonData, Class<T> t) {
		// Null input returns null; the result is typed Object, so the caller casts it.
		return jsonData == null ? null : new Gson().fromJson(jsonData, t);
	}

	/**
	 * json串解析成一个对象
	 * 
	 * @param jsonData
	 *            待解析的json串
	 * @param type
	 *            类型
	 * @return 泛型方法，返回值将根据type类型的不同而不同
	 */
	public static <T> Object parseJson2Obj(String jsonData, Type type)  throws Exception{
		// This overload takes a Type, so generic targets such as a TypeToken's type can be parsed.
		return jsonData == null ? null : new Gson().fromJson(jsonData, type);
	}

	/**
	 * 对象转换为json串
	 * 
	 * @param obj
	 * @return Json串
	 */
	public static String parseObj2Json(Object obj) {
		String objstr = null;
		if (obj != null) {
			// serializeNulls writes null fields as JSON null instead of leaving them out. The
			// result is logged only while a debugger is attached.
			Gson gson = new GsonBuilder().serializeNulls().create();
			objstr = gson.toJson(obj);
			if(Debug.isDebuggerConnected()){
				Log.i("parseObj2Json", objstr);
			}
		}
		return objstr;
	}
}
