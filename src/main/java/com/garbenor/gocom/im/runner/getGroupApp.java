/*
 * Fetches the group apps for an app id (parameter 0) and user id (parameter 1); the connection
 * call takes them in user-then-app order.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GroupApp;

import java.util.List;

public class getGroupApp extends IMEventRunner
{

	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		String appId = (String) event.getParamAtIndex(0);
		String userId = (String) event.getParamAtIndex(1);
		
		List<GroupApp> result = GCIMSystem.mConnection.getGroupApp(userId,appId);
		// A null list marks the event failed with no return value, while an empty list still
		// counts as success.
		if(result != null)
		{
			event.setSuccess(true);
			event.addReturnParam(result);
		}
		else
		{
			event.setSuccess(false);
		}
		return true;
	}
}
