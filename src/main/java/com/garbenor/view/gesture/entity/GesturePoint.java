/*
 * Holds one grid point's half-open bounds and its node image. GestureDrawline hit-tests touches
 * with contains, joins the point centers into the line, and moves points between normal, selected
 * and error through setPointState, which also swaps the node picture.
 */
package com.garbenor.view.gesture.entity;

import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.view.gesture.constant.PointState;

/**
 * One of the nine points of the gesture grid: its bounds in the grid, its node image and its number
 * (1 to 9, row by row).
 */
public class GesturePoint {

	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	private ImageView image;
	private int num;
	private int pointState = PointState.NORMAL;

	public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.image = image;
		this.num = num;
	}

	public boolean contains(int x, int y) {
		// Right and bottom edges are excluded, so a pixel on a shared border belongs to only one
		// point.
		return x >= leftX && x < rightX && y >= topY && y < bottomY;
	}

	public int getCenterX() {
		// Integer division rounds down: left 0 and right 101 give 50.
		return (leftX + rightX) / 2;
	}

	public int getCenterY() {
		return (topY + bottomY) / 2;
	}

	public int getNum() {
		return num;
	}

	public int getPointState() {
		return pointState;
	}

	public void setPointState(int state) {
		pointState = state;
		if (state == PointState.SELECTED) {
			image.setBackgroundResource(R.drawable.gesture_node_pressed);
		} else if (state == PointState.ERROR) {
			image.setBackgroundResource(R.drawable.gesture_node_wrong);
		} else {
			image.setBackgroundResource(R.drawable.gesture_node_normal);
		}
	}
}
