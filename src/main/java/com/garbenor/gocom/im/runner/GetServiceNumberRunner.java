/*
 * Asks the IM connection for the service-number list, using no params, and adds the reply as the
 * only return param.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetServiceNumberRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		event.addReturnParam(GCIMSystem.mConnection.getServiceNumber());
		return true;
	}
	
}
