/*
 * Asks the IM connection for reply lists by user id, user message id and client, adding no return
 * value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetReplyListsRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String userid= (String) event.getParamAtIndex(0);
	    String userm_id= (String)event.getParamAtIndex(1);
	    String client= (String)event.getParamAtIndex(2);
		GCIMSystem.mConnection.getReplyLists(userid, userm_id, client);
		return true;
	}

}
