/*
 * Base for message row renderers. acceptHandle decides whether a provider draws a message, and
 * getView builds the row or refills convertView. Clicks go to the listener given to
 * setOnViewClickListener, which stays null until it is set.
 */
package com.garbenor.im;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.gocom.improtocol.Btns;

/**
 * Draws one kind of chat message in the message list; the chat screen asks each provider in turn
 * whether it accepts a message and takes the row from the first that does.
 */
public abstract class IMMessageViewProvider {

	protected OnViewClickListener mOnViewClickListener;

	public void setOnViewClickListener(OnViewClickListener listener) {
		mOnViewClickListener = listener;
	}

	public abstract boolean acceptHandle(XMessage message);

	public abstract View getView(XMessage message, View convertView, ViewGroup parent);

	/** The chat screen's answer to clicks in a message row. */
	public interface OnViewClickListener {

		void onViewClicked(XMessage message, int viewId);

		boolean onViewLongClicked(XMessage message, int viewId, View view, int position);

		void onStatusMsgButtonClicked(Btns btn, XMessage message);
	}
}
