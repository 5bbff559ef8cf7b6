/*
 * Asks the IM connection for a group's reply lists by group id, group message id and client,
 * adding no return value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetReplyGroupRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String guid= (String) event.getParamAtIndex(0);
	    String groupmsgid= (String)event.getParamAtIndex(1);
	    String client= (String)event.getParamAtIndex(2);
		GCIMSystem.mConnection.getGroupReplyLists(guid, groupmsgid, client);
		return true;
	}

}
