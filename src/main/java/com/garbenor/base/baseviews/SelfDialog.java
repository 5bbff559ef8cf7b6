/*
 * Builds its whole layout in code inside onCreate: a rounded white box with a centred message and
 * a full-width button below it. setMessage and setYesOnclickListener only store values, so they
 * must be called before the dialog is first shown; the texts read in onCreate do not change after
 * that. The button does not dismiss the dialog, so the listener has to.
 */
package com.garbenor.base.baseviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * A message with one button that the caller names and handles.
 */
public class SelfDialog extends Dialog {

	private String mMessage;
	private String mYesText;
	private onYesOnclickListener mYesOnclickListener;

	public interface onYesOnclickListener {
		void onYesClick();
	}

	public SelfDialog(Context context) {
		super(context);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setYesOnclickListener(String text, onYesOnclickListener listener) {
		mYesText = text;
		mYesOnclickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is called at the end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside does not close the dialog; the back key still can.
		setCanceledOnTouchOutside(false);
		Context context = getContext();
		int padding = SystemUtils.dipToPixel(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Equal padding on three sides and half of it below, e.g. 20 dip around and 10 dip under
		// the button.
		layout.setPadding(padding, padding, padding, padding / 2);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(SystemUtils.dipToPixel(context, 8));
		layout.setBackground(background);
		TextView message = new TextView(context);
		message.setText(mMessage);
		message.setTextColor(0xFF333333);
		message.setTextSize(16);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);
		Button yes = new Button(context);
		yes.setText(mYesText);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mYesOnclickListener != null) {
					mYesOnclickListener.onYesClick();
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		layout.addView(yes, params);
		setContentView(layout);
		if (getWindow() != null) {
			// An empty GradientDrawable replaces the window's default background, so only the
			// rounded box shows and nothing is drawn outside its corners.
			getWindow().setBackgroundDrawable(new GradientDrawable());
		}
	}
}
