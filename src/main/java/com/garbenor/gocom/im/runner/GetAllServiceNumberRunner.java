/*
 * Fetches every service number from the connection and returns the result through the event
 * unchecked; the runner returns true regardless.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetAllServiceNumberRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
	    event.addReturnParam(GCIMSystem.mConnection.getAllServiceNumber());
		return true;
	}

}
