package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;

/**
 * Parameters are the group id, the Group and a data string. Whether the change succeeded is
 * returned as the server's result ("ok" or the reason), not as the event's status.
 */
public class ChangeGroupInfoRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String id = (String)event.getParamAtIndex(0);
		Group g = (Group)event.getParamAtIndex(1);
		String data = (String)event.getParamAtIndex(2);
		String result = GCIMSystem.mConnection.changeGroupInfo(id, g, data);
		event.addReturnParam(result);
		
		return true;
	}

}
