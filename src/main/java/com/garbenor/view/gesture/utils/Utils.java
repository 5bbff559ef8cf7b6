/*
 * Reads the default display's size in pixels through the window manager service, for code that
 * sizes gesture views.
 */
package com.garbenor.view.gesture.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 
 * <p>Title: Utils.java</p> 
 * <p>Description: 手势工具类</p>
 */
public class Utils {
	/**
	 * 
	 * <p>Title: getScreenDispaly</p>
	 * <p>Description: 根据传入的上下文对象获取屏幕宽高</p> 
	 * @param context
	 * @return int[]
	 */
	public static int[] getScreenDispaly(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Width is at index 0 and height at index 1; the gesture grid uses only index 0.
		int[] result = { width, height };
		return result;
	}
}
