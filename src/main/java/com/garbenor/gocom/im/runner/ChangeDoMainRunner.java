package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * Passes the domain string in parameter 0 to the connection and returns the server's reply.
 */
public class ChangeDoMainRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String s = (String)event.getParamAtIndex(0);
		Sys result = GCIMSystem.mConnection.changeDoMain(s);
		event.addReturnParam(result);
		return true;
	}

}
