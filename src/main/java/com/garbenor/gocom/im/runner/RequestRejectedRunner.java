/*
 * Rejects a request through the IM connection. Name, description, room id, user id, reason and the
 * invitee list come from params 0–5 in that order, and the connection's result is added as the
 * event's return parameter. Returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.List;

public class RequestRejectedRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String name = (String) event.getParamAtIndex(0);
		String desc = (String) event.getParamAtIndex(1);
		String roomId = (String) event.getParamAtIndex(2);
		String userId = (String) event.getParamAtIndex(3);
		String reason = (String) event.getParamAtIndex(4);
		List invitees = (List) event.getParamAtIndex(5);
		
		event.addReturnParam(GCIMSystem.mConnection.requestRejected(name, desc, roomId, userId, reason, invitees));
		
		return true;
	}

}
