/*
 * A LinearLayout base that owns one shared click listener and forwards each click it receives to
 * onUserInteraction, an empty hook for subclasses to override.
 */
package com.garbenor.gocom.activity.agora_media;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaseAgora extends LinearLayout{
	
	public static long lastClickTime;
	public  long MIN_CLICK_DELAY_TIME = 1000;

	public BaseAgora(Context context) {
		super(context);
	}

	@TargetApi(21)
	public BaseAgora(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BaseAgora(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseAgora(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns the same listener instance on every call, so any number of child views can share it
	 * and all of their clicks land in onUserInteraction.
	 */
	public OnClickListener getViewClickListener(){
		return onClickListener;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View view) {
			onUserInteraction(view);
		}
	};

	public void onUserInteraction(View view) {
		
	}
}
