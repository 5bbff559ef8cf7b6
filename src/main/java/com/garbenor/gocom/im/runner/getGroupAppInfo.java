/*
 * Passes the app id and a second string parameter to getGroupAppInfo and returns its result,
 * without setting the event's success flag.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class getGroupAppInfo extends IMEventRunner
{

	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		String appId = (String) event.getParamAtIndex(0);
		String pa = (String) event.getParamAtIndex(1);
		
		event.addReturnParam(GCIMSystem.mConnection.getGroupAppInfo(appId,pa));
		return true;
	}
	
}
