/*
 * Builds an xUtils BitmapUtils for a context, with the app icon shown while loading and on failure
 * and with memory caching on; a null context yields null.
 */
package com.fenvonix.gelinparttime.util;

import android.content.Context;

import com.fenvonix.gelinparttime.R;
import com.lidroid.xutils.BitmapUtils;

public class BitmapUtil {

    public static BitmapUtils createBitmapUtils(Context context){
    	BitmapUtils mBitmapUtils = null;
    	if(context == null){
    		return mBitmapUtils;
    	}else{
    		mBitmapUtils=new BitmapUtils(context);
    		mBitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
    		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
    		mBitmapUtils.configMemoryCacheEnabled(true);
    	}
     return mBitmapUtils;
    }

}
