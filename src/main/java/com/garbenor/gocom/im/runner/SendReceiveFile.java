/*
 * Passes a GCMessage and a serial string, taken from event parameters 0 and 1, to the connection's
 * receive-file call, then always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;

public class SendReceiveFile extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GCMessage message = event.getParamAtIndex(0);
		String serial = event.getParamAtIndex(1);		
		GCIMSystem.mConnection.sendReceiveFile(message, serial);
		return true;
	}

}
