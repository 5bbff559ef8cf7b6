/*
 * Passes a user string and a group type string, from event parameters 0 and 1, to the connection's
 * last sequence id update, and always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class UpdateLastSeqidRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String user = event.getParamAtIndex(0);
		String groupType = event.getParamAtIndex(1);
		GCIMSystem.mConnection.updateLastSeqId(user,groupType);
		return true;
	}

}
