/*
 * Passes the string in parameter 0 to checkWhitelist and returns its boolean answer as the event's
 * return parameter. The event itself always succeeds.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class CheckWhitelistRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String s = (String)event.getParamAtIndex(0);
		boolean result = GCIMSystem.mConnection.checkWhitelist(s);
		event.addReturnParam(result);
		return true;
	}

}
