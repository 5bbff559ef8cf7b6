/*
 * Passes the channel string in event parameter 0 to the shared connection and always reports
 * success, without checking any outcome of the call.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SendChannelRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String channel = event.getParamAtIndex(0);
		GCIMSystem.mConnection.sendBaiduChannelId(channel);
		return true;
	}
}
