/*
 * Sends a "subscribe" event through the shared connection for the GCMessage in event parameter 0,
 * and always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;

public class SubscribeServiceNumberRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GCMessage message = event.getParamAtIndex(0);
		GCIMSystem.mConnection.sendEvent(message, "subscribe");
		return true;
	}
}
