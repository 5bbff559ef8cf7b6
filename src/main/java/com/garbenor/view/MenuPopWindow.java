/*
 * Overrides drop-down display so newer platforms position the popup from the anchor's absolute
 * screen coordinates.
 */
package com.garbenor.view;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 根据系统来判断是否新弹窗
 */
public class MenuPopWindow extends PopupWindow {

		// Android 7.0 及以上按锚点在屏幕上的坐标显示
		@Override
		public void showAsDropDown(View anchor, int xoff, int yoff) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				int[] l = new int[2];
				anchor.getLocationOnScreen(l);

				// Here a positive yoff moves the popup up, while the older path moves it down.
				this.showAtLocation(anchor, Gravity.NO_GRAVITY, l[0]+xoff, l[1] - yoff);
			}else{
				super.showAsDropDown(anchor, xoff, yoff);
			}
		}

}
