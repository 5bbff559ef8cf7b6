/*
 * Sends the GCMessage in parameter 0 as an "uninstall" event over the IM connection and returns
 * the reply message.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Message;

public class uninstallAppRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		GCMessage msg = (GCMessage) event.getParamAtIndex(0);
       
		Message result = GCIMSystem.mConnection.sendEvent(msg,"uninstall");

		// Both branches add exactly one return parameter, null when sendEvent returned null.
		if (result != null)
			event.addReturnParam(result);
		else
			event.addReturnParam(null);
		return true;
	}




}
