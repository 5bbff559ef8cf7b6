/*
 * Fetches the function data from the IM connection, adds it as the event's return value and marks
 * the event successful whatever it is.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class getFunctionRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		event.addReturnParam(GCIMSystem.mConnection.getFunction());
		event.setSuccess(true);
		return true;
	}

	
}
