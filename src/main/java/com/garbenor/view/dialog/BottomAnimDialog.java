/*
 * Builds a three-row sheet in code and pins its window to the bottom at full width. The first two
 * rows are kept so callers can hide them. Every row's click goes through one dispatcher that maps
 * the row number to a listener method.
 */
package com.garbenor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * Sheet at the bottom of the login screen: "网络设置", "忘记密码" and "取消", each reported to the
 * listener; the first two can be hidden.
 */
public class BottomAnimDialog extends Dialog {

	private TextView mItem1;
	private TextView mItem2;
	private BottonAnimDialogListener mListener;

	public BottomAnimDialog(Context context) {
		super(context);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		mItem1 = addItem(context, layout, "网络设置", 1);
		mItem2 = addItem(context, layout, "忘记密码", 2);
		addItem(context, layout, "取消", 3);
		setContentView(layout);
		Window window = getWindow();
		// Runs after setContentView so the window spans the full width and sits at the bottom
		// instead of using the default centred size.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * item picks the listener method: 1, 2, or 3 and anything else. The returned TextView lets the
	 * constructor keep the first two rows for hiding.
	 */
	private TextView addItem(Context context, LinearLayout layout, String text, final int item) {
		TextView tv = new TextView(context);
		int padding = SystemUtils.dipToPixel(context, 14);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, any row just dismisses the sheet. With a listener set, the
				// sheet never dismisses itself, so the listener must close it.
				if (mListener == null) {
					dismiss();
				} else if (item == 1) {
					mListener.onItem1Listener();
				} else if (item == 2) {
					mListener.onItem2Listener();
				} else {
					mListener.onItem3Listener();
				}
			}
		});
		layout.addView(tv);
		return tv;
	}

	public void setItem1Visible(boolean visible) {
		mItem1.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setItem2Visible(boolean visible) {
		mItem2.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setClickListener(BottonAnimDialogListener listener) {
		mListener = listener;
	}

	public interface BottonAnimDialogListener {

		public void onItem1Listener();

		public void onItem2Listener();

		public void onItem3Listener();
	}
}
