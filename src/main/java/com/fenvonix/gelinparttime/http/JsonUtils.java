/*
 * Converts between JSON text and objects with Gson: it can parse by Class or by a full generic
 * Type, and it can serialize one object to text.
 */
package com.fenvonix.gelinparttime.http;

import android.os.Debug;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
    
    /**
     * Null input gives null back instead of throwing, and the result is typed Object, so callers
     * must cast it.
     */
    public static <T> Object parseJson2Obj(String jsonData, Class<T> T){
        if(jsonData == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(jsonData, T);
    }
    public static <T> Object parseJson2Obj(String jsonData, Type type) throws Exception{
        if(jsonData == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(jsonData, type);
    }
    public static String parseObj2Json(Object obj){
        if(obj == null) return null;
        // serializeNulls writes null fields as explicit JSON nulls instead of leaving them out,
        // and the text is logged only while a debugger is attached.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String data = gson.toJson(obj);
        if (Debug.isDebuggerConnected()) {
            Log.i("parseObj2Json", data);
        }
        return data;
    }
}
