/*
 * Integer codes for a gesture point's display state: normal, selected or error.
 */
package com.garbenor.view.gesture.constant;

public class PointState {
	public static final int NORMAL = 0;
	//选中状态
    public static final int SELECTED = 1;
    //错误状态
    public static final int ERROR = 16;
}
