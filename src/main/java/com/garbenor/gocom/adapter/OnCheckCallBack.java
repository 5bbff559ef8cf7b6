/*
 * Callback that reports whether a member is already chosen and so cannot be tapped.
 */
package com.garbenor.gocom.adapter;

public  interface OnCheckCallBack {
		/**
		 * 判断当前选项是否已经选择，若选择，判断不能点击.
		 */
		boolean isCheck(Object member);
		
		
	}
