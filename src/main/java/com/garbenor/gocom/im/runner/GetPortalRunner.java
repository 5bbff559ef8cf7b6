/*
 * Returns the connection's portal for the domain and user id given as the event's first two
 * parameters.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetPortalRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String domain = (String) event.getParamAtIndex(0);
		String userid = (String)event.getParamAtIndex(1);
		event.addReturnParam(GCIMSystem.mConnection.getPortal(domain, userid));
		return true;
	}

}
