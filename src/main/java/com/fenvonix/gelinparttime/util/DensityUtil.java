/*
 * Converts between dp and pixels using the density of the given context's display.
 */
package com.fenvonix.gelinparttime.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度工具类: converts between dp and pixels with the screen density of the context.
 */
public class DensityUtil {

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest value: 11 dp at density 1.5 is 16.5,
		// which gives 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding applies in the other direction: 25 px at density 1.5 is 16.67, which
		// gives 17 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/** 屏幕的尺寸与密度 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
