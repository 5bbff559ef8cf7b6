/*
 * Returns the users of the label whose id is parameter 0, as fetched from the server connection;
 * success is always reported.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetLabelUsersRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String id=(String)event.getParamAtIndex(0);
		
		event.addReturnParam(GCIMSystem.mConnection.getLabelUsers(id));
		return true;
	}

}
