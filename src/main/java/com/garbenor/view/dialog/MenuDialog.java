/*
 * Collects id and text pairs through addItem; showDialog then builds a white vertical list of text
 * rows from them, in the order they were added, and shows it. Index i of mIds and mTexts always
 * describes the same row. A tap on a row dismisses the dialog and passes that row's id to the
 * listener. A tap outside the dialog closes it without any report.
 */
package com.garbenor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu items, each with the caller's id; a tap closes the menu and reports the id.
 */
public class MenuDialog extends Dialog {

	/**
	 * Filled only by addItem, together with mTexts, so both lists always have the same size.
	 */
	private List<Integer> mIds = new ArrayList<Integer>();
	private List<String> mTexts = new ArrayList<String>();
	private OnMenuItemClickListener mListener;

	public MenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void addItem(int id, String text) {
		mIds.add(id);
		mTexts.add(text);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	public void showDialog() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = SystemUtils.dipToPixel(context, 16);
		for (int i = 0; i < mIds.size(); i++) {
			// Copied into a final local so each row's click listener reports its own id rather
			// than the loop's last one.
			final int id = mIds.get(i);
			TextView item = new TextView(context);
			item.setText(mTexts.get(i));
			item.setTextSize(16);
			item.setTextColor(Color.BLACK);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs; with no listener set, a
					// tap only closes the menu.
					dismiss();
					if (mListener != null) {
						mListener.onMenuItemClickListener(id);
					}
				}
			});
			layout.addView(item);
		}
		// The layout is rebuilt on every showDialog call, so items added after showing appear only
		// on the next call.
		setContentView(layout);
		setCanceledOnTouchOutside(true);
		show();
	}

	public interface OnMenuItemClickListener {

		public void onMenuItemClickListener(int which);
	}
}
