/*
 * Builds the card in code with a name line, an info line and two buttons, all routed to one click
 * handler. setData fills the name and info from a User or a Depart. The handler closes the card
 * itself only on cancel and reports either button to the listener as a boolean.
 */
package com.garbenor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.SystemUtils;

/**
 * Short card of a user or department with "查看详情" and "取消". The listener is told which was
 * pressed; cancelling closes the card.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

	private OnButtonClickListener mListener;
	private TextView mTextViewName;
	private TextView mTextViewInfo;
	/**
	 * Kept as a field so onClick can tell the confirm button from cancel by identity.
	 */
	private Button mBtnConfirm;

	public CommomDialog(Context context, OnButtonClickListener listener) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = SystemUtils.dipToPixel(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding / 2);
		layout.setBackgroundColor(Color.WHITE);
		mTextViewName = new TextView(context);
		mTextViewName.setTextSize(18);
		mTextViewName.setTextColor(Color.BLACK);
		layout.addView(mTextViewName);
		mTextViewInfo = new TextView(context);
		mTextViewInfo.setTextColor(Color.parseColor("#666666"));
		mTextViewInfo.setPadding(0, padding / 2, 0, padding);
		layout.addView(mTextViewInfo);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(this);
		buttons.addView(cancel);
		mBtnConfirm = new Button(context);
		mBtnConfirm.setText("查看详情");
		mBtnConfirm.setOnClickListener(this);
		buttons.addView(mBtnConfirm);
		layout.addView(buttons);
		setContentView(layout);
	}

	/**
	 * @param obj a User (name, department, duty) or a Depart (name, full path)
	 */
	public void setData(Object obj) {
		// Any other type, or null, leaves the text from the previous call unchanged.
		if (obj instanceof User) {
			User user = (User) obj;
			mTextViewName.setText(user.getName());
			StringBuilder info = new StringBuilder();
			if (!TextUtils.isEmpty(user.getDept())) {
				info.append(user.getDept());
			}
			if (!TextUtils.isEmpty(user.getDuty())) {
				// A newline is added only when a department came first. For example, dept Sales
				// and duty Manager give "Sales\nManager", duty alone gives "Manager", and neither
				// gives empty info.
				info.append(info.length() > 0 ? "\n" : "").append(user.getDuty());
			}
			mTextViewInfo.setText(info);
		} else if (obj instanceof Depart) {
			Depart depart = (Depart) obj;
			mTextViewName.setText(depart.getName());
			mTextViewInfo.setText(depart.getFullpath());
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel dismisses before the listener runs, and the listener receives false. Confirm
		// leaves the card open, so the listener must dismiss it.
		boolean confirm = v == mBtnConfirm;
		if (!confirm) {
			dismiss();
		}
		if (mListener != null) {
			mListener.onClick(this, confirm);
		}
	}

	public interface OnButtonClickListener {

		public void onClick(Dialog dialog, boolean confirm);
	}
}
