/*
 * Reuses the information-message layout and binding of InfoViewLeftProvider; only the accepted
 * types and the holder class differ.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;

import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

/**
 * A service account's article (types 7, 8 and 9): title, summary and picture, laid out as an
 * information message; the article's title and body are ext string parts 0 and 1, its picture ext
 * string 2 part 1.
 */
public class BizViewProvider extends InfoViewLeftProvider {

	public BizViewProvider(IMMessageViewProvider.OnViewClickListener listener, Context context) {
		super(listener, context);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		int type = message.getType();
		// These types are accepted whether or not the message is from the user.
		return type == 7 || type == 8 || type == 9;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new BizViewHolder();
	}

	protected static class BizViewHolder extends InfoViewHolder {
	}
}
