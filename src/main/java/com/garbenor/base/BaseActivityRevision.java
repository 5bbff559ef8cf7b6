/*
 * Abstract FragmentActivity base that hides the title bar, styles the status bar and reports each
 * screen to Appsee. It then hands setup to subclasses through three abstract hooks, which run in a
 * fixed order: content and views, then scene data, then logic.
 */
package com.garbenor.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.appsee.Appsee;
import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.SystemUtils;

public abstract class BaseActivityRevision extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置状态栏
		SystemUtils.setStatusBar(this);
		Appsee.start("test");
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
		// This runs after requestWindowFeature, which must come before the setContentView call
		// inside setContentAndFindViews. Otherwise the window feature request fails at runtime.
		initBaseActivity();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The screen is reported again on every resume, so returning to this activity is recorded
		// as a new screen view.
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
	}
	/**
	 * 初始化 BaseActivity 开始
	 */
	private void initBaseActivity() {
			// Views must exist before setScene fills them and setLogicProcess attaches listeners,
			// so this order must be kept.
			setContentAndFindViews();
			setScene();
			setLogicProcess();
	}

	/**
	 * E is inferred from the caller's target type, and the cast is unchecked. A wrong view type
	 * therefore fails where the caller uses the result.
	 */
	public final <E extends View> E findView(int id) {
		try {
			return (E) this.findViewById(id);
		} catch (ClassCastException ex) {
			throw ex;
		}
	}

	/**
	 * 初始化界面 {@link android.app.Activity#setContentView}， find views
	 */
	public abstract void setContentAndFindViews();

	/**
	 * 初始化界面数据，包括设置界面数据和变量的 set 方法
	 */
	public abstract void  setScene();

	/**
	 * 初始化界面逻辑，比如处理监听事件等
	 */
	public abstract void setLogicProcess();
}
