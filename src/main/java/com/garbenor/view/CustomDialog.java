/*
 * Builds a simple dialog in code. The Builder collects the texts and listeners, and create() lays
 * out an optional title, the message and a right-aligned row with the negative button before the
 * positive one. A button is shown only when its text was set. Tapping it calls its listener with
 * the dialog and the matching DialogInterface button constant, then dismisses the dialog.
 */
package com.garbenor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * The app's confirm dialog: an optional title, a message and up to two buttons. A button calls its
 * listener, then the dialog closes.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Must run before setContentView in create(). Window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {

		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		/**
		 * @param type the dialog kind; 1 is the confirm dialog, the only kind
		 */
		public Builder(Context context, int type) {
			// The type argument is not stored, so every dialog is built the same way.
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			// getText keeps any styled spans in the resource string.
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			// A null message simply leaves the message TextView empty.
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext);
			int padding = SystemUtils.dipToPixel(mContext, 16);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Half padding at the bottom, because the button row follows and the message already
			// adds a full padding below itself.
			layout.setPadding(padding, padding, padding, padding / 2);
			layout.setBackgroundColor(Color.WHITE);
			// The title is left out when it is null or empty, so the message becomes the first
			// row.
			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(18);
				title.setTextColor(Color.BLACK);
				title.setPadding(0, 0, 0, padding / 2);
				layout.addView(title);
			}
			TextView message = new TextView(mContext);
			message.setText(mMessage);
			message.setTextColor(Color.parseColor("#333333"));
			message.setPadding(0, 0, 0, padding);
			layout.addView(message);
			LinearLayout buttons = new LinearLayout(mContext);
			buttons.setGravity(Gravity.RIGHT);
			// The negative button is added first, so it sits to the left of the positive one in
			// the right-aligned row.
			addButton(dialog, buttons, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout buttons, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null text skips the button. An empty CharSequence still produces a blank
			// button.
			if (text == null) {
				return;
			}
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is optional. Either way the dialog closes after the click, so a
					// listener does not need to dismiss it.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			buttons.addView(button);
		}
	}
}
