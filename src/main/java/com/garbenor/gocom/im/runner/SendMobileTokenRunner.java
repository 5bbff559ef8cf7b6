/*
 * Sends the token string in event parameter 0 to the shared connection and always reports success,
 * since the call's outcome is not checked.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SendMobileTokenRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String token = (String) event.getParamAtIndex(0);
		GCIMSystem.mConnection.sendMobileToken(token);
		return true;
	}

}
