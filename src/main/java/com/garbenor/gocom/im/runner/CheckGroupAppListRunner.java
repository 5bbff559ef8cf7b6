/*
 * Passes the group id in parameter 0 to checkGroupAppList and hands back the connection's result,
 * unchanged, as the event's return parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class CheckGroupAppListRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String group = (String)event.getParamAtIndex(0);
		Object result = GCIMSystem.mConnection.checkGroupAppList(group);
		event.addReturnParam(result);
		return true;
	}

}
