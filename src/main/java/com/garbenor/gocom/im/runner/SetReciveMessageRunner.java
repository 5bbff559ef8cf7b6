/*
 * Sends the new-message notification settings to the shared connection: three strings from event
 * parameters 0 to 2, plus the local user. Success is always reported.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SetReciveMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String setid = event.getParamAtIndex(0);
		String interval = event.getParamAtIndex(1);
		String notify_privacy = event.getParamAtIndex(2);
		GCIMSystem.mConnection.setReceiveNewMessageNotify(setid, interval, notify_privacy, GCApplication.getLocalUser());
		return true;
	}

	/**
	 * Overridden with an empty body, so this runner takes no action of its own on timeout.
	 */
	@Override
	protected void onTimeout() {
	}

}
