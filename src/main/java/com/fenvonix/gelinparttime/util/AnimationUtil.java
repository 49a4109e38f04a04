package com.fenvonix.gelinparttime.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */
public class AnimationUtil {

	/**
	 * 平移动画，从原位置平移出去
	 * 
	 * @param view
	 *            执行动画的view
	 * @param transXStartPosition
	 *            平移终点x
	 * @param animationListener
	 *            平移监听器
	 */
	public static void transXStart(View view, int transXStartPosition, Animation.AnimationListener animationListener) {
		// 创建一个平移动画类，x坐标从0平移到transXStartPosition
		TranslateAnimation Xanimation = new TranslateAnimation(0f, transXStartPosition, 0f, 0f);
		// 设置动画播放时间 500毫秒
		Xanimation.setDuration(500);
		// 设置动画播放停留在终点的位置
		Xanimation.setFillAfter(true);
		// 设置动画监听
		if (animationListener != null) {
			// The listener is optional; null leaves the animation without callbacks. Fill-after
			// keeps the view drawn at the end offset, but its layout position and touch area stay
			// where they were, so call transXStop with the same offset to move it back.
			Xanimation.setAnimationListener(animationListener);
		}
		// 启动view的动画，开始播放
		view.startAnimation(Xanimation);
	}

	/**
	 * 平移动画，平移回原位置
	 * 
	 * @param view
	 *            执行动画的view
	 * @param transXStopPosition
	 *            平移起始点x
	 */
	public static void transXStop(View view, int transXStopPosition) {
		// 创建一个平移动画类，x坐标从transXStopPosition平移回0
		TranslateAnimation Xanimation = new TranslateAnimation(transXStopPosition, 0f, 0f, 0f);
		// 设置动画播放时间 300毫秒
		Xanimation.setDuration(300);
		// 设置动画播放停留在终点的位置
		Xanimation.setFillAfter(true);
		// 启动view的动画，开始播放
		view.startAnimation(Xanimation);
	}
}
