package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.im.XMessage;

/**
 * Sends a confirmation for one message; the event's result is whatever the connection reports.
 */
public class SendConfirmRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// The ack of a confirmation sent as a message (GCIMSystem): the server has it.
		if (!(event.getParamAtIndex(0) instanceof XMessage)) {
			return true;
		}
		XMessage xmessage = event.getParamAtIndex(0);
		return GCIMSystem.mConnection.sendConfirm(xmessage);
	}

}
