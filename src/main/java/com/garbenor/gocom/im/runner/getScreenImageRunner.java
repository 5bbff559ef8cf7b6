/*
 * Asks the IM connection for the screen image, adds it as the return value and marks the event
 * successful whatever it is.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class getScreenImageRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{		
		event.addReturnParam(GCIMSystem.mConnection.getScreenImage());
		event.setSuccess(true);
		return true;
	}
	
}
