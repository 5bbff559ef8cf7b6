/*
 * Sends a whitelist request with name and description from params 0 and 1 through the IM
 * connection. Nothing is added to the event, and the method always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class RequestWhitelistRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String name = (String) event.getParamAtIndex(0);
		String desc = (String) event.getParamAtIndex(1);
		
		GCIMSystem.mConnection.requestWhitelist(name, desc);
		
		return true;
	}

}
