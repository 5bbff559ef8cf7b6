/*
 * Sets a group's top message through the connection, using the group id and message id from
 * parameters 0 and 1. The updated Grp is returned as a return parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Grp;

public class UpdateTopMessageRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupId = event.getParamAtIndex(0);
		String messageId = event.getParamAtIndex(1);
		Grp grp = GCIMSystem.mConnection.updateGroupTopMessage(groupId, messageId);
		// A null Grp counts as failure and leaves the event's return parameters untouched.
		if(grp != null){
			event.addReturnParam(grp);
			return true;
		}
		return false;
	}

}
