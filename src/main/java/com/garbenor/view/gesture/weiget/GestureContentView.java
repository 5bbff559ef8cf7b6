/*
 * Builds a 3x3 grid of point images sized from the screen width and pairs it with a
 * GestureDrawline that shares the same GesturePoint list. setParentView must then be called to
 * give both views one square size and add them to a parent.
 */
package com.garbenor.view.gesture.weiget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.view.gesture.entity.GesturePoint;
import com.garbenor.view.gesture.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Title: GestureContentView.java</p> 
 * <p>Description: 手势内容View</p>
 */
public class GestureContentView extends ViewGroup {

	/**
	 * 屏幕宽高
	 */
	private int[] screenDispaly;
	private int baseNum = 6;
	private int blockWidth;
	private List<GesturePoint> list;
	private boolean isVerify;
	private GestureDrawline gestureDrawline;
	private Context context;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		screenDispaly = Utils.getScreenDispaly(context);
		// Each cell is a third of the screen width minus 100 pixels; on a 1080-pixel screen,
		// (1080-100)/3 = 326.
		blockWidth = (screenDispaly[0] - 100) / 3;
		
		list = new ArrayList<GesturePoint>();
		this.context = context;
		this.isVerify = isVerify;
		// addChild needs blockWidth already set, and must run before GestureDrawline is built so
		// the line view receives the filled list.
		addChild();
		gestureDrawline = new GestureDrawline(context, list, isVerify,
				passWord, callBack);
	}
	
	private void addChild() {
		for (int i = 0; i < 9; i++) {
			ImageView im = new ImageView(context);
			im.setBackgroundResource(R.drawable.gesture_node_normal);
			addView(im);
			invalidate();
			int row = i / 3;
			int col = i % 3;
			// 边距
			int leftSpace = blockWidth / baseNum;
			int topSpace = blockWidth / baseNum;
			
			int left = col * blockWidth + leftSpace;
			int top = row * blockWidth + topSpace;
			int right = col * blockWidth + blockWidth - leftSpace;
			int bottom = row * blockWidth + blockWidth - topSpace;

			GesturePoint gesturePoint = new GesturePoint(left, right, top,
					bottom, im, i + 1);
			list.add(gesturePoint);
		}
	}

	public void setParentView(ViewGroup parent) {

		// 大小
		LayoutParams params = new LayoutParams(
				screenDispaly[0] - 100,
				screenDispaly[0] - 100);
		// Square side is width minus 100, which can exceed three cells by up to 2 pixels of
		// integer-division remainder.
		setLayoutParams(params);
		gestureDrawline.setLayoutParams(params);

		// 放入父View
		parent.addView(gestureDrawline); // 先后顺序不同，看到的界面也不同
		parent.addView(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / 3;
			int col = i % 3;

			// 边距
			int leftSpace = blockWidth / baseNum;
			int topSpace = blockWidth / baseNum;

			int childLeft = leftSpace + col * blockWidth;
			int childTop = topSpace + row * blockWidth;
			int childRight = col * blockWidth + blockWidth - leftSpace;
			int childBottom = row * blockWidth + blockWidth - topSpace;
			getChildAt(i).layout(childLeft, childTop, childRight, childBottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children receive the parent's own specs; their actual bounds come from onLayout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
