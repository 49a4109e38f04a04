/*
 * Scales a bitmap to an exact width and height.
 */
package com.fenvonix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for picked photos.
 */
public class ImageTools {
	/** 把图片缩放到指定宽高，返回新的图片(原图不变) */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio can change: going from 200x100 to
		// 100x100 scales by 0.5 and 1.0.
		matrix.postScale((float) width / w, (float) height / h);
		// With filter true the scaled pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
